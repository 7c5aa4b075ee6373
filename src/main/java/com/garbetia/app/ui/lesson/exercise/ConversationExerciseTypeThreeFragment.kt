/*
 * Runs a spoken-answer exercise: it shows the question's answers in shuffled order, records the
 * learner's voice for up to 45 seconds and sends the recording to exerciseServices for grading. A
 * tap on the submit button, or on the mic icon that forwards to it, starts recording and a
 * countdown. Tapping the recording mic, or the timer running out, calls stopRecording, which
 * releases the recorder and uploads the file. isRecording, mRecorder, countDownTimer and
 * speechAudioFile carry state between these steps. After grading, the button shows the next label,
 * and a later tap reports isCorrect to the listener instead of recording again.
 */
package com.garbetia.app.ui.lesson.exercise

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseType3Adapter
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils
import java.io.File
import java.io.IOException
import java.util.Collections

class ConversationExerciseTypeThreeFragment : BaseExerciseFragment() {

    /**
     * Created in showAnswers during onCreateView, and used by the grading callback to mark the
     * submitted answer.
     */
    private lateinit var adapter: ExerciseType3Adapter
    /**
     * Non-null only while a recording is active; every stop, failure and destroy path releases it
     * and sets it back to null.
     */
    private var mRecorder: MediaRecorder? = null
    /**
     * Keeps a second submit tap during a recording from starting another recorder.
     */
    private var isRecording: Boolean = false
    private var speechAudioFile: String = ""
    /**
     * Maximum length of one recording; startTimer turns it into 45 * 1000 = 45000 ms.
     */
    private val recordTimeInSeconds = 45
    private var countDownTimer: CountDownTimer? = null

    /**
     * Stays false until the grading callback sets it, and is passed to onQuestionCompleted when
     * next is tapped.
     */
    var isCorrect = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        uiView = inflater.inflate(R.layout.fragment_exercise_type_three, container, false)
        loadUI(uiView)

