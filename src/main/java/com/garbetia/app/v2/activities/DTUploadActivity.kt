/*
 * Uploads the stored pretest answers once, then moves to the dashboard. onCreate copies the
 * completion and upload flags into fields. processPretestAnswers uploads only when the pretest is
 * completed and not yet uploaded; any other combination shows a dialog that closes the activity.
 * On a 200 response it marks the upload done, stores the response JSON, clears the saved answers,
 * calls UserServices().dtShown() and opens DashboardActivity.
 */
package com.garbetia.app.v2.activities

import com.garbetia.app.GarbeTiaApp
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.garbetia.app.R
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.model.fuel.AnswerSubmitResponse
import com.garbetia.app.v2.utils.SharedPreferenceUtils

class DTUploadActivity : V2BaseActivity() {

    /**
     * Snapshots read once in onCreate before processPretestAnswers. Later changes to the
     * preferences are not seen here.
     */
    private var pretestCompleted = false
    private var pretestUploaded = false

    companion object {
        /**
         * A plain intent with no extras, because this screen reads everything it needs from
         * SharedPreferenceUtils.
         */
        fun basicIntent(context: Context): Intent {
            return Intent(context, DTUploadActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(this.window)

        setContentView(R.layout.activity_dt_upload)

        pretestCompleted = SharedPreferenceUtils.getBoolean("v2PretestCompleted")
        pretestUploaded = SharedPreferenceUtils.getBoolean("v2PretestResultsUploaded")

        processPretestAnswers()
    }

    private fun processPretestAnswers() {
        if (pretestCompleted) {
            if (!pretestUploaded) {
                uploadAnswers()
            } else {
                showAlertDialog("Error", "Something wrong, this is not supposed to happen. because DT answers are already uploaded", true)
            }
        } else {
            showAlertDialog("Error", "Something wrong, this is not supposed to happen", true)
        }
    }

    private fun uploadAnswers() {
        // The !! assumes answers were saved whenever v2PretestCompleted is true. The stored JSON
        // string is sent unchanged as the request body.
        val answers = SharedPreferenceUtils.getString("v2PretestAnswers")!!
        Fuel
            .post("${GarbeTiaApp.getHost()}:8101/v1/pretest/answer")
            .jsonBody(answers)
            .responseObject(AnswerSubmitResponse.Deserializer()) { _, _, result ->
                val (answerSubmitResponse, _) = result
                // Network failure and a non-200 status both show the same closing dialog. The
                // flags and the answers stay as they were, so a later launch tries the upload
                // again.
                if (result.component2() == null) {
                    if (answerSubmitResponse!!.statusCode == 200) {
                        // With v2PretestResultsUploaded set, DTTesting takes its close branch on
                        // later launches. The answers are cleared only after that flag and the
                        // response are stored.
                        SharedPreferenceUtils.update("v2PretestResultsUploaded", true)
                        SharedPreferenceUtils.update("v2AnswerResponse", answerSubmitResponse.convertToJson())

                        SharedPreferenceUtils.update("v2PretestAnswers", null)

                        UserServices().dtShown()
                        runOnUiThread {
                            val intent = Intent(this, DashboardActivity::class.java)
                            // CLEAR_TOP removes any activities above an existing
                            // DashboardActivity, so back does not lead back into the pretest flow.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            finish()
                        }

                    } else {
                        showAlertDialog("Error", "Try after some time", true)

                    }
                } else {
                    showAlertDialog("Error", "Try after some time", true)
                }
            }
    }
}
