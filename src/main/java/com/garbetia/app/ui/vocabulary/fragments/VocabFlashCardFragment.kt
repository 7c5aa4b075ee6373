/*
 * Shows a downloaded word list one card at a time inside a lesson, and reports start, completion
 * and cancellation to the hosting activity. Creation arguments give a component id, and loadWords
 * fetches that list. When the fetch succeeds, loadUI sets up the first card, the teach-break
 * manager and the RecyclerView adapter over displayList. Each previous or next tap moves index and
 * calls updateWordUI, which rebuilds displayList in place and refreshes the views. Bookmark and
 * info buttons act on words[index], and every card shown is reported to word history.
 */
package com.garbetia.app.ui.vocabulary.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.ListOfWords
import com.garbetia.app.core.cache.models.WORD_FORM
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordCategory
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.WordHistoryServices
import com.garbetia.app.core.services.WordListServices
import com.garbetia.app.ui.coachmark.CoachMarkFragment
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.ui.lesson.LessonComponentListener
import com.garbetia.app.ui.lesson.phrase.SentenceWordsInfoDialog
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.ui.vocabulary.TeachBreakManager
import com.garbetia.app.ui.vocabulary.adapters.VocabFlashCardAdapter
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils
import java.util.ArrayList

/**
 * Reads lesson, component id and position from its arguments, so create it through newInstance.
 */
class VocabFlashCardFragment : CoachMarkFragment() {

    var dialog: Dialog? = null

    /**
     * Null when the component runs outside a lesson; this counts the same as a word-list lesson
     * when choosing a parent id for history and bookmarks.
     */
    private var lesson: Lesson? = null
    private var componentId: String? = null
    private var componentIndex = 0
    /**
     * Set in onAttach and cleared in onDetach, so every call goes through the safe-call operator.
     */
    private var listener: LessonComponentListener? = null

    var wordListServices = WordListServices()
    var listOfWords: ListOfWords? = null
    /**
     * Replaced by the fetched list in loadUI; every handler that reads words[index] assumes index
     * lies between 0 and size - 1.
     */
    var words = ArrayList<Word>()
    private var categories = ArrayList<WordCategory>()
    /**
     * Zero-based position of the card on screen; the counter shows it plus one.
     */
    var index = 0
    private lateinit var uiView: View
    /**
     * Form rows for the current word as (label, form text, is-this-the-word's-own-form). The
     * adapter keeps this same instance, so it must be cleared and refilled, never reassigned.
     */
    private var displayList = ArrayList<Triple<String, String, Boolean>>()
    /**
     * Assigned only after a successful fetch in loadWords, and the next-button handler reads it.
     */
    lateinit var teachBreakManager: TeachBreakManager
    /**
     * Holds the spinner from the latest bookmark tap so the service callback can dismiss it.
     */
    lateinit var progressBarDialog: ProgressBarDialog
    var bookmarkServices = BookmarkServicesCache()
    var wordServices = WordHistoryServices()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the locale before any view is inflated, so the string resources used in
        // getOrderedList match the language setting.
        TYLanguageSettings.setLocale(requireContext())
        // Keys must match the ones written in newInstance; missing arguments leave lesson and
        // componentId null and componentIndex 0.
        arguments?.let {
            lesson = it.getParcelable("lesson")
            componentId = it.getString("component")
            componentIndex = it.getInt("index")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        uiView = inflater.inflate(R.layout.fragment_vocab_flash_card, container, false)

        // Fonts and listeners are attached to uiView before loadWords. The word data arrives later
        // in the fetch callback.
        setFonts()

        setOnClickListeners()

        flashCardImagesClickListeners()

        loadWords()

        return uiView

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shows the coach mark only when uploadCoachmarks returns true for this screen name.
        if (uploadCoachmarks("VocabFlashCardFragment")) {
            showCoachmark(false)
        }
    }

