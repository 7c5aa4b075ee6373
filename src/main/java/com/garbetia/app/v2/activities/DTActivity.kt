package com.garbetia.app.v2.activities

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.garbetia.app.R
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.adapters.PretestAdapter
import com.garbetia.app.v2.customsviews.V2ImageSpeakerLayout
import com.garbetia.app.v2.model.fuel.AnswerReport
import com.garbetia.app.v2.model.fuel.Learner
import com.garbetia.app.v2.model.fuel.PretestAnswerBody
import com.garbetia.app.v2.model.fuel.PretestQuestion
import com.garbetia.app.v2.model.fuel.PretestQuestionsResponse
import com.garbetia.app.v2.utils.JsonUtils
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import com.garbetia.app.v2.utils.V2LanguageManager
import com.garbetia.app.v2.utils.V2StorageManager
import java.util.Collections
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Runs the diagnostic test one question at a time, records an AnswerReport with tap, clear, audio
 * and time counts for each, then stores the results and opens the upload screen.
 */
class DTActivity : V2BaseActivity(), PretestAdapter.PretestOptionsClick {
    private var numberOfTimesTheAudioWasPlayed = 0
    private var numberOfTimesTheAudioWasStopped = 0
    private var numberOfTimesTheOptionsWasTapped = 0
    internal var numberOfTimesTheWordsWasCleared = 0
    @Volatile
    private var currentTimeTaken = 0

    internal lateinit var pretestAdapter: PretestAdapter
    // At the beginning of things. We have the pretest questions that we will go through.
    private lateinit var pretestQuestions: ArrayList<PretestQuestion>
    private lateinit var currentPretestQuestion: PretestQuestion
    // Current question we are at at any given point. Since we are at the beginning this is index 0
    private var currentPretestQuestionIndex = 0
    internal var selectedOptions = ArrayList<String>()    // Selected options, user selected
    private var currentQuestionOptions = ArrayList<String>()   // All current options including correct and incorrect

    private var selectedLevel = 0

    private var answerReports = ArrayList<AnswerReport>()

    public override fun onCreate(bundleExtra: Bundle?) {
        super.onCreate(bundleExtra)
        Utils.protectContent(getWindow())
        setContentView(R.layout.activity_dt)
        // Throws if the extra is missing. Start this screen through intentWithPretestResponse.
        val pretestQuestionsResponse = intent.getStringExtra(INTENT_PRETEST_QUESTIONS)!!
        val cls = PretestQuestionsResponse::class.java
        val convertJsonStringToObject = JsonUtils.convertJsonStringToObject(pretestQuestionsResponse, cls) as PretestQuestionsResponse
        pretestQuestions = convertJsonStringToObject.pretestQuestions
        pretestAdapter = PretestAdapter(this, currentQuestionOptions, selectedOptions)
        currentPretestQuestion = pretestQuestions[currentPretestQuestionIndex]
        // 0 means no level was chosen, which is the only case where skip is shown.
        selectedLevel = intent.getIntExtra("level", 0)
        init()
        val fetchAuthLearner =  SharedPreferenceUtils.getString("v2AuthLearner")!!
        val learner = JsonUtils.convertJsonStringToObject(fetchAuthLearner, Learner::class.java) as Learner
        findViewById<Button>(R.id.next).setOnClickListener {
            nextClick(true)
        }
    }

    /**
     * Only the next button passes true. The skip link passes false and bypasses the selection
     * check.
     */
    private fun nextClick(isRegularNextButtonClicked: Boolean) {
        if (isRegularNextButtonClicked) {
            if (selectedOptions.size == 0) {
                return
            }
            // validateAnswer must run first: nextQuestion replaces currentPretestQuestion and
            // stopTimer sets currentTimeTaken back to 0.
            if (isNextQuestionAvailable()) {
                validateAnswer()
                nextQuestion()
            } else {
                validateAnswer()
                noMoreQuestionsLeftUploadAnswers()
            }
        } else {
            // Skip path: an answer is recorded even with nothing selected, which is compared as an
            // empty list.
            if (isNextQuestionAvailable()) {
                validateAnswer()
                nextQuestion()
            } else {
                validateAnswer()
                noMoreQuestionsLeftUploadAnswers()
            }
        }
    }

