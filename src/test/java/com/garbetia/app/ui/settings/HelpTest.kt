/*
 * Checks the contextual help reached from the scoring page and the coach mark it can replay. A
 * coach mark appears on the first visit to the scoring page, and a preference keyed by the
 * activity name stops it from appearing on later visits. The help screen is opened for a result.
 * Its coach-mark link returns RESULT_OK, and once that result is handed back the scoring page
 * shows the mark again. The other links open the mastery and speech-practice screens, and the
 * coach-mark link is disabled when help is opened with no launching intent.
 */
package com.garbetia.app.ui.settings

import android.app.Activity
import android.view.View
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.manager.CoachMarkPreferences
import com.garbetia.app.ui.SpeechRecIntroActivity
import com.garbetia.app.ui.dashboard.SignedIn
import com.garbetia.app.ui.mastery.MasteryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpTest : AppTest() {
    /**
     * Users come from the shared SignedIn fixture.
     */
    override val users = SignedIn.users()

    /**
     * Signs in, opens help through the scoring page's helper with the intent that page started,
     * and taps [link]. The help activity is returned so the caller can read the screen it started
     * next.
     */
    private fun help(link: Int): Activity {
        SignedIn.signIn()
        val scores = Robolectric.buildActivity(ScoringPageActivity::class.java).setup().get()
        scores.findViewById<View>(R.id.helperYak).performClick()
        val help = Robolectric.buildActivity(ContextualHelpActivity::class.java, nextActivity(scores)).setup().get()
        help.findViewById<View>(link).performClick()
        return help
    }

    @Test
    fun coachMarksShowOnceAndAgainFromHelp() {
        SignedIn.signIn()
        val first = Robolectric.buildActivity(ScoringPageActivity::class.java).setup().get()
        // The first visit shows a coach mark and records that it was shown for
        // "ScoringPageActivity".
        assertNotNull(first.punchHoleCoachMark)
        assertTrue(CoachMarkPreferences.getShownStatusBasedOnActivityName("ScoringPageActivity"))
        val again = Robolectric.buildActivity(ScoringPageActivity::class.java).setup().get()
        // A second scoring page built after that record exists shows no coach mark.
        assertNull(again.punchHoleCoachMark)
        again.findViewById<View>(R.id.helperYak).performClick()
        // The helper starts help for a result, so the test takes the request from the for-result
        // queue.
        val request = shadowOf(again).nextStartedActivityForResult
        val help = Robolectric.buildActivity(ContextualHelpActivity::class.java, request.intent).setup().get()
        help.findViewById<View>(R.id.coachMarkLink).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(help).resultCode)
        // Feeding the OK result back to the waiting page is what makes it show the coach mark
        // again.
        shadowOf(again).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertNotNull(again.punchHoleCoachMark)
    }

    @Test
    fun linksOpenMasteryAndSpeechPractice() {
        assertEquals(MasteryActivity::class.java.name, nextActivity(help(R.id.masteryLink)).component?.className)
        assertEquals(SpeechRecIntroActivity::class.java.name, nextActivity(help(R.id.speechLink)).component?.className)
    }

    @Test
    fun withoutCoachMarksTheLinkIsOff() {
        // Built with no intent from a calling screen, so there is no coach mark to replay.
        val help = Robolectric.buildActivity(ContextualHelpActivity::class.java).setup().get()
        assertFalse(help.findViewById<View>(R.id.coachMarkLink).isEnabled)
    }
}
