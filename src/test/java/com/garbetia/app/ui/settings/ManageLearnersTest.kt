/*
 * Exercises the learner-management screen of an admin who may link at most two learners. A saved
 * admin user opens the screen, which loads the learner list from the stub server. The test adds a
 * learner and is refused one whose phone already exists and a third learner over the limit. It
 * resets one learner's PIN and unlinks that learner. Alerts are read as the newest AlertDialog
 * because a progress dialog is shown over them while the list reloads. A second test stops the
 * server and checks that a failed reset shows an alert and dismisses the progress dialog.
 */
package com.garbetia.app.ui.settings

import android.content.DialogInterface
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Profile
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.utility.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ManageLearnersTest : AppTest() {
    /**
     * Asha is the admin with PIN 1111 and a limit of 2. Ravi is already linked to her with PIN
     * 2222.
     */
    override val users = """[
        {"phone": "+919000000003", "access_token": "t3", "is_mu_admin": true, "mu_pin": "1111", "max_mu_count": 2,
         "profile": {"first_name": "Asha", "last_name": "K", "gender": 1}},
        {"phone": "+919000000006", "admin": "+919000000003", "is_mu": true, "mu_pin": "2222",
         "profile": {"first_name": "Ravi", "last_name": "S", "gender": 1}}
    ]"""

    /** The latest alert (the screen's progress dialog is shown over it while the list reloads). */
    private fun alert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()

    /**
     * Returns the message text of the newest alert, so a progress dialog shown later is ignored.
     */
    override fun shown(): String? = alert()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Presses the positive button of the newest alert, and throws if no alert is showing.
     */
    private fun confirm() = alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /** The learner rows once the list has [size] of them: name and PIN. */
    private fun rows(screen: ManageMUActivity, size: Int): List<Pair<String, String>> {
        // The adapter is polled until it reports [size] items. The RecyclerView is then measured
        // and laid out at 1000 by 2000 so that it creates child views, and getChildAt finds each
        // row only if all of them fit in that space.
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter!!.takeIf { it.itemCount == size } }
        list.measure(1000, 2000)
        list.layout(0, 0, 1000, 2000)
        return (0 until size).map {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.name).text.toString() to row.findViewById<TextView>(R.id.pin).text.toString()
        }
    }

    /** The admin Asha (PIN 1111, up to 2 learners) opens the screen, which lists her learner Ravi. */
    private fun adminScreen(): ManageMUActivity {
        // Names the preferences file and then saves the admin into it before the screen reads it.
        PreferenceHelper.setSpName("Garbetia.sp")
        UserSharedPreferences.saveUser(User("+919000000003", "t3", Profile("Asha", "K", 1), course = null, teacher = null,
            should_show_dt = false, is_mu_admin = true, mu_pin = "1111", is_mu = false, max_mu_count = 2,
            should_show_profile = false)) {}
        val screen = Robolectric.buildActivity(ManageMUActivity::class.java).setup().get()
        assertEquals(listOf("Ravi" to "Pin: 2222"), rows(screen, 1))
        return screen
    }

    @Test
    fun adminAddsResetsAndUnlinksLearners() {
        val screen = adminScreen()
        // The header shows the admin's own PIN after the localized "pin" label.
        assertEquals("${screen.getString(R.string.pin)}: 1111", screen.findViewById<TextView>(R.id.textView6).text.toString())

        screen.findViewById<AppCompatEditText>(R.id.nameET).setText("Kavi")
        // This is Ravi's phone number, so the add is refused as already in the system.
        screen.findViewById<AppCompatEditText>(R.id.phoneno).setText("9000000006")
        screen.findViewById<Button>(R.id.add_learn).performClick()
        assertDialog(screen.getString(R.string.phone_in_system))

        // With the phone cleared, the learner is added by name and gender only.
        screen.findViewById<AppCompatEditText>(R.id.phoneno).setText("")
        assertEquals("Female", screen.findViewById<RadioButton>(R.id.radio01).text.toString()) // sent as gender 2
        screen.findViewById<RadioButton>(R.id.radio01).performClick()
        screen.findViewById<Button>(R.id.add_learn).performClick()
        val kavi = rows(screen, 2)[1]
        assertEquals("Kavi", kavi.first)
        // The dialog names the new learner and the PIN the server gave, taken from the row with
        // its "Pin: " prefix stripped.
        assertDialog("Kavi ${screen.getString(R.string.in_pin)} ${kavi.second.removePrefix("Pin: ")}")

        screen.findViewById<AppCompatEditText>(R.id.nameET).setText("Mani")
        screen.findViewById<Button>(R.id.add_learn).performClick()
        // With two learners linked, a third exceeds max_mu_count 2.
        assertDialog("You can add only 2 learner. To increase the limit contact GarbeTia")

        // Row 0 is Ravi, and its reset asks for confirmation first.
        screen.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<android.view.View>(R.id.reset_pin).performClick()
        confirm()
        // The list reload finishes after the alert appears, so the test waits for Ravi's new-PIN
        // alert before reading the rows.
        waitFor { shown()?.takeIf { it.startsWith("Ravi ${screen.getString(R.string.in_pin)}") } }
        val ravi = rows(screen, 2)[0]
        assertNotEquals("Pin: 2222", ravi.second)
        assertEquals("Ravi ${screen.getString(R.string.in_pin)} ${ravi.second.removePrefix("Pin: ")}", shown())

        screen.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<android.view.View>(R.id.unlink).performClick()
        confirm()
        // Unlinking Ravi leaves Kavi as the only row.
        assertEquals("Kavi", rows(screen, 1)[0].first)
    }

    @Test
    fun resettingAPinWhileTheServerIsDownShowsAnAlertAndFreesTheScreen() {
        val screen = adminScreen()
        // The server is stopped only after the list has loaded, so only the reset request fails.
        server.stop()

        screen.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<android.view.View>(R.id.reset_pin).performClick()
        confirm()
        assertDialog("Unable to reset PIN please try again")
        // After the failure the progress dialog must be dismissed, so the screen stays usable.
        assertFalse(screen.progressDialog.isShowing)
    }
}
