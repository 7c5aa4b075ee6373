/*
 * Lets the signed-in user edit their profile and, on first setup, moves them on to the pretest
 * flow. onCreate starts an asynchronous country fetch. When it returns, the country field is wired
 * and setData fills every field from GarbeTiaManager's current user, which can trigger a state
 * fetch. Picking a state triggers a city fetch. On save, getDataFromfields validates the fields
 * into a copy of the user and sends it with updateProfile. Success either confirms and finishes,
 * or registers a learner and routes by stored preference flags and a server completion check. The
 * display lists double as adapter data and as the whitelist for validation.
 */
package com.garbetia.app.ui.settings

import com.garbetia.app.GarbeTiaApp
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.models.City
import com.garbetia.app.core.cache.models.Country
import com.garbetia.app.core.cache.models.Profile
import com.garbetia.app.core.cache.models.State
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.utility.CustomTypefaceSpan
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.activities.DTLevelSelectionActivity
import com.garbetia.app.v2.activities.DTUploadActivity
import com.garbetia.app.v2.model.fuel.AuthLearnerDataResponse
import com.garbetia.app.v2.model.fuel.CreateLearnerFromPythonRequest
import com.garbetia.app.v2.model.fuel.HasUserCompletedResponse
import com.garbetia.app.v2.model.fuel.Learner
import com.garbetia.app.v2.utils.JsonUtils
import com.garbetia.app.v2.utils.SessionSingleton
import com.garbetia.app.v2.utils.SharedPreferenceUtils

import kotlinx.android.synthetic.main.activity_edit_profile_mu.*

import java.util.Calendar

/**
 * Holds the location lists and selected ids between the chained fetches, so their callbacks and
 * the save handler read the same fields.
 */
class EditProfileMuActivity : AppCompatActivity() {

