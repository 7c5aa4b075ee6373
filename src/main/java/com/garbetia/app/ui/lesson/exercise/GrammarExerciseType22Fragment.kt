/*
 * Runs a two-slot fill-in exercise: two prompts with images are shown, and four shuffled answer
 * options can be moved into the slots. Tapping an option plays its audio when the template allows
 * it, writes the option's text into the slot that `index` points at, and hides the option. Tapping
 * a filled slot clears it and shows the matching option again. The field `index`, recomputed from
 * the slot texts after every change, decides which slot is filled next and which one is
 * highlighted. Submitting compares the slots with the first two expected answers, sends the chosen
 * ids to `exerciseServices`, shows the feedback, and then turns the button into a "next" button
 * that reports the result to `listener`.
 */
package com.garbetia.app.ui.lesson.exercise

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils
import com.garbetia.app.utility.audio.TYAudioPlayer
import kotlinx.android.synthetic.main.fragment_exercise_type22.view.*

class GrammarExerciseType22Fragment : BaseExerciseFragment() {
    // Holds 1 or 2 for the slot that takes the next picked option, or 3 when both slots are
    // filled; at 3, option taps only play audio.
    private var index = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        uiView = inflater.inflate(R.layout.fragment_exercise_type22, container, false)
        // Every step in loadUI reads from `uiView`, so the layout must be inflated before it runs.
        loadUI()
        return uiView
    }

    private fun loadUI() {
        val header = uiView.exerciseHeader
        setHeader(header)
        setFonts()
        showTitles()
        setOnClickListeners()
        // Fills `answersList` and the option labels; the click handlers index `answersList[0]` to
        // `[3]`, so the list must hold at least four entries before any tap.
        showQuestionType()
        submitAnswer()
    }

    private fun setFonts() {
        // The two prompt labels use the language-specific font from `TYLanguageSettings`, while
        // the slots, the correct-answer labels and the options share one bundled font;
        // `activity!!` throws if the fragment is not attached.
        val mediumFont = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        uiView.optionName1.typeface = TYLanguageSettings.getSharedInstance().langRegularFont()
        uiView.txtAnswer1.typeface = mediumFont
        uiView.correctAnswer1.typeface = mediumFont

        uiView.optionName2.typeface = TYLanguageSettings.getSharedInstance().langRegularFont()
        uiView.txtAnswer2.typeface = mediumFont
        uiView.correctAnswer2.typeface = mediumFont

        uiView.option1TypeFour.typeface = mediumFont
        uiView.option2TypeFour.typeface = mediumFont
        uiView.option3TypeFour.typeface = mediumFont
        uiView.option4TypeFour.typeface = mediumFont
    }

    private fun showTitles() {
        // The first prompt is read with safe calls, but the second uses `!!` and `[1]`, so
        // `questions` must exist and hold at least two entries or this throws.
        val question1 = question?.questions?.first()
        uiView.optionName1.text = question1?.localQuestionText
        ImageLoader.get().load(question1?.questionImage)
            .placeholder(R.drawable.place_holder)
            .into(uiView.optionImage1)
        uiView.optionName2.text = question?.questions!![1].localQuestionText
        ImageLoader.get().load(question?.questions!![1].questionImage)
            .placeholder(R.drawable.place_holder)
            .into(uiView.optionImage2)
    }

    private fun setOnClickListeners() {
        // `fillTheText` writes into the slot given by the current `index`, so `index` is
        // recomputed only afterwards. For example, with index 1, tapping this option fills slot 1,
        // `index` becomes 2 and slot 2 is highlighted. Hiding the option keeps it from being
        // placed twice, and the submit button turns blue only once both slots hold text. The other
        // three option handlers follow the same steps.
        uiView.option1TypeFour.setOnClickListener {
            playAudio(answersList[0])
            if (index >= 3) {
                return@setOnClickListener
            }
            fillTheText(uiView.option1TypeFour.text.toString())
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            uiView.option1TypeFour.visibility = View.INVISIBLE
            if (isFilledAllTexts()) {
                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
            } else {
                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
            }
        }

        uiView.option2TypeFour.setOnClickListener {
            playAudio(answersList[1])
            if (index >= 3) {
                return@setOnClickListener
            }
            fillTheText(uiView.option2TypeFour.text.toString())
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            uiView.option2TypeFour.visibility = View.INVISIBLE
            if (isFilledAllTexts()) {
                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
            } else {
                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
            }
        }

        uiView.option3TypeFour.setOnClickListener {
            playAudio(answersList[2])
            if (index >= 3) {
                return@setOnClickListener
            }
            fillTheText(uiView.option3TypeFour.text.toString())
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            uiView.option3TypeFour.visibility = View.INVISIBLE
            if (isFilledAllTexts()) {
                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
            } else {
                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
            }
        }

        uiView.option4TypeFour.setOnClickListener {
            playAudio(answersList[3])
            if (index >= 3) {
                return@setOnClickListener
            }
            fillTheText(uiView.option4TypeFour.text.toString())
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            uiView.option4TypeFour.visibility = View.INVISIBLE
            if (isFilledAllTexts()) {
                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
            } else {
                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
            }
        }

        uiView.txtAnswer1.setOnClickListener {
            // `enableViews` matches the option by the slot's text, so it must run before the text
            // is cleared.
            enableViews(uiView.txtAnswer1.text.toString())
            uiView.txtAnswer1.text = ""
            uiView.answerLayout1.visibility = View.GONE
            // Afterwards `index` points to the first empty slot. If both slots were filled (index
            // 3), clearing slot 1 gives 1; if slot 2 was already empty, it still gives 1. The
            // submit button goes back to its idle background because a slot is now empty.
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
        }

        uiView.txtAnswer2.setOnClickListener {
            enableViews(uiView.txtAnswer2.text.toString())
            uiView.txtAnswer2.text = ""
            uiView.answerLayout2.visibility = View.GONE
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
        }
    }

    private fun playAudio(answer: QuestionStockAnswer) {
        // Audio plays only when the template's `isAnswerAudio` is true and the answer has a
        // non-empty audio string; `!!` throws if the template or that flag is null. The single URI
        // is wrapped in a list for `TYAudioPlayer`, with empty callbacks.
        if (question?.template?.isAnswerAudio!! && answer.audio != null && answer.audio!!.isNotEmpty()) {
            // Play Audio
            val audioFile = answer.audio?.toUri()
            val audioList: ArrayList<Uri> = ArrayList()
            audioList.add(audioFile!!)
            TYAudioPlayer(audioList, activity!!, {
            }, {
            })
        }
    }

    private fun enableViews(text: String) {
        // The checks run in order 1 to 4 and stop at the first option whose label equals the text.
        // With duplicate labels, the earlier option is the one shown again.
        if (text == uiView.option1TypeFour.text) {
            uiView.option1TypeFour.visibility = View.VISIBLE
        } else if (text == uiView.option2TypeFour.text) {
            uiView.option2TypeFour.visibility = View.VISIBLE
        } else if (text == uiView.option3TypeFour.text) {
            uiView.option3TypeFour.visibility = View.VISIBLE
        } else if (text == uiView.option4TypeFour.text) {
            uiView.option4TypeFour.visibility = View.VISIBLE
        }
    }

    // Empty View index which needs filling
    private fun getEmptyViewIndex(): Int {
        // Slot 1 is checked first. Both empty gives 1, slot 1 filled and slot 2 empty gives 2, and
        // both filled gives 3.
        return when {
            uiView.txtAnswer1.text.toString().isEmpty() -> 1
            uiView.txtAnswer2.text.toString().isEmpty() -> 2
            else -> 3
        }
    }

    private fun fillTheText(text: String) {
        // Any `index` other than 1 or 2 leaves both slots unchanged; the handlers return before
        // reaching here when `index` is 3.
        when (index) {
            1 -> {
                uiView.answerLayout1.visibility = View.VISIBLE
                uiView.txtAnswer1.text = text
            }
            2 -> {
                uiView.answerLayout2.visibility = View.VISIBLE
                uiView.txtAnswer2.text = text
            }
        }
    }

    private fun enableBackgroundColor(index: Int) {
        // Both backgrounds are reset first, so only the slot at `index` ends up highlighted. At 3,
        // neither slot is highlighted, which shows that no slot is waiting.
        uiView.view_bkg1.background = ContextCompat.getDrawable(context!!, R.drawable.rounded_chat_bkg)
        uiView.view_bkg2.background = ContextCompat.getDrawable(context!!, R.drawable.rounded_chat_bkg)
        when (index) {
            1 -> {
                uiView.view_bkg1.background = ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)
            }
            2 -> {
                uiView.view_bkg2.background = ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)
            }
            else -> {

            }
        }
    }

    private fun isFilledAllTexts(): Boolean {
        // Used by the option taps to choose the submit background, and by submit as the gate
        // before anything is sent.
        return uiView.txtAnswer1.text.isNotEmpty() && uiView.txtAnswer2.text.isNotEmpty()
    }

    private fun showQuestionType() {
        // Shuffling the array so that correct answer is changed with every question
        answersList.addAll(question!!.wrongAnswers!!)
        val rightAnswer = question!!.answer()!!
        rightAnswer.isAnswerCorrect = true
        answersList.addAll(question!!.answers!!)
        answersList.shuffle()
        uiView.option1TypeFour.text = answersList[0].answerText
        uiView.option2TypeFour.text = answersList[1].answerText
        uiView.option3TypeFour.text = answersList[2].answerText
        uiView.option4TypeFour.text = answersList[3].answerText

        // This local `index` shadows the field, which keeps its initial 1. Both slots are empty
        // here, so slot 1 is highlighted at the start.
        val index = getEmptyViewIndex()
        enableBackgroundColor(index)
    }

    @SuppressLint("SetTextI18n")
    private fun submitAnswer() {
        // Both values are captured by the submit listener below and survive between taps. The
        // stored result is what the later "next" tap reports.
        var isAnswerCorrect = false
        var answerId = ""

        uiView.btn_submit.setOnClickListener {
            // The button's text doubles as its state: once it reads `lang_next`, a tap only closes
            // the exercise with the stored result.
            if (uiView.btn_submit.text == getText(R.string.lang_next)) {
                closeExercise(isAnswerCorrect)
            } else {
                if (isFilledAllTexts()) { // Check if both texts are filled in
                    // The check depends on order: slot 1 must equal `answer(0)` and slot 2 must
                    // equal `answer(1)`. The two correct pieces placed in swapped slots count as
                    // wrong.
                    if (uiView.txtAnswer1.text.toString().contentEquals(question?.answer(0)!!.answerText) &&
                        uiView.txtAnswer2.text.toString().contentEquals(question?.answer(1)!!.answerText)) {
                        isAnswerCorrect = true
                    }
                    // Ids are appended in `answersList` order, not slot order. Every entry whose
                    // text matches either slot adds its id, so duplicate texts add several ids.
                    for (answer in answersList) {
                        if (answer.answerText.contentEquals(uiView.txtAnswer1.text)) {
                            answerId += "${answer.id};"
                        }
                        if (answer.answerText.contentEquals(uiView.txtAnswer2.text)) {
                            answerId += "${answer.id};"
                        }
                    }
                    // For example, "7;3;" becomes "7;3".
                    answerId = answerId.removeRange(answerId.length - 1, answerId.length) // Remove last ;

                    // A progress dialog blocks the screen until the service callback dismisses it.
                    // If the activity is already gone, the callback returns before dismissing.
                    val dialog = Utils.showProgressBarFragment(this)
                    exerciseServices.submitAnswer(question?.id!!,
                        question?.template!!.id,
                        answerId,
                        lesson,
                        isAnswerCorrect,
                        flag, isPreTest, questionPackageOrig) { success, error ->
                        if (activity == null) return@submitAnswer
                        dialog.dismiss()
                        // In a pre-test no feedback is shown: the result is reported at once.
                        if (isPreTest) {
                            closeExercise(isAnswerCorrect)
                        } else if (success != null) {
                            // On success the button becomes the "next" button, with padding of 50
                            // dp horizontally and 10 dp vertically.
                            uiView.btn_submit.text = getText(R.string.lang_next)
                            uiView.btn_submit.setPadding(Utils.getPixelFromDP(activity!!, 50),
                                Utils.getPixelFromDP(activity!!, 10),
                                Utils.getPixelFromDP(activity!!, 50),
                                Utils.getPixelFromDP(activity!!, 10))
                            // When both slots are right, each slot gets the correct background and
                            // a tick.
                            if (isAnswerCorrect) {
                                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)
                                uiView.imgTick.visibility = View.VISIBLE
                                uiView.txtAnswer1.background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                                uiView.imgTick.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))

                                uiView.imgTick2.visibility = View.VISIBLE
                                uiView.txtAnswer2.background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                                uiView.imgTick2.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                            } else {
                                // When the answer is wrong, each slot is checked on its own. A
                                // wrong slot gets the wrong icon and shows the expected text in
                                // its correct-answer label.
                                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)
                                if (uiView.txtAnswer1.text.toString().contentEquals(question?.answer(0)!!.answerText)) {
                                    uiView.imgTick.visibility = View.VISIBLE
                                    uiView.txtAnswer1.background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                                    uiView.imgTick.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                                } else {
                                    uiView.imgTick.visibility = View.VISIBLE
                                    uiView.txtAnswer1.background = ContextCompat.getDrawable(context!!, R.drawable.wrong_answer_bkg)
                                    uiView.imgTick.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.wrong_icon))
                                    uiView.correctAnswer1.visibility = View.VISIBLE
                                    uiView.correctAnswer1.text = question?.answer(0)!!.answerText
                                }
                                if (uiView.txtAnswer2.text.toString().contentEquals(question?.answer(1)!!.answerText)) {
                                    uiView.imgTick2.visibility = View.VISIBLE
                                    uiView.txtAnswer2.background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                                    uiView.imgTick2.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                                } else {
                                    uiView.imgTick2.visibility = View.VISIBLE
                                    uiView.txtAnswer2.background = ContextCompat.getDrawable(context!!, R.drawable.wrong_answer_bkg)
                                    uiView.imgTick2.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.wrong_icon))
                                    uiView.correctAnswer2.visibility = View.VISIBLE
                                    uiView.correctAnswer2.text = question?.answer(1)!!.answerText
                                }
                            }
                        } else if(error != null) {
                            // Dismissing the error alert through its button tells `listener` that
                            // the question was cancelled.
                            Utils.showAlertDialog(activity!!, error, DialogInterface.OnClickListener {
                                    dialogInterface: DialogInterface, i: Int ->
                                listener?.onQuestionCancelled()
                            })
                        }
                    }
                } else {
                    // If a slot is still empty, nothing is sent; an alert asks the user to select
                    // an answer.
                    Utils.showAlertDialog(activity!!, getString(R.string.lang_select_answer))
                }
            }
        }
    }

    private fun closeExercise(isAnswerCorrect: Boolean) {
        // If `listener` is null, the result is dropped.
        listener?.onQuestionCompleted(isAnswerCorrect)
    }
}
