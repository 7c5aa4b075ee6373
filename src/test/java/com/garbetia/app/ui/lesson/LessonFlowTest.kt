package com.garbetia.app.ui.lesson

import android.widget.TextView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.ui.lesson.grammar.GrammarReviewFragment
import com.garbetia.app.ui.lesson.phrase.ConceptReviewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LessonFlowTest : LessonTest() {

    @Test
    fun resumedLessonRunsToTheScoreCardAndOn() {
        signIn()
        val lesson = lesson("lesson-g1", "Grammar", LessonStatus(1, currentComponent = "grammarReview"))
        val activity = startLesson(lesson, resume = true)

        val review = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? GrammarReviewFragment }
        val count = review.requireView().findViewById<TextView>(R.id.lettersCount)
        waitFor { count.text.toString().takeIf { it == "1/2" } }
        assertEquals("grammarReview", lessonStatus("lesson-g1")["currentComponent"].asString)

        review.requireView().findViewById<TextView>(R.id.nextWord).performClick()
        assertEquals("2/2", count.text.toString())
        review.requireView().findViewById<TextView>(R.id.nextWord).performClick()

        // grammarReview is the lesson's end component: the history completes and the score card shows.
        val card = waitFor { activity.supportFragmentManager.findFragmentByTag("lessonScoreCard") as? LessonScoreCard }
        assertTrue(lessonStatus("lesson-g1")["isComplete"].asBoolean)
        card.requireView().findViewById<android.view.View>(R.id.closeLessonScore).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ConceptReviewFragment }
    }
}