        return uiView
    }

    private fun loadUI(v: View) {

        getPermissionToRecordAudio()

        val exerciseHeaderComponent = uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(exerciseHeaderComponent)
        showAnswers(v)
        setOnClickListeners(v)
    }

    private fun setOnClickListeners(v: View) {

        v.findViewById<Button>(R.id.btn_submit).setOnClickListener {

            val btnSubmit = v.findViewById<Button>(R.id.btn_submit)

            // The button label also serves as state. Once it reads the next string
            // (case-insensitive), the question is finished and a tap only reports the stored
            // grade.
            if (btnSubmit.text.toString().equals(getString(R.string.lang_next), true)) {
                listener?.onQuestionCompleted(isCorrect)
                return@setOnClickListener
            }

            // With no network the screen goes straight to the finished state, so the next tap
            // completes the question with isCorrect still false.
            if (!Utils.isNetworkAvailable(activity!!)) {
                Utils.showAlertDialog(activity!!, getString(R.string.lang_network_message))
                val btnSubmit = uiView.findViewById<Button>(R.id.btn_submit)
                btnSubmit.text = getText(R.string.lang_next)
                btnSubmit.compoundDrawablePadding = 15
                btnSubmit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
                val imgMic = uiView.findViewById<ImageView>(R.id.img_mic)
                imgMic.visibility = View.GONE
                return@setOnClickListener
            }

            if (!isRecording) {
                val mask = v.findViewById<View>(R.id.mask)
                mask.visibility = View.VISIBLE
                val recordMic = v.findViewById<ImageView>(R.id.record_mic)
                recordMic.visibility = View.VISIBLE
                val recordMicBkg = v.findViewById<ImageView>(R.id.record_mic_bkg)
                recordMicBkg.visibility = View.VISIBLE
                val txtRecordLabel = v.findViewById<TextView>(R.id.txt_record_label)
                txtRecordLabel.visibility = View.VISIBLE
                startRecording()
            }
        }

        // The mic icon reuses all of the submit logic, including the next and no-network branches.
        v.findViewById<ImageView>(R.id.img_mic).setOnClickListener {
            val btnSubmit = v.findViewById<Button>(R.id.btn_submit)
            btnSubmit.performClick()
        }

        // Ends the recording before the 45-second timer fires.
        v.findViewById<ImageView>(R.id.record_mic).setOnClickListener {
            stopRecording()
        }
    }

    /**
     * MediaRecorder needs its calls in this order: source, output format, then file and encoder
     * settings, then prepare and start. isRecording is set first, so the failure path has to reset
     * it.
     */
    private fun startRecording() {
        isRecording = true
        mRecorder = MediaRecorder()
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)

        // The folder is created so the recorder can write its output; each recording overwrites
        // the same file.
        val directory = File(StorageManager.sharedInstance.internalStorageDir() + "/GarbeTia/" + StorageManager.records)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        speechAudioFile = StorageManager.sharedInstance.internalStorageDir() + "/GarbeTia/" + StorageManager.records + "/speechTest.wav"

        mRecorder!!.setOutputFile(speechAudioFile)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mRecorder!!.setAudioSamplingRate(16000)
        mRecorder!!.setAudioEncodingBitRate(16000)

        try {
            mRecorder!!.prepare()
            mRecorder!!.start()

            startTimer()
        } catch (e: IOException) {
            e.printStackTrace()
            mRecorder?.release()
            mRecorder = null
            isRecording = false
            uiView.findViewById<View>(R.id.mask).visibility = View.GONE
            uiView.findViewById<View>(R.id.record_mic).visibility = View.GONE
            uiView.findViewById<View>(R.id.record_mic_bkg).visibility = View.GONE
            uiView.findViewById<View>(R.id.txt_record_label).visibility = View.GONE
            return
        }
        // The pulse animation only runs after a successful start; stopRecording clears it.
        val micPulseAnimation: Animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_concentric_circle)
        val imgMicBg = uiView.findViewById<ImageView>(R.id.record_mic_bkg)
        imgMicBg.startAnimation(micPulseAnimation)

    }

    private fun startTimer() {
        // Ticks once a second with an empty onTick. Only onFinish matters: after 45000 ms it stops
        // and submits.
        countDownTimer = object: CountDownTimer((recordTimeInSeconds * 1000).toLong(),1000){
            override fun onFinish() {
                stopRecording()
            }

            override fun onTick(p0: Long) {
            }
        }
        countDownTimer!!.start()
    }

    /**
     * Cancelling the timer keeps onFinish from calling stopRecording after destruction; the saved
     * speech file is then removed.
     */
    override fun onDestroy() {
        super.onDestroy()

        countDownTimer?.cancel()
        mRecorder?.release()
        mRecorder = null
        isRecording = false

        StorageManager.sharedInstance.deleteSpeechTest()
    }

    /**
     * stop can throw when little or no audio was captured. The exception is caught so that release
     * still runs.
     */
    private fun stopRecording() {
        val imgMicBg = uiView.findViewById<ImageView>(R.id.record_mic_bkg)
        imgMicBg.clearAnimation()

        isRecording = false

        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }

        try {
            mRecorder!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mRecorder?.release()
        mRecorder = null

        // With no network the recording stays on disk and is not submitted, and the overlay stays
        // visible.
        if (!Utils.isNetworkAvailable(activity!!)) {
            Utils.showAlertDialog(activity!!, getString(R.string.lang_network_message))
            return
        }

        if (question == null) {
            listener?.onQuestionCancelled()
            return
        }

        // The dialog stays open until the callback runs. The activity check drops results that
        // arrive after the fragment has lost its activity.
        val progressDialog: ProgressBarDialog = Utils.showProgressBarFragment(this)
        exerciseServices.submitAudioAnswer(
            question!!.id,
            question?.template!!.id,
            question!!.answer()?.id!!,
            lesson!!,
            speechAudioFile,
            flag,
            isPreTest,
            questionPackage,
            questionPackage)
        { isCorrect, submittedAnswer, message ->
            if (activity == null) return@submitAudioAnswer
            progressDialog.dismiss()

            // In a pre-test no feedback is shown, and a null grade counts as wrong.
            if (isPreTest) {
                listener?.onQuestionCompleted(isCorrect ?: false)
            }
            else {
                val mask = uiView.findViewById<View>(R.id.mask)
                mask.visibility = View.GONE
                val recordMic = uiView.findViewById<ImageView>(R.id.record_mic)
                recordMic.visibility = View.GONE
                val recordMicBkg = uiView.findViewById<ImageView>(R.id.record_mic_bkg)
                recordMicBkg.visibility = View.GONE
                val txtRecordLabel = uiView.findViewById<TextView>(R.id.txt_record_label)
                txtRecordLabel.visibility = View.GONE

                // A non-null grade means the audio was graded: the button becomes next, the
                // adapter marks the submitted answer and a correct or wrong sound plays. With a
                // null grade and a message, dismissing the message cancels the question.
                if (isCorrect != null) {
                    val btnSubmit = uiView.findViewById<Button>(R.id.btn_submit)
                    btnSubmit.text = getText(R.string.lang_next)
                    btnSubmit.compoundDrawablePadding = 15
                    btnSubmit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
                    val imgMic = uiView.findViewById<ImageView>(R.id.img_mic)
                    imgMic.visibility = View.GONE
                    this.isCorrect = isCorrect
                    if (isCorrect) {
                        adapter.setAnswerSubmitted(true, submittedAnswer!!)
                        Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)
                    }
                    else {
                        adapter.setAnswerSubmitted(false, submittedAnswer!!)
                        Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)
                    }
                }
                else if (message != null) {
                    Utils.showAlertDialog(activity!!, message, { _, _ ->
                        listener?.onQuestionCancelled()
                    })
                }
            }
        }
    }

    /**
     * The choices are the wrong answers plus the correct one, which is flagged isAnswerCorrect,
     * and the list is then shuffled. For example, 3 wrong answers give 4 choices in random order.
     */
    private fun showAnswers(v: View) {

        val answers: ArrayList<QuestionStockAnswer> = arrayListOf()

        answers.addAll(question?.wrongAnswers!!)
        val answer = question?.answer()
        answer!!.isAnswerCorrect = true
        answers.add(question?.answer()!!)

        Collections.shuffle(answers) // shuffle collection of answers

        val rv = v.findViewById<RecyclerView>(R.id.recyclerViewExerciseTypeThree)
        rv.layoutManager = LinearLayoutManager(activity)
        adapter = ExerciseType3Adapter(answers, activity!!) {
            answerItemClicked(it)
        }
        rv.adapter = adapter
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun getPermissionToRecordAudio() {
        // Requests RECORD_AUDIO only when it is not already granted. The result comes back to
        // onRequestPermissionsResult under request code 123.
        if (ContextCompat.checkSelfPermission(activity!!.baseContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf<String>(Manifest.permission.RECORD_AUDIO), RECORD_AUDIO_REQUEST_CODE)
        }
    }
    private val RECORD_AUDIO_REQUEST_CODE = 123

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            RECORD_AUDIO_REQUEST_CODE -> {
                // Only a single granted result counts as success; a denial or an empty result
                // cancels the question.
                if (grantResults.size == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // success! we get the permission we need
                } else {
                    // oh no, we don't have the permission we need to complete the task at hand
                    Toast.makeText(activity, "You must give permissions to use this app. App is exiting.",Toast.LENGTH_SHORT).show()
                    listener?.onQuestionCancelled()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancels any submission still in flight, since its callback touches this fragment's
        // views.
        exerciseServices.cancelRequest()
    }

    private fun answerItemClicked(ans: QuestionStockAnswer) {

    }
}
