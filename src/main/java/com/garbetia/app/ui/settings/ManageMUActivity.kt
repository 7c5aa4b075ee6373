/*
 * Shows a screen for managing the current user's linked learners: adding one with a name, an
 * optional phone number and a language choice, resetting a learner's PIN, unlinking a learner, and
 * showing or renewing the user's own PIN. getMuFromServer loads the learners into
 * verifyOtpResponseList, and updateRecycleView passes a copy of that list to MuAdapter. The
 * adapter's row callback goes through buttonClick to either the reset or the unlink flow, and each
 * successful change reloads the list from the server. initUI must create progressDialog before any
 * loading starts. Every flow reads GarbeTiaManager.sharedInstance.currentUser through !!, so it
 * must be set before this screen opens.
 */
package com.garbetia.app.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.api.request.AddMuUserRequest
import com.garbetia.app.core.api.response.VerifyOTPResponse
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.utility.ProgressDialog
import com.garbetia.app.utility.Utils

class ManageMUActivity : TYBaseActivity() {
    /**
     * Assigned in initUI before the first getMuFromServer call; showing or hiding it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var progressDialog: ProgressDialog

    val userServices: UserServices = UserServices()
    /**
     * The learners shown in the list. A refresh replaces this field with a new list, so the
     * adapter only sees changes through updateRecycleView.
     */
    var verifyOtpResponseList: MutableList<VerifyOTPResponse> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_m_u)

        initUI()
    }

    private fun initUI() {
        // The first option starts selected, which the add handler maps to language 1.
        findViewById<RadioButton>(R.id.radio0).isChecked = true
        findViewById<RadioButton>(R.id.radio01).isChecked = false
        findViewById<RadioButton>(R.id.radio02).isChecked = false

        findViewById<TextView>(R.id.textView).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.textView5).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.textView7).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.textView8).typeface =
            TYLanguageSettings.sharedInstance.langBoldFont()
        findViewById<TextView>(R.id.textView10).typeface =
            TYLanguageSettings.sharedInstance.langBoldFont()

        // One shared listener keeps the three options exclusive by hand: each branch checks the
        // clicked button and clears the other two.
        val onClick = View.OnClickListener { view ->
            when (view.id) {
                findViewById<RadioButton>(R.id.radio0).id -> {
                    findViewById<RadioButton>(R.id.radio0).isChecked = true
                    findViewById<RadioButton>(R.id.radio01).isChecked = false
                    findViewById<RadioButton>(R.id.radio02).isChecked = false
                }
                findViewById<RadioButton>(R.id.radio01).id -> {
                    findViewById<RadioButton>(R.id.radio0).isChecked = false
                    findViewById<RadioButton>(R.id.radio01).isChecked = true
                    findViewById<RadioButton>(R.id.radio02).isChecked = false
                }
                findViewById<RadioButton>(R.id.radio02).id -> {
                    findViewById<RadioButton>(R.id.radio0).isChecked = false
                    findViewById<RadioButton>(R.id.radio01).isChecked = false
                    findViewById<RadioButton>(R.id.radio02).isChecked = true
                }
            }
        }

        findViewById<RadioButton>(R.id.radio0).setOnClickListener(onClick)
        findViewById<RadioButton>(R.id.radio01).setOnClickListener(onClick)
        findViewById<RadioButton>(R.id.radio02).setOnClickListener(onClick)

        progressDialog = ProgressDialog(this, "Loading", "Please wait")

        // Settings opens on top of this screen without finishing it, so Back returns here.
        findViewById<ImageView>(R.id.ham_burger).setOnClickListener {
            val intent = Intent(this@ManageMUActivity, SettingActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
        }

        findViewById<ImageView>(R.id.imgSignBoard).setOnClickListener {
            val intent = Intent(this@ManageMUActivity, DashboardActivity::class.java)
            // CLEAR_TASK together with NEW_TASK makes the dashboard the root of a fresh task,
            // which removes this screen and everything below it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            // use a linear layout manager
            layoutManager = LinearLayoutManager(applicationContext)
            // The row callback passes two nullable responses: a non-null first one asks for a PIN
            // reset and a non-null second one asks for an unlink (see buttonClick).
            adapter = MuAdapter(
                verifyOtpResponseList,
                this@ManageMUActivity,
                {
                    verifyOTPResponse: VerifyOTPResponse?, verifyOTPResponse1: VerifyOTPResponse? ->
                    buttonClick(verifyOTPResponse, verifyOTPResponse1)
                }
            )

        }

        // Both calls here are asynchronous, so the list load and a possible PIN request can run at
        // the same time.
        getMuFromServer()

        updatePinUi()
        findViewById<RelativeLayout>(R.id.masteryBtn).setOnClickListener {
            // Only the positive button renews the PIN; the negative button just closes the dialog.
            Utils.showConfirmDialog(
                this, getString(R.string.do_you_want_to_reset_your_pin),
                DialogInterface.OnClickListener { dialogInterface, i ->
                    createNewPinForAdmin()
                },
                DialogInterface.OnClickListener { dialogInterface, i ->

                }
            )
        }

        findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        findViewById<Button>(R.id.add_learn).setOnClickListener {
            val name = findViewById<AppCompatEditText>(R.id.nameET).text.toString()
            // The phone field is optional, and blank input becomes null. Otherwise all whitespace
            // is removed and "+91" is prefixed, so "98765 43210" becomes "+919876543210", 13
            // characters, which passes validate.
            val phoneNo =
                if (findViewById<AppCompatEditText>(R.id.phoneno).text.toString().isNullOrBlank()) {
                    null
                } else {
                    "+91" + (findViewById<AppCompatEditText>(R.id.phoneno).text.toString().replace("\\s".toRegex(), "").trim().toString())
                }
            // Defaults to 2; only the first option changes it, to 1.
            var language = 2

            // only the first option selects language 1, the others keep 2
            when {
                findViewById<RadioButton>(R.id.radio0).isChecked -> language = 1
                findViewById<RadioButton>(R.id.radio01).isChecked -> {}
                findViewById<RadioButton>(R.id.radio02).isChecked -> {}
            }

            // The limit is checked against the learners currently loaded, before any validation.
            // For example, with max_mu_count 3 and three learners listed, the add is refused and
            // no request is sent.
            if (verifyOtpResponseList.size >= GarbeTiaManager.sharedInstance.currentUser!!.max_mu_count) {
                Utils.showAlertDialog(
                    this@ManageMUActivity,
                    "You can add only ${GarbeTiaManager.sharedInstance.currentUser!!.max_mu_count} learner. To increase the limit contact GarbeTia"
                )
                return@setOnClickListener
            }

            if (validate(name, phoneNo)) {
                progressDialog.show()

                val user = AddMuUserRequest(name, "", language, phoneNo)

                userServices.addMuUser(user) { pin, error ->
                    progressDialog.hide()

                    if (error != null) {
                        // The error text must match exactly for the "phone already in system"
                        // message; any other error gets the generic message.
                        if (error == "HTTP 400 BAD REQUEST") {
                            Utils.showAlertDialog(
                                this,
                                getString(R.string.phone_in_system)
                            )
                        } else {
                            Utils.showAlertDialog(
                                this,
                                "Unable to add user please try again"
                            )
                        }
                    } else {
                        // On success the form is cleared, the new learner's PIN is shown and the
                        // list is reloaded. Any exception in this block is swallowed.
                        try {
                            findViewById<AppCompatEditText>(R.id.nameET).setText("")

                            findViewById<AppCompatEditText>(R.id.phoneno).setText("")

                            Utils.showAlertDialog(
                                this,
                                "${name} ${getString(R.string.in_pin)} ${pin}"
                            )
                            getMuFromServer()
                        } catch (ex: Exception) {
                        }


                    }
                }
            }
        }
    }

    /**
     * Asks the server for a new PIN using the current user's phone. A non-null result is stored on
     * currentUser and then displayed; errors and a null PIN are ignored without any message.
     */
    fun createNewPinForAdmin() {
        userServices.resetPin(
            GarbeTiaManager.sharedInstance.currentUser!!.phone,
            { newPin, error ->
                if (newPin != null) {
                    GarbeTiaManager.sharedInstance.currentUser!!.mu_pin = newPin

                    updatePinUi()
                }
            }
        )
    }

    private fun updatePinUi() {
        // A null or blank PIN triggers a request for a new one instead of showing the label; the
        // label is filled in later when that request returns.
        if (GarbeTiaManager.sharedInstance.currentUser!!.mu_pin.isNullOrBlank()) {
            createNewPinForAdmin()
        } else {
            findViewById<TextView>(R.id.textView6).text =
                "${getString(R.string.pin)}: ${GarbeTiaManager.sharedInstance.currentUser!!.mu_pin}"
        }
    }

    private fun buttonClick(
        resetPinPhone: VerifyOTPResponse?,
        verifyOTPResponse: VerifyOTPResponse?
    ) {
        // The two checks are independent, so if both arguments were non-null the reset flow and
        // the unlink flow would both start.
        if (resetPinPhone != null) {
            resetPinForUser(resetPinPhone)
        }

        if (verifyOTPResponse != null) {
            unlinkUser(verifyOTPResponse)
        }
    }

    /**
     * Unlinks a learner by phone after confirmation. Success reloads the list; failure shows an
     * alert and leaves the list unchanged.
     */
    private fun unlinkUser(verifyOTPResponse: VerifyOTPResponse) {
        Utils.showConfirmDialog(
            this@ManageMUActivity,
            getString(R.string.do_you_want_to_unlink),
            DialogInterface.OnClickListener { dialogInterface, i ->
                progressDialog.show()
                userServices.unlinkUser(
                    (verifyOTPResponse.phone),
                    { _, error ->
                        progressDialog.hide()
                        if (error == null) {
                            getMuFromServer()
                        } else {
                            Utils.showAlertDialog(
                                this@ManageMUActivity,
                                "Unable to unlink user please try again"
                            )
                        }
                    }
                )
            },
            DialogInterface.OnClickListener { dialogInterface, i ->

            }
        )
    }

    /**
     * Resets a learner's PIN by phone after confirmation. On success the list reload starts before
     * the alert that shows the learner's first name and the returned PIN.
     */
    private fun resetPinForUser(verifyOTPResponse: VerifyOTPResponse) {
        Utils.showConfirmDialog(
            this@ManageMUActivity,
            getString(R.string.do_you_want_to_reset),
            DialogInterface.OnClickListener { dialogInterface, i ->
                progressDialog.show()
                userServices.resetPin(
                    (verifyOTPResponse.phone),
                    { pin, error ->
                        progressDialog.hide()
                        if (error == null) {

                            getMuFromServer()

                            Utils.showAlertDialog(
                                this@ManageMUActivity,
                                "${verifyOTPResponse.profile.first_name} ${getString(R.string.in_pin)} $pin"
                            )

                        } else {
                            Utils.showAlertDialog(
                                this@ManageMUActivity,
                                "Unable to reset PIN please try again"
                            )
                        }
                    }
                )
            },
            DialogInterface.OnClickListener { dialogInterface, i ->

            }
        )
    }

    /**
     * Returns false after showing an alert at the first failing rule: the name must not be blank,
     * and a non-null phone must be exactly 13 characters. A null phone passes. Errors thrown while
     * showing the alert are swallowed so the result is still returned.
     */
    fun validate(firstName: String, phone: String?): Boolean {
        var isValidate: Boolean

        if (firstName.isNullOrBlank()) {
            isValidate = false
            try {
                Utils.showAlertDialog(
                    this,
                    getString(R.string.enter_first_name)
                )
            } catch (ex: Throwable) {
            }
            return isValidate

        }

        if (phone != null)
            // The length check expects "+91" plus 10 characters, and it counts characters rather
            // than checking digits. For example, "+91" + "98765" is 8 characters and is rejected.
            if (phone.count() != 13) {
                isValidate = false

                try {
                    Utils.showAlertDialog(
                        this,
                        "Phone number is not 10 digits"
                    )
                } catch (ex: Throwable) {
                }
                return isValidate
            }

        return true

    }

    /**
     * Reloads the learner list and shows the progress dialog while the request runs; a failure
     * keeps the old list and shows an alert.
     */
    fun getMuFromServer() {
        progressDialog.show()
        userServices.getAllMu { muListResponse, error ->
            progressDialog.hide()
            if (error == null) {
                // Empties the old list object before the field is pointed at a new list built from
                // the response.
                verifyOtpResponseList.clear()
                this@ManageMUActivity.verifyOtpResponseList = muListResponse!!.users.toMutableList()
                if (this@ManageMUActivity.verifyOtpResponseList.size > 0) {
                    // The first user in the response is always dropped. For example, four users
                    // returned gives three listed rows, and three counted against max_mu_count.
                    this@ManageMUActivity.verifyOtpResponseList.removeAt(0)
                }
                updateRecycleView()
            } else {
                Utils.showAlertDialog(
                    this@ManageMUActivity,
                    "Unable to load learners please try again"
                )
            }
        }
    }

    /**
     * Gives the adapter a read-only snapshot through toList, then redraws every row. The cast
     * assumes the adapter is the MuAdapter set in initUI.
     */
    private fun updateRecycleView() {

        (findViewById<RecyclerView>(R.id.recycler_view).adapter as MuAdapter).verifyOTPResponse =
            this@ManageMUActivity.verifyOtpResponseList.toList()
        (findViewById<RecyclerView>(R.id.recycler_view).adapter as MuAdapter).notifyDataSetChanged()
    }


}