    // Stores the packed pretest answers locally and hands over to the upload activity.
    private fun noMoreQuestionsLeftUploadAnswers() {
        stopTimer()
        val fetchAuthLearner = SharedPreferenceUtils.getString("v2AuthLearner")!!
        val authLearner = JsonUtils.convertJsonStringToObject(fetchAuthLearner, Learner::class.java) as Learner
        val pretestLevelString = SharedPreferenceUtils.getString("v2PretestLevel")
        val responsePacked = PretestAnswerBody(
            uid = authLearner.uid, answers = answerReports, selectedLevel = pretestLevelString ?: "no_selection",
            languageId = V2LanguageManager.langMongoId).convertToJson()
        // Keep the results. for moving with the upload activity.
        SharedPreferenceUtils.update("v2PretestAnswers", responsePacked)
        // Marked as done before the upload screen opens. finish() keeps the test from being
        // reached again through back navigation.
        SharedPreferenceUtils.update("v2PretestCompleted", true)
        finish()
        startActivity(DTUploadActivity.basicIntent(this))
    }

    /**
     * True while at least one question follows the current one.
     */
    private fun isNextQuestionAvailable(): Boolean {
        if (currentPretestQuestionIndex + 1 < pretestQuestions.size) {
            return true
        }
        return false
    }

