// Stands in for the main backend's course endpoints (api/v1/todo_courses, api/v1/dt/results): the lesson path of course.json with each learner's statuses.
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Request;
import com.garbetia.stubserver.Store.HistoryEntry;
import com.garbetia.stubserver.Store.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.garbetia.stubserver.StubServer.object;

/**
 * JSON keys are the fields of the app's Lesson, LessonStatus and DtResultsRequest. A lesson is unlocked when the
 * learner has started it, when it is at or below the drop point of the learner's diagnostic results, or when the
 * lesson before it in the path is done and so are its prerequisites ("Module_displayNumber", comma-separated).
 * Done means completed in the lesson history of the language, or below the drop point, or a phonics lesson ("P...")
 * of a learner whose pretest result makes the app hide phonics.
 */
final class CourseApi {

    /** A lesson of course.json; localName by language id. */
    static final class CourseLesson {
        String lessonId;
        String module;
        int lessonOrder;
        int displayNumber;
        String displayName;
        String eName;
        Map<String, String> localName;
        boolean isBonus;
        boolean isPitstop;
        String pitstopId;
        int isPreTestMandatory;
        String preReq;
    }

    static final class CourseFile {
        String id;
        List<CourseLesson> lessons;
    }

    /** What api/v1/dt/results was last sent by a user, for a language and course. */
    static final class DtResults {
        String language;
        String course;
        String drop_point;
        List<String> concept_checkers;
        String selected_level;
    }

    private final MainApi main;
    private final List<CourseLesson> lessons;
    private final String courseId;
    /** DT results by phone. */
    final Map<String, DtResults> dtResults = new HashMap<>();

    private CourseApi(StubServer server) throws IOException {
        this.main = new MainApi(server.store);
        CourseFile course = new Gson().fromJson(Files.readString(server.store.dataDir.resolve("course.json"),
                StandardCharsets.UTF_8), CourseFile.class);
        this.courseId = course.id;
        this.lessons = new ArrayList<>(course.lessons);
        this.lessons.sort(Comparator.comparingInt(l -> l.lessonOrder));
    }

    static void register(StubServer server) throws IOException {
        CourseApi api = new CourseApi(server);
        server.route("GET", "/api/v1/todo_courses", api::todoCourses);
        server.route("POST", "/api/v1/dt/results", api::postDtResults);
    }

    /** DtResultsRequest -> DtResultsResponse; concept_checkers is the app's comma-joined list. */
    private Object postDtResults(Request request) {
        User user = main.auth(request);
        DtResults results = new DtResults();
        results.language = request.requireString("language");
        results.course = request.requireString("course");
        if (!results.course.equals(courseId)) throw new HttpError(404, "No such course");
        results.drop_point = request.requireString("drop_point");
        results.concept_checkers = new ArrayList<>();
        for (String concept : request.requireString("concept_checkers").split(",")) {
            if (!concept.trim().isEmpty()) results.concept_checkers.add(concept.trim());
        }
        results.selected_level = request.requireString("selected_level");
        dtResults.put(user.phone, results);
        return object("status", true);
    }

