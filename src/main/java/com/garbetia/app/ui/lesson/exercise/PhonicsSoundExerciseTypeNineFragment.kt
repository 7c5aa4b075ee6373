/*
 * Runs a phonics fill-in-the-blank exercise. The question text is laid out one character per view,
 * with its blank positions merged into one empty slot, and the stock wrong answers plus the
 * correct one are shuffled into a two-column grid. Tapping an answer stores it and marks the slot,
 * and the submit button sends the choice to exerciseServices; when the call returns a result, the
 * button becomes a Next button. The button's text doubles as the exercise state: while it reads
 * the "next" string, answer taps are ignored and another press reports the outcome through
 * closeExercise.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseTypeEightAdapter
import com.garbetia.app.utility.BlanksGenerator
import com.garbetia.app.utility.Utils

class PhonicsSoundExerciseTypeNineFragment : BaseExerciseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(
            R.layout.fragment_exercise_type_nine,
            container, false
        )

        // setUiView must run before loadUI, because loadUI and the helpers it calls look up child
        // views through uiView rather than through the view they are passed.
        setUiView(view)
        loadUI( uiView )

        return uiView
    }


    /**
     * The order matters. showTitles fills textViews before any answer can be tapped, and
     * showAnswers assigns the lateinit adapter before the submit listener can reach it.
     */
    private fun loadUI( view: View ) {

        // show exercise header in component...
        setHeader( uiView.findViewById(R.id.exerciseHeader) as ExerciseHeaderComponent)

        // show title...
        showTitles(view)

        // show answers...
        showAnswers( view )

        // submit
        submitAnswer( view )
    }


    /**
     * Assigned only in showAnswers. It is read after a successful submit to lock the grid.
     */
    private lateinit var adapter: ExerciseTypeEightAdapter
    private fun showAnswers( view: View ) {

        // add wrong answers and correct answer...
        val wrongAndCorrectAnswers = ArrayList<QuestionStockAnswer>()
        // Fails with a NullPointerException if the question or its wrong answers are missing;
        // nothing here guards against that.
        wrongAndCorrectAnswers.addAll( question?.wrongAnswers!! )

        // Only the correct answer has its flag set here; wrong answers keep whatever value they
        // already carry. The flag is later sent to the server and used to pick the correct or
        // wrong sound.
        question?.answer()!!.isAnswerCorrect = true
        wrongAndCorrectAnswers.add( question?.answer()!! )

        // shuffle answers...
        wrongAndCorrectAnswers.shuffle()

        // get instance of recycler view
        val recyclerView =
            view.findViewById<View>( R.id.recyclerViewExerciseTypeNine ) as RecyclerView

        // Two columns, so four answers show as a 2x2 grid.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)

        // create an adapter
        adapter =
            ExerciseTypeEightAdapter(
                wrongAndCorrectAnswers,
                activity!!,
                false,
                question?.template?.isAnswerAudio!!
            ) { answer ->
                // on answer clicked...
                answerItemClicked(answer)
            }

        // set adapter on recycler view
        view.findViewById<RecyclerView>( R.id.recyclerViewExerciseTypeNine )
            .adapter = adapter
    }



        private fun showTitles( view: View ) {

            // The 12 passed here sets the text size of every character and slot view that the
            // generator creates.
            val generator = BlanksGenerator()
            generator.setTextSize( 12 )

            // get blanks...
            val blankArr = question!!.clumpBlanks?.get(0)!!
                .removeSurrounding("[", "]")
                .split(",")
                .map { it.toInt() }

            // set blanks...
            blanks = blankArr

            // set background...
            uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion).background =
                null

            // split question into characters...
            var blankAdded = false
            // Worked example: for the text "cat" with blanks [1,2], the loop adds "c", then one
            // empty slot at index 1, and skips index 2. The layout shows "c" followed by a single
            // slot.
            for ((index, question_char) in question?.question()!!.questionText.toCharArray().withIndex()) {

                // isBlank is reset for each character, but blankAdded is not. Every blank index
                // after the first is therefore dropped, even if it is not next to the others.
                var isBlank = false
                for (blank in blanks) {

                    // current index found in blank...
                    if( index == blank.toInt() ) {
                        isBlank = true

                        // add this blank only if NOT added yet...
                        if( !blankAdded ) {

                            // The slot is created with empty text. answerItemClicked finds the
                            // slot through that empty text, because every character view has a
                            // non-empty string.
                            val textView = generator.generateTextView(
                                "",
                                activity!!)

                            // add blank drawable to text view
                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                0,
                                R.drawable.small_blank)

                            // add the text view to linear layout in XML...
                            textView.id = View.generateViewId()
                            uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion)
                                .addView(textView)

                            // add this text view to array
                            // as we will need to change text
                            // when answers submitted...
                            textViews.add( textView )

                            // Stays true for the rest of the loop, so the question shows at most
                            // one slot.
                            blankAdded = true
                        }

                    }
                }

                if( !isBlank ) {

                    // add the question character...
                    val textView = generator.generateTextView(question_char.toString(),
                        activity!!)

                    // Only character views get this color; the slot keeps the generator's default
                    // styling plus its bottom drawable.
                    textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.exercise_title_bkg
                        )
                    )

                    textView.id = View.generateViewId()
                    uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion)
                        .addView(textView)

                    textViews.add( textView )
                }
            }
        }

        internal fun closeExercise() {
            // A null answer gives a null id, so it takes the wrong-answer branch unless the
            // correct answer's id is also null.
            if( question?.answer()!!.id == answer?.id ) {
                // correct answer...
                listener?.onQuestionCompleted( true )
            } else {
                // wrong answer...
                answer?.isSelected = false
                // Before this call, the selection flag on the chosen answer is cleared so the
                // answer no longer shows as selected.
                listener?.onQuestionCompleted( false )
            }
        }


        private fun submitAnswer( view: View ) {

            // when submit is clicked...
            view.findViewById<Button>(R.id.btn_submit)
                .setOnClickListener( object : View.OnClickListener {
                    // The button text decides the action: "next" means the result is already known
                    // and the exercise can close. Otherwise the press submits the selected answer,
                    // or asks the user to pick one.
                    override fun onClick(clickedView: View?) {

                        // get submit button...
                        val btn = view.findViewById<Button>(R.id.btn_submit)

                        // check text of btn...
                        if (btn.text == getText(R.string.lang_next) ) {

                            // Runs only after a successful, non-pre-test submit has relabeled the
                            // button.
                            closeExercise()
                        } else {

                            // selected answer is null?
                            if (answer != null) {

                                // show progress bar...
                                val progressBarFragment =
                                    Utils.showProgressBarFragment(this@PhonicsSoundExerciseTypeNineFragment)

                                // submit answer...
                                exerciseServices.submitAnswer(
                                    question?.id!!,
                                    question?.template!!.id,
                                    answer!!.id,
                                    lesson,
                                    answer!!.isAnswerCorrect,
                                    flag,
                                    isPreTest,
                                    questionPackageOrig
                                ) { res, errorMessage ->
                                    if (activity == null) return@submitAnswer

                                    // dismiss progress bar...
                                    progressBarFragment.dismiss()

                                    // is pre test?
                                    if (isPreTest) {

                                        // close...
                                        closeExercise()
                                    } else if (res != null) {

                                        // change text to next...
                                        view.findViewById<Button>(R.id.btn_submit).text =
                                            getText(R.string.lang_next)

                                        // set size
                                        view.findViewById<Button>(R.id.btn_submit).setPadding(
                                            Utils.getPixelFromDP(activity!!, 50),
                                            Utils.getPixelFromDP(activity!!, 10),
                                            Utils.getPixelFromDP(activity!!, 50),
                                            Utils.getPixelFromDP(activity!!, 10)
                                        )

                                        // Locks the adapter so it can show the submitted state;
                                        // the "next" label set just above makes answerItemClicked
                                        // ignore further taps.
                                        adapter.setAnswerSubmitted(true)

                                        // Uses the flag set in showAnswers, so only the correct
                                        // answer plays the correct sound.
                                        if (answer!!.isAnswerCorrect) {
                                            // correct answer...
                                            Utils.playCorrectOrWrongAudioFile(
                                                activity!!,
                                                Utils.getCorrectAudioFile()
                                            )
                                        } else {
                                            // wrong answer...
                                            Utils.playCorrectOrWrongAudioFile(
                                                activity!!,
                                                Utils.getWrongAudioFile()
                                            )
                                        }
                                    } else if (errorMessage != null) {
                                        // show error...
                                        Utils.showAlertDialog(activity!!, errorMessage,
                                            DialogInterface.OnClickListener { dialog, which ->

                                                listener?.onQuestionCancelled()
                                            })
                                    }
                                }

                            } else {
                                // select an answer...
                                Utils.showAlertDialog(
                                    activity!!,
                                    getString(R.string.lang_select_answer)
                                )
                            }
                        }
                    }
                })
        }



    /**
     * Each tap before submitting replaces the stored answer, and that stored answer is what gets
     * submitted. Only the first tap finds an empty slot, so only the first tapped answer is marked
     * selected and styled into the slot.
     */
    private fun answerItemClicked( answer: QuestionStockAnswer ) {

        // if answer already submitted then don't process anything...
        if( uiView.findViewById<Button>(R.id.btn_submit).text == getText(R.string.lang_next) ) {
            return
        }

        // save the selected answer...
        this.answer = answer

        // loop through text views...
        for( textView in textViews ) {

            // Filling the slot with a placeholder glyph makes its text non-empty, so later taps
            // skip it and leave its styling untouched.
            if( textView.text.isEmpty() ) {
                textView.text = "\u25A1"

                // get dimensions
                textView.textSize = Utils.getPixelFromDP(activity!!, 10).toFloat()
                textView.gravity = Gravity.CENTER

                // add background...
                textView.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.rounded_chat_bkg)

                // set the selected answer...
                answer.isSelected = true
                // Stops after the first empty view, so at most one view changes per tap.
                break
            }
        }

        // highlight submit button...
        uiView.findViewById<Button>(R.id.btn_submit).background =
            ContextCompat
                .getDrawable(requireContext(), R.drawable.blue_submit_btn)
    }


    /**
     * Cancels any submit still in flight. The callback's own check for a null activity covers a
     * reply that arrives after the fragment has detached.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // cancel request
        exerciseServices.cancelRequest()
    }

}
