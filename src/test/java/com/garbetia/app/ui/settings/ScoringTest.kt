/*
 * Checks that the settings and scoring screens show the score values the stub server computed for
 * a user who has finished two lessons. The settings score fills asynchronously and leads to the
 * scoring page, which shows stars, totals, lesson progress and the streak. A second test sets a
 * score parsed from JSON that has no lesson total and checks that stars and the streak still show.
 */
package com.garbetia.app.ui.settings

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.models.UserScore
import com.garbetia.app.ui.dashboard.SignedIn
import com.garbetia.app.ui.mastery.MasteryActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoringTest : AppTest() {
    /**
     * The fixture user has completed lesson-c1 and lesson-g1.
     */
    override val users = SignedIn.users(SignedIn.done("lesson-c1", "lesson-g1"))

    @Test
    fun showsTheStarsProgressAndStreakTheServerComputed() {
        SignedIn.signIn()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val score = settings.findViewById<TextView>(R.id.score)
        // The settings score starts empty and is awaited until the server's value arrives.
        assertEquals("6.0", waitFor { score.text.toString().ifEmpty { null } })
        score.performClick()
        val scores = Robolectric.buildActivity(ScoringPageActivity::class.java, nextActivity(settings)).setup().get()
        fun text(id: Int) = scores.findViewById<TextView>(id).text.toString()
        assertEquals("6.0", text(R.id.score))
        assertEquals("36.0", text(R.id.total_score))
        assertEquals("3.0", text(R.id.conversations_score))
        assertEquals(1, scores.findViewById<ProgressBar>(R.id.grammar_progress_speech_score).progress)
        assertEquals("2/12", text(R.id.txtLessonScore))
        // With 2 of 12 lessons done, the shown percentage is 16 rather than the rounded 17 (2/12
        // is about 16.7).
        assertEquals("16%", text(R.id.txtLessonPercentage))
        assertEquals("1 day streak", text(R.id.total_days_label))
        scores.findViewById<View>(R.id.masteryBtn).performClick()
        assertEquals(MasteryActivity::class.java.name, nextActivity(scores).component?.className)
    }

    @Test
    fun showsTheStarsAndStreakWhenTheScoreHasNoLessonTotal() {
        SignedIn.signIn()
        // Replaces the score with one that has no lesson total, to check the page's handling of
        // that missing field.
        GarbeTiaManager.sharedInstance.currentUser!!.score =
            Gson().fromJson("""{"stars":6.0,"totalStars":36.0,"completedLessons":2,"streak":1}""", UserScore::class.java)
        val scores = Robolectric.buildActivity(ScoringPageActivity::class.java).setup().get()
        fun text(id: Int) = scores.findViewById<TextView>(id).text.toString()
        assertEquals("6.0", text(R.id.score))
        assertEquals("36.0", text(R.id.total_score))
        assertEquals("1 day streak", text(R.id.total_days_label))
    }
}
