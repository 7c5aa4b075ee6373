/*
 * Shows one bookmarked word, lets the user toggle its bookmark and records the user saying it so a
 * speech service can score the recording. The Word arrives as a parcel in the launching intent and
 * is read once in onCreate; every later step reads it from the word field. The bookmark icon's
 * view tag holds the current bookmark state, which updateBookmarkImage writes and the click
 * handler reads. Recording runs in order: permission check, startRecording, then stopRecording
 * (from the mic button, the 45-second timer or onPause), which uploads the file and shows the
 * score.
 */
package com.garbetia.app.ui.bookmarks

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.models.WORD_FORM
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.clevertap.LessonComponentEvents
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.SpeechRecServices
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.ui.lesson.phrase.SentenceWordsInfoDialog
import com.garbetia.app.ui.vocabulary.adapters.VocabFlashCardAdapter
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.utils.SessionSingleton

import java.io.File
import java.io.IOException

class BookmarkWordActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra key for the Word parcel; callers must supply it, because onCreate
         * dereferences the extras with !!.
         */
        const val SELECTED_BOOKMARK_WORD = "SELECTED_BOOKMARK_WORD"

    }

    lateinit var word: Word
    /**
     * Created anew by each startRecording call and released in stopRecording or on a failed
     * prepare/start.
     */
    private lateinit var mRecorder: MediaRecorder
    /**
     * Prevents a second recording from starting while one runs, and tells onPause whether to stop
     * one.
     */
    private var isRecording: Boolean = false
    private var countDownTimer: CountDownTimer? = null
    lateinit var progressBarDialog: ProgressBarDialog
    var bookmarkServices = BookmarkServicesCache()
    var speechRecServices = SpeechRecServices()
    /**
     * Rows for the word-form list as (label, form text, whether it is the word's own form); filled
     * once by getOrderedList and passed to the adapter.
     */
    private val displayList = ArrayList<Triple<String, String, Boolean>>()
    private var speechAudioFile: String = ""
    /**
     * Longest recording allowed; the timer stops recording after this many seconds.
     */
    private val recordTimeInSeconds = 45

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_bookmark_word)
        // word must be set before the next two calls, since both read it.
        word = intent.extras!!.getParcelable(SELECTED_BOOKMARK_WORD) as Word
        setOnClickListeners()
        loadUI()
        setFonts()
    }

/**
 * Header, title and subtitle use the language font (the subtitle in italic), while the main title
 * uses the bundled bold font.
 */
