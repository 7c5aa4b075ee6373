/*
 * Tests the profile editor in two modes chosen by the "fromDashboard" extra. The country, state
 * and city fields are AutoCompleteTextViews whose adapters fill asynchronously from the stub
 * server, so each list is awaited by its item count. The state list loads only once a country is
 * chosen. A first-time user who fills the form and saves is sent to the level-selection pretest,
 * with all six fields stored on the current user. A user editing from the dashboard sees the
 * stored values. That user is refused an empty first name and an unknown country, and is told of a
 * successful update once the form is valid.
 */
package com.garbetia.app.ui.settings

import android.content.Intent
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Profile
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.app.v2.activities.DTLevelSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {
    /**
     * One account has no profile and the other has a full profile with a location.
     */
    override val users = """[
        {"phone": "+919000000010", "access_token": "t10"},
        {"phone": "+919000000011", "access_token": "t11", "profile": {"first_name": "Asha", "last_name": "K", "gender": 1,
         "country": "India", "state": "Tamil Nadu", "city": "Chennai"}}
    ]"""

    /**
     * Runs before each test, so each saved user lands in the file the screens read.
     */
    @Before
    fun defaultPrefs() = PreferenceHelper.setSpName("Garbetia.sp")

    /**
     * Both flags are set to true, so the app treats the user as still needing the pretest and the
     * profile step.
     */
    private fun signedIn(phone: String, token: String, profile: Profile?) = UserSharedPreferences.saveUser(
        User(phone, token, profile, course = null, teacher = null, should_show_dt = true, is_mu_admin = false,
            mu_pin = null, is_mu = false, should_show_profile = true)) {}

    private fun profileScreen(fromDashboard: Boolean) = Robolectric.buildActivity(EditProfileActivity::class.java,
        Intent().putExtra("fromDashboard", fromDashboard)).setup().get()

    /**
     * Waits until the field's adapter holds [size] entries, which means the asynchronous fetch for
     * that list has arrived.
     */
    private fun list(screen: EditProfileActivity, id: Int, size: Int): AutoCompleteTextView {
        val view = screen.findViewById<AutoCompleteTextView>(id)
        waitFor { view.adapter?.takeIf { it.count == size } }
        return view
    }

    /** A tap on [name] in the drop-down: the text is replaced and the item listener told. */
    private fun pick(view: AutoCompleteTextView, name: String) {
        // Finds the entry's position, and throws if [name] is not in the list.
        val i = (0 until view.adapter.count).first { view.adapter.getItem(it) == name }
        val item = view.adapter.getView(i, null, view.parent as ViewGroup)
        view.setText(name)
        // The listener gets the view built for that position as a real drop-down tap would, with
        // the position also used as the id.
        view.onItemClickListener.onItemClick(null, item, i, i.toLong())
    }

    @Test
    fun newProfileIsSavedFromTheGeoListsAndLeadsToThePretest() {
        signedIn("+919000000010", "t10", null)
        val screen = profileScreen(fromDashboard = false)
        pick(list(screen, R.id.country_spinner, 2), "India")
        // The state list only has entries after a country has been picked.
        pick(list(screen, R.id.state_spinner, 2), "Tamil Nadu")
        list(screen, R.id.enter_city_auto_complete_textview, 2).setText("Chennai")
        screen.findViewById<EditText>(R.id.et_first_name).setText("Meena")
        screen.findViewById<EditText>(R.id.et_last_name).setText("R")
        // radio01 is the female option, which is saved as gender 2 below.
        screen.findViewById<RadioButton>(R.id.radio01).performClick()
        screen.findViewById<Button>(R.id.btn_save).performClick()

        // A profile saved outside the dashboard leads on to the pretest.
        assertEquals(DTLevelSelectionActivity::class.java.name, nextActivity(screen).component?.className)
        val saved = GarbeTiaManager.sharedInstance.currentUser!!.profile!!
        assertEquals(listOf("Meena", "R", "2", "India", "Tamil Nadu", "Chennai"),
            listOf(saved.firstName, saved.lastName, saved.gender.toString(), saved.country, saved.state, saved.city))
    }

    @Test
    fun dashboardEditShowsTheProfileChecksItsFieldsAndSaves() {
        signedIn("+919000000011", "t11", Profile("Asha", "K", 1, country = "India", state = "Tamil Nadu", city = "Chennai"))
        val screen = profileScreen(fromDashboard = true)
        val country = screen.findViewById<AutoCompleteTextView>(R.id.country_spinner)
        // The states of the stored country load on their own, so the test waits for that adapter
        // before reading the fields.
        waitFor { screen.findViewById<AutoCompleteTextView>(R.id.state_spinner).adapter } // the stored country's states
        val first = screen.findViewById<EditText>(R.id.et_first_name)
        assertEquals(listOf("Asha", "India", "Tamil Nadu"),
            listOf(first.text.toString(), country.text.toString(), screen.findViewById<TextView>(R.id.state_spinner).text.toString()))

        first.setText("")
        screen.findViewById<Button>(R.id.btn_save).performClick()
        assertDialog(screen.getString(R.string.please_enter_first_name))
        first.setText("Asha")
        // A country that is not in the fetched list fails validation even though the other fields
        // are valid.
        country.setText("Atlantis")
        screen.findViewById<Button>(R.id.btn_save).performClick()
        assertDialog("Please enter valid country")

        country.setText("India")
        screen.findViewById<EditText>(R.id.et_last_name).setText("Kumar")
        screen.findViewById<Button>(R.id.btn_save).performClick()
        // Once the fields are valid the save succeeds, and the new last name is on the in-memory
        // current user.
        assertDialog(screen.getString(R.string.lang_profile_successfully_updated))
        assertEquals("Kumar", GarbeTiaManager.sharedInstance.currentUser!!.profile!!.lastName)
    }
}
