/*
 * Shows a bookmarked sentence passed in the intent, lets the user toggle its bookmark, opens word
 * and blank info dialogs, and records the user speaking the sentence for a score. onCreate reads
 * the Sentence extra, wires the click listeners, then loadUI fills the texts, word list and
 * bookmark icon. Recording runs from a sentencesSpeech tap, through the permission check or
 * onRequestPermissionsResult, into startRecording, which writes to a fixed file and starts a
 * 45-second timer. stopRecording is reached from a mic tap, the timer or onPause; it releases the
 * recorder and sends the file to speechRecServices, whose result is shown in a dialog. The
 * isRecording flag and the overlay views' visibility are shared by these paths, and back presses
 * are ignored while the overlay shows.
 */
package com.garbetia.app.ui.bookmarks

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.clevertap.LessonComponentEvents
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.SpeechRecServices
import com.garbetia.app.ui.lesson.phrase.SentenceWordsInfoDialog
import com.garbetia.app.ui.lesson.word.WordsAdapter
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.utils.SessionSingleton

import kotlinx.android.synthetic.main.activity_bookmark_sentence.*

import java.io.File
import java.io.IOException

class BookmarkSentenceActivity : AppCompatActivity() {
    /**
     * Each startRecording assigns a new instance, and stopRecording releases it, so there is one
     * recorder per recording.
     */
    private lateinit var mRecorder: MediaRecorder
    /**
     * Keeps a second recording from starting and tells onPause whether a recording must be
     * stopped.
     */
    private var isRecording = false
    /**
     * Path of the latest recording, set in startRecording and passed to the scoring service in
     * stopRecording.
     */
    private var speechAudioFile: String = ""
    /**
     * Converted to 45 * 1000 = 45000 ms in startTimer.
     */
    private val recordTimeInSeconds = 45
    private var countDownTimer: CountDownTimer? = null
    var lesson: Sentence? = null