private fun setFonts() {
    findViewById<TextView>(R.id.headerWordList).apply {
        typeface = TYLanguageSettings.sharedInstance.langRegularFont()
    }

    findViewById<TextView>(R.id.titleWordList).apply {
        typeface = TYLanguageSettings.sharedInstance.langRegularFont()
    }

    findViewById<TextView>(R.id.subTitleWordList).apply {
        setTypeface(TYLanguageSettings.sharedInstance.langRegularFont(), Typeface.ITALIC)
    }
    findViewById<TextView>(R.id.mainTitleWordList).apply {
        val typeFace = ResourcesCompat.getFont(this@BookmarkWordActivity, R.font.ty_sofia_pro_bold)
        typeface = typeFace
    }
}

    @RequiresApi(Build.VERSION_CODES.M)
    private fun setOnClickListeners() {
        findViewById<ImageView>(R.id.img_close).setOnClickListener { finish() }
        findViewById<ImageSpeakerLayout>(R.id.imgAudio).setVocabWord(word)
        findViewById<ImageView>(R.id.imgInformation).setOnClickListener {
            val fragmentManager = supportFragmentManager
            // A fragment already tagged "dialog" (this info dialog or the score dialog) blocks a
            // second one, so repeated taps do not stack dialogs.
            val thisDialog = fragmentManager.findFragmentByTag("dialog")
            if (thisDialog != null) {
                return@setOnClickListener
            }
            SentenceWordsInfoDialog.newInstance(
                arrayListOf(word), false,"", word.localNote ?: ""
            ).showNow(fragmentManager, "dialog")
        }

        findViewById<ImageView>(R.id.word_imgBookmark).setOnClickListener {
            progressBarDialog = Utils.showProgressBar(this)
            // The tag is always set by updateBookmarkImage in loadUI before this can run. The
            // request sends the opposite state, and the icon flips only after the service
            // confirms.
            var lastBookmarkValue = findViewById<ImageView>(R.id.word_imgBookmark).tag as Boolean
            bookmarkServices.submitWordBookmark(word, null, !lastBookmarkValue) { isBookmarked, error ->
                progressBarDialog.dismiss()
                if (error != null) Utils.showAlertDialog(this, error)
                else if (isBookmarked) updateBookmarkImage(word, !lastBookmarkValue)
                else Utils.showAlertDialog(this, "Please try again after sometime")
            }
        }

        findViewById<ImageView>(R.id.sentencesSpeech).setOnClickListener {
            // Recording starts only through this path, after the permission check.
            getPermissionToRecordAudio()
        }

        findViewById<ImageView>(R.id.record_mic).setOnClickListener {
            // Ends recording early and sends the audio for scoring.
            stopRecording()
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun getPermissionToRecordAudio() {
        // check whether you have the permission and request it if needed
        val permissionCheck =
            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)

        // If permission is missing, the request result comes back in onRequestPermissionsResult
        // under the same request code, 123, which then starts recording.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.RECORD_AUDIO),
                123 // request id
            )
        } else {
            // Shows the recording overlay before starting; startRecording hides it again if the
            // recorder fails to start.
            if (!isRecording) {
                findViewById<View>(R.id.mask).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.record_mic).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.record_mic_bkg).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_record_label).visibility = View.VISIBLE
                startRecording()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping here also runs the network check and the upload in stopRecording, so leaving
        // the screen mid-recording still submits what was captured.
        if (isRecording) {
            stopRecording()
        }
        SessionSingleton.onPause(this)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when(requestCode){
            123 -> {
                // Recording starts only when exactly one result comes back and it is a grant;
                // otherwise a toast is shown.
                if((grantResults.size == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    if (!isRecording) {
                        findViewById<View>(R.id.mask).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.record_mic).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.record_mic_bkg).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_record_label).visibility = View.VISIBLE
                        startRecording()
                    }
                }else{
                    Toast.makeText(this, "Permission required to access these feature",
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Each call sets up a fresh recorder in the required order: source, output format, output
     * file, then encoder settings, before prepare and start.
     */
    private fun startRecording() {
        isRecording = true
        mRecorder = MediaRecorder()
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB)

        // Creates the records directory if it is missing, so the recorder can open its output file
        // there.
        val file = File(StorageManager.sharedInstance.internalStorageDir() + "/GarbeTia/" + StorageManager.records)
        if (!file.exists()) {
            file.mkdirs()
        }
        // The same file path is used every time, so each recording overwrites the last; onDestroy
        // removes it through deleteSpeechTest.
        speechAudioFile = StorageManager.sharedInstance.internalStorageDir() + "/GarbeTia/" + StorageManager.records + "/speechTest.wav"

        mRecorder.setOutputFile(speechAudioFile)
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB)
        // Wideband AMR recorded at a 16000 Hz sampling rate and a 16000 bit/s encoding bit rate.
        mRecorder.setAudioSamplingRate(16000)
        mRecorder.setAudioEncodingBitRate(16000)

        try {
            mRecorder.prepare()
            mRecorder.start()
            this.startTimer()
        } catch (e: IOException) {
            e.printStackTrace()
            mRecorder.release()
            isRecording = false
            findViewById<View>(R.id.mask).visibility = View.GONE
            findViewById<ImageView>(R.id.record_mic).visibility = View.GONE
            findViewById<ImageView>(R.id.record_mic_bkg).visibility = View.GONE
            findViewById<TextView>(R.id.txt_record_label).visibility = View.GONE
            return
        }

        // The pulsing animation starts only after recording has begun; stopRecording clears it.
        findViewById<ImageView>(R.id.record_mic_bkg).startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.alpha_concentric_circle
            )
        )
    }

    private fun startTimer() {
        // Runs 45 × 1000 = 45000 ms with one-second ticks; only onFinish acts, calling
        // stopRecording.
        countDownTimer = object : CountDownTimer(recordTimeInSeconds * 1000L, 1000) {

            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                stopRecording()
            }
        }.start()
    }

