// Stands in for the main backend (Retrofit GarbeTiaAPI, port 8081, paths api/v1/...): the endpoints of start and sign-in.
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Request;
import com.garbetia.stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.garbetia.stubserver.StubServer.object;

/**
 * JSON keys are the field names of the app's request and response classes (core/api/request, core/api/response,
 * core/cache/models). The app sends "Authorization: Token &lt;access_token&gt;".
 */
final class MainApi {

    private final Store store;

    MainApi(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        MainApi api = new MainApi(server.store);
        server.route("POST", "/api/v1/users", api::login);
        server.route("PUT", "/api/v1/users", api::updateProfile);
        server.route("POST", "/api/v1/password_resets/request_confirmation_code", api::requestCode);
        server.route("POST", "/api/v1/password_resets/verify_code", api::verifyCode);
        server.route("GET", "/api/v1/get_user", api::getUser);
        server.route("GET", "/api/v1/user_score", api::userScore);
        server.route("POST", "/api/v1/session_new", api::sessionNew);
        server.route("POST", "/api/v1/session", api::session);
        server.route("POST", "/api/v1/app_info", api::appInfo);
        server.route("GET", "/api/v1/get_all_mu_user", api::allMuUsers);
        server.route("GET", "/api/v1/profile_shown", api::profileShown);
        server.route("GET", "/api/v1/dt_shown", api::dtShown);
    }

    /** The user of the request's token: 401 without a known token, 423 with UserBlocked when locked out. */
    User auth(Request request) {
        String header = request.headers.getFirst("Authorization");
        User user = header != null && header.startsWith("Token ") ? store.userOfToken(header.substring(6)) : null;
        if (user == null) throw new HttpError(401, "Invalid token");
        String level = Store.blockLevel(user);
        if (level != null) {
            throw new HttpError(423, object("block_level", level,
                    "error", level.equals("enddate") ? "Access period has ended" : "User is blocked"));
        }
        return user;
    }

    private static String phone(Request request) {
        String phone = request.requireString("phone");
        if (!phone.matches("\\+91\\d{10}")) throw new HttpError(422, "Invalid phone number");
        return phone;
    }

    /** LoginRequest -> LoginResponse; creates the user if new and sends it a code. */
    private Object login(Request request) {
        String phone = phone(request);
        User user = store.users.get(phone);
        if (user == null) user = store.newUser(phone);
        store.issueCode(phone);
        return object("phone_verified", user.verified);
    }

    /** LoginRequest -> ResendOTPResponse. */
    private Object requestCode(Request request) {
        return object("code", store.issueCode(phone(request)));
    }

    /** VerifyOtpRequest -> VerifyOTPResponse with a new access token; 400 on a wrong code. */
    private Object verifyCode(Request request) {
        String phone = phone(request);
        int code = request.requireInt("code");
        String issued = store.codes.get(phone);
        if (issued == null || Integer.parseInt(issued) != code) throw new HttpError(400, "Invalid code");
        User user = store.users.get(phone);
        if (user == null) throw new HttpError(404, "No user with this phone");
        store.codes.remove(phone);
        user.verified = true;
        return userResponse(user, store.issueToken(user));
    }

    private Object getUser(Request request) {
        User user = auth(request);
        return userResponse(user, store.tokenOf(user));
    }

    /** UpdateProfileRequest -> VerifyOTPResponse; the request carries the whole profile. */
    private Object updateProfile(Request request) {
        User user = auth(request);
        Store.Profile profile = new Store.Profile();
        profile.first_name = request.requireString("first_name");
        profile.last_name = request.string("last_name");
        profile.gender = request.requireInt("gender");
        profile.dob = request.string("dob");
        profile.country = request.string("country");
        profile.state = request.string("state");
        profile.city = request.string("city");
        user.profile = profile;
        user.email = request.string("email");
        user.org_id = request.string("org_id");
        return userResponse(user, store.tokenOf(user));
    }