    /**
     * setData calls updateDate on this, so it must exist before setData runs; onCreate starts the
     * country fetch first, which holds only while that fetch completes after onCreate returns.
     */
    private lateinit var datePicker: DatePickerDialog
    /**
     * Server form yyyy-MM-dd, set by the picker or copied from the stored profile; an empty string
     * means no date and is turned into null when saving.
     */
    private var selectedDate: String = ""
    var userServices = UserServices()
    /**
     * Read from the launching intent; chooses whether a successful save just finishes or continues
     * into the pretest routing.
     */
    var fromDashboard :  Boolean = false
    /**
     * Same order as countriesDisplayList, so an index found by name in the display list picks the
     * matching country here.
     */
    var countriesList: List<Country>? = null
    /**
     * Country names shown in the auto-complete; save also rejects any typed country not found
     * here.
     */
    val countriesDisplayList = ArrayList<String>();
    /**
     * Same order as statesDisplayList, which is relied on when mapping a tapped state name back to
     * its id.
     */
    private var mStatesList: List<State>? = null
    /**
     * Starts with the placeholder added in onCreate and is cleared when the first state list
     * arrives.
     */
    private val statesDisplayList = ArrayList<String>();
    /**
     * Country id as text; "-1" when the stored country name matched nothing, in which case no
     * state fetch is made.
     */
    var selectedCountryId: String? = null
    /**
     * Set only when a state is tapped in the drop-down, never from the stored profile.
     */
    private var selectedStateId: String? = null
    /**
     * City suggestions only; the typed city is saved without being checked against this list.
     */
    val citiesAutoCompleteList = arrayListOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_edit_profile_mu)
        // The result arrives later and setData runs from that callback, so fields are filled only
        // after the country list is known.
        fetchCountriesList()
        fromDashboard = intent.getBooleanExtra("fromDashboard",false)
        // Until states load, this placeholder is the only accepted state text, so a restored state
        // name fails validation on save until then.
        statesDisplayList.add("Select State")
        hideEmployeeIdUI()
        initializeDatePicker()
        // Defaults the first gender option; setData later overrides it from the stored profile.
        setListeners()
        setFont()
    }

    /**
     * Each field label is set in the bundled regular face, while its translated twin uses the
     * language font from TYLanguageSettings.
     */
    private fun setFont() {
        this.txt_first_name.setTypeface(
                ResourcesCompat.getFont(
                        this@EditProfileMuActivity,
                        R.font.ty_sofia_pro_regular
                )
        )
        this.txt_lang_first_name.setTypeface(
                TYLanguageSettings.sharedInstance.langRegularFont()
        )
        this.txt_last_name.setTypeface(
                ResourcesCompat.getFont(
                        this@EditProfileMuActivity,
                        R.font.ty_sofia_pro_regular
                )
        )
        this.txt_lang_last_name.setTypeface(
                TYLanguageSettings.sharedInstance.langRegularFont()
        )
        this.txt_gender.setTypeface(
                ResourcesCompat.getFont(
                        this@EditProfileMuActivity,
                        R.font.ty_sofia_pro_regular
                )
        )
        this.txt_lang_gender.setTypeface(
                TYLanguageSettings.sharedInstance.langRegularFont()
        )
        this.txt_dob.setTypeface(
                ResourcesCompat.getFont(
                        this@EditProfileMuActivity,
                        R.font.ty_sofia_pro_regular
                )
        )
        this.txt_lang_dob.setTypeface(
                TYLanguageSettings.sharedInstance.langRegularFont()
        )
        this.txt_email_id.setTypeface(
                ResourcesCompat.getFont(
                        this@EditProfileMuActivity,
                        R.font.ty_sofia_pro_regular
                )
        )
        this.txt_lang_email_id.setTypeface(
                TYLanguageSettings.sharedInstance.langRegularFont()
        )
        this.txt_country_id.setTypeface(
                ResourcesCompat.getFont(
                        this@EditProfileMuActivity,
                        R.font.ty_sofia_pro_regular
                )
        )
        this.txt_lang_country_id.setTypeface(
                TYLanguageSettings.sharedInstance.langRegularFont()
        )
        this.txt_state_id.setTypeface(
                ResourcesCompat.getFont(
                        this@EditProfileMuActivity,
                        R.font.ty_sofia_pro_regular
                )
        )
        this.txt_lang_state_id.setTypeface(
                TYLanguageSettings.sharedInstance.langRegularFont()
        )
        this.txt_city_id.setTypeface(
                ResourcesCompat.getFont(
                        this@EditProfileMuActivity,
                        R.font.ty_sofia_pro_regular
                )
        )
        this.txt_lang_city_id.setTypeface(
                TYLanguageSettings.sharedInstance.langRegularFont())
        this.txt_student_id.setTypeface(
                ResourcesCompat.getFont(
                        this@EditProfileMuActivity,
                        R.font.ty_sofia_pro_regular
                )
        )
        this.txt_lang_student_id.setTypeface(
                TYLanguageSettings.sharedInstance.langRegularFont())
        // The save caption mixes two faces in one span-styled string.
        val boldFont = ResourcesCompat.getFont(
            this@EditProfileMuActivity,
            R.font.ty_sofia_pro_bold
        )
        val regularFont = TYLanguageSettings.sharedInstance.langRegularFont()
        val stringBuilder = SpannableStringBuilder(getText(R.string.lang_save))
        // The first four characters get the bold face and the rest the language font; the string
        // must be at least four characters long or setSpan throws.
        stringBuilder.setSpan(CustomTypefaceSpan("", boldFont), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        stringBuilder.setSpan(CustomTypefaceSpan("", regularFont), 4, stringBuilder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        this.btn_save.text = stringBuilder
    }

    /**
     * Refills the shared list in place, so any adapter already built on it sees the new names; a
     * null argument leaves the old contents.
     */
    fun prepareCountryList(countryList: List<Country>?) {
        if (countriesDisplayList != null && countryList != null) {
            if (countriesDisplayList.size > 0) countriesDisplayList.clear()
            for (country in countryList)
                countriesDisplayList.add(country.name)
        }
    }

    /**
     * Clearing here also drops the "Select State" placeholder; a null argument keeps whatever was
     * there.
     */
    private fun prepareStatesList(statesList: List<State>?) {
        if (statesDisplayList != null && statesList != null) {
            if (statesDisplayList.size > 0) statesDisplayList.clear()
            for (state in statesList)
                statesDisplayList.add(state.name)
        }
    }
    /**
     * The id is turned into text with toString, so a null id is sent as "null".
     */
    fun fetchStatesList(countryId : String?){

        userServices.fetchStatesList(
            countryId.toString(),
            completionHandler = { result, error ->

                if (result != null) {
                    mStatesList = result
                    prepareStatesList(mStatesList)
                    // The synthetic view lookup can be null once the layout is gone; the lists are
                    // still updated so validation uses them.
                    if (state_spinner != null){
                        setStatesSpinnerData()
                    }
                } else if (error != null) {
                    Utils.showAlertDialog(this, error)
                }
            }
        )

    }
    /**
     * Fills countriesList, wires the country auto-complete, then calls setData, which needs the
     * list to turn the stored country name into an id.
     */
    private fun fetchCountriesList() {
        userServices.fetchCountriesList(
                completionHandler = { result, error ->

                    if (result != null) {
                        countriesList = result
                        prepareCountryList(countriesList)

                        if (country_spinner != null){
                            // A threshold of 1 shows suggestions after a single typed character.
                            val regularAdapter = ArrayAdapter(this, R.layout.profile_country_spinner_display_item, countriesDisplayList)
                            country_spinner.threshold = 1
                            country_spinner.setAdapter(regularAdapter)
                            // Maps the tapped text back to the full list instead of using
                            // position, since position counts only the filtered items; typing "In"
                            // may list "Indonesia" at position 1 while its full-list index
                            // differs.
                            country_spinner.onItemClickListener = object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    countriesList?.let {
                                        val index = countriesDisplayList.indexOf((view as TextView).text.toString())
                                        selectedCountryId = it[index].id.toString()
                                        fetchStatesList(selectedCountryId)
                                    }
                                }
                            }
                            // compoundDrawables is ordered left, top, right, bottom, so index 2 is
                            // the right drawable, which must exist because its bounds are read
                            // unchecked. A release near that right edge opens the drop-down and
                            // consumes the touch; other touches return false and edit normally.
                            country_spinner.setOnTouchListener(object : View.OnTouchListener {

                                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                                    val DRAWABLE_RIGHT = 2
                                    if(event.action == MotionEvent.ACTION_UP) {
                                        if(event.rawX >= (country_spinner.right - country_spinner.compoundDrawables[DRAWABLE_RIGHT].bounds.width()-100)) {
                                            country_spinner.showDropDown()
                                            return true
                                        }
                                    }
                                    return false
                                }
                            })
                        }
                        // Called after the adapter is set so the country lookup in setData sees
                        // the fetched list.
                        setData()
                    } else {
                        // Fields are still filled on failure; with no country list the lookup
                        // gives -1, so no state fetch follows.
                        setData()
                        if (error != null) {
                            Utils.showAlertDialog(this, error)
                        }
                    }
                }
        )

    }
    /**
     * Builds a fresh adapter over statesDisplayList each time a state list arrives, and attaches
     * the same drop-down touch handling used for countries.
     */
    private fun setStatesSpinnerData(){

        val regularAdapter = ArrayAdapter(this, R.layout.profile_country_spinner_display_item, statesDisplayList)
        state_spinner.threshold = 1
        state_spinner.setAdapter(regularAdapter)
        state_spinner.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mStatesList?.let {
                    val index = statesDisplayList.indexOf((view as TextView).text.toString())
                    // Both ids must be numeric text here; parseInt throws NumberFormatException
                    // otherwise, including for a null country id, which becomes "null".
                    selectedStateId = it[index].id
                    fetchCitiesList(Integer.parseInt(selectedCountryId.toString()),
                            Integer.parseInt(selectedStateId.toString()))
                }
            }
        }
        state_spinner.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val DRAWABLE_RIGHT = 2
                if(event.action == MotionEvent.ACTION_UP) {
                    if(event.rawX >= (state_spinner.right - state_spinner.compoundDrawables[DRAWABLE_RIGHT].bounds.width()-100)) {
                        state_spinner.showDropDown()
                        return true
                    }
                }
                return false
            }
        })
    }
    /**
     * An empty result is treated like no result: nothing is rebuilt and the city field keeps its
     * previous suggestions; an alert appears only when an error is given.
     */
    private fun fetchCitiesList(countryId: Int, stateId: Int) {

        userServices.fetchCitiesList(
            countryId.toString(),
            stateId.toString(),
            completionHandler = { result, error ->

                if (result != null && result.isNotEmpty()) {

                    prepareCitiesList(result)
                    val regularAdapter = ArrayAdapter(
                        this,
                        R.layout.profile_country_spinner_display_item,
                        citiesAutoCompleteList
                    )
                    enter_city_auto_complete_textview.threshold = 1
                    enter_city_auto_complete_textview.setAdapter(regularAdapter)

                    enter_city_auto_complete_textview.setOnTouchListener(object : View.OnTouchListener {

                        override fun onTouch(v: View?, event: MotionEvent): Boolean {
                            val DRAWABLE_RIGHT = 2
                            if (event.action == MotionEvent.ACTION_UP) {
                                if (event.rawX >= (enter_city_auto_complete_textview.right - enter_city_auto_complete_textview.compoundDrawables[DRAWABLE_RIGHT].bounds.width() - 100)) {
                                    enter_city_auto_complete_textview.showDropDown()
                                    return true
                                }
                            }
                            return false
                        }
                    })
                } else if (error != null) {
                    Utils.showAlertDialog(this, error)
                }
            }
        )

    }
    /**
     * Replaces the shared city list in place with the names of the given cities.
     */
    fun prepareCitiesList(citiesList: List<City>) {
        if (citiesAutoCompleteList.size > 0) citiesAutoCompleteList.clear()
        for (city in citiesList)
            citiesAutoCompleteList.add(city.name)
    }

    /**
     * The listener keeps two forms of the picked date: selectedDate for the server and dd/MM/yyyy
     * for display. monthOfYear is zero-based, so picking 5 March 2001 gives 2, stored as
     * "2001-03-05" and shown as "05/03/2001".
     */
    private fun initializeDatePicker() {

        // Default to the date 18 years before today
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR) - 18
        // Calendar.MONTH is zero-based, and the dialog expects the same, so it is passed
        // unchanged.
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)

        datePicker = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val updatedMonthOfYear = monthOfYear + 1
                selectedDate = String.format("%04d-%02d-%02d", year, updatedMonthOfYear, dayOfMonth)

                this.value_dob.text = String.format(
                    "%02d/%02d/%04d",
                    dayOfMonth,
                    updatedMonthOfYear,
                    year
                )
            }, mYear, mMonth, mDay
        )
    }

    /**
     * Copies the current user's profile into the form; if the user or the profile is null, every
     * field keeps its default.
     */
    fun setData() {
        val user = GarbeTiaManager.sharedInstance.currentUser
        val profile = user?.profile
        if (user != null && profile != null) {
            this.et_first_name.setText(profile.firstName)
            this.et_last_name.setText(profile.lastName)

            // Only 1 selects the first option; any other value, 0 included, selects the second,
            // and the third is never chosen here.
            if (profile.gender == 1) {
                this.radio0.isChecked = true
                this.radio01.isChecked = false
            } else {
                this.radio0.isChecked = false
                this.radio01.isChecked = true
            }

            // Assumes the yyyy-MM-dd layout at fixed offsets: "1999-07-04" shows "04/07/1999" and
            // sets the picker to month 6. A shorter string throws StringIndexOutOfBoundsException
            // and non-digits throw NumberFormatException.
            val profileDob = profile.dob
            if (profileDob != null) {
                val year = profileDob.substring(0, 4)
                val month = profileDob.substring(5, 7)
                val day = profileDob.substring(8, 10)

                this.value_dob.text = String.format(
                    "%02d/%02d/%04d",
                    day.toInt(),
                    month.toInt(),
                    year.toInt()
                )

                this.datePicker.updateDate(
                    year.toInt(),
                    month.toInt() - 1,
                    day.toInt()
                )

                // Keeps the whole stored string, so saving without picking a new date sends it
                // back unchanged.
                this.selectedDate = profileDob
            } else {
                this.value_dob.text = ""
            }

            this.et_email_id.setText(user.emailId ?: "")

            // The org id is filled only when the user has an organization, matching the views that
            // hideEmployeeIdUI leaves visible.
            user.organization?.let {
                this.et_student_id.setText(profile.orgId ?: "")
            }
            if (profile.country != null) {
                this.country_spinner.setText(profile.country.toString())
                // The stored country is a name; it is turned into an id here so the state list can
                // be fetched without a tap.
                this.selectedCountryId = getCountryIdForSelectedCountry(profile.country!!).toString()
                if (selectedCountryId != "-1"){
                    fetchStatesList(selectedCountryId)
                }
            }
            // Only the text is restored; selectedStateId stays unset, and no city fetch follows
            // until a state is tapped.
            if (profile.state != null) {
                this.state_spinner.setText(profile.state.toString())

            }
            if (profile.city != null) {
                this.enter_city_auto_complete_textview.setText(profile.city.toString())
            }

        }
    }
    /**
     * Exact, case-sensitive name match returning the first hit; -1 when the list is null, empty or
     * has no such name.
     */
    private fun getCountryIdForSelectedCountry(selectedCountry : String) : Int{
        if (countriesList != null && countriesList!!.size > 0){
            for (value in countriesList!!){
                if (value.name == selectedCountry){
                    return value.id
                }
            }
            return -1
        }
        return -1
    }

    /**
     * Hides the four org-id views when there is no organization; nothing in this class shows them
     * again.
     */
    private fun hideEmployeeIdUI() {

        val user = GarbeTiaManager.sharedInstance.currentUser
        if (user?.organization == null) {
            this.txt_student_id.visibility = View.GONE
            this.et_student_id.visibility = View.GONE
            this.txt_lang_student_id.visibility = View.GONE
            this.divider_student_id.visibility = View.GONE

        }

    }

    private fun setListeners() {

        this.radio0.isChecked = true
        this.radio01.isChecked = false
        this.radio02.isChecked = false

        // One shared listener keeps exactly one of the three options checked by clearing the other
        // two on every click.
        val onClickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                val id = view!!.id

                if (id == radio0.id) {
                    radio0.isChecked = true
                    radio01.isChecked = false
                    radio02.isChecked = false
                } else if (id == radio01.id) {
                    radio0.isChecked = false
                    radio01.isChecked = true
                    radio02.isChecked = false
                } else if (id == radio02.id) {
                    radio0.isChecked = false
                    radio01.isChecked = false
                    radio02.isChecked = true
                }
            }
        }

        this.radio0.setOnClickListener(onClickListener)
        this.radio01.setOnClickListener(onClickListener)
        this.radio02.setOnClickListener(onClickListener)

        // Keyboard hiding failures are swallowed so the date picker still opens.
        this.value_dob.setOnClickListener {

            try {
                Utils.hideKeyboard(getCurrentFocus(), this@EditProfileMuActivity)
            } catch (e: Exception) {
            }

            this.datePicker.show()
        }

        this.btn_save.setOnClickListener {

            userServices.profileShown()
            // The fields go into a copy, so a failed save leaves the stored user as it was.
            val result = getDataFromfields(GarbeTiaManager.sharedInstance.currentUser?.let { it.copy(profile = it.profile?.copy()) })
            // A null result means a check failed and its alert is already on screen.
            if (result == null) {
                return@setOnClickListener
            } else if (!Utils.isNetworkAvailable(this@EditProfileMuActivity)) {
                Utils.showAlertDialog(
                    this@EditProfileMuActivity,
                    getString(R.string.lang_network_message)
                )
                return@setOnClickListener
            }

            // Disabled to stop repeat submits while the request runs; it is enabled again only in
            // the error branch.
            this.btn_save.isEnabled = false

            val progressBar = Utils.showProgressBar(this@EditProfileMuActivity)

            userServices.updateProfile(
                result,
                completionHandler = { loggedUser: User?, error: String? ->

                    progressBar.dismiss()

                    if (loggedUser != null) {

                        // From the dashboard, the user sees a confirmation and the activity
                        // finishes on OK. Otherwise, as part of setup, the session start and the
                        // setup event are recorded before the pretest routing.
                        if (fromDashboard){
                            var message = getString(R.string.lang_profile_successfully_updated)
                            Utils.showAlertDialog(this, message, DialogInterface.OnClickListener{ dialog, which ->
                                CleverTapEvents.sharedInstance.profileSetupEvent()
                              finish()
                            })
                        }else{
                            SessionServices.mInstance.lastSessionStart()
                            CleverTapEvents.sharedInstance.profileSetupEvent()
                            startPretestFunc(loggedUser)
                        }


                    } else if (error != null) {
                        this.btn_save.isEnabled = true

                        Utils.showAlertDialog(this, error)
                    }
                }
            )

        }


    }

     /**
      * Sets both pretest flags before registering the learner, so later screens see them even if
      * registration fails.
      */
     fun startPretestFunc(user : User) {
        SharedPreferenceUtils.update("v2ShouldTakePretest", true)
        SharedPreferenceUtils.update("v2SHOW_EDIT_PROFILE", true)
        this.registerOrGetLearnerUidAndProceed(user)
    }

    /**
     * Reads and checks the form, then writes the values into the given user and returns it; the
     * first failed check shows an alert and returns null. With a null user every check still runs,
     * but null comes back, which the save handler treats as a failed check.
     */
    fun getDataFromfields(user: User?): User? {

        val firstName = this.et_first_name.text.toString()
        val lastName = this.et_last_name.text.toString()
        var country : String? = null
        var state : String? = null
        var city : String? = null
        if(this.country_spinner != null){
            country = this.country_spinner.text.toString()

        }
        if(this.state_spinner != null){
            state = this.state_spinner.text.toString()

        }
        if(this.enter_city_auto_complete_textview != null){
            city = this.enter_city_auto_complete_textview.text.toString()

        }


        // The first option maps to 1 and every other state maps to 2, so the second and third
        // options both save as 2.
        val gender = if (this.radio0.isChecked)  1
        else  2

        var dob: String? = this.selectedDate
        var emailId: String? = this.et_email_id.text.toString()
        val studentId: String = this.et_student_id.text.toString()

        // Empty text becomes null so an unset date or email is sent as absent rather than as an
        // empty string.
        if (dob != null && dob.isEmpty()) dob = null

        if (emailId != null && emailId.isEmpty()) emailId = null

        if (firstName.isEmpty()) {

            Utils.showAlertDialog(this, getString(R.string.please_enter_first_name))
            return null
        } else if (gender == -1) {

            Utils.showAlertDialog(this, "Please select gender")
            return null
        } else if (user?.organization != null && studentId.isEmpty()) {

            Utils.showAlertDialog(this, getString(R.string.please_enter_emp_id))
            return null
        }
        else if (!TextUtils.isEmpty(country) && !countriesDisplayList.contains(country.toString()))
        {
            Utils.showAlertDialog(this, "Please enter valid country")
            return null
        }
        else if (!TextUtils.isEmpty(state) && !statesDisplayList.contains(state.toString()))
        {
            Utils.showAlertDialog(this, "Please enter valid state")
            return null
        }

        // A missing profile is created from the fields in the constructor's positional order; an
        // existing one is updated in place.
        val profile = user?.profile
        if (profile == null) {
            user?.profile = Profile(
                firstName,
                lastName,
                gender,
                studentId,
                dob,
                 country,
            state,
            city
            )

        } else {
            profile.firstName = firstName
            profile.lastName = lastName
            profile.gender = gender
            profile.dob = dob
            profile.orgId = studentId
            profile.country = country
            profile.state = state
            profile.city = city

        }
        // Always overwritten, so clearing the email field stores null.
        user?.emailId = emailId

        return user
    }

    /**
     * Joins the names with a space; a null profile or name part appears as the text "null".
     */
    private fun registerOrGetLearnerUidAndProceed(user: User) {
        // The learner is registered with a fixed date of birth
        val createLearnerRequest = CreateLearnerFromPythonRequest(
            user.phone,
            user.profile?.firstName + " " + user.profile?.lastName,
            0,
            "2000-01-01T00:00:00.000Z"
        )

        // On a 200 reply the learner is stored as JSON under "v2AuthLearner" before routing,
        // because the completion check reads it back from there. Any error or other status shows
        // an alert that closes the activity.
        Fuel.post("${GarbeTiaApp.getHost()}:8102/v1/auth/learner_register_from_python_server")
            .jsonBody(createLearnerRequest.convertToJson())
            .responseObject(AuthLearnerDataResponse.Deserializer()) { _, _, result ->
                val (authLearnerDataResponse, error) = result
                if (error == null && authLearnerDataResponse?.statusCode == 200) {
                    SharedPreferenceUtils.update(
                        "v2AuthLearner",
                        JsonUtils.convertObjectToJsonString(authLearnerDataResponse.learner)
                    )
                    startPretest()
                } else {
                    runOnUiThread {
                        showAlertDialog("Error", "Error connecting to the network", true);
                    }
                }

            }

    }
    /**
     * Routes in priority order: a completed pretest opens the upload screen, uploaded results open
     * the dashboard, and otherwise the server is asked.
     */
    public fun startPretest() {
        val hasUserTakenPretest = SharedPreferenceUtils.getBoolean("v2PretestCompleted")

        if (hasUserTakenPretest) {
            openDTUploadActivity()
        }else {
            val isPretestResultsUploaded = SharedPreferenceUtils.getBoolean("v2PretestResultsUploaded")
            if (isPretestResultsUploaded) {
                showDashboard()
            } else {
                checkIfTheLearnerHasTakenPretestAndProceed()
            }
        }
    }
    /**
     * Needs "v2AuthLearner" already stored, as registration does before calling startPretest; the
     * casts throw if it is missing or unreadable.
     */
    private fun checkIfTheLearnerHasTakenPretestAndProceed() {
        val authLearner = SharedPreferenceUtils.getString(
            "v2AuthLearner"
        ) as String
        val learner = JsonUtils.convertJsonStringToObject(
            authLearner,
            Learner::class.java
        ) as Learner
        // Uses the stored learner uid: a completed pretest goes to the dashboard, an unfinished
        // one to level selection, and a failure shows an alert that closes the activity.
        Fuel.get("${GarbeTiaApp.getHost()}:8101/v1/pretest/has_user_completed/${learner.uid}")
            .responseObject(HasUserCompletedResponse.Deserializer()) { _, _, result ->
                val (hasUserCompletedResponse, error) = result
                if (error == null && hasUserCompletedResponse?.statusCode == 200) {
                    if (hasUserCompletedResponse.completed) {
                        showDashboard()
                    } else {
                        showPretestUILevelSelection()
                    }
                } else {
                    showAlertDialog("Error", "Error connecting to the network", true);
                }

            }
    }

    /**
     * Runs on the UI thread, adds NEW_TASK and CLEAR_TOP, then finishes so Back does not return to
     * this form.
     */
    private fun showPretestUILevelSelection() {
        runOnUiThread {
            val intent = Intent(this, DTLevelSelectionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Runs on the UI thread with the same flags, then finishes.
     */
    private fun showDashboard() {
        runOnUiThread {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Runs on the UI thread with the same flags, then finishes.
     */
    private fun openDTUploadActivity() {
        runOnUiThread {
            val intent = Intent(this, DTUploadActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }
    /**
     * OK dismisses the dialog and, when shouldCloseActivity is true, also finishes the activity.
     */
    fun showAlertDialog(title: String, message: String, shouldCloseActivity: Boolean) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        "Ok",
                        DialogInterface.OnClickListener { di, i ->
                            di.dismiss()
                            if (shouldCloseActivity) finish()
                        }
                ).show()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Records a session tick through SessionServices after the activity's own teardown.
        SessionServices.mInstance.lastSessionTick()
    }
    override fun onPause() {
        super.onPause()
        // Lets SessionSingleton track this activity leaving the foreground.
        SessionSingleton.onPause(this)
    }
    override fun onResume() {
        super.onResume()
        // Lets SessionSingleton track this activity returning to the foreground.
        SessionSingleton.onResume(this)
    }
}
