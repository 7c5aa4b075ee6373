/*
 * Signs in a test learner by name, then fetches the pretest questions and their audio before
 * opening DTActivity. On start, stored preferences decide the route when a learner is already
 * saved. If the pretest is not done, the download resumes. If it is done but not uploaded,
 * DTUploadActivity opens. Otherwise the learner uid is shown and the screen closes. A button tap
 * posts the name and stores the returned learner as JSON under v2AuthLearner, then the same
 * download method runs. Every failure path shows a toast, re-enables the button and hides the
 * progress bar inside runOnUiThread.
 */
package com.garbetia.app.v2.activities

import com.garbetia.app.GarbeTiaApp
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.garbetia.app.R
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.model.fuel.AuthLearnerDataResponse
import com.garbetia.app.v2.model.fuel.Learner
import com.garbetia.app.v2.model.fuel.PretestQuestionsResponse
import com.garbetia.app.v2.utils.JsonUtils
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import com.garbetia.app.v2.utils.V2StorageManager

import kotlinx.android.synthetic.main.activity_dttesting.*

import org.json.JSONObject

class DTTesting : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(this.window)

        setContentView(R.layout.activity_dttesting)
        // isNotBlank rejects empty and whitespace-only names. The button is disabled while the
        // request runs so a second tap cannot send another sign-in, and each error callback
        // enables it again.
        go.setOnClickListener {
            if (name.text.isNotBlank()) {
                process()
                go.isEnabled = false
                progressBar2.visibility = ProgressBar.VISIBLE
            } else {
                Toast.makeText(this, "Enter name", Toast.LENGTH_SHORT).show()
            }
        }

        // A saved learner means sign-in already succeeded, so the name step is skipped. The three
        // branches are checked in order: not completed, then completed but not uploaded, then both
        // done.
        if (SharedPreferenceUtils.getString("v2AuthLearner") != null) {
            val pretestCompleted = SharedPreferenceUtils.getBoolean("v2PretestCompleted")
            val pretestUploaded = SharedPreferenceUtils.getBoolean("v2PretestResultsUploaded")

            if (!pretestCompleted) {
                startDownloadingPretestQuestionsAndAudioInBackground()
            } else if (!pretestUploaded) {
                startActivity(DTUploadActivity.basicIntent(this))
                finish()
            } else {
                // The !! holds because the enclosing check has just found this key non-null.
                val learnerStr = SharedPreferenceUtils.getString("v2AuthLearner")!!
                val learner = JsonUtils.convertJsonStringToObject(learnerStr, Learner::class.java) as Learner
                Toast.makeText(this, "Upload complete. Closing app uid" + learner.uid, Toast.LENGTH_LONG).show()
                finish()
            }

            // The name input and button are hidden in all three branches, including the two that
            // call finish.
            go.visibility = TextView.GONE
            name.visibility = TextView.GONE
        }
    }

    /**
     * Posts the entered name as JSON to the learner endpoint on port 8102 and deserializes the
     * reply as AuthLearnerDataResponse.
     */
    private fun process() {
        Fuel
            .post("${GarbeTiaApp.getHost()}:8102/v1/auth/dummy_learner_for_testing")
            .jsonBody(JSONObject().put("name", name.text.toString()).toString())
            .responseObject(AuthLearnerDataResponse.Deserializer()) { _, _, result ->
                val (authLearnerData, errMessage) = result
                // A non-null errMessage means the request or parsing failed. A parsed body with
                // any statusCode other than 200 is handled as a server-side error with a different
                // toast.
                if (errMessage == null) {
                    if (authLearnerData!!.statusCode == 200) {
                        val s = JsonUtils.convertObjectToJsonString(authLearnerData.learner)
                        // The learner is saved before the download starts, so a later launch takes
                        // the stored-learner branch in onCreate even if the download fails.
                        SharedPreferenceUtils.update("v2AuthLearner", s)

                        startDownloadingPretestQuestionsAndAudioInBackground()
                    } else {
                        runOnUiThread {
                            Toast.makeText(this, "Error, please try again", Toast.LENGTH_SHORT).show()
                            go.isEnabled = true
                            progressBar2.visibility = ProgressBar.GONE
                        }
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(this, "Error, check internet connection", Toast.LENGTH_SHORT).show()
                        go.isEnabled = true
                        progressBar2.visibility = ProgressBar.GONE
                    }
                }
            }
    }

    /**
     * Fetches the question list from port 8101, then passes its allAudioUrls to V2StorageManager
     * to be saved under "PreTest". DTActivity opens only when the storage callback reports
     * finished.
     */
    fun startDownloadingPretestQuestionsAndAudioInBackground() {

        // Declared outside the lambdas so the nested download callback can hand the parsed
        // response to DTActivity.
        var pretestQuestionsResponse: PretestQuestionsResponse? = null
        Fuel
            .get("${GarbeTiaApp.getHost()}:8101/v1/pretest/view_all_questions")
            .responseObject(PretestQuestionsResponse.Deserializer()) { _, _, result ->

                if (result.component2() == null) {
                    pretestQuestionsResponse = result.component1()

                    V2StorageManager.sharedInstance.downloadAndSaveFilesFromURL(result.component1()!!.allAudioUrls, "PreTest") { _, finished, error ->
                        if (finished) {
                            runOnUiThread {
                                // Finishing removes this screen, so going back from DTActivity
                                // does not return to the name entry.
                                startActivity(DTActivity.intentWithPretestResponse(this, pretestQuestionsResponse!!, 0))
                                finish()
                            }
                        }
                        // The error check is separate from the finished check, so a single
                        // callback can trigger both branches.
                        if (error != null) {
                            runOnUiThread {
                                Toast.makeText(this, "Error downloading audios", Toast.LENGTH_SHORT).show()
                                go.isEnabled = true
                                progressBar2.visibility = ProgressBar.GONE
                            }
                        }
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(this, "Error, connecting server", Toast.LENGTH_SHORT).show()
                        go.isEnabled = true
                        progressBar2.visibility = ProgressBar.GONE
                    }
                }
            }
    }
}
