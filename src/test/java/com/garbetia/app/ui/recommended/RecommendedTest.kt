/*
 * Checks that the recommended-lessons screen lists the lessons named by a posted diagnostic result
 * and starts one of them. The test posts the result through UserServices and waits for its
 * callback. It then builds RecommendedActivity and, on each poll, measures and lays out the list
 * so that row 1 gets bound. Tapping that row's label opens LessonDialog, which the dashboard's
 * start helper confirms.
 */
package com.garbetia.app.ui.recommended

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.dashboard.SignedIn
import com.garbetia.app.ui.dashboard.start
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecommendedTest : AppTest() {
    /**
     * The learner accounts come from SignedIn, whose signIn call must come before anything is
     * posted.
     */
    override val users = SignedIn.users()

    @Test
    fun listsTheLessonsTheDiagnosticRecommendsAndStartsOne() {
        SignedIn.signIn()
        var sent: Boolean? = null
        // The lessons recommended by the result are given as the text G1, P1. sent turns non-null
        // once the callback reports a status.
        UserServices().postDtResults(SignedIn.TAMIL, SignedIn.COURSE, "C2", "G1, P1", "medium") { status, _ -> sent = status }
        waitFor { sent }
        val recommended = Robolectric.buildActivity(RecommendedActivity::class.java).setup().get()
        val list = recommended.findViewById<RecyclerView>(R.id.recyclerViewRecommended)
        val row = waitFor {
            // A RecyclerView binds no rows until it has been laid out, so every poll measures it
            // and lays it out 480 by 2000 before asking for row 1.
            list.measure(0, 0); list.layout(0, 0, 480, 2000)
            list.findViewHolderForAdapterPosition(1)?.itemView
        }
        assertEquals(3, list.adapter!!.itemCount) // the header, G1 and P1
        val lesson = row.findViewById<TextView>(R.id.txt_lesson)
        assertEquals("G1", lesson.text.toString())
        lesson.performClick()
        val dialog = waitFor { recommended.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonDialog? }
        // Starting through the dialog makes the recommended screen launch the next activity, whose
        // intent is read below.
        start(dialog)
        val next = nextActivity(recommended)
        assertEquals(LessonActivity::class.java.name, next.component?.className)
        // The started lesson travels as a Lesson parcelable, and its id must be lesson-g1.
        assertEquals("lesson-g1", next.getParcelableExtra<Lesson>("lesson")!!.lessonId)
    }
}