    private fun init() {
        findViewById<TextView>(R.id.firstLine).setTypeface(V2LanguageManager.langRegularFont())
        findViewById<TextView>(R.id.secondLine).setTypeface(V2LanguageManager.langRegularFont())
        findViewById<Button>(R.id.next).setTypeface(V2LanguageManager.langRegularFont())

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = this.pretestAdapter
        pretestAdapter.setOptionClickListener(this)

        findViewById<V2ImageSpeakerLayout>(R.id.img_speaker).setNewPlayStopListener(object : V2ImageSpeakerLayout.PlayStopListener {
            override fun play() {
                numberOfTimesTheAudioWasPlayed += 1
            }

            override fun stop() {
                numberOfTimesTheAudioWasStopped += 1
            }

        })

        // Starts one below zero so that nextQuestion, the only path that shows a question, raises
        // it back to index 0 and shows the first one. This needs at least one question in the
        // response.
        currentPretestQuestionIndex -= 1 // temporarily
        nextQuestion() // calls next question which is the one and only actual question.
        // The skip option is only offered when no level was selected.
        if (selectedLevel == 0) {
            if(SharedPreferenceUtils.getBoolean("v2demoCourseSkipTextNew")){
                findViewById<TextView>(R.id.skip).setText(R.string.dt_skip_new_text);
            }
            findViewById<TextView>(R.id.skip).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.skip).visibility = View.GONE
        }
        findViewById<TextView>(R.id.skip).paintFlags = findViewById<TextView>(R.id.skip).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.skip).setOnClickListener {
            nextClick(false)
        }
    }

    private fun nextQuestion() {
        // Reset analytics
        numberOfTimesTheWordsWasCleared = 0
        numberOfTimesTheOptionsWasTapped = 0
        numberOfTimesTheAudioWasPlayed = 0
        numberOfTimesTheAudioWasStopped = 0

        stopTimer()
        resetAndStartTimer()

        currentPretestQuestionIndex += 1 // i = i+1
        currentPretestQuestion = pretestQuestions[currentPretestQuestionIndex]

        val instruction = currentPretestQuestion.instructionLocal[V2LanguageManager.langMongoId]
        findViewById<TextView>(R.id.firstLine).setText(instruction)

        // Throws if the question has no text for the current language. A missing instruction only
        // leaves the line empty.
        val question = currentPretestQuestion.questionLocal[V2LanguageManager.langMongoId]!!
        findViewById<TextView>(R.id.secondLine).setText(HtmlCompat.fromHtml(question, HtmlCompat.FROM_HTML_MODE_LEGACY))

        selectedOptions.clear()
        // currentQuestionOptions is still the previous question's own options list here, so that
        // list itself is emptied.
        currentQuestionOptions.clear()

        // Shuffle the options of the current question before showing them.
        currentQuestionOptions = currentPretestQuestion.options
        // Shuffles the current question's options list in place, because it is not copied.
        Collections.shuffle(currentQuestionOptions)
        pretestAdapter.options = currentQuestionOptions

        refreshTextView()
        pretestAdapter.setSelectedOptions(selectedOptions)

        val storage = V2StorageManager.sharedInstance
        val audioUris = storage.getUrisForPretestQuestion(currentPretestQuestion)

        findViewById<V2ImageSpeakerLayout>(R.id.img_speaker).setUris(audioUris)
        findViewById<V2ImageSpeakerLayout>(R.id.img_speaker).stopAudio()

        // This is set because, the audio was wrongly counted up. I don't want this to be counted for the transition.
        numberOfTimesTheAudioWasStopped -= 1

        updateNextButtonHighlightStatus()

        // Index over count, e.g. 10 questions: the first shows 0%, the last 90%. This screen never
        // shows 100%.
        val percentageOfQuestionsDone = (currentPretestQuestionIndex.toFloat() / pretestQuestions.size.toFloat()) * 100
        findViewById<RoundCornerProgressBar>(R.id.newProgressbar).setProgress(percentageOfQuestionsDone.toInt().toFloat())
    }

    private fun validateAnswer() {
        // copy the answer words.
        val answers = arrayOfNulls<String>(currentPretestQuestion.answerWordsInArray.size)
        for ((index, item) in currentPretestQuestion.answerWordsInArray.withIndex()) {
            answers[index] = item.trim() // Just in case the words carry spaces on either end.
        }
        val selectedOptionsCombined = arrayOfNulls<String>(selectedOptions.size)
        var selectedOptionsAsString = ""
        for ((index, item) in selectedOptions.withIndex()) {
            selectedOptionsCombined[index] = item.trim()
            selectedOptionsAsString += " " + item.trim()
        }

        // Exact match: same words, same order, case-sensitive, after trimming both sides.
        val correctness = answers.contentEquals(selectedOptionsCombined)
        val failedConditions = ArrayList<Int>()

        // see there is a match issue.
        if (!correctness) {
            // Get the failing conditions as indices
            for ((index, conceptChecker) in currentPretestQuestion.conceptCheckers.withIndex()) {
                // Check each condition as we need.
                var currentCondition = 0
                // The inner index hides the checker index, but the outer one is back in scope
                // where the failure is recorded.
                @Suppress("LABEL_NAME_CLASH")
                // aim is to get to the position of each
                for (wordIndex in conceptChecker.wordPosition) {
                    val index = wordIndex.toInt()
                    // A position beyond either list counts as a failure for this checker.
                    if (index < selectedOptionsCombined.size && index < answers.size) { // lets make sure that the words in the selected options and the reference words
                        if (!selectedOptionsCombined[index].equals(answers[index], true)) {
                            // these strings have been trimmed.
                            currentCondition = 1
                        }
                    } else {
                        currentCondition = 1 // always fails since the answers and combined options are not the same size.
                    }
                }

                // A checker over several words still passes when those answer words appear as a
                // run anywhere in the selection. For example, positions 1 and 2 of "the big dog"
                // are found in " big dog the " even though the positions differ.
                if (currentCondition != 0 && conceptChecker.wordPosition.size > 1) {
                    // Join the answer words of this checker to see whether they appear together in the selection.
                    val stringsToCompare = arrayOfNulls<String>(conceptChecker.wordPosition.size)
                    // extract the strings for the answer.
                    for ((index, itemPos) in conceptChecker.wordPosition.withIndex()) {
                        stringsToCompare[index] = answers[itemPos.toInt()]
                    }
                    val stringToCompare = stringsToCompare.joinToString(separator = " ")
                    // check if the string to compare is contained in the selected option string
                    val foundMatch = " $selectedOptionsAsString ".contains(" $stringToCompare ")
                    // For easy understanding using if else structure
                    if (foundMatch) {
                        currentCondition = 0 // set it to pass if it is in the string.
                    }

                }
                if (currentCondition != 0) {
                    failedConditions.add(index)
                }
            }
        }
        val failedLessonsWithDups = ArrayList<String>()
        // List of the lessons that have been failed.
        for (order in failedConditions) {
            for (lesson in currentPretestQuestion.conceptCheckers[order].lessons) {
                failedLessonsWithDups.add(lesson)
            }
        }

        // distinct keeps the first occurrence of each lesson, in checker order.
        val failedLessons = ArrayList<String>(failedLessonsWithDups.distinct())

        // timeTaken grows in 100 ms steps and is rounded up, because the first tick fires right
        // away.
        answerReports.add(
            // The time taken here is the time since the question was shown.
            AnswerReport(currentPretestQuestion._id, currentPretestQuestion.question, isCorrect = correctness,
                actualAnswer = selectedOptionsAsString.trim(), wrongConceptCheckerIndexes = failedConditions,
                lessonsToRelearn = failedLessons, timeTakenInMs = currentTimeTaken, numberOfTimesTheWordsWasCleared = numberOfTimesTheWordsWasCleared,
                numberOfTimesTheOptionsWasTapped = numberOfTimesTheOptionsWasTapped, numberOfTimesTheAudioWasPlayed = numberOfTimesTheAudioWasPlayed,
                numberOfTimesTheAudioWasStopped = numberOfTimesTheAudioWasStopped, dropPoint = currentPretestQuestion.dropPoint))
    }

    /**
     * Callback from the pretest adapter. This does not bring other information about the option or its position. Only the text.
     */
    override fun onClick(option: String) {
        numberOfTimesTheOptionsWasTapped += 1

        // Duplicates are allowed, and order of tapping is the answer order.
        selectedOptions.add(option)

        refreshTextView()
        pretestAdapter.setSelectedOptions(selectedOptions)
        updateNextButtonHighlightStatus()
    }

    /**
     * Highlights and enables next only when at least one option is selected.
     */
    internal fun updateNextButtonHighlightStatus() {
        // An empty selection disables next, which matches the early return in nextClick.
        if (selectedOptions.size > 0) {
            findViewById<Button>(R.id.next).setBackground(ContextCompat.getDrawable(this, R.drawable.blue_submit_btn))
            findViewById<Button>(R.id.next).setEnabled(true)
        } else {
            findViewById<Button>(R.id.next).setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_btn_exercise_bkg))
            findViewById<Button>(R.id.next).setEnabled(false)
        }
    }

    /**
     * Because there can be multiple occurrences of the texts, we can't rely on the text to find its entry.
     * Each chip keeps the index of its entry in the selected options.
     */
    internal fun refreshTextView() {
        // Clears and redraws every chip, so that chip indexes stay in step with selectedOptions.
        findViewById<ChipGroup>(R.id.chipGroup).removeAllViews()
        fun createAndDraw(text: String, index: Int) {
            val chip = Chip(this)
            chip.text = text
            chip.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
            chip.setTextColor(ContextCompat.getColor(this, R.color.inf_title))
            chip.chipCornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                resources.displayMetrics
            )
            chip.chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.pressed_bkg))
            chip.chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))

            // Invoked when the user clicks on the chip
            chip.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Positions, not texts, because the same word can be picked twice. The chips
                    // are rebuilt after every change, so each captured index matches the current
                    // list.
                    selectedOptions.removeAt(index)
                    refreshTextView()
                    updateNextButtonHighlightStatus()
                    pretestAdapter.setSelectedOptions(selectedOptions)
                    numberOfTimesTheWordsWasCleared += 1
                }
            })
            findViewById<ChipGroup>(R.id.chipGroup).addView(chip)
        }

        var chipIndex = 0
        for (chipText in selectedOptions) {
            createAndDraw(chipText, chipIndex++)
        }
    }

    @Deprecated("This is not used anymore. But may be used in the future", ReplaceWith("Regex(\"[^A-Za-z]\").replace(str, \"\").toLowerCase(Locale.ENGLISH)", "java.util.Locale"))
    private fun removeSpecialCharactersFromTheString(str: String): String {
        return str.replace("[^A-Za-z]".toRegex(), "").toLowerCase(Locale.ENGLISH)
    }

    /**
     * Back is blocked during the test. super is not called, so the activity stays open.
     */
    override fun onBackPressed() {
        Toast.makeText(this, getText(R.string.complete_diagnostic_test), Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        stopTimer()
        super.onDestroy()
    }

    private var timer: Timer? = null
    private fun resetAndStartTimer() {
        val newTimer = Timer()
        timer = newTimer
        // No initial delay: the count is 100 at once. Answering after 250 ms reports 300, from
        // ticks at 0, 100 and 200.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                synchronized(this@DTActivity) {
                    if (timer === newTimer) {
                        this@DTActivity.currentTimeTaken += 100 // number of milliseconds since the question first appeared and when the answer is validated.
                    }
                }
            }
        }, 0, 100)
    }

    private fun stopTimer() {
        // Resets the elapsed time as well, so the value has to be read before this call.
        synchronized(this) {
            currentTimeTaken = 0
            if (timer != null) {
                timer!!.cancel()
            }
            timer = null
        }
    }

    companion object {
        const val INTENT_PRETEST_QUESTIONS = "pretest_questions"

        /**
         * Writes the JSON and the level under the same keys onCreate reads back.
         */
        fun intentWithPretestResponse(context: Context, pretestQuestionsResponse: PretestQuestionsResponse, selectedLevel: Int): Intent {
            return Intent(context, DTActivity::class.java).putExtra(INTENT_PRETEST_QUESTIONS, pretestQuestionsResponse.convertToJson()).putExtra("level", selectedLevel)
        }
    }
}
