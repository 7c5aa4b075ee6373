/*
 * Shows a lesson component as a pager of sentences, one at a time, with English and local-language
 * text, an audio speaker, a word list and a bookmark toggle. onCreate reads the arguments packed
 * by newInstance, and onCreateView builds the view and starts an asynchronous fetch. Only when the
 * sentences arrive does loadUI draw the first one and wire the previous, next and info buttons.
 * The 1-based index field is the shared cursor: the buttons move it, updateUI redraws from it, and
 * the bookmark and blank-tap handlers read the current sentence through it. Start, cancel and
 * completion are reported to the host activity through LessonComponentListener.
 */
package com.garbetia.app.ui.lesson.phrase

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.core.services.SentenceServices
import com.garbetia.app.ui.coachmark.CoachMarkFragment
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.ui.lesson.LessonComponentListener
import com.garbetia.app.ui.lesson.word.WordsAdapter
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils
import java.util.ArrayList

/**
 * A simple [Fragment] subclass.
 * Use the [ConceptReviewFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ConceptReviewFragment : CoachMarkFragment() {
    /**
     * Host activity, set in onAttach and cleared in onDetach, so callbacks that arrive after
     * detach reach no one through the safe calls.
     */
    private var listener: LessonComponentListener? = null
    internal var lesson: Lesson? = null
    private var componentId: String? = null
    /**
     * Position of this component within the lesson; it is passed back unchanged in each listener
     * call.
     */
    internal var componentIndex: Int = 0
    private var isBonus = false
    private var isRecommendedBonus = false
    var  dialog: Dialog? = null
    /**
     * Assigned on each bookmark tap and dismissed in that request's callback.
     */
    lateinit var progressBarDialog : ProgressBarDialog

    /**
     * Empty until the fetch succeeds, then replaced wholesale by the fetched list.
     */
    var sentences = ArrayList<Sentence>()
    var sentenceServices = SentenceServices()
    /**
     * 1-based cursor into sentences, so the current sentence is sentences[index - 1]; the buttons
     * keep it between 1 and sentences.size.
     */
    var index = 1
    /**
     * Words of the current sentence; loadUI gives this list to the WordsAdapter and updateUI
     * refills it in place before notifying the adapter.
     */
    var sentenceWords =  ArrayList<Word>()
    var bookmarkServices = BookmarkServicesCache()
    private val lessonServices = LessonServices()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TYLanguageSettings.setLocale(requireContext())
        // Keys must match those written by newInstance; absent arguments leave the field defaults
        // above.
        arguments?.let {
            lesson = it.getParcelable("lesson") as Lesson?
            componentId = it.getString("component")
            componentIndex = it.getInt("index")
            isBonus = it.getBoolean("isBonus")
            isRecommendedBonus = it.getBoolean("isRecommendedBonus")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_concept_review, container, false)
        // Fonts, listeners and labels are set synchronously, while sentence content comes later
        // from the loadSentences callback, so the views start without text.
        this.setFonts(view)
        this.setOnClickListeners(view)

        this.showBonusLabels(view)

        this.loadSentences(view)

        if (this.isRecommendedBonus) {
            this.showRecommendedBonusDialog()
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The coachmark is shown only when uploadCoachmarks returns true for this screen name.
        if(super.uploadCoachmarks("ConceptReviewFragment")){
            super.showCoachmark(false)
        }
    }

    // /////////////////////////////////////////////////////////////
    // MARK: - Private methods
    // /////////////////////////////////////////////////////////////

    private fun showRecommendedBonusDialog() {
        // The first listener does nothing and leaves the user on this screen; the second reports
        // the component as cancelled to the host.
        Utils.showConfirmDialog(this.activity!!, getString(R.string.lang_bonus_phrases), DialogInterface.OnClickListener { dialog, which ->


        }, DialogInterface.OnClickListener { dialog, which ->
            this@ConceptReviewFragment.listener?.onComponentCancelled(this@ConceptReviewFragment.componentIndex, null)
        })
    }

    private fun showBonusLabels(view: View) {

        // With isBonus false, a null lesson throws; with isBonus true, the lesson is never read.
        // Either flag being true shows both labels, otherwise both are removed from layout.
        if (this.isBonus || this.lesson?.isBonus ?: throw NullPointerException()) {
            val bonusLabel = view.findViewById<View>(R.id.bonus_label) as TextView
            bonusLabel.visibility = View.VISIBLE

            val langBonusLabel = view.findViewById<View>(R.id.lang_bonus_label) as TextView
            langBonusLabel.visibility = View.VISIBLE
        } else {
            val bonusLabel = view.findViewById<View>(R.id.bonus_label) as TextView
            bonusLabel.visibility = View.GONE

            val langBonusLabel = view.findViewById<View>(R.id.lang_bonus_label) as TextView
            langBonusLabel.visibility = View.GONE
        }

    }

    private fun setOnClickListeners(view: View) {

        val hamburgerSideMenuImg = view.findViewById<ImageView>(R.id.ham_burger_sidemenu)
        // Opens settings with a slide-in-from-left transition.
        hamburgerSideMenuImg.setOnClickListener {
            val intent = Intent(this@ConceptReviewFragment.activity, SettingActivity::class.java)
            this@ConceptReviewFragment.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay);
        }

        val img_dashboard = view.findViewById<ImageView>(R.id.img_dashboard)
        img_dashboard.setOnClickListener {
            // Leaving for the dashboard is reported as a cancellation with a null second argument.
            this@ConceptReviewFragment.listener?.onComponentCancelled(
                this@ConceptReviewFragment.componentIndex,
                null
            )
        }

        val helperYak = view.findViewById<ImageView>(R.id.helperYak)
        helperYak.setOnClickListener {
            Utils.openContextualHelpActivity(this@ConceptReviewFragment)
        }

        val imgBookmark = view.findViewById<ImageView>(R.id.imgBookmark)
        imgBookmark.setOnClickListener {
            // The tag is set only by updateBookmarkImage, so taps before the first sentence is
            // drawn are ignored.
            if (imgBookmark.getTag() !is Boolean) return@setOnClickListener
            progressBarDialog =  Utils.showProgressBarFragment(this@ConceptReviewFragment)
            var imgBookmark = view.findViewById<ImageView>(R.id.imgBookmark)
            var isBookmarked = imgBookmark.getTag() as Boolean
            // The request asks for the opposite of the current state, e.g. a tag of false sends
            // true.
            var sentence = sentences!![index - 1]
            var lessonId = lesson?.lessonId
            this.bookmarkServices.submitPhraseBookmark( sentence, lessonId,!isBookmarked) { error,message->
                progressBarDialog.dismiss()
                if(message != null){
                    Utils.showAlertDialog(this.activity!!, message)
                }else{
                    // A non-null message is shown first and ends handling; otherwise a true flag
                    // flips the icon to the requested state and a false flag leaves it and shows a
                    // retry alert.
                    if (error) {
                        this.updateBookmarkImage(this.sentences[this.index - 1], view, !isBookmarked)
                    } else {
                        Utils.showAlertDialog(activity!!, "Please try again after sometime")
                    }
                }
            }
        }
    }

    private fun loadSentences(view: View) {
        // The dialog stays up until the fetch callback runs.
        val progressDialog = Utils.showProgressBarFragment(this@ConceptReviewFragment)
        this.listener?.onComponentStarted(this.componentIndex, null)
        // componentId must be present in the arguments or the non-null assertion throws.
        this.sentenceServices.fetchSentences(this.componentId!!) { sentences, message ->
            if (!isAdded) return@fetchSentences
            // Reached only while the fragment is still added, so the activity and views can be
            // used.
            progressDialog.dismiss()
            // A null list with a message shows an alert whose button cancels the component; a null
            // list with no message leaves the screen empty.
            if (sentences == null) {
                if (message != null) {
                    Utils.showAlertDialog(this.activity!!, message, DialogInterface.OnClickListener { dialog, which ->
                        this.listener?.onComponentCancelled(this.componentIndex, null)
                    })
                }
            } else {
                // loadUI reads sentences[0], so it needs at least one fetched sentence.
                this.sentences = sentences;
                this.loadUI(view)
            }
        }

    }

    /**
     * Draws the first sentence and wires the buttons; later moves go through updateUI, which
     * redraws content without rewiring any listener.
     */
    internal fun loadUI(view: View) {

        // Records the first sentence as viewed; the callback's result is ignored.
        this.lessonServices.submitPhraseHistory(this.sentences[0], this.lesson?.lessonId) { error, message ->
        }
        var esentence = this.sentences.get(0).eSentence
        var lSentence = view.findViewById<ImageSpeakerLayout>(R.id.imgAudio)
        lSentence.setSentence(sentences[(index - 1)])

        //Load a english sentence
        if (esentence.contains("_")) {
            // Each single underscore becomes four so the blank is wide enough for the image span,
            // e.g. "I _ you" becomes "I ____ you".
            esentence = esentence.replace("_","____");
            val engSentenceView = view.findViewById<TextView>(R.id.engSentence)
            engSentenceView.setText(setclickableString(esentence))
            val engSentence = view.findViewById<TextView>(R.id.engSentence)
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            engSentence.setMovementMethod(LinkMovementMethod.getInstance())
        }else {
            val engSentence = view.findViewById<TextView>(R.id.engSentence)
            engSentence.setText(esentence)
        }

        //Load a local sentence
        var localSentence = this.sentences.get(0).localSentence!!.get(0)
        // Only the first entry of localSentence is shown, and it gets the same blank handling as
        // the English text.
        if (localSentence.contains("_")) {
            localSentence = localSentence.replace("_","____");
            val lSentence = view.findViewById<TextView>(R.id.langSentence)
            lSentence.setText(setclickableString(localSentence))
            val langSentence = view.findViewById<TextView>(R.id.langSentence)
            langSentence.setMovementMethod(LinkMovementMethod.getInstance())
        }else {
            val langSentence = view.findViewById<TextView>(R.id.langSentence)
            langSentence.setText(localSentence)
        }

        //Load a sentence count
        val  sentenceCountView = view.findViewById<TextView>(R.id.sentencesCount)
        // Shows position over total, e.g. 2/5.
        sentenceCountView.setText("$index/${this.sentences.size}")

        //Load a sentence translated words
        this.sentenceWords.addAll(this.sentences!!.get(0).sentenceWords!!)

        //Load a bookmark image
        var isChecked = this.sentences[0].bookmarked()
        // Sets both the icon and the tag that the bookmark listener reads.
        this.updateBookmarkImage(this.sentences[0], view, isChecked)

        //Load a adapter
        var recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewConcept)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        // With no activity the adapter stays null and the list shows nothing.
        recyclerView.adapter = activity?.let { context ->
            WordsAdapter(this.sentenceWords,context) }

        //Previous Button click
        var previousWord = view.findViewById<TextView>(R.id.previousWord)
        previousWord.setOnClickListener {
            // At the first sentence the tap does nothing.
            if (index > 1) {
                index -= 1
                this.updateUI(view)
                // Back at the first sentence the left button turns grey; any other position gets
                // the normal background.
                if (index == 1) {
                    var leftView = view.findViewById<View>(R.id.leftView)
                    leftView.setBackground(this.requireContext()?.let { ContextCompat.getDrawable(it, R.drawable.left_rounded_grey_btn_bkg) })
                } else {
                    var leftView = view.findViewById<View>(R.id.leftView)
                    leftView.setBackground(ContextCompat.getDrawable(this.requireContext(), R.drawable.left_rounded_btn_bkg))
                }
                var lSentence = view.findViewById<ImageSpeakerLayout>(R.id.imgAudio)
                // Points the speaker at the sentence that is now current.
                lSentence.setSentence(sentences[(index - 1)])
            }
        }

        //Next Button Click
        var nextWord = view.findViewById<TextView>(R.id.nextWord)
        nextWord.setOnClickListener {
            // Advances while sentences remain; a tap on the last sentence reports completion
            // instead, e.g. with 3 sentences a tap at 3/3 calls onComponentCompleted.
            if (index < sentences.size) {
                index += 1
                this.updateUI(view)
                if (index == 1) {
                    var leftView = view.findViewById<View>(R.id.leftView)
                    leftView.setBackground(this.requireContext()?.let { ContextCompat.getDrawable(it, R.drawable.left_rounded_grey_btn_bkg) })
                } else {
                    var leftView = view.findViewById<View>(R.id.leftView)
                    leftView.setBackground(ContextCompat.getDrawable(this.requireContext(), R.drawable.left_rounded_btn_bkg))
                }
                var lSentence = view.findViewById<ImageSpeakerLayout>(R.id.imgAudio)
                lSentence.setSentence(sentences[(index - 1)])
            } else if (index == sentences.size) {
                this.listener?.onComponentCompleted(this.componentIndex)
            }
        }

        var importantWords = view.findViewById<ImageView>(R.id.imgInformation)
        importantWords.setOnClickListener {
            // An existing fragment tagged "dialog" stops a second info dialog from opening.
            val prev = activity?.supportFragmentManager?.findFragmentByTag("dialog")
            if (prev == null) {
                // A missing localNote is passed as an empty string.
                var localNotes = ""
                if (this.sentences!![this.index - 1].localNote != null) {
                    localNotes = this.sentences!![this.index - 1].localNote!!
                }

                val dialogFragment = SentenceWordsInfoDialog.newInstance(sentenceWords, false, "", localNotes)
                dialogFragment.showNow(activity!!.supportFragmentManager, "dialog")

            }
        }

    }

    /**
     * Builds text in which each four-underscore blank is drawn as an image and made tappable;
     * callers must already have widened each underscore to four.
     */
    private fun setclickableString(string: String): SpannableString {
        val indexArray = ArrayList<Int>()
        var i =0;
        // Each blank has been widened to four underscores; record where each one starts
        while (i < string.length) {
            // After a match, i skips the rest of the blank: for "I ____ you" the start 2 is
            // recorded and scanning resumes at 6.
            if (string[i] == '_') {
                indexArray.add(i)
                i += 3
            }
            i++;
        }

        val spannableString = SpannableString(string)
        // The loop position is the blank's ordinal, which selects the matching entry in the
        // sentence's blank words and blank notes.
        indexArray.indices.forEachIndexed { index, it ->
            var clickablespan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // The sentence is looked up at tap time through index, so it is the one on
                    // screen then; taps on a sentence that is not blanked do nothing.
                    if (sentences!![this@ConceptReviewFragment.index-1].isBlanked){
                        var wordslist = ArrayList<Word>()
                        // Falls back to an empty list when the blank has no words or fewer entries
                        // than this blank's ordinal.
                        if (this@ConceptReviewFragment.sentences!![this@ConceptReviewFragment.index - 1].blank?.words != null && this@ConceptReviewFragment.sentences!![this@ConceptReviewFragment.index - 1].blank!!.words!!.size > index) {
                            wordslist = this@ConceptReviewFragment.sentences!![this@ConceptReviewFragment.index - 1].blank?.words?.get(index) ?: ArrayList()
                        }
                        var localNotes = ""
                        // getOrNull keeps this safe when there are fewer notes than blanks; the
                        // note stays empty then.
                        if (this@ConceptReviewFragment.sentences!![this@ConceptReviewFragment.index - 1].blank?.localBlankNote?.getOrNull(index) != null) {
                            localNotes = this@ConceptReviewFragment.sentences!![this@ConceptReviewFragment.index - 1].blank?.localBlankNote!![index]
                        }

                        var dialogFragment = SentenceWordsInfoDialog.newInstance(wordslist, this@ConceptReviewFragment.sentences!![this@ConceptReviewFragment.index-1].isBlanked, "", localNotes)
                        dialogFragment.showNow(this@ConceptReviewFragment.activity!!.supportFragmentManager, "dialog")
                    }
                }
            }

            val drawable = ImageSpan(requireContext(), R.drawable.question_under_score)
            // Both spans cover the same four characters starting at the recorded offset.
            spannableString.setSpan(drawable, indexArray[index] , indexArray[index] + 4 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(clickablespan,  indexArray[index], indexArray[index] + 4  , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        return spannableString
    }

    /**
     * Redraws each index-dependent part for the sentence at index - 1; the listeners wired in
     * loadUI stay in place.
     */
    private fun updateUI(view: View) {

        // Each move records the newly shown sentence as viewed, ignoring the result.
        this.lessonServices.submitPhraseHistory(this.sentences[this.index - 1], this.lesson?.lessonId) { error, message ->
        }
        var esentence = this.sentences.get(this.index - 1).eSentence
        //Load a english sentence
        if (esentence.contains("_")) {
            esentence = esentence.replace("_","____");
            val engSentenceView = view.findViewById<TextView>(R.id.engSentence)
            engSentenceView.setText(setclickableString(esentence))
            val engSentence = view.findViewById<TextView>(R.id.engSentence)
            engSentence.setMovementMethod(LinkMovementMethod.getInstance())
        }else {
            val engSentence = view.findViewById<TextView>(R.id.engSentence)
            engSentence.setText(esentence)
        }

        //Load a local sentence
        var localSentence = this.sentences.get(this.index - 1).localSentence!!.get(0)
        if (localSentence.contains("_")) {
            localSentence = localSentence.replace("_","____");
            val lSentence = view.findViewById<TextView>(R.id.langSentence)
            lSentence.setText(setclickableString(localSentence))
            val langSentence = view.findViewById<TextView>(R.id.langSentence)
            langSentence.setMovementMethod(LinkMovementMethod.getInstance())
        }else {
            val langSentence = view.findViewById<TextView>(R.id.langSentence)
            langSentence.setText(localSentence)
        }

        //Load a bookmark image
        var isChecked = sentences[index - 1].bookmarked()
        this.updateBookmarkImage(this.sentences[this.index - 1], view, isChecked)

        //Load a sentence count
        val  sentenceCountView = view.findViewById<TextView>(R.id.sentencesCount)
        sentenceCountView.setText("$index/${this.sentences.size}")

        //Load a sentence translated words
        this.sentenceWords.clear()
        // Cleared first so words from the previous sentence do not accumulate.
        this.sentenceWords.addAll(this.sentences!![this.index - 1].sentenceWords!!)

        //Load a adapter
        var recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewConcept)
        // loadUI gave sentenceWords to the adapter, so this tells it the contents changed.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Stores the state in the view tag for the bookmark click listener and picks the filled or
     * outline icon from it.
     */
    internal fun updateBookmarkImage(sentence: Sentence, view: View, isBookmarked: Boolean) {
        val imgBookmark = view.findViewById<ImageView>(R.id.imgBookmark)
        imgBookmark.setTag(isBookmarked)
        if (isBookmarked) {
            val imgBookmark = view.findViewById<ImageView>(R.id.imgBookmark)
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(
                this.activity!!.baseContext, R.drawable.selected_bookmark))
        } else {
            val imgBookmark = view.findViewById<ImageView>(R.id.imgBookmark)
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this.activity!!.baseContext, R.drawable.bookmark))
        }

    }

    /**
     * Local-language views use the language's regular font; the count and the English sentence use
     * bundled fonts.
     */
    private fun setFonts(view: View) {
        val langSentence = view.findViewById<TextView>(R.id.langSentence)
        langSentence.setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())

        val previousWord = view.findViewById<TextView>(R.id.previousWord)
        previousWord.setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())

        val nextWord = view.findViewById<TextView>(R.id.nextWord)
        nextWord.setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())

        val sentencesCount = view.findViewById<TextView>(R.id.sentencesCount)
        sentencesCount.setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_light))

        val engSentence = view.findViewById<TextView>(R.id.engSentence)
        engSentence.setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular))

        val langSentenceFont = view.findViewById<TextView>(R.id.langSentence)
        langSentenceFont.setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())
    }



    /**
     * The host must implement LessonComponentListener, otherwise attaching fails with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LessonComponentListener) {
            this.listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement LessonComponentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 with RESULT_OK shows the coachmark again, this time passing true.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK){
            super.showCoachmark(true)
        }
    }


    companion object {

        /**
         * Packs the arguments that onCreate reads back under the same literal keys.
         */
        @JvmStatic
        fun newInstance(lesson: Lesson, component: String, index: Int, isBonus: Boolean, isRecommendedBonus: Boolean):
        ConceptReviewFragment = ConceptReviewFragment().apply {
            arguments = Bundle().apply {
                putParcelable("lesson", lesson)
                putString("component", component)
                putInt("index", index)
                putBoolean("isBonus", isBonus)
                putBoolean("isRecommendedBonus", isRecommendedBonus)
            }
        }
    }
}

/**
 * Key strings equal to the literals that newInstance writes and onCreate reads.
 */
private const val LESSON = "lesson"
private const val COMPONENT = "component"
private const val INDEX = "index"


private const val IS_RECOMMENDED_BONUS = "isRecommendedBonus"
private const val IS_BONUS = "isBonus"
