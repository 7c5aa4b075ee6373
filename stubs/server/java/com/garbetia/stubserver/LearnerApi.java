// Stands in for the second server (the app's Fuel calls on ports 8101 and 8102, paths /v1/auth/... and /v1/pretest/...).
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Request;
import com.garbetia.stubserver.Store.Learner;
import com.garbetia.stubserver.Store.User;

import java.util.List;

import static com.garbetia.stubserver.StubServer.object;

/**
 * JSON keys are the field names of v2/model/fuel. Answers carry success and statusCode; the app reads the statusCode.
 * Learners are the main backend's users seen from this server, found by phone.
 */
final class LearnerApi {

    private final Store store;

    private LearnerApi(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        LearnerApi api = new LearnerApi(server.store);
        server.route("POST", "/v1/auth/learner_register_from_python_server", api::register);
        server.route("GET", "/v1/pretest/has_user_completed/*", api::hasUserCompleted);
    }

    private static HttpError error(int status, String error) {
        return new HttpError(status, object("success", false, "statusCode", status, "error", error));
    }

    /** CreateLearnerFromPythonRequest -> AuthLearnerDataResponse: the phone's learner, made on first call. */
    private Object register(Request request) {
        String phone = request.requireString("phone");
        User user = store.users.get(phone);
        if (user == null) throw error(404, "No user with this phone");
        String dob = request.requireString("dob");
        if (!dob.matches("\\d{4}-\\d{2}-\\d{2}.*")) throw error(422, "Invalid dob");
        Learner learner = null;
        for (Learner l : store.learners.values()) {
            if (l.phone.equals(phone)) learner = l;
        }
        if (learner == null) {
            learner = new Learner();
            learner._id = store.newId();
            learner.uid = store.newId();
            learner.phone = phone;
            learner.joinMode = "app";
            store.learners.put(learner.uid, learner);
        }
        learner.name = request.requireString("name");
        learner.gender = request.requireInt("gender");
        learner.dob = dob.substring(0, 10) + "T00:00:00.000Z";
        learner.blocked = Store.blockLevel(user) != null;
        learner.activated = user.verified;
        learner.tyClass = user.className == null ? "" : user.className;
        return object("success", true, "statusCode", 200, "learner", learner);
    }

    /** HasUserCompletedResponse, from the pretest result stored for the learner's user. */
    private Object hasUserCompleted(Request request) {
        Learner learner = store.learners.get(request.params.get(0));
        if (learner == null) throw error(404, "No learner with this uid");
        User user = store.users.get(learner.phone);
        Store.Pretest pretest = user == null ? null : user.pretest;
        boolean completed = pretest != null;
        return object("success", true, "statusCode", 200, "completed", completed,
                "dropPoint", completed ? pretest.dropPoint : "",
                "conceptsToLearn", completed ? pretest.conceptsToLearn : List.of(),
                "by", completed ? pretest.by : "",
                "selectedLevel", completed ? pretest.selectedLevel : "");
    }
}
