/*
 * Shows a placeholder layout while handing one speech-recognition lesson component off to
 * SpeechRecLessonActivity. newInstance packs the lesson, component id, index and sentence flag
 * into arguments, and onCreate unpacks them and, on first creation only, copies the same keys into
 * the launch intent. The host must implement LessonComponentListener, which onAttach stores and
 * onDetach clears, and which is told the component started just before the launch.
 */
package com.garbetia.app.ui.lesson.speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.ui.SpeechRecLessonActivity
import com.garbetia.app.ui.lesson.LessonComponentListener

/**
 * Argument keys, reused as the intent extra keys in createActivity.
 */
private const val LESSON = "lesson"
private const val COMPONENT_ID = "component_id"
private const val INDEX = "index"
private const val IS_SENTENCE = "isSentence"

/**
 * A simple [Fragment] subclass.
 */
class SpeechRecSentenceFragment : Fragment() {
    private var lesson: Lesson? = null
    private var component: String? = null
    private var componentIndex = 0
    private var listener:LessonComponentListener? = null
    /**
     * Stays true when there is no arguments bundle; a bundle lacking the key makes getBoolean
     * yield false.
     */
    private var isSentence =true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            lesson = it.getParcelable(LESSON)
            component = it.getString(COMPONENT_ID)
            componentIndex = it.getInt(INDEX)
            isSentence = it.getBoolean(IS_SENTENCE)
        }
        // A restored fragment skips the launch, so recreating it does not start a second activity.
        if (savedInstanceState == null) {
            createActivity()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_speech_rec_sentence, container, false)
    }

    private fun createActivity() {
        // onAttach runs before onCreate, so the listener is normally set by now; null goes as the
        // second argument.
        listener?.onComponentStarted(componentIndex, null)
        val intent = Intent(activity, SpeechRecLessonActivity::class.java)
        val extras = Bundle()
        extras.putParcelable(LESSON, lesson)
        extras.putString(COMPONENT_ID, component)
        extras.putInt(INDEX, componentIndex)
        extras.putBoolean(IS_SENTENCE,isSentence)
        intent.putExtras(extras)
        // Started through the host activity with request code 13, so the result goes to the
        // activity's onActivityResult, not this fragment's.
        activity?.startActivityForResult(intent, 13)
    }

    companion object {
        @JvmStatic
        fun newInstance(lesson: Lesson, component: String, index: Int, isSentence: Boolean) =
            SpeechRecSentenceFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(LESSON, lesson)
                    putString(COMPONENT_ID, component)
                    putInt(INDEX, index)
                    putBoolean(IS_SENTENCE,isSentence)
                }
            }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LessonComponentListener) {
            listener = context
        } else {
            // Fails at attach time so later listener calls can rely on the host implementing the
            // interface.
            throw RuntimeException(context.toString() + " must implement LessonComponentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
