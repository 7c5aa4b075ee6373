/*
 * Lets a user edit and save their profile: name, gender, date of birth, email, an organisation id,
 * and a country, state and city picked through a cascade of lookups. When the screen opens, it
 * requests the country list. Picking a country loads its states, and picking a state loads its
 * cities; each result refills a display list that backs an autocomplete field. Saving checks the
 * fields, writes them into a copy of the current user and sends it to the server. When opened from
 * the dashboard, the stored profile is loaded into the fields once countries arrive, and a
 * successful save simply closes the screen. Otherwise a successful save registers a learner and
 * sends the user to the pretest flow, an upload screen or the dashboard, depending on stored flags
 * and a server check.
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

import kotlinx.android.synthetic.main.activity_edit_profile.*

import java.util.Calendar

class EditProfileActivity : AppCompatActivity() {
    /**
     * Stays null until the country request succeeds; while null, country clicks do nothing and
     * getCountryIdForSelectedCountry returns -1.
     */
    var countriesList: List<Country>? = null

    /**
     * Chosen birth date in year-month-day form with zero padding, or empty when none is chosen;
     * getDataFromfields turns empty into null.
     */
    private var selectedDate = ""

    private lateinit var datePicker : DatePickerDialog
    var userServices = UserServices()
    val countriesDisplayList = ArrayList<String>()
    /**
     * Filled in place by prepareCitiesList and handed to the city field's adapter.
     */
    val citiesAutoCompleteList: ArrayList<String> = ArrayList<String>()
    /**
     * Read from the launching intent; it decides whether stored data fills the form and whether a
     * successful save closes the screen or starts the pretest flow.
     */
    var fromDashboard = false
    /**
     * Starts with one placeholder entry, which prepareStatesList clears once real states arrive;
     * getDataFromfields also uses it to check the typed state.
     */
    private val statesDisplayList = ArrayList<String>()

    private var mStatesList : List<State>? = null
    /**
     * Set by a country click or by setData before any state list is requested, so the state click
     * can call toInt on it; setData leaves it as "-1" when the name is not found.
     */
    lateinit var selectedCountryId: String
    /**
     * Assigned only when a state is clicked; setData fills the state text but not this id.
     */
    private lateinit var selectedStateId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_edit_profile)
        // Asynchronous; the callback later reads fromDashboard and may call setData.
        fetchCountriesList()
        fromDashboard = intent.getBooleanExtra("fromDashboard",false)
        statesDisplayList.add("Select State")
        hideEmployeeIdUI()
        initializeDatePicker()
        setListeners()
        setFont()
    }

    /**
     * Gives each field label an English regular font and its translated twin the current
     * language's regular font.
     */
    private fun setFont() {
        txt_first_name.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        txt_lang_first_name.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        txt_last_name.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        txt_lang_last_name.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        txt_gender.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        txt_lang_gender.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        txt_dob.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        txt_lang_dob.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        txt_email_id.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        txt_lang_email_id.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        txt_country_id.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        txt_lang_country_id.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        txt_state_id.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        txt_lang_state_id.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        txt_city_id.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        txt_lang_city_id.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        txt_student_id.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        txt_lang_student_id.typeface = TYLanguageSettings.sharedInstance.langRegularFont()

        val engBold = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_bold)
        val langRegular = TYLanguageSettings.sharedInstance.langRegularFont()

        val saveString = this.getText(R.string.lang_save)
        val spannable = SpannableStringBuilder(saveString)
        // The first four characters of the save text get the bold English font and the rest get
        // the language font. The string must therefore be at least four characters long, or
        // setSpan throws.
        spannable.setSpan(CustomTypefaceSpan("", engBold), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannable.setSpan(CustomTypefaceSpan("", langRegular), 4, spannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        btn_save.setText(spannable)
    }

     /**
      * Replaces the display names in place, in the same order as countryList, so a name's position
      * in countriesDisplayList is also its index in countriesList. A null input leaves the old
      * names untouched.
      */
     fun prepareCountryList(countryList : List<Country>?) {
        if (countriesDisplayList != null && countryList != null) {
            if (countriesDisplayList!= null && countriesDisplayList!!.size > 0) {
                countriesDisplayList!!.clear()
            }
            for (country in countryList){
                countriesDisplayList!!.add(country.name)
            }
        }
    }

    /**
     * Same in-place rebuild for states, keeping positions aligned with mStatesList; the first real
     * list also drops the placeholder entry.
     */
    private fun prepareStatesList(statesList: List<State>?){
        if (statesDisplayList != null && statesList != null) {
            if (statesDisplayList!= null && statesDisplayList!!.size > 0) {
                statesDisplayList!!.clear()
            }
            for (state in statesList){
                statesDisplayList!!.add(state.name)
            }
        }

    }

    /**
     * On success, stores the states, rebuilds the names and binds the state field. On failure,
     * shows the server message; if both data and message are null, nothing happens.
     */
    fun fetchStatesList(countryId: String?){
        userServices.fetchStatesList(countryId.toString()) {data, message ->

            if (data != null) {
                mStatesList = data
                prepareStatesList(mStatesList!!)

                // The callback may run after the layout is gone, so the view is checked before it
                // is bound.
                if (state_spinner != null) {
                   setStatesSpinnerData()
                }
            }else if (message != null) {
                Utils.showAlertDialog(this, message)
            }
        }
    }

    /**
     * On success, stores the countries and binds the country autocomplete with a click handler
     * that chains into the state request. On success and on failure alike, it then fills the form
     * from the stored user when opened from the dashboard.
     */
    private fun fetchCountriesList(){
        userServices.fetchCountriesList{data, message ->
            if (data != null) {
                countriesList = data
                prepareCountryList(countriesList)

                if (country_spinner != null) {
                    val adapter = ArrayAdapter<String>(this, R.layout.profile_country_spinner_display_item, countriesDisplayList!!)
                    country_spinner.threshold = 1
                    country_spinner.setAdapter(adapter)
                    country_spinner.onItemClickListener =
                        object : AdapterView.OnItemClickListener {
                            override fun onItemClick(
                                adapterView: AdapterView<*>?,
                                view: View?,
                                i: Int,
                                l: Long
                            ) {

                                if (countriesList != null ) {
                                    // The clicked row's text is looked up in the display list to
                                    // find its position in countriesList. With duplicate names,
                                    // the first match's id wins.
                                    val index = countriesDisplayList.indexOf((view as TextView).text.toString())
                                    selectedCountryId = countriesList!![index].id.toString()
                                    fetchStatesList(selectedCountryId)
                                }
                            }
                        }
                    // Opens the drop-down when the trailing drawable is tapped
                    country_spinner.setOnTouchListener(object: View.OnTouchListener{
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            if (event.action === MotionEvent.ACTION_UP) {
                                // A release whose screen x is at or beyond the view's right edge,
                                // less the right drawable's width and another 100 pixels, opens
                                // the list. For example, with right 1000 and a 48-pixel drawable,
                                // any rawX of at least 852 opens it.
                                if (event.rawX >= (country_spinner.getRight() - country_spinner.getCompoundDrawables().get(2).getBounds().width() - 100)) {
                                    country_spinner.showDropDown()
                                    return true
                                }
                            }
                            // Returning false lets other touches reach the field's normal text
                            // handling.
                            return false
                        }

                    })
                }

                // Runs after the countries are stored, so setData can turn the saved country name
                // into an id.
                if(fromDashboard){
                    setData()
                }

            }else {

                // Still fills the form on failure, but countriesList stays null, so the country id
                // becomes -1 and no states are requested.
                if(fromDashboard){
                    setData()
                }
                if (message != null) {
                    Utils.showAlertDialog(this, message)
                }

            }
        }
    }

    /**
     * Binds a fresh adapter to the current state names and wires a click that requests cities for
     * the selected country and state.
     */
    private fun setStatesSpinnerData(){
        val adapter = ArrayAdapter<String>(this, R.layout.profile_country_spinner_display_item, statesDisplayList!!)
        state_spinner.threshold = 1
        state_spinner.setAdapter(adapter)
        state_spinner.onItemClickListener =
            object : AdapterView.OnItemClickListener{
                override fun onItemClick(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    l: Long
                ) {

                    if (mStatesList != null) {
                        val index =
                            statesDisplayList.indexOf((view as TextView).text.toString())
                        // As with countries, the position of the clicked name in statesDisplayList
                        // indexes mStatesList; both ids are then sent as integers.
                        selectedStateId = mStatesList!![index].id.toString()

                        fetchCitiesList(selectedCountryId.toInt(),
                        selectedStateId.toInt())
                    }
                }
            }
        // Same drop-down trigger rule as the country field, using the state field's own edges.
        state_spinner.setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action === MotionEvent.ACTION_UP) {
                    if (event.rawX >= (state_spinner.getRight() - state_spinner.getCompoundDrawables().get(2).getBounds().width() - 100)) {
                        state_spinner.showDropDown()
                        return true
                    }
                }
                return false
            }

        })
    }

    /**
     * Binds the city suggestions only when at least one city comes back. An empty list is treated
     * like a failure, so earlier suggestions and the touch handler stay in place.
     */
    private fun fetchCitiesList(countryId: Int, stateId: Int){

        userServices.fetchCitiesList(countryId.toString(), stateId.toString()){data,message->
            if(data != null && (data.size > 0) ){
                prepareCitiesList(data)
                val adapter = ArrayAdapter<String>(this, R.layout.profile_country_spinner_display_item,citiesAutoCompleteList)
                enter_city_auto_complete_textview.threshold = 1
                enter_city_auto_complete_textview.setAdapter(adapter)
                // The drop-down trigger is attached only after the first non-empty city list, so
                // before that, tapping the icon does nothing special.
                enter_city_auto_complete_textview.setOnTouchListener(object: View.OnTouchListener{
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        if (event.action === MotionEvent.ACTION_UP) {
                            if (event.rawX >= (enter_city_auto_complete_textview.getRight() - enter_city_auto_complete_textview.getCompoundDrawables().get(2).getBounds().width() - 100)) {
                                enter_city_auto_complete_textview.showDropDown()
                                return true
                            }
                        }
                        return false
                    }

                })

            }else{
                if (message != null) {
                    Utils.showAlertDialog(this, message)
                }
            }
        }
    }

     /**
      * Replaces the city names in place with those from citiesList, keeping their order.
      */
     fun prepareCitiesList(citiesList :List<City>){
        if(citiesAutoCompleteList != null){
            if (citiesAutoCompleteList.size > 0) {
                citiesAutoCompleteList.clear()
            }
        }
        for (city in citiesList){
            citiesAutoCompleteList.add(city.name)
        }

    }

    /**
     * Builds the birth-date picker once and stores it, so setData can move it to a saved date.
     */
    private fun initializeDatePicker(){
        val dateNow = Calendar.getInstance()
        // The picker opens on today's day and month, 18 years back; this sets only the starting
        // position and does not limit choices.
        val toYear = dateNow.get(Calendar.YEAR) - 18
        val toMonth = dateNow.get(Calendar.MONTH)
        val toDay = dateNow.get(Calendar.DAY_OF_MONTH)

        // The picker's month is zero-based, so the listener adds one. For example, month 2 and day
        // 7 are stored as "YYYY-03-07" and shown as "07/03/YYYY".
        datePicker = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                selectedDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth)
                value_dob.text = String.format("%02d/%02d/%04d", dayOfMonth, monthOfYear + 1, year)
            }, toYear, toMonth, toDay
        )
    }

    /**
     * Copies the current user's profile into the form; with no user or no profile, it changes
     * nothing.
     */
    internal fun setData(){
        val currentUser = GarbeTiaManager.sharedInstance.currentUser
        if(currentUser?.profile != null) {
            et_first_name.setText(currentUser.profile!!.firstName)
            et_last_name.setText(currentUser.profile!!.lastName)
            // Only gender 1 selects the first option; every other value selects the second.
            if (currentUser.profile!!.gender == 1) {
                radio0.isChecked = true
                radio01.isChecked = false
            } else {
                radio0.isChecked = false
                radio01.isChecked = true
            }
            if(currentUser.profile!!.dob != null) {
                // The stored date must have at least ten characters with digits at positions 0–3,
                // 5–6 and 8–9, as in "YYYY-MM-DD"; otherwise substring or toInt throws.
                val year: String = currentUser.profile!!.dob?.substring(0, 4)!!
                val month: String = currentUser.profile!!.dob?.substring(5, 7)!!
                val date: String = currentUser.profile!!.dob?.substring(8, 10)!!
                value_dob.text =
                    String.format("%02d/%02d/%04d", date.toInt(), month.toInt(), year.toInt())
                // The picker expects a zero-based month, so one is subtracted; selectedDate keeps
                // the stored text unchanged.
                datePicker.updateDate(year.toInt(), month.toInt() - 1, date.toInt())
                selectedDate = currentUser.profile!!.dob!!
            }else{
                value_dob.text = ""
            }

            et_email_id.setText(currentUser.emailId ?: "")

            // The organisation id is shown only for users with an organisation, matching the
            // fields hidden by hideEmployeeIdUI.
            if (currentUser.organization != null) {
                et_student_id.setText(currentUser.profile!!.orgId ?: "")

            }

            if(currentUser.profile != null){
                if(currentUser.profile?.country != null){
                    country_spinner.setText(currentUser.profile?.country)
                    // The name is matched against the loaded countries, and a state request is
                    // made only when a match exists.
                    selectedCountryId = getCountryIdForSelectedCountry(currentUser.profile?.country!!).toString()
                    if(selectedCountryId != "-1"){
                    fetchStatesList(selectedCountryId)
                    }
                }

                // State and city are restored as text only, without ids; the state list is not
                // re-bound until the country's states arrive.
                if(currentUser.profile?.state != null){
                    state_spinner.setText(currentUser.profile?.state)

                }
                if(currentUser.profile?.city != null){
                    enter_city_auto_complete_textview.setText(currentUser.profile?.city)
                }
            }
        }

    }

    /**
     * Linear search by exact, case-sensitive name; returns -1 when the list is null, empty or has
     * no match.
     */
    private fun getCountryIdForSelectedCountry(name: String): Int{
        if(countriesList != null) {
            if (countriesList!!.size > 0) {
                for (item in countriesList!!) {
                    if (item.name == name) {
                        return item.id
                    }
                }
            }
        }
        return -1
    }

    /**
     * With no organisation on the current user, the id label, input, translated label and divider
     * are all removed from the layout.
     */
    private fun hideEmployeeIdUI(){
        val currentUser = GarbeTiaManager.sharedInstance.currentUser
        if (currentUser?.organization == null) {
            txt_student_id.visibility = View.GONE
            et_student_id.visibility = View.GONE
            txt_lang_student_id.visibility = View.GONE
            divider_student_id.visibility = View.GONE
        }
    }

    /**
     * Wires the gender options, the date field and the save button; the first gender option starts
     * selected.
     */
    private fun setListeners(){

        radio0.isChecked = true
        radio01.isChecked = false
        radio02.isChecked = false
        // Each option is checked by hand and the other two are cleared, so exactly one is checked
        // after any click.
        val listener = View.OnClickListener { v ->
            val id = v.id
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
        radio0.setOnClickListener(listener)
        radio01.setOnClickListener(listener)
        radio02.setOnClickListener(listener)

        // Hiding the keyboard throws when nothing has focus; that is swallowed and the picker
        // still opens.
        value_dob.setOnClickListener {
            try {
                Utils.hideKeyboard(currentFocus!!, this)
            } catch (ignored: Exception) {
            }
            datePicker.show()
        }

        // Validates and applies the fields, checks the network, then sends the update while a
        // progress dialog shows.
        btn_save.setOnClickListener{
            userServices.profileShown()
            // The fields go into a copy, so a failed save leaves the stored user as it was.
            val user = getDataFromfields(GarbeTiaManager.sharedInstance.currentUser?.let { it.copy(profile = it.profile?.copy()) }) ?: return@setOnClickListener
            // The check comes after validation, so field errors appear even when offline.
            if (!Utils.isNetworkAvailable(this)) {
                Utils.showAlertDialog(
                    this,
                    this.getString(R.string.lang_network_message)
                )
                return@setOnClickListener
            }
            // The dialog is dismissed first in the callback, whatever the outcome.
            val dialog = Utils.showProgressBar(this)
            userServices.updateProfile(user){data: User?, message: String? ->
                dialog.dismiss()
                if (data != null) {
                    // From the dashboard, the event is logged and the screen closes only after the
                    // user confirms the success dialog.
                    if(fromDashboard) {
                        Utils.showAlertDialog(
                            this,
                            getString(R.string.lang_profile_successfully_updated),DialogInterface.OnClickListener{
                                    dialogInterface: DialogInterface, i: Int ->


                                CleverTapEvents.sharedInstance.profileSetupEvent()
                                finish()

                            })
                    }else{
                    // On other launches, a session start is recorded and the returned user is
                    // passed straight into the pretest flow, with no confirmation dialog.
                    SessionServices.mInstance.lastSessionStart()
                    CleverTapEvents.sharedInstance.profileSetupEvent()
                    startPretestFunc(data)
                    }
                } else if (message != null) {
                    Utils.showAlertDialog(this, message)
                }
            }

        }

    }

    /**
     * The pretest flag is set before the registration request, so it stays set even if that
     * request fails.
     */
    internal fun startPretestFunc(user: User) {
        SharedPreferenceUtils.update("v2ShouldTakePretest", true)
        registerOrGetLearnerUidAndProceed(user)
    }

    /**
     * Reads all fields, validates them in order, and writes the result into the given user. It
     * returns null and shows a message on the first failed check. With a null user, it also
     * returns null after validation, without a message.
     */
    fun getDataFromfields(user: User?): User? {

        val first_name = et_first_name!!.text.toString()
        val last_name = et_last_name!!.text.toString()
        var country: String? = null

        var state: String? = null

        var city: String? = null

        if(country_spinner != null){
            country = country_spinner.text.toString()
        }
        if(state_spinner != null){
            state = state_spinner.text.toString()
        }
        if(enter_city_auto_complete_textview != null){
            city = enter_city_auto_complete_textview.text.toString()
        }

        // The first option gives 1; any other state of the options, including none checked, gives
        // 2.
        var gender_value = -1
        if (radio0.isChecked) {
            gender_value = 1
        } else if (radio01.isChecked) {
            gender_value = 2
        } else if (radio02.isChecked) {
            gender_value = 2
        } else {
            gender_value = 2
        }
        var dob: String? = selectedDate
        var email_id: String? = et_email_id.text.toString()
        val organizationId = et_student_id.text.toString()

        // Empty date and email become null before they are stored.
        if (dob != null && dob.isEmpty()) dob = null
        if (email_id != null && email_id.isEmpty()) email_id = null
        // Only the first name is required for every user; the last name may be empty.
        if (first_name.isEmpty()) {
            Utils.showAlertDialog(
                this,
                getString(R.string.please_enter_first_name)
            )
            return null
        }
        if (gender_value == -1) {
            Utils.showAlertDialog(this, "Please select gender")
            return null
        }
        // The organisation id is required only for users who belong to an organisation.
        if (user?.organization != null && organizationId.isEmpty()) {
            Utils.showAlertDialog(
                this,
                getString(R.string.please_enter_emp_id)
            )
            return null
        }
        // Typed country and state text must match a loaded name exactly, but an empty field
        // passes. Only the country and state are checked this way; a city may be any text.
        if(!TextUtils.isEmpty(country) && !countriesDisplayList.contains(country)){
            Utils.showAlertDialog(
                this,
              "Please enter valid country")
            return null
        }
        if(!TextUtils.isEmpty(state) && !statesDisplayList.contains(state)){
            Utils.showAlertDialog(
                this,
                "Please enter valid state")
            return null
        }
        // A missing profile is created from the fields. An existing one is updated field by field,
        // and the organisation id is stored even when empty.
        if (user?.profile == null) {
            user?.profile = Profile(
                first_name,
                last_name,
                gender_value,
                organizationId,
                dob,
                country, state, city
            )
        } else {
            user.profile?.firstName = first_name
            user.profile?.lastName = last_name
            user.profile?.gender = gender_value
            user.profile?.dob = dob
            user.profile?.orgId = organizationId
            user.profile?.country = country
            user.profile?.state = state
            user.profile?.city = city
        }
        // The email is overwritten every time, so clearing the field stores null.
        user?.emailId = email_id
        return user
    }




    /**
     * Registers the user as a learner with a JSON POST. On a 200 status, it saves the returned
     * learner and continues to startPretest. Any error or other status shows an error dialog whose
     * OK closes this screen.
     */
    private fun registerOrGetLearnerUidAndProceed(user: User) {
        // The name is built as first and last name separated by a space; a missing part appears as
        // the text "null", following Kotlin string templates.
        val params = CreateLearnerFromPythonRequest(
            user.phone,
            "${user.profile?.firstName} ${user.profile?.lastName}",
            0,
            "2000-01-01T00:00:00.000Z"
        )
        Fuel.post("${GarbeTiaApp.getHost()}:8102/v1/auth/learner_register_from_python_server")
            .jsonBody(params.convertToJson())
            .responseObject(AuthLearnerDataResponse.Deserializer()) {
                    request, response, result ->
                val (resultData, error) = result
                if (error == null) {
                    // The stored learner JSON is what checkIfTheLearnerHasTakenPretestAndProceed
                    // later reads.
                    if (resultData!!.statusCode == 200) {
                        SharedPreferenceUtils.update(
                            "v2AuthLearner",
                            JsonUtils.convertObjectToJsonString(resultData.learner)
                        )
                        startPretest()
                        return@responseObject
                    }
                }
                // The dialog is posted to the UI thread because this callback belongs to the
                // network request.
                runOnUiThread {
                    showAlertDialog(
                        "Error",
                        "Error connecting to the network",
                        true
                    )
                }
            }
    }

     /**
      * Chooses the next screen from stored flags in a fixed order. A completed pretest goes to the
      * upload screen; otherwise, uploaded results go to the dashboard. Only when neither flag is
      * set does it ask the server.
      */
     fun startPretest() {
        if((SharedPreferenceUtils.getBoolean("v2PretestCompleted"))){
            openDTUploadActivity()
        }else if((SharedPreferenceUtils.getBoolean("v2PretestResultsUploaded"))){
            showDashboard()
        }else {
            checkIfTheLearnerHasTakenPretestAndProceed()
        }
    }

    private fun checkIfTheLearnerHasTakenPretestAndProceed() {
        // Asks the server whether the learner has already completed the pretest
        val authLearnerJson = SharedPreferenceUtils.getString("v2AuthLearner")!!
        // Requires a learner stored by the registration step; a missing entry makes the !! throw.
        val learner = JsonUtils.convertJsonStringToObject(authLearnerJson, Learner::class.java) as Learner
        // The learner's uid goes into the request path; the server's completed flag picks between
        // the dashboard and level selection.
        Fuel.get("${GarbeTiaApp.getHost()}:8101/v1/pretest/has_user_completed/${learner.uid}")
            .responseObject(HasUserCompletedResponse.Deserializer()) {
                    request, response, result ->
                val (resultData, error) = result
                if (error == null) {
                    if (resultData!!.statusCode == 200) {
                        if (resultData.completed) {
                            showDashboard()
                        } else {
                            showPretestUILevelSelection()
                        }
                        return@responseObject
                    }
                }
                // Any error or non-200 status shows an error dialog that closes this screen on OK.
                showAlertDialog(
                    "Error",
                    "Error connecting to the network",
                    true
                )
            }
    }

    /**
     * Each navigation helper posts to the UI thread because it may be called from a network
     * callback, then finishes this screen after starting the next one.
     */
    private fun showPretestUILevelSelection() {
        runOnUiThread {
            val intent = Intent(this, DTLevelSelectionActivity::class.java)
            // CLEAR_TOP removes any activities above an existing instance of the target in the
            // task, so the stack does not build up.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    private fun showDashboard() {
        runOnUiThread {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    private fun openDTUploadActivity() {
        runOnUiThread {
            val intent = Intent(this, DTUploadActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * A single OK button dismisses the dialog and, when asked, also finishes the activity.
     */
    fun showAlertDialog(title: String, message: String, shouldCloseActivity: Boolean) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Ok") { dialog, _ ->
                dialog.dismiss()
                if (shouldCloseActivity) {
                    finish()
                }
            }
            .show()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Records a session tick after the base class teardown.
        SessionServices.mInstance.lastSessionTick()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are passed on to the shared session tracker so it can follow when this
        // screen is in the foreground.
        SessionSingleton.onPause(this)

    }

    override fun onResume() {
        super.onResume()
        SessionSingleton.onResume(this)
    }
}