    /** The lessons of the course (of one module when asked), in path order, with the user's status of each. */
    private Object todoCourses(Request request) {
        User user = main.auth(request);
        String course = request.requireQuery("course");
        String language = request.requireQuery("language");
        String module = request.query("module");
        int limit = Integer.parseInt(request.requireQuery("limit"));
        if (!course.equals(courseId)) throw new HttpError(404, "No such course");
        DtResults dt = dtResults.get(user.phone);
        if (dt != null && !(dt.language.equals(language) && dt.course.equals(course))) dt = null;
        Integer dropOrder = null;
        for (CourseLesson lesson : lessons) {
            if (dt != null && lesson.displayName != null && lesson.displayName.equals(dt.drop_point)) {
                dropOrder = lesson.lessonOrder;
            }
        }
        List<Object> answer = new ArrayList<>();
        CourseLesson previous = null;
        for (CourseLesson lesson : lessons) {
            boolean below = dropOrder != null && lesson.lessonOrder < dropOrder;
            HistoryEntry last = lastEntry(user, lesson, language);
            int status = last == null ? 0 : isComplete(user, lesson, language) ? 2 : 1;
            boolean unlocked = status != 0 || below || (dropOrder != null && lesson.lessonOrder == dropOrder)
                    || ((previous == null || isDone(user, previous, language, dropOrder)) && preReqsDone(user, lesson, language, dropOrder));
            previous = lesson;
            if (module != null && !module.equals(lesson.module)) continue;
            if (answer.size() >= limit) break;
            String localName = lesson.localName == null ? null : lesson.localName.get(language);
            if (localName == null) localName = lesson.eName;
            answer.add(object(
                    "status", object("status", status, "isComplete", status == 2,
                            "stars", status == 2 ? Store.STARS_PER_LESSON : 0f,
                            "currentComponent", last == null ? null : last.current_component,
                            "currentSubComponent", last == null ? null : last.current_sub_component,
                            "belowDropPoint", below),
                    "unlockStatus", unlocked, "lessonOrder", lesson.lessonOrder, "isBonus", lesson.isBonus,
                    "displayName", lesson.displayName, "displayNumber", lesson.displayNumber,
                    "eAfterCompletionName", lesson.eName, "localAfterCompletionName", localName,
                    "isPitstop", lesson.isPitstop, "pitstopId", lesson.pitstopId, "module", lesson.module,
                    "isPreTestMandatory", lesson.isPreTestMandatory, "lessonId", lesson.lessonId,
                    "eName", lesson.eName, "localName", localName, "details", null, "wordListType", false,
                    "showInPath", true,
                    "isRecommended", below && dt.concept_checkers.contains(lesson.displayName),
                    "preReq", lesson.preReq == null ? "" : lesson.preReq));
        }
        return answer;
    }

    private boolean isDone(User user, CourseLesson lesson, String language, Integer dropOrder) {
        return (dropOrder != null && lesson.lessonOrder < dropOrder) || isComplete(user, lesson, language)
                || (lesson.displayName != null && lesson.displayName.startsWith("P") && skipsPhonics(user.pretest));
    }

    /** The app's rule (DashboardServiceCallSuccessTask): a level test not all wrong and not at level low hides phonics. */
    private static boolean skipsPhonics(Store.Pretest pretest) {
        return pretest != null && !"all_wrong".equals(pretest.by) && !"low".equals(pretest.selectedLevel);
    }

    private boolean preReqsDone(User user, CourseLesson lesson, String language, Integer dropOrder) {
        if (lesson.preReq == null || lesson.preReq.isEmpty()) return true;
        for (String preReq : lesson.preReq.split(",")) {
            String[] parts = preReq.split("_");
            for (CourseLesson other : lessons) {
                if (other.module.equals(parts[0]) && String.valueOf(other.displayNumber).equals(parts[1])
                        && !isDone(user, other, language, dropOrder)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String idOf(CourseLesson lesson) {
        return lesson.isPitstop ? lesson.pitstopId : lesson.lessonId;
    }

    private static boolean isComplete(User user, CourseLesson lesson, String language) {
        for (HistoryEntry e : user.history) {
            if (idOf(lesson).equals(lesson.isPitstop ? e.pitstop : e.lesson) && language.equals(e.language)
                    && Boolean.TRUE.equals(e.is_complete)) {
                return true;
            }
        }
        return false;
    }

    /** The latest history entry of the lesson (or pit stop) in the language, or null. */
    private static HistoryEntry lastEntry(User user, CourseLesson lesson, String language) {
        HistoryEntry last = null;
        for (HistoryEntry e : user.history) {
            if (idOf(lesson).equals(lesson.isPitstop ? e.pitstop : e.lesson) && language.equals(e.language)
                    && (last == null || e.updated >= last.updated)) {
                last = e;
            }
        }
        return last;
    }
}
