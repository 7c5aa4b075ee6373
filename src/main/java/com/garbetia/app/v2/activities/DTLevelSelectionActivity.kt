/*
 * Lets the learner pick an English level (low, moderate or high) before a pretest, and downloads
 * the pretest questions and their audio in the background as soon as the screen opens. Two remote
 * config course lists can bypass the choice: one sends the user straight to the dashboard with the
 * pretest marked done, the other preselects low and opens the pretest dialog by itself once the
 * download finishes. A level tap stores the level in shared preferences and in selectedItem. Next
 * only acts once downloadStatus reaches DOWNLOAD_COMPLETED, then openNextPage goes to the
 * dashboard or to a dialog that launches DTActivity with the downloaded response. Speaker buttons
 * play a level description in the selected language, one player at a time.
 */
package com.garbetia.app.v2.activities

import com.garbetia.app.GarbeTiaApp
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.github.kittinunf.fuel.Fuel
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.garbetia.app.R
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.utility.Utils
import com.garbetia.app.utility.audio.TYAudioPlayerWithStop
import com.garbetia.app.v2.model.fuel.PretestQuestionsResponse
import com.garbetia.app.v2.utils.SelectedLanguage
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import com.garbetia.app.v2.utils.V2LanguageManager
import com.garbetia.app.v2.utils.V2StorageManager

class DTLevelSelectionActivity : V2BaseActivity() {

    /**
     * Chosen level: -1 means none chosen yet, 0 low, 1 moderate, 2 high; openNextPage and the
     * dialog message branch on these values.
     */
    private var selectedItem = -1
    private var audioPlayer: TYAudioPlayerWithStop? = null
    private var playingAudio: Boolean = false
    /**
     * Which speaker is playing: 0 high, 1 moderate, 2 low, -1 none. This numbering runs the other
     * way from selectedItem.
     */
    private var playingWhichAudio: Int = -1
    /**
     * True only for courses in the skip list. The download callback then shows the pretest dialog
     * without a Next tap, and the dialog cannot be cancelled.
     */
    private var openDtWhenDownloadCompletes = false

