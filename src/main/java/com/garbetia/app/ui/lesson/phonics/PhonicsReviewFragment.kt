/*
 * Shows a lesson's phonics review one card at a time inside the lesson flow. onCreate reads the
 * lesson, component id and index from the arguments. onCreateView inflates the layout, starts
 * fetching the review cards and wires the buttons. Once the fetch succeeds, phonicsCards and
 * currentIndex become the shared state read by the previous, next and bookmark handlers and by
 * showNextPhonicsReview. Each move rewrites the counter, the card header, the word list adapter,
 * the speaker and the bookmark icon. The hosting activity must implement LessonComponentListener,
 * and it is told when the component starts, is cancelled or is completed.
 */
package com.garbetia.app.ui.lesson.phonics

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LetterCard
import com.garbetia.app.core.cache.models.PhonicsCard
import com.garbetia.app.core.cache.models.SoundCard
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.PhonicsServices
import com.garbetia.app.ui.coachmark.CoachMarkFragment
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.ui.lesson.LessonComponentListener
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val COMPONENT = "component"
private const val LESSON = "lesson"
private const val INDEX = "index"

// This class displays the Phonics review in the Phonics component

class PhonicsReviewFragment : CoachMarkFragment() {

    /**
     * Id passed to fetchPhonicsReviews; loadPhonicsReview force-unwraps it, so the arguments must
     * supply it.
     */
    private var componentId: String? = null
    var listener: LessonComponentListener? = null
    var componentIndex: Int = 0
    var lesson: Lesson? = null
    /**
     * Null until the fetch returns a non-empty list. The next and bookmark handlers force-unwrap
     * it, so they depend on that fetch having succeeded.
     */
    var phonicsCards: ArrayList<PhonicsCard>? = null
    /**
     * Zero-based position in phonicsCards; the counter shows it plus one, e.g. index 2 of 5 reads
     * "3/5".
     */
    var currentIndex: Int = 0
    /**
     * Assigned in onCreateView; showNextPhonicsReview and the card openers read it, so they may
     * only run after inflation.
     */
    private lateinit var uiView: View
    var progressBarDialog: ProgressBarDialog? = null
    var bookmarkServices : BookmarkServicesCache = BookmarkServicesCache()
    private val phonicsServices = PhonicsServices()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TYLanguageSettings.setLocale(requireContext())
        // These keys match the ones newInstance writes; a missing index reads as 0.
        arguments?.let {
            lesson = it.getParcelable("lesson")
            componentId = it.getString("component")
            componentIndex = it.getInt("index")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        uiView = inflater.inflate(R.layout.fragment_phonics_review, container, false)
        // Fetch results are handled in a coroutine launched on the main dispatcher, which runs
        // after this method returns, so the listeners below are attached before any card is shown.
        loadPhonicsReview(uiView)
        setOnClickListeners(uiView)
        return uiView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The coachmark is shown here with false; onActivityResult shows it again with true.
        if (super.uploadCoachmarks("PhonicsReviewFragment")) {
            super.showCoachmark(false)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setOnClickListeners(view: View) {

        // Logic For settings menu
        uiView.findViewById<ImageView>(R.id.ham_burger_phonics).setOnClickListener {
            val intent = Intent (activity, SettingActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
        }

        uiView.findViewById<ImageView>(R.id.img_dashboard_phonics).setOnClickListener {
            listener?.onComponentCancelled(componentIndex, null)
        }

        // Logic For YAK helper
        view.findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        // Logic for Info icon
        view.findViewById<ImageView>(R.id.imgInformation).setOnClickListener {
            activity?.supportFragmentManager?.findFragmentByTag("dialog")
        }

        // Logic For previous word
        view.findViewById<TextView>(R.id.previousWord).setOnClickListener {
            // Nothing happens on the first card. Example: with 5 cards at index 1, a tap moves to
            // index 0, shows "1/5", redraws the card and speaker, and turns the left button grey.
            if(currentIndex > 0){
                currentIndex -= 1
                view.findViewById<TextView>(R.id.lettersCount).text = "${currentIndex+1}/${phonicsCards?.size}"
                showNextPhonicsReview()
                if(currentIndex == 0) {
                    view.findViewById<View>(R.id.leftView).background = ContextCompat.getDrawable(requireContext(),
                        R.drawable.left_rounded_grey_btn_bkg)
                } else {
                    view.findViewById<View>(R.id.leftView).background = ContextCompat.getDrawable(requireContext(), R.drawable.left_rounded_btn_bkg)
                }
                val imgAudio : ImageSpeakerLayout = view.findViewById<ImageSpeakerLayout>(R.id.imgAudio)
                imgAudio.setPhonicsCard(phonicsCards!![currentIndex])
            }
        }

        view.findViewById<TextView>(R.id.nextWord).setOnClickListener {
            // Moves forward while a later card exists; on the last card the tap reports completion
            // instead. Example: with 3 cards, taps from index 0 show "2/3" and "3/3", and the
            // third tap calls onComponentCompleted.
            if(currentIndex < phonicsCards!!.size-1){
                currentIndex += 1
                view.findViewById<TextView>(R.id.lettersCount).text = "${currentIndex+1}/${phonicsCards!!.size}"
                showNextPhonicsReview()
                if(currentIndex == 0) {
                    view.findViewById<View>(R.id.leftView).background = ContextCompat.getDrawable(requireContext(),
                        R.drawable.left_rounded_grey_btn_bkg)
                } else {
                    view.findViewById<View>(R.id.leftView).background = ContextCompat.getDrawable(requireContext(), R.drawable.left_rounded_btn_bkg)
                }
                val imgAudio : ImageSpeakerLayout = view.findViewById<ImageSpeakerLayout>(R.id.imgAudio)
                imgAudio.setPhonicsCard(phonicsCards!![currentIndex])
            }else if(currentIndex == phonicsCards!!.size-1) {
                listener?.onComponentCompleted(componentIndex)
            }
        }

        view.findViewById<ImageView>(R.id.imgBookmark).setOnClickListener {
            // The progress dialog stays up until the bookmark service answers and is dismissed
            // first in every outcome.
            progressBarDialog = Utils.showProgressBar(activity!!)

            // The tag holds the bookmark state that updateBookmarkImage stored, so a card must
            // have been shown before this handler runs.
            val bookmark = view.findViewById<ImageView>(R.id.imgBookmark).tag as Boolean

            // Requests the opposite of the current state. On success the icon is redrawn from the
            // card's own bookmarked() value rather than from the requested flag, and a false
            // result without an error shows a retry message.
            bookmarkServices.submitPhonemeBookmark(phonicsCards!![currentIndex], lesson?.lessonId, !bookmark) {submitted, error ->
                progressBarDialog?.dismiss()
                if(error != null)
                    Utils.showAlertDialog(activity!!, error)
                else{
                    if(submitted){
                        updateBookmarkImage(phonicsCards!![currentIndex], view)
                    }else{
                        Utils.showAlertDialog(activity!!, "Please try again after sometime")
                    }
                }
            }
        }
    }

    /**
     * isSoundCard picks which sub-card to read, and that sub-card must be non-null. The state is
     * also stored in the icon tag for the bookmark toggle to read.
     */
    fun updateBookmarkImage(phonicCard: PhonicsCard, view: View) {
        val bookmark = if(phonicCard.isSoundCard) phonicCard.soundCard!!.bookmarked() else phonicCard.letterCard!!.bookmarked()
        view.findViewById<ImageView>(R.id.imgBookmark).tag = bookmark
        if (bookmark) {
            view.findViewById<ImageView>(R.id.imgBookmark).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.selected_bookmark))
        } else {
            view.findViewById<ImageView>(R.id.imgBookmark).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.bookmark))
        }
    }

    /**
     * Shows whatever card is at currentIndex, in either direction, so callers change currentIndex
     * first. A fresh adapter is built from the card on every call.
     */
    fun showNextPhonicsReview() {
        if(phonicsCards!![currentIndex].isSoundCard){
            openSoundCard()
        }else{
            openLetterCard()
        }

        val currentPhonicsCard = phonicsCards!![currentIndex]

        val adapter = PhonicsReviewCardAdapter(currentPhonicsCard, activity!!)
        uiView.findViewById<RecyclerView>(R.id.recyclerViewPhonics).adapter = adapter

        updateBookmarkImage(currentPhonicsCard, uiView)
    }

    /**
     * Sound cards show the sound image and symbol and hide both letter-card views.
     */
    private fun openSoundCard(){
        val soundCard : SoundCard? = phonicsCards?.get(currentIndex)?.soundCard
        uiView.findViewById<TextView>(R.id.title_silent_card).visibility = View.GONE
        uiView.findViewById<TextView>(R.id.txt_letter_card).visibility = View.GONE
        uiView.findViewById<ImageView>(R.id.img_sound_card).visibility = View.VISIBLE
        uiView.findViewById<TextView>(R.id.txt_sound_card).visibility = View.VISIBLE
        uiView.findViewById<TextView>(R.id.txt_sound_card).text = soundCard?.soundSymbol
    }

    /**
     * Letter cards hide the sound views. The silent-card title appears only for silent letters and
     * shows the template's local name, or an empty string when that is null.
     */
    private fun openLetterCard(){
        uiView.findViewById<TextView>(R.id.txt_letter_card).visibility = View.VISIBLE
        uiView.findViewById<ImageView>(R.id.img_sound_card).visibility = View.GONE
        uiView.findViewById<TextView>(R.id.txt_sound_card).visibility = View.GONE
        val letterCard : LetterCard? = phonicsCards!![currentIndex].letterCard
        uiView.findViewById<TextView>(R.id.txt_letter_card).text = letterCard?.symbol
        if(letterCard!!.isSilentLetter()){
            uiView.findViewById<TextView>(R.id.title_silent_card).visibility = View.VISIBLE
            uiView.findViewById<TextView>(R.id.title_silent_card).text = letterCard.template.localName ?: ""
        }else{
            uiView.findViewById<TextView>(R.id.title_silent_card).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadPhonicsReview(view: View) {
        val progressBarFragment = Utils.showProgressBarFragment(this)

        // Start is reported before the fetch, so the host hears of it even when loading later
        // fails.
        listener?.onComponentStarted(componentIndex, null)

        phonicsServices.fetchPhonicsReviews(componentId!!){ phonicsCards, error ->
            CoroutineScope(Dispatchers.Main).launch {
                // If the fragment was removed in the meantime, nothing is touched, including the
                // progress fragment.
                if (!isAdded) return@launch
                progressBarFragment.dismiss()
                // Null and empty lists are handled alike. Either alert cancels the component once
                // it is dismissed, and the service's error text is used when there is one.
                if (phonicsCards == null || phonicsCards.size == 0) {
                    if(error != null) {
                        Utils.showAlertDialog(activity!!, error) { _, _ ->
                            listener?.onComponentCancelled(componentIndex, null)
                        }
                    }else{
                        Utils.showAlertDialog(activity!!, getString(R.string.lang_no_phonics_card_available)) { _, _ ->
                            listener?.onComponentCancelled(componentIndex, null)
                        }
                    }
                } else {
                    // The lambda parameter shadows the property, so the qualified name stores the
                    // list where showNextPhonicsReview reads it.
                    this@PhonicsReviewFragment.phonicsCards = phonicsCards
                    // currentIndex is still 0 here, so the first card is loaded into the speaker.
                    view.findViewById<ImageSpeakerLayout>(R.id.imgAudio).setPhonicsCard(phonicsCards[currentIndex])
                    view.findViewById<RecyclerView>(R.id.recyclerViewPhonics).layoutManager = LinearLayoutManager(activity)
                    view.findViewById<TextView>(R.id.lettersCount).text = "${currentIndex+1}/${phonicsCards.size}"
                    showNextPhonicsReview()
                }
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails at once with an
        // exception.
        if (context is LessonComponentListener) {
            listener = context
        } else {
            throw RuntimeException("${context} must implement LessonComponentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, the listener?. calls do nothing.
        listener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 with RESULT_OK shows the coachmark again.
        if(requestCode == 101) {
            if(resultCode == Activity.RESULT_OK) {
                super.showCoachmark(true)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(lesson: Lesson, component: String, index: Int) =
            PhonicsReviewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("lesson", lesson)
                    putString("component", component)
                    putInt("index", index)
                }
            }
    }
}
