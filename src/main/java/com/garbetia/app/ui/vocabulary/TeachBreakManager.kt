package com.garbetia.app.ui.vocabulary

import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.ListOfWords
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.ui.lesson.exercise.ExerciseQuestionListener
import com.garbetia.app.ui.vocabulary.fragments.VocabExerciseTypeFourFragment

/**
 * Class used to handle the teach break after a set of n words
 * is done in the learn words step.
 *
 * @param lesson the lesson which uses te teach break
 * @param listOfWords the List of words which uses the teach break
 */
class TeachBreakManager(val lesson: Lesson?, private val listOfWords: ListOfWords): ExerciseQuestionListener {

    var view: View? = null
    var fragmentManager: FragmentManager? = null
    var fragment: Fragment? = null
    var completionHandler: ((completed: Boolean) -> Unit)? = null

    private fun callCompletionHandler(isCompleted: Boolean) {
        fragmentManager?.let { fm ->
            view?.findViewById<FrameLayout>(R.id.teach_break_container)?.let {
                it.visibility = View.GONE
            }
            // fragmentManager is only assigned in the branch that also sets fragment, so this
            // removal runs only after a teach break fragment has been added.
            fm.beginTransaction().remove(fragment!!).commitAllowingStateLoss()
        }
        completionHandler?.invoke(isCompleted)
        // Cleared after use so one showTeachBreak call notifies its caller at most once, even if
        // the listener callbacks fire again.
        completionHandler = null
    }

    /**
     * Handles to display a teach break for the given index.
     * To display the teach break, the following actions will be taken:
     * - check if the teach break should happen after the given index in the list of words
     * - check if the list of words has a teach break template,
     * - take three teach break words and one learn words word (either the word before them or the word after the last teach break word)
     * - create a [Fragment] instance
     * - add the [Fragment] to the [FragmentManager].
     *
     * @param index the index of the word for which the teach break should happen
     * @param fragmentManager instance of the [FragmentManager]
     * @param view parent view containing the fragment container
     * @param completionHandler invoked when the teach break has finished. Returns true, if the process was finished, false otherwise.
     */
    fun showTeachBreak(index: Int, fragmentManager: FragmentManager, view: View, completionHandler: (completed: Boolean) -> Unit) {
        // store the completion handler, so it can be called when the teach break has finished
        this.completionHandler = completionHandler
        this.view = view

        // check if teach breaks are defined and the current exercise index should display a teach break
        if (listOfWords.teachBreaks.contains(index + 1)) {
            var exercises = listOfWords.words
            // The word window reaches back to index - 3, so at least three earlier words are
            // needed. Any case that cannot build the exercise still reports true, so the learn
            // flow carries on.
            if (index < 3 || (index < 4 && index == exercises.size - 1) || exercises.size <= index || listOfWords.teachBreakTemplate == null) {
                callCompletionHandler(true)
                return
            }

            // get correct words and create exercise by hand
            val words = arrayListOf<Word>()

            // get the last four learn words
            for (wordIndex in (index-3)..index) {
                // For example, index 5 adds words 2, 3, 4 and 5.
                words.add(exercises[wordIndex])
            }

            // add the word before those four if this is the last word in the list, otherwise the next word
            if (index == exercises.size - 1) {
                // There is no next word at the end of the list, so one from before the window is
                // used instead. The list now holds five words.
                words.add(exercises[index - 4])
            } else {
                words.add(exercises[index + 1])
            }

            // create new exercise
            val question = ""
            // The first window word (index - 3) becomes the exercise word, and the other four are
            // passed as its companion words.
            val word = words[0]
            words.removeAt(0)
            val exercise = WordExercise(word, words, question, listOfWords.teachBreakTemplate!!)

            // Stored only here so that callCompletionHandler removes a fragment only once one has
            // been added.
            this.fragmentManager = fragmentManager

            // create and add new fragment
            val f = VocabExerciseTypeFourFragment.newInstance(exercise, lesson, question, false)
            f?.let { it.listener = this }
            fragment = f
            view.findViewById<FrameLayout>(R.id.teach_break_container).visibility = View.VISIBLE
            // commitAllowingStateLoss still commits after the activity state has been saved, but
            // the change may be lost if that state is restored.
            fragmentManager.beginTransaction().add(R.id.teach_break_container, f!!).commitAllowingStateLoss()
        } else {
            // continue, if no teach break is required
            callCompletionHandler(true)
        }
    }

    override fun onQuestionCompleted(success: Boolean) {
        // The success flag is ignored, so any answered question counts as a completed teach break.
        // Only a cancel reports false.
        callCompletionHandler(true)
    }

    override fun onQuestionCancelled() {
        callCompletionHandler(false)
    }
}