    private fun setFonts() {

        uiView.findViewById<TextView>(R.id.previousWord).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        uiView.findViewById<TextView>(R.id.nextWord).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()

        val headerWordList = uiView.findViewById<TextView>(R.id.headerWordList)
        headerWordList.typeface = TYLanguageSettings.sharedInstance.langRegularFont()

        uiView.findViewById<TextView>(R.id.titleWordList).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()

        uiView.findViewById<TextView>(R.id.subTitleWordList).setTypeface(
            TYLanguageSettings.sharedInstance.langRegularFont(), Typeface.ITALIC
        )

        // The two English-side labels use fixed bundled fonts instead of the language font, and
        // the !! requires the fragment to be attached.
        uiView.findViewById<TextView>(R.id.mainTitleWordList).typeface =
            ResourcesCompat.getFont(this.activity!!.applicationContext, R.font.ty_sofia_pro_bold)

        uiView.findViewById<TextView>(R.id.wordsCount).typeface =
            ResourcesCompat.getFont(this.activity!!.applicationContext, R.font.ty_sofia_pro_light)
    }

    /**
     * Wires the navigation buttons. Previous and next both move index, restyle the left button and
     * pass the new word to the audio view.
     */
    private fun setOnClickListeners() {

        uiView.findViewById<ImageView>(R.id.ham_burger_sidemenu).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(
                    activity,
                    SettingActivity::class.java
                )
                startActivity(intent)
                activity?.overridePendingTransition(
                    R.anim.slide_in_left,
                    R.anim.slide_stay
                )
            }
        })

        // The dashboard button leaves the component as cancelled with no extra data.
        uiView.findViewById<ImageView>(R.id.img_dashboard).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                listener?.onComponentCancelled(componentIndex, null)
            }
        })

        uiView.findViewById<ImageView>(R.id.helperYak).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.openContextualHelpActivity(this@VocabFlashCardFragment)
            }
        })

        val previousWord = uiView.findViewById<TextView>(R.id.previousWord)
        previousWord.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Does nothing on the first card. After stepping back, the left button turns grey
                // only when index reaches 0.
                if (index > 0) {
                    index--
                    updateWordUI()

                    if (index == 0) {
                        uiView.findViewById<View>(R.id.leftView)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.left_rounded_grey_btn_bkg
                                )
                            )
                    } else {
                        uiView.findViewById<View>(R.id.leftView)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.left_rounded_btn_bkg
                                )
                            )
                    }
                    // The speaker view is updated separately because updateWordUI does not touch
                    // it.
                    uiView.findViewById<ImageSpeakerLayout>(R.id.imgAudio).setVocabWord(words[index])

                }
            }
        })

        val nextWord = uiView.findViewById<TextView>(R.id.nextWord)
        nextWord.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Two cases: before the last card the teach break can lead to advancing, and on
                // the last card it leads to completion.
                if (index < words.size - 1) {

                    // The teach break is checked for the current index before moving. The
                    // callback's Boolean decides whether to go on (true) or end the component as
                    // cancelled (false).
                    teachBreakManager.showTeachBreak(index, childFragmentManager, uiView, {
                        if (it) {
                            index++
                            updateWordUI()

                            // After index++ this branch cannot run, because index is at least 1,
                            // so the left button always gets the active background here.
                            if (index == 0) {
                                uiView.findViewById<View>(R.id.leftView)
                                    .setBackground(
                                        ContextCompat.getDrawable(
                                            requireContext(),
                                            R.drawable.left_rounded_grey_btn_bkg
                                        )
                                    )
                            } else {
                                uiView.findViewById<View>(R.id.leftView)
                                    .setBackground(
                                        ContextCompat.getDrawable(
                                            requireContext(),
                                            R.drawable.left_rounded_btn_bkg
                                        )
                                    )
                            }

                            uiView.findViewById<ImageSpeakerLayout>(R.id.imgAudio).setVocabWord(words[index])

                        } else {
                            listener?.onComponentCancelled(componentIndex, null)
                        }
                    })


                } else if (index == words.size - 1) {

                    // On the last card a true result completes the component, for example index 9
                    // of 10 words, instead of moving past the end.
                    teachBreakManager.showTeachBreak(index, childFragmentManager, uiView, {
                        if (it) {
                            listener?.onComponentCompleted(componentIndex)
                        } else {
                            listener?.onComponentCancelled(componentIndex, null)
                        }
                    })
                }
            }
        })
    }

    /**
     * Info and bookmark buttons always act on the word at the current index.
     */
    private fun flashCardImagesClickListeners() {
        // Information button click listener
        uiView.findViewById<ImageView>(R.id.imgInformation)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Opens the info dialog only when no fragment tagged "dialog" is already in
                    // the activity, so quick repeated taps do not stack dialogs.
                    val fragment = activity?.getSupportFragmentManager()?.findFragmentByTag("dialog")
                    if (fragment == null) {
                        // A null local note becomes an empty string. The dialog gets a one-word
                        // list.
                        val text = words[index].localNote ?: ""
                        val list = ArrayList<Word>()
                        list.add(words[index])
                        val dialog = SentenceWordsInfoDialog.newInstance(list, false, "", text)
                        dialog.showNow(activity!!.getSupportFragmentManager(), "dialog")
                    }
                }
            })

        // Bookmark button click listener

        uiView.findViewById<ImageView>(R.id.word_imgBookmark)
            .setOnClickListener(object : View.OnClickListener {
                // Toggles the bookmark for the current word. The button's tag holds the current
                // state, set by updateBookmarkImage.
                override fun onClick(view: View) {

                    progressBarDialog = Utils.showProgressBarFragment(this@VocabFlashCardFragment)
                    // The cast expects updateBookmarkImage to have set a Boolean tag first, which
                    // loadUI and updateWordUI do for every card shown.
                    val isBookmarked = uiView.findViewById<ImageView>(R.id.word_imgBookmark)
                        .getTag() as Boolean
                    // A parent id is sent only for a lesson that is not a word list; otherwise it
                    // stays null.
                    var parentId: String? = null
                    if (lesson != null) {
                        if (!lesson!!.isWordList) {
                            parentId = lesson?.lessonId
                        }
                    }
                    // The third argument asks for the opposite of the current state, so a
                    // bookmarked word is unbookmarked.
                    bookmarkServices.submitWordBookmark(
                        words[index],
                        parentId,
                        isBookmarked == false
                    ) { success, error ->
                        progressBarDialog.dismiss()

                        // An error message takes priority. Without an error, success flips the
                        // icon and tag, and a plain failure shows a generic retry alert.
                        if (error != null) {
                            Utils.showAlertDialog(activity as Activity, error)
                        } else if (success) {
                            updateBookmarkImage(words[index], uiView, isBookmarked == false)
                        } else {
                            Utils.showAlertDialog(
                                activity as Activity,
                                "Please try again after sometime"
                            )
                        }
                    }
                }
            })
    }

    /**
     * Keeps the tag and the icon in step, so the next bookmark tap reads the state that is shown.
     */
    fun updateBookmarkImage(word: Word, view: View, isBookmarked: Boolean) {
        view.findViewById<ImageView>(R.id.word_imgBookmark).setTag(isBookmarked)

        if (isBookmarked) {
            view.findViewById<ImageView>(R.id.word_imgBookmark).setImageDrawable(
                ContextCompat.getDrawable(
                    activity?.getBaseContext()!!,
                    R.drawable.selected_bookmark
                )
            )
        } else {
            view.findViewById<ImageView>(R.id.word_imgBookmark).setImageDrawable(
                ContextCompat.getDrawable(
                    activity?.getBaseContext()!!,
                    R.drawable.bookmark
                )
            )
        }
    }

    /**
     * Refreshes the card for the new index after navigation; it expects the adapter created in
     * loadUI to be attached already.
     */
    fun updateWordUI() {

        // For example, index 2 with 10 words shows "3/10".
        uiView.findViewById<TextView>(R.id.wordsCount).text =
            (index + 1).toString() + "/" + words.size

        val word = words.get(index)

        // Clears the shared list before refilling it, so rows from the previous word do not remain
        // in the adapter.
        displayList?.clear()
        getOrderedList(word)

        // Records a view of the word. The lesson id goes along only for a lesson that is not a
        // word list, and the callback result is ignored.
        if (lesson != null) {
            if (!lesson!!.isWordList!!) {
                wordServices.submitWordHistory(word, lesson?.lessonId) { success, error -> }
            } else {
                wordServices.submitWordHistory(word, null) { success, error -> }
            }
        } else {
            wordServices.submitWordHistory(word, null) { success, error -> }
        }

        ImageLoader.get()
            .load(word.image)
            .placeholder(R.drawable.place_holder)
            .into(uiView.findViewById<ImageView>(R.id.imgWordList))

        // Resets the local word's size to 24 dp, converted to pixels, on each navigation.
        uiView.findViewById<TextView>(R.id.titleWordList)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getPixelFromDP(activity!!, 24).toFloat())

        uiView.findViewById<TextView>(R.id.titleWordList).text = word.localWord
        uiView.findViewById<TextView>(R.id.mainTitleWordList).text = word.eWord

        // The subtitle is shown only when the part of speech is exactly "Verb".
        if (word.ePOS == "Verb") {
            uiView.findViewById<TextView>(R.id.subTitleWordList).visibility = View.VISIBLE
        } else {
            uiView.findViewById<TextView>(R.id.subTitleWordList).visibility = View.GONE
        }

        updateBookmarkImage(word, uiView, word.bookmarked())

        // notifyDataSetChanged makes the adapter redraw from the refilled displayList.
        val adapter =
            uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabFlashCard).getAdapter()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing when no component id was passed. Otherwise it shows a spinner and reports the
     * component as started before fetching.
     */
    private fun loadWords() {

        componentId?.let {
            val dialog = Utils.showProgressBarFragment(this)

            listener?.onComponentStarted(componentIndex, null)
            wordListServices.fetchWordList(it) { wordList, error ->

                if (!isAdded) return@fetchWordList
                // The isAdded check above stops the callback from touching views or the activity
                // after the fragment has left its host.
                dialog.dismiss()

                if (wordList != null) {
                    listOfWords = wordList
                    // Built from the lesson and the fetched list before loadUI, so the next button
                    // has a manager once the first card is on screen.
                    teachBreakManager = TeachBreakManager(lesson, wordList)
                    loadUI()

                } else {
                    // With no list and no error nothing else happens. An error alert cancels the
                    // component when it is dismissed.
                    error?.let {
                        Utils.showAlertDialog(activity!!, error, object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                listener?.onComponentCancelled(componentIndex, null)
                            }

                        })
                    }
                }
            }
        }
    }

    /**
     * First-time setup after a successful fetch. It returns early, leaving the views empty, if the
     * fetched list has no categories or no words.
     */
    fun loadUI() {
        listOfWords?.let { list ->

            categories = list.categories ?: return
            words = listOfWords?.words ?: return

            // The header shows the first category's local name, or stays empty when the category
            // list is empty.
            if (categories.size > 0) {
                val category = categories.get(0)
                uiView.findViewById<TextView>(R.id.headerWordList).text = category.localName
            } else {
                uiView.findViewById<TextView>(R.id.headerWordList).text = ""
            }

            // Uses the current index, which is still 0 on first load, so the first word is shown.
            val word = words.get(index)

            getOrderedList(word)

            if (lesson != null) {
                if (!lesson!!.isWordList!!) {
                    wordServices.submitWordHistory(word, lesson?.lessonId) { success, error -> }
                } else {
                    wordServices.submitWordHistory(word, null) { success, error -> }
                }
            } else {
                wordServices.submitWordHistory(word, null) { success, error -> }
            }

            ImageLoader.get()
                .load(word.image)
                .placeholder(R.drawable.place_holder)
                .into(uiView.findViewById<ImageView>(R.id.imgWordList))

            uiView.findViewById<TextView>(R.id.wordsCount).text =
                (index + 1).toString() + "/" + words.size
            uiView.findViewById<TextView>(R.id.titleWordList).text = word.localWord
            uiView.findViewById<TextView>(R.id.mainTitleWordList).text = word.eWord

            if (word.ePOS == "Verb") {
                uiView.findViewById<TextView>(R.id.subTitleWordList).visibility = View.VISIBLE
            } else {
                uiView.findViewById<TextView>(R.id.subTitleWordList).visibility = View.GONE
            }
            updateBookmarkImage(word, uiView, word.bookmarked())

            // The adapter is created once here over displayList. Later cards reuse it through
            // updateWordUI.
            val recyclerView =
                uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabFlashCard)
            recyclerView.setLayoutManager(LinearLayoutManager(activity))
            recyclerView.setAdapter(
                activity?.let {
                    VocabFlashCardAdapter(
                        displayList!!,
                        it
                    )
                }
            )

            // Gives the speaker view the first word to play.
            uiView.findViewById<ImageSpeakerLayout>(R.id.imgAudio).setVocabWord(words[index])
        }
    }

    /**
     * Appends one row per non-empty inflected form in a fixed order: s-form, progressive, past,
     * future, plural, comparative, superlative. Null or empty forms are skipped.
     */
    private fun getOrderedList(word: Word) {

        var item = word.sForm
        if (item != null && item.length > 0) {
            // The third value is true only for the row whose form matches word.formType(). For
            // example, a past form with formType ePast gives (past label, form, true).
            displayList.add(Triple(getString(R.string.lang_sform), item, word.formType() == WORD_FORM.eSForm))
        }
        item = word.progressive
        if (item != null && item.length > 0) {
            displayList.add(Triple(getString(R.string.lang_progressive), item, word.formType() == WORD_FORM.eProgressive))
        }
        item = word.past
        if (item != null && item.length > 0) {
            displayList.add(Triple(getString(R.string.lang_past), item, word.formType() == WORD_FORM.ePast))
        }
        item = word.future
        if (item != null && item.length > 0) {
            displayList.add(Triple(getString(R.string.lang_future), item, word.formType() == WORD_FORM.eFuture))
        }

        item = word.plural
        if (item != null && item.length > 0) {
            displayList.add(Triple(getString(R.string.lang_plural), item, word.formType() == WORD_FORM.ePlural))
        }
        item = word.comparative
        if (item != null && item.length > 0) {
            displayList.add(Triple(getString(R.string.lang_comparative), item, word.formType() == WORD_FORM.eComparative))
        }
        item = word.superlative
        if (item != null && item.length > 0) {
            displayList.add(Triple(getString(R.string.lang_superlative), item, word.formType() == WORD_FORM.eSuperlative))
        }

    }

    /**
     * The host activity must implement LessonComponentListener; any other host makes the fragment
     * fail at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LessonComponentListener) {
            listener = context
        } else {
            throw RuntimeException(
                "$context must implement LessonComponentListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Shows the coach mark again (argument true) only when request code 101 comes back with
     * RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                showCoachmark(true)
            }
        }
    }

    companion object {

        /**
         * Stores lesson, component id and index under the keys that onCreate reads back.
         */
        @JvmStatic
        fun newInstance(lesson: Lesson?, component: String, index: Int): VocabFlashCardFragment {
            val fragment = VocabFlashCardFragment()
            val args = Bundle()
            args.putParcelable("lesson", lesson)
            args.putString("component", component)
            args.putInt("index", index)
            fragment.arguments = args
            return fragment
        }
    }
}