private fun stopRecording() {
    findViewById<ImageView>(R.id.record_mic_bkg).clearAnimation()
    isRecording = false

    // Cancels the timer so it cannot call stopRecording a second time after a manual stop.
    countDownTimer?.cancel()

    try {
        // Any exception from stop is caught and printed. If mRecorder was never assigned, the
        // lateinit access throws and is caught here too, and the isInitialized check skips
        // release.
        mRecorder.stop()
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        if (::mRecorder.isInitialized) mRecorder.release()
    }

    val context = this   // the Activity

    // With no network, the overlay is hidden and an alert is shown, and the recording is not sent.
    if (!Utils.isNetworkAvailable(context)) {
        findViewById<View>(R.id.mask).visibility = View.GONE
        findViewById<ImageView>(R.id.record_mic).visibility = View.GONE
        findViewById<ImageView>(R.id.record_mic_bkg).visibility = View.GONE
        findViewById<TextView>(R.id.txt_record_label).visibility = View.GONE
        Utils.showAlertDialog(
            context,
            getString(R.string.lang_network_message)
        )
        return
    }

    val dialog: ProgressBarDialog? = Utils.showProgressBar(context)

    // The overlay stays up and the progress dialog shows until this callback returns with either a
    // score or an error message; if both are null, only the overlay and dialog are removed.
    speechRecServices.getScore(
        speechAudioFile,
        word.id,
        word.form,
        true
    ) { score, errorMessage ->

        // Close voice-recording overlay UI
        findViewById<View>(R.id.mask).visibility = View.GONE
        findViewById<ImageView>(R.id.record_mic).visibility = View.GONE
        findViewById<ImageView>(R.id.record_mic_bkg).visibility = View.GONE
        findViewById<TextView>(R.id.txt_record_label).visibility = View.GONE

        dialog?.dismiss()

        when {

            // A missing score value counts as 0 for the analytics event, the category lookup and
            // the displayed result.
            score != null -> {
                // Track analytics event
                LessonComponentEvents.sharedInstance.practiceSpeech(
                    "",
                    null,
                    word.id,
                    word.eWord,
                    true,
                    score.score ?: 0,
                    false,
                    true
                )

                val (imageName, encouragement) =
                    Utils.categoryBasedOnScore(context, score.score ?: 0)

                // Skips the dialog once the activity state has been saved, because FragmentManager
                // refuses to commit a fragment after that point.
                if (!supportFragmentManager.isStateSaved) BookmarkVoiceScoreDialog.newInstance(
                    "",
                    (score.score ?: 0).toString(),
                    "100",
                    imageName,
                    encouragement
                ).showNow(supportFragmentManager, "dialog")
            }

            // Tapping the error alert's button closes this screen.
            errorMessage != null -> {
                Utils.showAlertDialog(
                    context,
                    errorMessage,
                    DialogInterface.OnClickListener { _, _ -> finish() }
                )
            }
        }
    }
}


    /**
     * Writes the state into the view tag as well as the icon, keeping the two in step for the
     * bookmark click handler; the word parameter is not read.
     */
    fun updateBookmarkImage(word: Word, isBookmarked: Boolean) {
        findViewById<ImageView>(R.id.word_imgBookmark).tag = isBookmarked
        if (isBookmarked) findViewById<ImageView>(R.id.word_imgBookmark).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.selected_bookmark
            )
        )
        else findViewById<ImageView>(R.id.word_imgBookmark).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.bookmark
            )
        )
    }

