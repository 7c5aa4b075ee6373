// Stands in for the main backend's exercise endpoints (api/v1/exercise, user_answer, user_audio_answer, mastery_exercise).
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Request;
import com.garbetia.stubserver.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
 * exercises.json maps each exercise id to its question packages (the app's QuestionPackage, or the id of one given
 * under another exercise). Answers are kept as the
 * app sent them (ExerciseSubmitRequest, ExerciseAudioSubmitRequest) with the user's phone; mastery is computed from
 * them. No speech recogniser can be had, so a spoken answer is scored by a stand-in rule: correct when the uploaded
 * recording holds at least {@link SpeechApi#BYTES_PER_WORD} bytes (about a second of the app's recording) per word of
 * the expected answer; the transcript is then that answer's text, else empty.
 */
public final class ExerciseApi {

    private static final Map<StubServer, ExerciseApi> APIS = new WeakHashMap<>();

    private final Store store;
    private final JsonObject exercises;
    /** Every answer as sent, plus "phone" (and for spoken ones "raw_answer_id", "is_correct", "transcript"). */
    private final List<JsonObject> answers = new ArrayList<>();

    private ExerciseApi(Store store) throws IOException {
        this.store = store;
        this.exercises = JsonParser.parseString(
                Files.readString(store.dataDir.resolve("exercises.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static void register(StubServer server) {
        ExerciseApi api;
        try {
            api = new ExerciseApi(server.store);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        APIS.put(server, api);
        server.route("GET", "/api/v1/exercise", api::exercise);
        server.route("POST", "/api/v1/user_answer", api::userAnswer);
        server.route("POST", "/api/v1/user_audio_answer", api::userAudioAnswer);
        server.route("GET", "/api/v1/user_audio_answer", api::audioAnswer);
        server.route("GET", "/api/v1/mastery_exercise", api::masteryExercise);
    }

    /** The answers the server has stored so far (for tests), in the order sent. */
    public static List<JsonObject> answers(StubServer server) {
        synchronized (server.store) {
            return new ArrayList<>(APIS.get(server).answers);
        }
    }

    /**
     * A list of QuestionPackage, in the request's language (texts given per language id as in lessons.json); the
     * lessons' pre-tests (lessons.json "pretest_exercises") are served too. 404 for an unknown exercise.
     */
    private Object exercise(Request request) {
        auth(request);
        String language = request.requireQuery("language");
        String id = request.requireQuery("exercise");
        JsonElement packages = exercises.get(id);
        if (packages == null) packages = lessonPretests().get(id);
        if (packages == null) throw new HttpError(404, "No such exercise");
        JsonArray resolved = new JsonArray();
        for (JsonElement element : packages.getAsJsonArray()) {
            resolved.add(element.isJsonPrimitive() ? questionPackage(element.getAsString()) : element);
        }
        return LessonApi.localized(resolved, language);
    }

    /** ExerciseSubmitRequest -> SubmitAnswerResponse. */
    private Object userAnswer(Request request) {
        User user = auth(request);
        request.requireString("question_package");
        request.requireString("answer");
        request.requireString("language");
        request.requireBoolean("is_correct");
        JsonObject answer = request.json().deepCopy();
        answer.addProperty("phone", user.phone);
        answers.add(answer);
        return object("result", true);
    }

    /** ExerciseAudioSubmitRequest -> SubmitAudioAnswerResponse with the id to poll; scored at once by the rule. */
    private Object userAudioAnswer(Request request) {
        User user = auth(request);
        byte[] file = store.uploads.get(request.requireString("speech_rec_audio_file"));
        if (file == null) throw new HttpError(422, "Unknown speech_rec_audio_file");
        JsonObject questionPackage = questionPackage(request.requireString("question_package"));
        if (questionPackage == null) throw new HttpError(404, "No such question_package");
        String text = answerText(questionPackage, request.requireString("answer"));
        if (text == null) throw new HttpError(422, "No such answer");
        boolean heard = file.length >= SpeechApi.BYTES_PER_WORD * text.trim().split("\\s+").length;
        String id = store.newId();
        JsonObject answer = request.json().deepCopy();
        answer.addProperty("phone", user.phone);
        answer.addProperty("raw_answer_id", id);
        answer.addProperty("is_correct", heard);
        answer.addProperty("transcript", heard ? text : "");
        answers.add(answer);
        return object("result", id);
    }

    /** The text of the answer with this id in any answer list of the package's questions, else null. */
    private static String answerText(JsonObject questionPackage, String answerId) {
        for (JsonElement question : questionPackage.getAsJsonArray("questions")) {
            for (String list : new String[]{"answers", "wrongAnswers", "wrongAnswers2", "wrongAnswers3", "wrongAnswers4"}) {
                JsonElement answers = question.getAsJsonObject().get(list);
                if (answers == null || !answers.isJsonArray()) continue;
                for (JsonElement answer : answers.getAsJsonArray()) {
                    if (answer.getAsJsonObject().get("id").getAsString().equals(answerId)) {
                        return answer.getAsJsonObject().get("answerText").getAsString();
                    }
                }
            }
        }
        return null;
    }

    /** AudioAnswerResponse: status 2 (scored) for an answer of this user, 404 otherwise. */
    private Object audioAnswer(Request request) {
        User user = auth(request);
        String id = request.requireQuery("raw_answer_id");
        for (JsonObject answer : answers) {
            if (answer.has("raw_answer_id") && answer.get("raw_answer_id").getAsString().equals(id)
                    && answer.get("phone").getAsString().equals(user.phone)) {
                boolean correct = answer.get("is_correct").getAsBoolean();
                return object("status", 2, "isCorrect", correct, "score", correct ? 100 : 0,
                        "transcript", answer.get("transcript").getAsString());
            }
        }
        throw new HttpError(404, "No such answer");
    }

    /**
     * A list of MasteryResponse: each question package the user answered outside pre-tests (newest first), with its
     * lesson, the lesson's module (course.json), its counts and whether it was ever answered right.
     */
    private Object masteryExercise(Request request) {
        User user = auth(request);
        String language = request.requireQuery("language");
        String module = request.query("module");
        int offset = Integer.parseInt(request.requireQuery("offset"));
        int limit = Integer.parseInt(request.requireQuery("limit"));
        Map<String, Map<String, Object>> byPackage = new LinkedHashMap<>();
        for (int i = answers.size() - 1; i >= 0; i--) {
            JsonObject answer = answers.get(i);
            if (!answer.get("phone").getAsString().equals(user.phone) || !answer.has("lesson")
                    || !language.equals(answer.get("language").getAsString())
                    || (answer.has("is_pretest") && answer.get("is_pretest").getAsBoolean())) continue;
            String lessonId = answer.get("lesson").getAsString();
            String lessonModule = moduleOf(lessonId);
            if (module != null && !module.isEmpty() && !module.equals(lessonModule)) continue;
            String id = answer.get("question_package").getAsString();
            JsonObject questionPackage = questionPackage(id);
            if (questionPackage == null) continue;
            Map<String, Object> entry = byPackage.computeIfAbsent(id, k -> object("questionPackage", questionPackage,
                    "module", lessonModule, "lessonId", lessonId, "isMastered", false, "totalCorrect", 0,
                    "totalIncorrect", 0));
            boolean correct = answer.get("is_correct").getAsBoolean();
            if (correct) entry.put("isMastered", true);
            String count = correct ? "totalCorrect" : "totalIncorrect";
            entry.put(count, (int) entry.get(count) + 1);
        }
        List<Map<String, Object>> all = new ArrayList<>(byPackage.values());
        return all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
    }

    private JsonObject lessonPretests() {
        try {
            JsonObject lessons = JsonParser.parseString(
                    Files.readString(store.dataDir.resolve("lessons.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            return lessons.has("pretest_exercises") ? lessons.getAsJsonObject("pretest_exercises") : new JsonObject();
        } catch (IOException e) {
            return new JsonObject();
        }
    }

    private User auth(Request request) {
        return new MainApi(store).auth(request);
    }

    private String moduleOf(String lessonId) {
        for (Store.Lesson lesson : store.course.lessons) {
            if (lesson.lessonId.equals(lessonId)) return lesson.module;
        }
        return "";
    }

    private JsonObject questionPackage(String id) {
        for (Map.Entry<String, JsonElement> exercise : exercises.entrySet()) {
            for (JsonElement element : (JsonArray) exercise.getValue()) {
                if (element.isJsonObject() && element.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
