package com.garbetia.app.ui.lesson.exercise

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseTypeEightAdapter
import com.garbetia.app.ui.lesson.exercise.adapters.GrammarExerciseAdapter
import com.garbetia.app.AppTest
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonComponents
import com.garbetia.app.core.cache.models.LessonDetails
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.stubserver.ExerciseApi
import com.google.gson.JsonObject
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * A signed-in learner who plays a lesson whose only component is an exercise of stubs/server/data/exercises.json, on a
 * phone-sized screen tall enough for the options below a question's picture.
 */
@Config(qualifiers = "w411dp-h891dp")
abstract class ExerciseTest : AppTest() {
    override val users = """[{"phone": "+919000000012", "verified": true, "access_token": "exercise-token",
        "profile": {"first_name": "Asha", "gender": 2}}]"""

    @Before
    fun signIn() {
        GarbeTiaDatabase.clearInstance()
        ExerciseFragment.oldProgress = 0
        UserSharedPreferences.saveUser(User(phone = "+919000000012", accessCode = "exercise-token", course = null,
            teacher = null, should_show_dt = false, is_mu_admin = false, mu_pin = null, is_mu = false,
            should_show_profile = false)) {}
    }

    /** A lesson of the course (course.json) whose details name only the exercise component. */
    fun lesson(exercise: String, lessonId: String = "lesson-c1", module: String = "Conversation",
               component: String = "exercise") = Lesson(
        LessonStatus(0), true, 1, false, "L", 1, null, null, false, null, module, 0, lessonId, "Lesson", "Lesson",
        LessonDetails("Lesson", "Lesson", null, null, null, null, null, false, arrayListOf(component),
            LessonComponents(arrayListOf(), null, null, null, exercise, null, null, null, null, null, null, null,
                null), lessonId))

    lateinit var controller: ActivityController<LessonActivity>

    /** LessonActivity playing the lesson, as the lesson dialogs start it. */
    fun startLesson(lesson: Lesson): LessonActivity {
        controller = Robolectric.buildActivity(LessonActivity::class.java,
            Intent(GarbeTiaApp.instance, LessonActivity::class.java).putExtra("lesson", lesson)
                .putExtra("shouldResume", false)).setup()
        return controller.get()
    }

    fun exercise(activity: LessonActivity) =
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ExerciseFragment }

    /** The question on screen once it is not [previous] and has its view. */
    fun question(activity: LessonActivity, previous: BaseExerciseFragment? = null): BaseExerciseFragment = waitFor {
        (exercise(activity).childFragmentManager.findFragmentById(R.id.exercise_fragment_container)
            as? BaseExerciseFragment)?.takeIf { it !== previous && it.view != null }
    }

    /** Starts the lesson and answers its first question. */
    fun start(exercise: String, lessonId: String = "lesson-c1", module: String = "Conversation"):
        Pair<LessonActivity, BaseExerciseFragment> {
        val activity = startLesson(lesson(exercise, lessonId, module))
        return activity to question(activity)
    }

    /** Taps the view showing [text] (an answer option, a word chip), or the tappable view of its item. */
    fun tap(root: View, text: String) {
        var scope: View = find(root) { it is TextView && it.text.toString() == text && it.isShown }
            ?: throw AssertionError("no view shows \"$text\" among " + texts(root))
        while (true) {
            find(scope) { it.hasOnClickListeners() }?.let { it.performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); return }
            scope = scope.parent as View
        }
    }

    private fun texts(root: View): List<String> = if (root is ViewGroup) (0 until root.childCount).flatMap {
        texts(root.getChildAt(it)) } else listOfNotNull((root as? TextView)?.let { "${it.text}/${it.isShown}" })

    /** Taps the option (of the list [list]) whose answer text is [text], for options that show no text. */
    fun tapOption(question: BaseExerciseFragment, list: Int, text: String) {
        val recycler = question.requireView().findViewById<RecyclerView>(list)
        val answers = (recycler.adapter as? ExerciseTypeEightAdapter)?.answersList
            ?: (recycler.adapter as GrammarExerciseAdapter).answersList
        val item = recycler.findViewHolderForAdapterPosition(answers.indexOfFirst { it.answerText == text })!!.itemView
        find(item) { it.hasOnClickListeners() }!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    fun submit(question: BaseExerciseFragment): Button =
        question.requireView().findViewById<Button>(R.id.btn_submit).also { it.performClick() }

    /** Taps Submit, waits for the answer to reach the server and the button to offer Next. */
    fun submitAndWait(question: BaseExerciseFragment): Button {
        val sent = answers().size
        val button = submit(question)
        waitFor { answers().size.takeIf { it > sent && button.text == question.getString(R.string.lang_next) } }
        return button
    }

    /** What the server stored for the first, wrong answer and for the right one on the retry. */
    class Run(val question: BaseExerciseFragment, val wrong: JsonObject, val right: JsonObject)

    /**
     * Plays an exercise of one question: [wrong] answers it wrongly, Next brings it back (the retry), [right]
     * answers it rightly, Next completes the lesson's only component and the lesson closes. [judged] sees the
     * wrongly answered question before Next; [send] and [sendRight] send the answers.
     */
    fun wrongThenRight(exercise: String, lessonId: String, module: String, wrong: (BaseExerciseFragment) -> Unit,
                       right: (BaseExerciseFragment) -> Unit, judged: (BaseExerciseFragment) -> Unit = {},
                       send: (BaseExerciseFragment) -> Button = ::submitAndWait,
                       sendRight: (BaseExerciseFragment) -> Button = ::submitAndWait): Run {
        val (activity, first) = start(exercise, lessonId, module)
        wrong(first)
        val next = send(first)
        judged(first)
        next.performClick()
        val retry = question(activity, first)
        right(retry)
        sendRight(retry).performClick()
        waitFor { activity.isFinishing.takeIf { it } }
        val (sentWrong, sentRight) = answers()
        return Run(first, sentWrong, sentRight)
    }

    /** The answers the server stored, in order. */
    fun answers(): List<JsonObject> = ExerciseApi.answers(server)

    fun lastAnswer() = answers().last()
}