    /**
     * Set when the questions request succeeds, before the audio download starts, so it is non-null
     * whenever downloadStatus is DOWNLOAD_COMPLETED.
     */
    private var pretestQuestionsResponse: PretestQuestionsResponse? = null
    private var downloadStatus = DownloadStatus.DOWNLOAD_NOT_STARTED

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_dt_level_selection)

        findViewById<TextView>(R.id.high_button_container_text).text = resources.getString(R.string.i_know_a_good_amount_of_english)
        findViewById<TextView>(R.id.moderate_button_container_text).text = resources.getString(R.string.i_know_a_little_english)
        findViewById<TextView>(R.id.low_button_container_text).text = resources.getString(R.string.i_hardly_know_any_english)

        findViewById<TextView>(R.id.titleText).typeface = V2LanguageManager.langBoldFont()
        findViewById<TextView>(R.id.subTitle).typeface = V2LanguageManager.langBoldFont()
        findViewById<TextView>(R.id.high_button_container_text).typeface = V2LanguageManager.langRegularFont()
        findViewById<TextView>(R.id.low_button_container_text).typeface = V2LanguageManager.langRegularFont()
        findViewById<TextView>(R.id.moderate_button_container_text).typeface = V2LanguageManager.langRegularFont()
        findViewById<TextView>(R.id.high_button_container_text_details).typeface = V2LanguageManager.langRegularFont()
        findViewById<TextView>(R.id.low_button_container_text_details).typeface = V2LanguageManager.langRegularFont()
        findViewById<TextView>(R.id.moderate_button_container_text_details).typeface = V2LanguageManager.langRegularFont()
        findViewById<Button>(R.id.next).typeface = V2LanguageManager.langRegularFont()
        findViewById<TextView>(R.id.low_text).typeface = V2LanguageManager.langRegularFont()
        findViewById<TextView>(R.id.moderate_text).typeface = V2LanguageManager.langRegularFont()
        findViewById<TextView>(R.id.high_text).typeface = V2LanguageManager.langRegularFont()
        findViewById<TextView>(R.id.dialog_title).typeface = V2LanguageManager.langRegularFont()
        findViewById<TextView>(R.id.dialog_description).typeface = V2LanguageManager.langRegularFont()

        // Both remote config values are comma-separated course lists matched exactly against
        // currentCourse, so spaces around commas become part of an entry; for example "a, b"
        // yields "a" and " b".
        val dtOpenedFromDemoCourses = Firebase.remoteConfig.getString("dtDemoCourses").split(",")
        val dtTakenFromDemoCoursesSkipScreen = Firebase.remoteConfig.getString("dtDontShowLevelSelectionCourses").split(",")

        // Demo courses go straight to the dashboard and the rest of onCreate is skipped, so no
        // listeners are set and the background download does not start.
        if(dtOpenedFromDemoCourses.contains(GarbeTiaManager.sharedInstance.currentCourse)) {
            UserServices().dtShown()
            SharedPreferenceUtils.update("v2PretestResultsUploaded", true)
            SharedPreferenceUtils.update("v2PretestCompleted", true)
            SharedPreferenceUtils.update("v2ShouldTakePretest", false)
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
            return
        }

        // The level screen is hidden behind the progress bar and low is preselected; listeners and
        // the background download still run, and the download callback opens the dialog.
        if(dtTakenFromDemoCoursesSkipScreen.contains(GarbeTiaManager.sharedInstance.currentCourse)) {
            SharedPreferenceUtils.update("v2PretestLevel", "low")
            SharedPreferenceUtils.update("v2demoCourseSkipTextNew", true)
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.main_container).visibility = View.INVISIBLE
            selectedItem = 0
            openDtWhenDownloadCompletes = true
        }

        // The three arrow buttons each toggle their own details text between VISIBLE and GONE and
        // flip the arrow icon to match.
        findViewById<ImageView>(R.id.high_button_container_more).setOnClickListener {
            if(findViewById<TextView>(R.id.high_button_container_text_details).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.high_button_container_text_details).visibility = View.GONE
                findViewById<ImageView>(R.id.high_button_container_more).setImageResource(R.drawable.down)
            } else {
                findViewById<TextView>(R.id.high_button_container_text_details).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.high_button_container_more).setImageResource(R.drawable.up)
            }
        }

        findViewById<ImageView>(R.id.moderate_button_container_more).setOnClickListener {
            if(findViewById<TextView>(R.id.moderate_button_container_text_details).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.moderate_button_container_text_details).visibility = View.GONE
                findViewById<ImageView>(R.id.moderate_button_container_more).setImageResource(R.drawable.down)
            } else {
                findViewById<TextView>(R.id.moderate_button_container_text_details).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.moderate_button_container_more).setImageResource(R.drawable.up)
            }
        }

        findViewById<ImageView>(R.id.low_button_container_more).setOnClickListener {
            if(findViewById<TextView>(R.id.low_button_container_text_details).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.low_button_container_text_details).visibility = View.GONE
                findViewById<ImageView>(R.id.low_button_container_more).setImageResource(R.drawable.down)
            } else {
                findViewById<TextView>(R.id.low_button_container_text_details).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.low_button_container_more).setImageResource(R.drawable.up)
            }
        }

        // Each level card marks itself selected and the other two unselected, turns Next blue,
        // stores the level string and shows the alert snackbar again.
        findViewById<RelativeLayout>(R.id.high_button_container).setOnClickListener {
            findViewById<RelativeLayout>(R.id.high_button_container).background = getDrawable(R.drawable.v2_pretest_level_selection_button_selected)
            findViewById<RelativeLayout>(R.id.moderate_button_container).background = getDrawable(R.drawable.v2_pretest_level_selection_button_unselected)
            findViewById<RelativeLayout>(R.id.low_button_container).background = getDrawable(R.drawable.v2_pretest_level_selection_button_unselected)
            findViewById<Button>(R.id.next).background = ContextCompat.getDrawable(this, R.drawable.blue_submit_btn)
            SharedPreferenceUtils.update("v2PretestLevel", "high")
            selectedItem = 2
            snackShow()
        }

        findViewById<RelativeLayout>(R.id.moderate_button_container).setOnClickListener {
            findViewById<RelativeLayout>(R.id.high_button_container).background = getDrawable(R.drawable.v2_pretest_level_selection_button_unselected)
            findViewById<RelativeLayout>(R.id.moderate_button_container).background = getDrawable(R.drawable.v2_pretest_level_selection_button_selected)
            findViewById<RelativeLayout>(R.id.low_button_container).background = getDrawable(R.drawable.v2_pretest_level_selection_button_unselected)
            findViewById<Button>(R.id.next).background = ContextCompat.getDrawable(this, R.drawable.blue_submit_btn)
            SharedPreferenceUtils.update("v2PretestLevel", "moderate")
            selectedItem = 1
            snackShow()
        }

        findViewById<RelativeLayout>(R.id.low_button_container).setOnClickListener {
            findViewById<RelativeLayout>(R.id.high_button_container).background = getDrawable(R.drawable.v2_pretest_level_selection_button_unselected)
            findViewById<RelativeLayout>(R.id.moderate_button_container).background = getDrawable(R.drawable.v2_pretest_level_selection_button_unselected)
            findViewById<RelativeLayout>(R.id.low_button_container).background = getDrawable(R.drawable.v2_pretest_level_selection_button_selected)
            findViewById<Button>(R.id.next).background = ContextCompat.getDrawable(this, R.drawable.blue_submit_btn)
            SharedPreferenceUtils.update("v2PretestLevel", "low")
            selectedItem = 0
            snackShow()
        }

        findViewById<RelativeLayout>(R.id.note_dialog).setOnClickListener {
            findViewById<RelativeLayout>(R.id.note_dialog).visibility = View.GONE
        }

        // Tapping the speaker that is already playing stops it; tapping any other stops the
        // previous clip inside playAudio and starts this one.
        findViewById<RelativeLayout>(R.id.dt_speaker_high_layout).setOnClickListener {
            if(playingAudio && playingWhichAudio == 0) {
                audioPlayer?.stopAudio()
                resetAllPlayButton()
                playingWhichAudio = -1
            } else {
                playingWhichAudio = 0
                playingAudio = true
                val uriList = arrayListOf<Uri>()

                //play which audio based on language
                when (V2LanguageManager.getSelectedLanguage()) {
                    SelectedLanguage.HINDI -> uriList.add("${GarbeTiaApp.getHost()}/audio/Hindi_High.mp3".toUri())
                    SelectedLanguage.TAMIL -> uriList.add("${GarbeTiaApp.getHost()}/audio/Tamil_High.mp3".toUri())
                    else -> { }
                }
                playAudio(uriList)
                // The reset must come before setting this icon, or the playing icon just set would
                // be cleared along with the others.
                resetAllPlayButton()
                findViewById<ImageView>(R.id.dt_speaker_high).setImageResource(R.drawable.dt_level_speaker_playing)
            }
        }

        findViewById<RelativeLayout>(R.id.dt_speaker_moderate_layout).setOnClickListener {
            if(playingAudio && playingWhichAudio == 1) {
                audioPlayer?.stopAudio()
                resetAllPlayButton()
                playingWhichAudio = -1
            } else {
                playingWhichAudio = 1
                playingAudio = true
                val uriList = arrayListOf<Uri>()

                //play which audio based on language
                when (V2LanguageManager.getSelectedLanguage()) {
                    SelectedLanguage.HINDI -> uriList.add("${GarbeTiaApp.getHost()}/audio/Hindi_Moderate.mp3".toUri())
                    SelectedLanguage.TAMIL -> uriList.add("${GarbeTiaApp.getHost()}/audio/Tamil_Moderate.mp3".toUri())
                    else -> { }
                }
                playAudio(uriList)
                resetAllPlayButton()
                findViewById<ImageView>(R.id.dt_speaker_moderate).setImageResource(R.drawable.dt_level_speaker_playing)
            }
        }

        findViewById<RelativeLayout>(R.id.dt_speaker_low_layout).setOnClickListener {
            if(playingAudio && playingWhichAudio == 2) {
                audioPlayer?.stopAudio()
                resetAllPlayButton()
                playingWhichAudio = -1
            } else {
                playingWhichAudio = 2
                playingAudio = true
                val uriList = arrayListOf<Uri>()

                //play which audio based on language
                when (V2LanguageManager.getSelectedLanguage()) {
                    SelectedLanguage.HINDI -> uriList.add("${GarbeTiaApp.getHost()}/audio/Hindi_Low.mp3".toUri())
                    SelectedLanguage.TAMIL -> uriList.add("${GarbeTiaApp.getHost()}/audio/Tamil_Low.mp3".toUri())
                    else -> { }
                }
                playAudio(uriList)
                resetAllPlayButton()
                findViewById<ImageView>(R.id.dt_speaker_low).setImageResource(R.drawable.dt_level_speaker_playing)
            }
        }

        // We start when this page open and don't wait when user tapped "Next" button
        startDownloadingPretestQuestionsAndAudioInBackground()

        findViewById<Button>(R.id.next).setOnClickListener {
            // Taps while not started, in progress or after an error do nothing, so the user must
            // wait for the download (or its retry) to finish.
            when(downloadStatus) {
                DownloadStatus.DOWNLOAD_NOT_STARTED -> { }
                DownloadStatus.DOWNLOAD_STARTED -> { }
                DownloadStatus.DOWNLOAD_COMPLETED -> openNextPage()
                DownloadStatus.DOWNLOAD_ERROR -> { }
            }
        }
    }

    /**
     * Only one player exists at a time: the old one is stopped before being replaced. The second
     * callback passed to the player clears the playing state and icons and drops the reference.
     */
    private fun playAudio(audioUris: ArrayList<Uri>) {
        audioPlayer?.stopAudio()
        audioPlayer = TYAudioPlayerWithStop(
            audioUris,
            this,
            {},
            {
                resetAllPlayButton()
                audioPlayer = null
                playingAudio = false
                playingWhichAudio = -1
            },
            {}
        )
    }

    /**
     * Stops playback so audio does not continue after the screen is gone.
     */
    override fun onDestroy() {
        audioPlayer?.stopAudio()
        audioPlayer = null
        super.onDestroy()
    }

    /**
     * Puts all three speaker icons back to the idle image; callers then mark the active one if
     * needed.
     */
    private fun resetAllPlayButton() {
        findViewById<ImageView>(R.id.dt_speaker_high).setImageResource(R.drawable.dt_level_speaker)
        findViewById<ImageView>(R.id.dt_speaker_moderate).setImageResource(R.drawable.dt_level_speaker)
        findViewById<ImageView>(R.id.dt_speaker_low).setImageResource(R.drawable.dt_level_speaker)
    }

    /**
     * A new indefinite snackbar is shown on every level tap and stays until its OK action
     * dismisses it; maxLines is raised to 4 so the longer alert text is not cut off.
     */
    private fun snackShow() {

        val snackbar = Snackbar
            .make(findViewById<ConstraintLayout>(R.id.ConstraintLayout), resources.getString(R.string.user_alert_popup), Snackbar.LENGTH_INDEFINITE)

        snackbar.view.findViewById<TextView>(R.id.snackbar_text).maxLines = 4
        snackbar.setAction(resources.getString(R.string.lang_ok)) {
            snackbar.dismiss()
        }

        snackbar.show()
    }

    /**
     * With no level chosen (selectedItem -1) no branch matches and the tap does nothing. Low goes
     * to the pretest only when the remote config flag beginnerToTakeDT is true; otherwise the same
     * preference flags as the demo course path mark the pretest done and the dashboard opens.
     */
    private fun openNextPage() {
        when(selectedItem) {
            0 -> {
                if(Firebase.remoteConfig.getBoolean("beginnerToTakeDT")) {
                    showDialogAndOpenPretest()
                } else {
                    SharedPreferenceUtils.update("v2PretestResultsUploaded", true)
                    SharedPreferenceUtils.update("v2PretestCompleted", true)
                    SharedPreferenceUtils.update("v2ShouldTakePretest", false)
                    startActivity(Intent(this, DashboardActivity::class.java))
                    finish()
                }
            }
            1 -> showDialogAndOpenPretest()
            2 -> showDialogAndOpenPretest()
        }
    }

    /**
     * Low gets its own popup text; moderate and high share one.
     */
    private fun showDialogAndOpenPretest() {
        val builder = AlertDialog.Builder(this)
        if(selectedItem == 0) {
            builder.setMessage(getString(R.string.pretest_popup_low))
        } else {
            builder.setMessage(getString(R.string.pretest_popup))
        }
        // On the skip path the level list is hidden, so a dismissed dialog would leave nothing to
        // tap; the dialog is therefore made non-cancelable there.
        if(openDtWhenDownloadCompletes) {
            builder.setCancelable(false)
        } else {
            builder.setCancelable(true)
        }
        builder.setPositiveButton(getString(R.string.button_start)) { _, _ ->
            startActivity(DTActivity.intentWithPretestResponse(this, pretestQuestionsResponse!!, selectedItem))
            finish()
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Fetches the question list, then saves every audio URL it lists under "PreTest". Success sets
     * DOWNLOAD_COMPLETED; any error sets DOWNLOAD_ERROR and reruns the whole chain from the
     * question request, without delay.
     */
    private fun startDownloadingPretestQuestionsAndAudioInBackground() {
        downloadStatus = DownloadStatus.DOWNLOAD_STARTED
        //Download questions JSON file from API
        Fuel.get("${GarbeTiaApp.getHost()}:8101/v1/pretest/view_all_questions").responseObject(PretestQuestionsResponse.Deserializer()) { _, _, result ->
            val (response, error) = result
            if (error == null) {
                pretestQuestionsResponse = response

                //download Audio from the response above
                V2StorageManager.sharedInstance.downloadAndSaveFilesFromURL(result.component1()!!.allAudioUrls, "PreTest") { _, completed, errorMessage ->
                    if (completed) {
                        downloadStatus = DownloadStatus.DOWNLOAD_COMPLETED
                        if(openDtWhenDownloadCompletes) {
                            // The dialog is posted to the UI thread and skipped if the activity is
                            // finishing or destroyed, since the download may finish after the user
                            // has left.
                            runOnUiThread {
                                if (!isFinishing && !isDestroyed) {
                                    showDialogAndOpenPretest()
                                }
                            }
                        }
                    }
                    // Checked separately from completed, so an error message triggers the retry
                    // whatever the completed flag says.
                    if(errorMessage != null) {
                        downloadStatus = DownloadStatus.DOWNLOAD_ERROR
                        startDownloadingPretestQuestionsAndAudioInBackground()
                    }
                }
            } else {
                downloadStatus = DownloadStatus.DOWNLOAD_ERROR
                startDownloadingPretestQuestionsAndAudioInBackground()
            }
        }
    }

    /**
     * Tracks the background download; only DOWNLOAD_COMPLETED lets Next proceed, and
     * DOWNLOAD_ERROR is replaced by DOWNLOAD_STARTED as soon as the retry begins.
     */
    private enum class DownloadStatus {
        DOWNLOAD_NOT_STARTED,
        DOWNLOAD_STARTED,
        DOWNLOAD_COMPLETED,
        DOWNLOAD_ERROR
    }
}