/**
 * Adds rows in a fixed order: s-form, progressive, past, future, plural, comparative, superlative.
 * Null or empty forms are skipped. The third value marks the row matching word.formType(), so at
 * most one row is flagged. Rows are appended without clearing, so it must run only once per
 * activity.
 */
private fun getOrderedList(word: Word) {

    // ── sForm ────────────────────────────────────────────────────────────────────
    word.sForm?.takeIf { it.isNotEmpty() }?.let { sForm ->
        displayList.add(
            Triple(
                first  = getString(R.string.lang_sform),
                second = sForm,
                third  = word.formType() == WORD_FORM.eSForm          // null-safe
            )
        )
    }

    // ── progressive ──────────────────────────────────────────────────────────────
    word.progressive?.takeIf { it.isNotEmpty() }?.let { prog ->
        displayList.add(
            Triple(
                getString(R.string.lang_progressive),
                prog,
                word.formType() == WORD_FORM.eProgressive
            )
        )
    }

    // ── past ─────────────────────────────────────────────────────────────────────
    word.past?.takeIf { it.isNotEmpty() }?.let { past ->
        displayList.add(
            Triple(
                getString(R.string.lang_past),
                past,
                word.formType() == WORD_FORM.ePast
            )
        )
    }

    // ── future ───────────────────────────────────────────────────────────────────
    word.future?.takeIf { it.isNotEmpty() }?.let { future ->
        displayList.add(
            Triple(
                getString(R.string.lang_future),
                future,
                word.formType() == WORD_FORM.eFuture
            )
        )
    }

    // ── plural ───────────────────────────────────────────────────────────────────
    word.plural?.takeIf { it.isNotEmpty() }?.let { plural ->
        displayList.add(
            Triple(
                getString(R.string.lang_plural),
                plural,
                word.formType() == WORD_FORM.ePlural
            )
        )
    }

    // ── comparative ──────────────────────────────────────────────────────────────
    word.comparative?.takeIf { it.isNotEmpty() }?.let { comp ->
        displayList.add(
            Triple(
                getString(R.string.lang_comparative),
                comp,
                word.formType() == WORD_FORM.eComparative
            )
        )
    }

    // ── superlative ──────────────────────────────────────────────────────────────
    word.superlative?.takeIf { it.isNotEmpty() }?.let { superlative ->
        displayList.add(
            Triple(
                getString(R.string.lang_superlative),
                superlative,
                word.formType() == WORD_FORM.eSuperlative
            )
        )
    }

}

    /**
     * Builds the list rows before the adapter is created with displayList, then sets the initial
     * bookmark icon and tag from word.bookmarked().
     */
    private fun loadUI() {
        getOrderedList(word)
        // load word's image
        ImageLoader.get().load(word.image)
            .placeholder(R.drawable.place_holder)
            .into(findViewById<ImageView>(R.id.imgWordList))

        // load word's local language
        findViewById<TextView>(R.id.titleWordList).text = word.localWord

        // load word's wordEnglish
        findViewById<TextView>(R.id.mainTitleWordList).text = word.eWord

        // load word's type of speech
        if (word.ePOS == "Verb")
            // The subtitle shows only when ePOS is exactly "Verb".
            findViewById<TextView>(R.id.subTitleWordList).visibility = View.VISIBLE
        else
            findViewById<TextView>(R.id.subTitleWordList).visibility = View.GONE

        // load word's bookmark image

        updateBookmarkImage(word, word.bookmarked())

        findViewById<RecyclerView>(R.id.recyclerViewVocabFlashCard).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewVocabFlashCard).adapter =
            VocabFlashCardAdapter(displayList, this)
    }

    /**
     * Records the session end and deletes the speech-test recording file.
     */
    override fun onDestroy() {
        super.onDestroy()
        SessionServices.mInstance.lastSessionTick()
        StorageManager.sharedInstance.deleteSpeechTest()
    }

    override fun onResume() {
        super.onResume()
        SessionSingleton.onResume(this)
    }
}
