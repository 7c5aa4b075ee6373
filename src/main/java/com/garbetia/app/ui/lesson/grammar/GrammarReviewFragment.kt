/*
 * Shows a lesson's grammar review as a series of images that the learner pages through one at a
 * time. onCreate reads the lesson, component id and index from the arguments. onCreateView then
 * fetches the review through GrammarServices behind a progress dialog and shows the first image.
 * Previous and next taps move currentIndex, refresh the "n/total" counter and reload the image,
 * and a next tap on the last image reports completion. The host activity must implement
 * LessonComponentListener, which receives start, cancel and completion events keyed by
 * componentIndex.
 */
package com.garbetia.app.ui.lesson.grammar

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.GrammarReview
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.services.GrammarServices
import com.garbetia.app.ui.lesson.LessonComponentListener
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils

/**
 * Bundle keys written by newInstance and read back in onCreate, so both sides must use the same
 * constants.
 */
private const val LESSON = "lesson"
private const val COMPONENT = "component"
private const val INDEX = "index"

class GrammarReviewFragment : Fragment() {

    private var lesson: Lesson? = null
    private var componentId: String? = null
    internal var componentIndex : Int = 0
    /**
     * Zero-based position in grammarReview.images, shown to the user as currentIndex + 1; index 2
     * of 5 images displays "3/5".
     */
    var currentIndex: Int = 0
    internal var listener: LessonComponentListener? = null
    /**
     * Stays null until the fetch callback succeeds, and the navigation handlers and
     * showNextGrammarsReview dereference it with !!.
     */
    internal var grammarReview: GrammarReview? = null
    private val grammarServices = GrammarServices()
    private lateinit var uiView: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TYLanguageSettings.setLocale(requireContext())
        arguments?.let {
            lesson = it.getParcelable(LESSON)
            componentId = it.getString(COMPONENT)
            componentIndex = it.getInt(INDEX)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        uiView = inflater.inflate(R.layout.fragment_grammar_review, container, false)
        // Starts the asynchronous fetch, and its callback fills in the counter and the first image
        // later.
        loadGrammarReview(uiView)
        setOnClickListeners(uiView)
        return uiView
    }

    @SuppressLint("SetTextI18n")
    private fun setOnClickListeners(view: View) {

        // Opens SettingActivity and replaces the default transition with the slide_in_left and
        // slide_stay animations.
        uiView.findViewById<ImageView>(R.id.ham_burger_grammar).setOnClickListener {
            val intent = Intent(activity, SettingActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_stay);
        }

        uiView.findViewById<ImageView>(R.id.img_dashboard_grammar).setOnClickListener {
            // The dashboard button abandons this component and reports its index to the listener.
            listener?.onComponentCancelled(componentIndex, null)
        }

        uiView.findViewById<ImageView>(R.id.helperYak).setOnClickListener{
            Utils.openContextualHelpActivity(this@GrammarReviewFragment)
        }

        view.findViewById<TextView>(R.id.previousWord).setOnClickListener{
            // Keeps the index from going below zero, so a tap on the first image does nothing.
            if (currentIndex > 0) {
                currentIndex --
                uiView.findViewById<TextView>(R.id.lettersCount).text = "${currentIndex + 1}/${grammarReview!!.images.size}"
                showNextGrammarsReview()
                // leftView gets the grey background on the first image and the normal background
                // on any later one.
                if (currentIndex == 0) {
                    view.findViewById<View>(R.id.leftView).background = ContextCompat.getDrawable(requireContext(), R.drawable.left_rounded_grey_btn_bkg)
                } else {
                    view.findViewById<View>(R.id.leftView).background = ContextCompat.getDrawable(requireContext(), R.drawable.left_rounded_btn_bkg)
                }
            }
        }

        view.findViewById<TextView>(R.id.nextWord).setOnClickListener {
            // With 4 images, next advances only while currentIndex < 3, and at 3 the else branch
            // reports completion instead.
            if (currentIndex < grammarReview!!.images.size - 1) {
                currentIndex++
                uiView.findViewById<TextView>(R.id.lettersCount).text = "${currentIndex + 1}/${grammarReview!!.images.size}"
                showNextGrammarsReview()
                if (currentIndex == 0) {
                    view.findViewById<View>(R.id.leftView).background = ContextCompat.getDrawable(requireContext(), R.drawable.left_rounded_grey_btn_bkg)
                } else {
                    view.findViewById<View>(R.id.leftView).background = ContextCompat.getDrawable(requireContext(), R.drawable.left_rounded_btn_bkg)
                }
            } else if (currentIndex == grammarReview!!.images.size - 1) {
                listener?.onComponentCompleted(componentIndex)
            }
        }
    }

    internal fun showNextGrammarsReview() {
        // Loads the entry at currentIndex into grammarBkg and shows vocab_review_bkg until it
        // arrives.
        ImageLoader.get().load(grammarReview!!.images[currentIndex])
            .placeholder(R.drawable.vocab_review_bkg)
            .into(uiView.findViewById<ImageView>(R.id.grammarBkg))
    }

    @SuppressLint("SetTextI18n")
    private fun loadGrammarReview(view: View) {
        // onAttach has already set the listener by this point, because attachment comes before
        // view creation.
        listener?.onComponentStarted(componentIndex, null)
        val progressDialog = Utils.showProgressBarFragment(this)
        // The callback returns early if the fragment is no longer added, because the rest of it
        // touches views and the activity.
        grammarServices.fetchGrammarReviews(componentId!!) { grammarReview: GrammarReview?, errorMessage: String? ->
            if (!isAdded) return@fetchGrammarReviews
            progressDialog.dismiss()
            grammarReview?.let {
                this.grammarReview = it
                // The counter starts at "1/total" because currentIndex is still 0 on the first
                // load.
                view.findViewById<TextView>(R.id.lettersCount).text = "${currentIndex + 1}/${it.images.size}"
                showNextGrammarsReview()

            } ?: run {
                // On failure, closing the alert cancels the component; if both the review and the
                // message are null, nothing more happens.
                errorMessage?.let { Utils.showAlertDialog(activity!!, it) { _, _ -> listener?.onComponentCancelled(componentIndex, null) } }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that lacks the listener interface fails at once with a
        // RuntimeException.
        if (context is LessonComponentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement LessonComponentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Once cleared, the listener?. calls in the click handlers and the fetch callback do
        // nothing.
        listener = null
    }

    companion object {

        @JvmStatic
        fun newInstance(lesson: Lesson, component: String, index: Int) =
            GrammarReviewFragment().apply {
                // Arguments go in a Bundle, so the fragment can read them again in onCreate after
                // being recreated.
                arguments = Bundle().apply {
                    putParcelable(LESSON, lesson)
                    putString(COMPONENT, component)
                    putInt(INDEX, index)
                }
            }
    }
}
