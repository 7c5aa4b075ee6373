// Stands in for the main backend's lesson endpoints (port 8081, api/v1/...) and Vimeo's /videos/{id}: lesson summaries, history, component contents, phrase history.
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Request;
import com.garbetia.stubserver.Store.HistoryEntry;
import com.garbetia.stubserver.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static com.garbetia.stubserver.StubServer.object;

/**
 * Contents come from lessons.json, keyed by id. A text given per language there (an object whose keys are language
 * ids) is answered in the request's language. Phrase history is kept per user. Its pretest_exercises are served by
 * ExerciseApi; the stories of recommendedStories ids by VocabularyApi (stories.json).
 */
public final class LessonApi {

    private static final Map<StubServer, LessonApi> APIS = new WeakHashMap<>();

    private final Store store;
    private final MainApi main;
    private final JsonObject data;
    /** Per user phone: phrase id -> the last PhraseHistorySubmitRequest. */
    private final Map<String, Map<String, JsonObject>> phrases = new LinkedHashMap<>();

    LessonApi(Store store) throws IOException {
        this.store = store;
        this.main = new MainApi(store);
        this.data = JsonParser.parseString(Files.readString(store.dataDir.resolve("lessons.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    static void register(StubServer server) throws IOException {
        LessonApi api = new LessonApi(server.store);
        APIS.put(server, api);
        server.route("GET", "/api/v1/lesson_summary", r -> api.content(r, "lessons", "lesson"));
        server.route("GET", "/api/v1/lesson_history", api::lessonStatus);
        server.route("POST", "/api/v1/lesson_history", api::submitHistory);
        server.route("GET", "/api/v1/sentence_package",
                r -> object("sentences", api.content(r, "sentence_packages", "sentence_package")));
        server.route("GET", "/api/v1/conversation", r -> api.content(r, "conversations", "conversation"));
        server.route("GET", "/api/v1/grammar_reviews", r -> api.content(r, "grammar_reviews", "grammar_review"));
        server.route("GET", "/api/v1/phonics_reviews", r -> api.content(r, "phonics_reviews", "phonics_review"));
        server.route("GET", "/api/v1/lesson_video", r -> object("video",
                api.content(r, "lesson_videos", "lesson_video").getAsJsonObject().get("vimeo").getAsString()));
        server.route("GET", "/videos/*", api::vimeoVideo);
        server.route("POST", "/api/v1/phrases_history", api::phraseHistory);
    }

    /** The phrase history the user's phone has sent to the server (for tests): phrase id -> the last request. */
    public static Map<String, JsonObject> phraseHistory(StubServer server, String phone) {
        synchronized (server.store) {
            return new LinkedHashMap<>(APIS.get(server).phrases.getOrDefault(phone, Map.of()));
        }
    }

    /** The entry of the query's id in the data section, in the query's language; 404 for an unknown id. */
    private JsonElement content(Request request, String section, String idParameter) {
        main.auth(request);
        String id = request.requireQuery(idParameter);
        JsonElement entry = data.getAsJsonObject(section).get(id);
        if (entry == null) throw new HttpError(404, "No " + idParameter + " " + id);
        return localized(entry, request.query("language"));
    }

    /** A copy where every object keyed by language ids is replaced by its value for the language (null if none). */
    static JsonElement localized(JsonElement element, String language) {
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) array.add(localized(e, language));
            return array;
        }
        if (!element.isJsonObject()) return element;
        JsonObject object = element.getAsJsonObject();
        if (!object.keySet().isEmpty() && object.keySet().stream().allMatch(k -> k.matches("[0-9a-f]{24}"))) {
            JsonElement value = object.get(language);
            return value == null ? JsonNull.INSTANCE : value;
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) copy.add(e.getKey(), localized(e.getValue(), language));
        return copy;
    }

    /** LessonStatus from the user's history of the lesson in the language: 0 new, 1 started, 2 complete (3 stars). */
    private Object lessonStatus(Request request) {
        User user = main.auth(request);
        String lesson = request.requireQuery("lesson");
        String language = request.requireQuery("language");
        HistoryEntry last = null;
        for (HistoryEntry entry : user.history) {
            if (lesson.equals(entry.lesson) && language.equals(entry.language)) last = entry;
        }
        boolean complete = Store.isComplete(user, lesson, language);
        return object("status", complete ? 2 : last == null ? 0 : 1, "isComplete", complete,
                "stars", complete ? Store.STARS_PER_LESSON : 0f,
                "currentComponent", last == null ? null : last.current_component,
                "currentSubComponent", last == null ? null : last.current_sub_component, "belowDropPoint", false);
    }

    /** LessonHistorySubmitRequest -> LessonHistorySubmitResponse; the entry joins the user's history. */
    private Object submitHistory(Request request) {
        User user = main.auth(request);
        HistoryEntry entry = new HistoryEntry();
        entry.pitstop = request.string("pitstop");
        entry.lesson = request.string("lesson");
        if (entry.lesson == null && entry.pitstop == null) throw new HttpError(422, "Missing lesson");
        if (entry.lesson != null && !data.getAsJsonObject("lessons").has(entry.lesson)) {
            throw new HttpError(404, "No lesson " + entry.lesson);
        }
        entry.language = request.requireString("language");
        entry.current_component = request.string("current_component");
        entry.current_sub_component = request.string("current_sub_component");
        JsonElement complete = request.json().get("is_complete");
        entry.is_complete = complete == null || complete.isJsonNull() ? null : complete.getAsBoolean();
        entry.updated = System.currentTimeMillis();
        user.history.add(entry);
        return object("status", true);
    }

    /** Vimeo's Video for an id that lessons.json gives to a lesson video: download links in three sizes, or in the "heights" it lists. */
    private Object vimeoVideo(Request request) {
        String id = request.params.get(0);
        JsonObject video = null;
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("lesson_videos").entrySet()) {
            if (e.getValue().getAsJsonObject().get("vimeo").getAsString().equals(id)) video = e.getValue().getAsJsonObject();
        }
        if (video == null) throw new HttpError(404, "No video " + id);
        List<Object> downloads = new ArrayList<>();
        int[][] sizes = {{426, 240}, {640, 360}, {960, 540}};
        for (int[] size : sizes) {
            if (video.has("heights") && !video.getAsJsonArray("heights").contains(new JsonPrimitive(size[1]))) continue;
            downloads.add(object("quality", "sd", "type", "video/mp4", "width", size[0], "height", size[1],
                    "link", "http://127.0.0.1/media/tone.wav", "size", 1000));
        }
        return object("uri", "/videos/" + id, "name", "Lesson video " + id, "duration", 1, "download", downloads);
    }

    /** PhraseHistorySubmitRequest -> PhraseHistorySubmitResponse; kept as the phrase's latest entry. */
    private Object phraseHistory(Request request) {
        User user = main.auth(request);
        String phrase = request.requireString("phrase");
        request.requireString("language");
        request.requireBoolean("bookmarked");
        phrases.computeIfAbsent(user.phone, k -> new LinkedHashMap<>()).put(phrase, request.json());
        return object("result", true);
    }
}
