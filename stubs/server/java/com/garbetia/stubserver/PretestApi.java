// Stands in for the second server's diagnostic test (Fuel calls on 8101/8102: /v1/pretest/..., the testing learner) and the media host's pretest audio (port 80, /audio/...).
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Raw;
import com.garbetia.stubserver.StubServer.Request;
import com.garbetia.stubserver.Store.Learner;
import com.garbetia.stubserver.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static com.garbetia.stubserver.StubServer.object;

/**
 * JSON keys are the field names of v2/model/fuel (PretestQuestionsResponse, PretestAnswerBody, AnswerSubmitResponse).
 * pretest_questions.json names audio by path; answers name it by URL on the request's host, port 80.
 */
final class PretestApi {

    private final Store store;
    private final JsonArray questions;
    /** The last answer body sent for each learner uid. */
    final Map<String, JsonObject> answers = new LinkedHashMap<>();

    private PretestApi(Store store) {
        this.store = store;
        try {
            questions = JsonParser.parseString(Files.readString(store.dataDir.resolve("pretest_questions.json"),
                    StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void register(StubServer server) {
        PretestApi api = new PretestApi(server.store);
        server.route("GET", "/v1/pretest/view_all_questions", api::questions);
        server.route("POST", "/v1/pretest/answer", api::answer);
        server.route("POST", "/v1/auth/dummy_learner_for_testing", api::testingLearner);
        server.route("GET", "/audio/*", api::audio);
        server.route("GET", "/audio/pretest/*", api::audio);
    }

    private static HttpError error(int status, String error) {
        return new HttpError(status, object("success", false, "statusCode", status, "error", error));
    }

    /** PretestQuestionsResponse: every question, its audio paths made URLs, and all those URLs once. */
    private Object questions(Request request) {
        String host = "http://" + request.headers.getFirst("Host").replaceFirst(":\\d+$", "");
        JsonArray list = questions.deepCopy();
        Set<String> urls = new LinkedHashSet<>();
        for (JsonElement question : list) {
            for (String key : new String[]{"instructionLocalAudio", "questionLocalAudio"}) {
                JsonObject audio = question.getAsJsonObject().getAsJsonObject(key);
                if (audio == null) continue;
                for (Map.Entry<String, JsonElement> entry : audio.entrySet()) {
                    String url = host + entry.getValue().getAsString();
                    entry.setValue(new JsonPrimitive(url));
                    urls.add(url);
                }
            }
        }
        return object("success", true, "statusCode", 200, "pretestQuestions", list, "allAudioUrls", urls);
    }

    /**
     * PretestAnswerBody -> AnswerSubmitResponse. The drop point is that of the first wrong answer (of the last answer
     * when none is wrong); the concepts are the answers' lessons to relearn, once each. Kept as the learner's user's
     * pretest result, which has_user_completed reports.
     */
    private Object answer(Request request) {
        String uid = request.requireString("uid");
        Learner learner = store.learners.get(uid);
        if (learner == null) throw error(404, "No learner with this uid");
        String level = request.requireString("selectedLevel");
        request.requireString("languageId");
        JsonElement list = request.json().get("answers");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw error(422, "Missing answers");
        String firstWrong = null;
        String last = null;
        boolean anyCorrect = false;
        Set<String> concepts = new LinkedHashSet<>();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject answer = element.getAsJsonObject();
            last = answer.get("dropPoint").getAsString();
            if (answer.get("isCorrect").getAsBoolean()) anyCorrect = true;
            else if (firstWrong == null) firstWrong = last;
            for (JsonElement lesson : answer.getAsJsonArray("lessonsToRelearn")) concepts.add(lesson.getAsString());
        }
        Store.Pretest pretest = new Store.Pretest();
        pretest.dropPoint = firstWrong != null ? firstWrong : last;
        pretest.conceptsToLearn = new ArrayList<>(concepts);
        pretest.selectedLevel = level;
        pretest.by = anyCorrect ? "pretest" : "all_wrong";
        User user = store.users.get(learner.phone);
        if (user != null) user.pretest = pretest;
        answers.put(uid, request.json());
        return object("success", true, "statusCode", 200, "conceptToLearn", pretest.conceptsToLearn,
                "dropPoint", pretest.dropPoint);
    }

    /** {name} -> AuthLearnerDataResponse: a new learner of no user, for the test screen. */
    private Object testingLearner(Request request) {
        Learner learner = new Learner();
        learner._id = store.newId();
        learner.uid = store.newId();
        learner.phone = "";
        learner.name = request.requireString("name");
        learner.dob = "2000-01-01T00:00:00.000Z";
        learner.joinMode = "testing";
        learner.activated = true;
        learner.tyClass = "";
        store.learners.put(learner.uid, learner);
        return object("success", true, "statusCode", 200, "learner", learner);
    }

    /** The mp3 files of data/audio: the level samples (audio/{Lang}_{Level}.mp3) and the questions' audio. */
    private Object audio(Request request) {
        Path dir = store.dataDir.resolve("audio");
        Path file = dir.resolve(request.path.substring("/audio/".length())).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) throw new HttpError(404, "No audio " + request.path);
        try {
            return new Raw("audio/mpeg", Files.readAllBytes(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
