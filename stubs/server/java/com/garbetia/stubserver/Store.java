// Stands in for the servers' databases: what the app sends (users, codes, tokens, sessions, histories, learners) and the course in stubs/server/data.
package com.garbetia.stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Users are kept by phone, with their tokens, sessions, lesson history and pretest result; learners of the second
 * server by uid. users.json seeds users (same fields as {@link User}); course.json is the course every user takes.
 */
final class Store {

    static final String[] MODULES = {"Conversation", "Grammar", "Phonics", "Vocabulary"};
    static final float STARS_PER_LESSON = 3f;

    static final class Profile {
        String first_name;
        String last_name;
        int gender;
        String dob;
        String country;
        String state;
        String city;
    }

    /** One lesson_history submission; updated is its time in epoch milliseconds. */
    static final class HistoryEntry {
        String pitstop;
        String lesson;
        String language;
        String current_component;
        String current_sub_component;
        Boolean is_complete;
        long updated;
    }

    /** Timestamps in epoch seconds, as the app sends them; end_timestamp is 0 while open. */
    static final class Session {
        String id;
        long start_timestamp;
        long end_timestamp;
    }

    static final class Pretest {
        String dropPoint;
        List<String> conceptsToLearn;
        String selectedLevel;
        String by;
    }

    /** A user of the main backend; in users.json absent fields take the values below. */
    static final class User {
        String phone;
        boolean verified;
        /** The latest token issued (or the seed's token). */
        String access_token;
        /** Null until the first profile update. */
        Profile profile;
        String email;
        String org_id;
        String org_name;
        String course;
        String className;
        String regionName;
        boolean should_show_dt = true;
        boolean should_show_profile = true;
        boolean is_mu_admin;
        boolean is_mu;
        String mu_pin;
        int max_mu_count = 10;
        boolean mu_unlinked;
        /** The phone of the admin, for a learner who shares the admin's phone. */
        String admin;
        boolean blocked;
        /** Last day of access, yyyy-MM-dd; after it the user is locked out. */
        String end_date;
        String client;
        String app_version;
        List<HistoryEntry> history = new ArrayList<>();
        List<Session> sessions = new ArrayList<>();
        Pretest pretest;
    }

    /** A learner of the second server; dob is ISO 8601. */
    static final class Learner {
        String _id;
        String joinMode;
        String uid;
        String phone;
        String name;
        int gender;
        String dob;
        boolean blocked;
        boolean activated;
        String tyClass;
    }

    static final class Lesson {
        String lessonId;
        String module;
        int points;
    }

    static final class Course {
        String id;
        List<Lesson> lessons;
    }

    final Path dataDir;
    final Course course;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> phoneByToken = new LinkedHashMap<>();
    /** The code last issued to each phone. */
    final Map<String, String> codes = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Learner> learners = new LinkedHashMap<>();
    /** Files sent to api/v1/upload, by the url answered; read by the endpoints that score them. */
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.course = gson.fromJson(read("course.json"), Course.class);
        List<User> seeds = gson.fromJson(read("users.json"), new TypeToken<List<User>>() {}.getType());
        for (User user : seeds) {
            if (user.course == null) user.course = course.id;
            users.put(user.phone, user);
            if (user.access_token != null) phoneByToken.put(user.access_token, user.phone);
            for (Session session : user.sessions) {
                if (session.id == null) session.id = newId();
                sessions.put(session.id, session);
            }
        }
    }

    private String read(String name) throws IOException {
        return Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8);
    }

    User newUser(String phone) {
        User user = new User();
        user.phone = phone;
        user.course = course.id;
        users.put(phone, user);
        return user;
    }

    /** A new 4-digit code for the phone, replacing any earlier one (4 digits, no leading zero: the app sends it as an Int). */
    String issueCode(String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(phone, code);
        System.out.println("[stubserver] code for " + phone + ": " + code);
        return code;
    }

    String issueToken(User user) {
        String token = hex(40);
        phoneByToken.put(token, user.phone);
        user.access_token = token;
        return token;
    }

    /** The user's token, issuing one if it has none yet. */
    String tokenOf(User user) {
        return user.access_token != null ? user.access_token : issueToken(user);
    }

    User userOfToken(String token) {
        String phone = phoneByToken.get(token);
        return phone == null ? null : users.get(phone);
    }

    /** "blocked" or "enddate" when the user may not use the app, else null. */
    static String blockLevel(User user) {
        if (user.blocked) return "blocked";
        if (user.end_date != null && LocalDate.now().isAfter(LocalDate.parse(user.end_date))) return "enddate";
        return null;
    }

    Session addSession(User user, long start, long end) {
        Session session = new Session();
        session.id = newId();
        session.start_timestamp = start;
        session.end_timestamp = end;
        user.sessions.add(session);
        sessions.put(session.id, session);
        return session;
    }

    static boolean isComplete(User user, String lessonId, String language) {
        for (HistoryEntry entry : user.history) {
            if (lessonId.equals(entry.lesson) && language.equals(entry.language) && Boolean.TRUE.equals(entry.is_complete)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Days in a row, up to today, with a session or a history entry; a day without any yet today does not break it.
     */
    static int streak(User user) {
        ZoneId zone = ZoneId.systemDefault();
        Set<LocalDate> days = new HashSet<>();
        for (Session session : user.sessions) {
            days.add(Instant.ofEpochSecond(session.start_timestamp).atZone(zone).toLocalDate());
        }
        for (HistoryEntry entry : user.history) {
            days.add(Instant.ofEpochMilli(entry.updated).atZone(zone).toLocalDate());
        }
        LocalDate day = LocalDate.now(zone);
        if (!days.contains(day)) day = day.minusDays(1);
        int streak = 0;
        while (days.contains(day)) {
            streak++;
            day = day.minusDays(1);
        }
        return streak;
    }

    String newId() {
        return hex(24);
    }

    private String hex(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(Character.forDigit(random.nextInt(16), 16));
        return s.toString();
    }
}