    /** UserScore, from the course and the user's lesson history in the language; modules only when asked. */
    private Object userScore(Request request) {
        User user = auth(request);
        String language = request.requireQuery("language");
        Map<String, ModuleScore> modules = new LinkedHashMap<>();
        for (String module : Store.MODULES) modules.put(module, new ModuleScore());
        for (Store.Lesson lesson : store.course.lessons) {
            ModuleScore score = modules.get(lesson.module);
            if (score == null) continue;
            score.totalLessons++;
            score.totalPoints += lesson.points;
            score.totalStars += Store.STARS_PER_LESSON;
            if (Store.isComplete(user, lesson.lessonId, language)) {
                score.completedLessons++;
                score.points += lesson.points;
                score.stars += Store.STARS_PER_LESSON;
            }
        }
        ModuleScore all = new ModuleScore();
        for (ModuleScore score : modules.values()) {
            all.points += score.points;
            all.totalPoints += score.totalPoints;
            all.stars += score.stars;
            all.totalStars += score.totalStars;
            all.completedLessons += score.completedLessons;
            all.totalLessons += score.totalLessons;
        }
        return object("stars", all.stars, "points", all.points, "totalPoints", all.totalPoints,
                "completedLessons", all.completedLessons, "totalStars", all.totalStars,
                "totalLessons", (float) all.totalLessons, "streak", Store.streak(user),
                "modules", "true".equals(request.query("with_module_scores")) ? modules : null);
    }

    /** ModuleScore of the app; also used for the totals. */
    static final class ModuleScore {
        int points;
        int totalPoints;
        float stars;
        float totalStars;
        int totalLessons;
        int completedLessons;
    }

    /** SessionTrackingRequestNew (epoch seconds) -> SessionTrackingResponse. */
    private Object sessionNew(Request request) {
        User user = auth(request);
        int start = request.requireInt("start_timestamp");
        int end = request.requireInt("end_timestamp");
        return object("sessionId", store.addSession(user, start, end).id);
    }

    /** SessionTrackingRequest -> SessionTrackingResponse: a null session opens one, is_complete closes it now. */
    private Object session(Request request) {
        User user = auth(request);
        boolean complete = request.requireBoolean("is_complete");
        String id = request.string("session");
        long now = System.currentTimeMillis() / 1000;
        Store.Session session;
        if (id == null) {
            session = store.addSession(user, now, 0);
        } else {
            session = store.sessions.get(id);
            if (session == null || !user.sessions.contains(session)) throw new HttpError(404, "No such session");
        }
        if (complete) session.end_timestamp = now;
        return object("sessionId", session.id);
    }

    /** AppInfoRequest -> AppInfoResponse. */
    private Object appInfo(Request request) {
        User user = auth(request);
        user.client = request.requireString("client");
        user.app_version = request.requireString("app_version");
        return object("status", true);
    }

    /** MuListResponse: the signed-in user first, then the learners sharing its phone. */
    Object allMuUsers(Request request) {
        User admin = auth(request);
        List<Object> users = new ArrayList<>();
        users.add(userResponse(admin, store.tokenOf(admin)));
        for (User user : store.users.values()) {
            if (admin.phone.equals(user.admin)) users.add(userResponse(user, store.tokenOf(user)));
        }
        return object("users", users);
    }

    private Object profileShown(Request request) {
        User user = auth(request);
        user.should_show_profile = false;
        return userResponse(user, store.tokenOf(user));
    }

    private Object dtShown(Request request) {
        User user = auth(request);
        user.should_show_dt = false;
        return userResponse(user, store.tokenOf(user));
    }

    /** VerifyOTPResponse. profile and organization stay out until the user has them (the app checks for null). */
    static Object userResponse(User user, String token) {
        Object profile = null;
        if (user.profile != null) {
            Store.Profile p = user.profile;
            profile = object("dob", p.dob, "gender", p.gender, "first_name", p.first_name,
                    "last_name", p.last_name == null ? "" : p.last_name,
                    "country", p.country, "state", p.state, "city", p.city);
        }
        Object organization = null;
        if (user.org_id != null || user.org_name != null) {
            organization = object("organization", user.org_name == null ? null : object("name", user.org_name),
                    "org_id", user.org_id);
        }
        return object("access_token", token, "phone", user.phone, "profile", profile,
                "email", user.email == null ? "" : user.email, "organization", organization, "course", user.course,
                "should_show_dt", user.should_show_dt, "mu_pin", user.mu_pin, "is_mu_admin", user.is_mu_admin,
                "is_mu", user.is_mu, "max_mu_count", user.max_mu_count, "mu_unlinked", user.mu_unlinked,
                "className", user.className, "regionName", user.regionName,
                "should_show_profile", user.should_show_profile);
    }
}