    var bookmarkServices = BookmarkServicesCache()
    var speechRecServices = SpeechRecServices()
    /**
     * Filled in loadUI from the sentence's own list and shared by the WordsAdapter and the info
     * dialog.
     */
    var sentenceWords = arrayListOf<Word>()
    lateinit var progressBarDialog: ProgressBarDialog
    lateinit var sentence: Sentence

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_bookmark_sentence)
        // The extra is required: missing extras throw at the !! and a non-Sentence value fails the
        // cast.
        sentence = intent.extras!!.getParcelable<Parcelable>(SELECTED_BOOKMARK_SENTENCE) as Sentence
        setOnClickListeners()
        loadUI()
        setFonts()
    }


    private fun setFonts() {
        langSentence.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        engSentence.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        langSentence.typeface = TYLanguageSettings.sharedInstance.langRegularFont()

    }


    private fun loadUI() {
        with(sentence) {
            // An underscore marks a blank; widening it to four characters gives a tap target, so
            // "I _ it" becomes "I ____ it" with a span over 2 until 6.
            if (eSentence.contains("_")) {
                val engSentenceNew = eSentence.replace("_", "____")
                engSentence.text = setclickableString(engSentenceNew)
                engSentence.setLinksClickable(true)
                engSentence.isClickable = true
                // Without LinkMovementMethod the ClickableSpans would not receive taps.
                engSentence.movementMethod = LinkMovementMethod.getInstance()
            } else engSentence.text = eSentence

            // Only the first local sentence is shown; a null list throws here.
            val langSentenceNew = localSentence!![0]
            if (langSentenceNew.contains("_")) {
                val langSentenceNewNew = langSentenceNew.replace("_", "____")
                langSentence.text = setclickableString(langSentenceNewNew)
                langSentence.setLinksClickable(true)
                langSentence.isClickable = true
                langSentence.movementMethod = LinkMovementMethod.getInstance()
            } else langSentence.text = langSentenceNew

            // Inside with(sentence), this.sentenceWords is the Sentence's list, copied into the
            // activity's own list.
            this@BookmarkSentenceActivity.sentenceWords.addAll(this.sentenceWords!!)
            val b = bookmarked()
            // Sets both the icon and the Boolean tag that the bookmark click handler reads.
            updateBookmarkImage(this, b)

            recyclerViewConcept.layoutManager = LinearLayoutManager(this@BookmarkSentenceActivity)
            recyclerViewConcept.adapter =
                WordsAdapter(this@BookmarkSentenceActivity.sentenceWords, context = this@BookmarkSentenceActivity)

            imgAudio.setSentence(this)

            imgInformation.setOnClickListener {
                // The tag lookup keeps repeated taps from stacking a second dialog.
                if (supportFragmentManager?.findFragmentByTag("dialog") == null) {
                    SentenceWordsInfoDialog.newInstance(
                        this@BookmarkSentenceActivity.sentenceWords, false, "", this.localNote ?: ""
                    )
                        .showNow(supportFragmentManager, "dialog")
                }
            }
        }
    }

    /**
     * Records the start of each underscore run and skips four characters, so span N links to blank
     * word list N and note N. "a ____ b ____" gives starts 2 and 9. Two adjacent underscores in
     * the source become eight here and count as two blanks.
     */
    private fun setclickableString(s: String): SpannableString {
        val indices = ArrayList<Int>()
        var i = 0
        while (i < s.length) {
            if (s[i] == '_') {
                indices.add(i)
                i += 4
                continue
            }
            i++
        }

        val spannableString = SpannableString(s)
        for (index in 0 until indices.size) {
            val clickableSpan1: ClickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    // Taps do nothing unless the sentence is blanked; a missing word list or note
                    // falls back to empty.
                    if (sentence.isBlanked) {
                        val blank = sentence.blank
                        val blankWords = blank?.words?.getOrNull(index) ?: arrayListOf()
                        val notes = blank?.localBlankNote?.getOrNull(index) ?: ""

                        SentenceWordsInfoDialog.newInstance(blankWords, sentence.isBlanked, "", notes)
                            .showNow(supportFragmentManager, "dialog")
                    }
                }

            }

            spannableString.setSpan(clickableSpan1, indices[index], indices[index] + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    private fun setOnClickListeners() {

        img_close.setOnClickListener { finish() }
        imgBookmark.setOnClickListener {
            // Kept in a field so the service callback can dismiss it.
            progressBarDialog = Utils.showProgressBar(this)
            // The tag is set by updateBookmarkImage during loadUI; the service is asked for the
            // opposite state.
            val isBookmarked = imgBookmark.tag as Boolean
            bookmarkServices.submitPhraseBookmark(sentence, null, !isBookmarked) { status, message ->

                progressBarDialog.dismiss()

                // A message wins over status, so the icon flips only when status is true and no
                // message came back.
                when {
                    message != null -> Utils.showAlertDialog(this, message)

                    status -> {
                        updateBookmarkImage(sentence, !isBookmarked)
                    }
                    else -> {
                        Utils.showAlertDialog(this, "Please try again after sometime")
                    }
                }
            }
        }

        sentencesSpeech.setOnClickListener {
            getPermissionToRecordAudio()
        }
        record_mic.setOnClickListener {
            stopRecording()
        }
    }

    /**
     * requestPermissions on an Activity exists from API 23.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {

        // this method is called with the result
        // of the audio recording permission request.
        when (requestCode) {
            // Only one permission is requested, so one result is expected; an interrupted request
            // gives an empty array and falls to the toast.
            RECORD_AUDIO_REQUEST_CODE -> if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isRecording) {
                    mask.visibility = View.VISIBLE
                    record_mic.visibility = View.VISIBLE
                    record_mic_bkg.visibility = View.VISIBLE
                    txt_record_label.visibility = View.VISIBLE
                    startRecording()
                }
            } else {
                Toast.makeText(this, "Permission required to access these feature", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun getPermissionToRecordAudio() {
        // this method is called when user click
        // on record button.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // we are here requesting for audio permission.
            requestPermissions(
                arrayOf(
                    Manifest.permission.RECORD_AUDIO
                ), RECORD_AUDIO_REQUEST_CODE
            )
        } else {
            // Same overlay and start as the permission callback; isRecording keeps a second
            // recorder from being created.
            if (!isRecording) {
                mask.visibility = View.VISIBLE
                record_mic.visibility = View.VISIBLE
                record_mic_bkg.visibility = View.VISIBLE
                txt_record_label.visibility = View.VISIBLE
                startRecording()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping here releases the microphone when the screen leaves, and it also sends the
        // partial recording for scoring.
        if (isRecording) {
            stopRecording()
        }
        SessionSingleton.onPause(this)
    }

    /*
   MEDIA RECORDER
   * */
    private fun startRecording() {
        isRecording = true
        mRecorder = MediaRecorder()
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB)

        // The directory must exist before the recorder can write to the output file.
        val someFile =
            File(StorageManager.sharedInstance.internalStorageDir() + "/GarbeTia/" + StorageManager.records)
        if (!someFile.exists()) {
            someFile.mkdirs()
        }
        speechAudioFile =
            StorageManager.sharedInstance.internalStorageDir() + "/GarbeTia/" + StorageManager.records + "/speechTest.wav"
        mRecorder.setOutputFile(speechAudioFile)

        // The encoder has to be set after the output format and before prepare; 16 kHz is the
        // AMR-WB sampling rate.
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB)
        mRecorder.setAudioSamplingRate(16000)
        mRecorder.setAudioEncodingBitRate(16000)

        try {
            mRecorder.prepare()
            mRecorder.start()
            startTimer()
        } catch (e: IOException) {
            e.printStackTrace()
            mRecorder.release()
            isRecording = false
            mask.visibility = View.GONE
            record_mic.visibility = View.GONE
            record_mic_bkg.visibility = View.GONE
            txt_record_label.visibility = View.GONE
            return
        }
        // Reached only when recording started, so the pulse runs just while recording.
        record_mic_bkg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_concentric_circle))
    }

    private fun startTimer() {
        // Ticks every 1000 ms for 45000 ms; ticks do nothing, and onFinish ends the recording.
        countDownTimer = object : CountDownTimer(recordTimeInSeconds * 1000.toLong(), 1000.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                stopRecording()
            }
        }.start()
    }

    private fun stopRecording() {
        record_mic_bkg.clearAnimation()
        isRecording = false
        // Cancelling keeps the timer from calling stopRecording again after a manual stop.
        countDownTimer?.cancel()
        // stop can throw, for example when almost nothing was recorded; release still runs in
        // finally, and scoring goes on.
        try {
            mRecorder.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mRecorder.release()
        }

        // Scoring needs the network; without it the overlay is hidden, an alert is shown and
        // nothing is sent.
        if (!Utils.isNetworkAvailable(this)) {
            mask.visibility = View.GONE
            record_mic.visibility = View.GONE
            record_mic_bkg.visibility = View.GONE
            txt_record_label.visibility = View.GONE
            Utils.showAlertDialog(this, getString(R.string.lang_network_message))
            return
        }

        val dialog = Utils.showProgressBar(this)

        // The callback hides the overlay whatever the outcome.
        speechRecServices.getScore(speechAudioFile, sentence.id, formType = "", isWord = false) { speechRecScore, message ->
            mask.visibility = View.GONE
            record_mic.visibility = View.GONE
            record_mic_bkg.visibility = View.GONE
            txt_record_label.visibility = View.GONE
            dialog?.dismiss()
            if (speechRecScore != null) {
                // A null score counts as 0; the result is destructured into title and remark.
                val ftv = Utils.categoryBasedOnScore(this, speechRecScore.score ?: 0)
                val (scoreTitle, remark) = ftv

                LessonComponentEvents.sharedInstance.practiceSpeech(
                    componentId = "", lesson = null, contentId = this.sentence.id,
                    content = this.sentence.eSentence, isWord = false, score = speechRecScore.score ?: 0,
                    isDashboard = false, fromBookmark = true
                )

                // stopRecording can run from onPause, so the reply may arrive after the state is
                // saved, when showNow would throw; in that case no dialog is shown.
                if (!supportFragmentManager.isStateSaved) BookmarkVoiceScoreDialog.newInstance("", (speechRecScore.score ?: 0).toString(), "100", scoreTitle, remark)
                    .showNow(supportFragmentManager, "dialog")
            } else if (message != null) Utils.showAlertDialog(this, message) {
                _, _ ->
                finish()
            }
        }
    }

    /*
        BOOKMARK
        * */
    internal fun updateBookmarkImage(sentence: Sentence, isBookmarked: Boolean) {
        // The tag stores the state that the next bookmark tap reverses.
        imgBookmark.tag = isBookmarked
        if (isBookmarked) imgBookmark.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.selected_bookmark
            )
        ) else imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark))
    }


    override fun onBackPressed() {
        // While the overlay shows, the recording ends only through the mic button, the timer or
        // onPause.
        if (mask.visibility == View.VISIBLE) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        SessionServices.mInstance.lastSessionTick()
        // Removes the speech recording left by this screen.
        StorageManager.sharedInstance.deleteSpeechTest()
    }

    override fun onResume() {
        super.onResume()
        SessionSingleton.onResume(this)
    }

    companion object {
        const val SELECTED_BOOKMARK_SENTENCE = "SELECTED_BOOKMARK_SENTENCE"
        /**
         * Matched in onRequestPermissionsResult to spot the audio permission reply.
         */
        const val RECORD_AUDIO_REQUEST_CODE = 123
    }
}
