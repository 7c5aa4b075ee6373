/*
 * Shows a lesson's vocabulary review as a list of words split into pages. onCreate reads the
 * lesson, component id and component index from the arguments that newInstance sets. onCreateView
 * inflates the layout and calls loadWords, whose fetch callback stores the ListOfWords, splits it
 * into pages of reviewsPerPage words and binds the first page to a WordsReviewAdapter. The
 * previous and next buttons move index through pages, refill the list the adapter holds and
 * refresh the view. The host activity must implement LessonComponentListener; it is told when the
 * component starts, when it is cancelled by the dashboard button or an alert, and when next is
 * pressed on the last page.
 */
package com.garbetia.app.ui.vocabulary.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.ListOfWords
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.services.WordListServices
import com.garbetia.app.ui.lesson.LessonComponentListener
import com.garbetia.app.ui.lesson.word.WordsReviewAdapter
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.Utils

private const val LESSON = "lesson"

private const val COMPONENT = "component"

private const val INDEX = "index"

class VocabReviewFragment : Fragment() {
    private var lesson: Lesson? = null
    private var componentId: String? = null
    private lateinit var uiView: View
    /**
     * Set only by a successful fetch; loadUI and updateWordUI read its reviewsPerPage with !!, so
     * they must run after that fetch.
     */
    var listOfWords: ListOfWords? = null
    var wordListServices = WordListServices()
    private var listener: LessonComponentListener? = null
    /**
     * Zero-based position in pages of the page on screen; the count label shows it plus one, for
     * example 2/3 when index is 1.
     */
    var index = 0
    var words = ArrayList<Word>()
    /**
     * This same list instance is handed to WordsReviewAdapter, so clearing and refilling it
     * changes what the adapter shows once it is notified.
     */
    var displayWords = ArrayList<Word>()
    var pages = ArrayList<ArrayList<Word>>()
    var dialog: Dialog? = null
    private var componentIndex = 0
    /**
     * Created in loadUI. The navigation handlers only reach updateWordUI when there are at least
     * two pages, which exist only after loadUI has run.
     */
    private lateinit var wordsReviewAdapter: WordsReviewAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TYLanguageSettings.setLocale(requireContext())
        // Without arguments, componentId stays null and loadWords fetches nothing.
        arguments?.let {
            lesson = it.getParcelable(LESSON)
            componentId = it.getString(COMPONENT)
            componentIndex = it.getInt(INDEX)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        uiView = inflater.inflate(R.layout.fragment_vocab_review, container, false)
        setFonts()
        setOnClickListeners()
        loadWords()
        return uiView
    }

    // Splits the words into pages of reviewsPerPage words; the last page takes the remainder
    private fun splitPages() {

        listOfWords?.words?.let {
            words = it
            pages.clear()
            // reviewsPerPage must be non-null and above zero: a remainder by zero throws, and so
            // does a step of zero.
            val perPageCount = listOfWords!!.reviewsPerPage!!
            val mod = words.size.rem(perPageCount)
            for (k in 0 until words.size step (perPageCount)) {
                val pageWords = ArrayList<Word>()
                // With 7 words and 3 per page, mod is 1: k=0 and k=3 take full slices, and at k=6
                // seven minus six equals mod, so the last page is words 6 to 7. When the size
                // divides evenly, mod is 0 and this branch never matches.
                if ((words.size - k) == mod) {
                    pageWords.addAll(words.subList(k, words.size))
                } else {
                    pageWords.addAll(words.subList(k, k + perPageCount))
                }
                // Pages are rebuilt from scratch for each fetched list. An
                // empty word list leaves no pages.
                pages.add(pageWords)
            }
        }
    }

    private fun loadWords() {
        componentId?.let {
            // The progress dialog stays up until the fetch callback dismisses it.
            val dialog = Utils.showProgressBarFragment(this)
            listener?.onComponentStarted(componentIndex, null)
            // The callback returns at once if the fragment is no longer added, so no view or
            // context is touched after it leaves its activity.
            wordListServices.fetchWordList(it) { listOfWords, error ->
                if (!isAdded) return@fetchWordList
                dialog.dismiss()
                Log.d("jordan", "words result")
                // A null list with a null error shows nothing and leaves the component started.
                if (listOfWords == null) {
                    if (error != null) {
                        // Dismissing the alert with its button cancels the component through the
                        // listener.
                        Utils.showAlertDialog(activity!!, error) { _, _ ->
                            listener?.onComponentCancelled(componentIndex, null)
                        }
                    }
                } else {
                    this.listOfWords = listOfWords
                    splitPages()
                    loadUI()
                }
            }


        }
    }

    private fun loadUI() {
        val reviewWordCountTv =
            uiView.findViewById<TextView>(R.id.reviewWordsCount)!!
        reviewWordCountTv.text = "${(index + 1)}/${pages.size}"
        // An empty page list shows no words; index is still 0 here, so this shows the first page.
        displayWords.clear()
        pages.getOrNull(index)?.let { displayWords.addAll(it) }
        val wordsRecyclerView =
            uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabReview)
        wordsRecyclerView.layoutManager = LinearLayoutManager(
            activity
        )

        wordsReviewAdapter =
            WordsReviewAdapter(
                displayWords,
                activity?.baseContext!!
            )
        // Page 0 matches index here, because the fetch runs only from onCreateView before any
        // navigation.
        wordsReviewAdapter.setPageNumber(0, listOfWords!!.reviewsPerPage!!)

        uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabReview)!!.adapter =
            wordsReviewAdapter

    }

    private fun setFonts() {
        uiView.findViewById<TextView>(R.id.reviewPreviousWord)!!.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        uiView.findViewById<TextView>(R.id.reviewNextWord)!!.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
    }

    private fun setOnClickListeners() {
        uiView.findViewById<ImageView>(R.id.ham_burger_sidemenu)!!.setOnClickListener {
            val intent = Intent(activity, SettingActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
        }
        uiView.findViewById<ImageView>(R.id.img_dashboard)!!.setOnClickListener {
            listener?.onComponentCancelled(componentIndex, null)
        }

        //contextualhelp Yak Logo
        uiView.findViewById<ImageView>(R.id.helperYak)!!.setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        uiView.findViewById<TextView>(R.id.reviewPreviousWord)!!.setOnClickListener {
            // Previous does nothing on the first page; afterwards the left button gets the grey
            // background exactly when the first page is showing.
            if (this.index > 0) {
                this.index--
                updateWordUI()

                if (index == 0) {
                    uiView.findViewById<View>(R.id.leftView)!!.background = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.left_rounded_grey_btn_bkg
                    )
                } else {
                    uiView.findViewById<View>(R.id.leftView)!!.background = ContextCompat.getDrawable(
                        requireContext(), R.drawable.left_rounded_btn_bkg
                    )
                }
            }
        }

        uiView.findViewById<TextView>(R.id.reviewNextWord)!!.setOnClickListener {
            // With 3 pages, next advances from index 0 and 1, and on index 2 it completes the
            // component. With one page, the first press completes it; with no pages, neither
            // branch runs.
            if (this.index < pages.size - 1) {
                this.index++
                updateWordUI()

                if (index == 0) {
                    uiView.findViewById<View>(R.id.leftView)!!.background = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.left_rounded_grey_btn_bkg
                    )
                } else {
                    uiView.findViewById<View>(R.id.leftView)!!.background = ContextCompat.getDrawable(
                        requireContext(), R.drawable.left_rounded_btn_bkg
                    )
                }
            } else if (index == (pages.size - 1)) {
                // Completion is reported each time next is pressed on the last page; the index
                // does not move.
                listener?.onComponentCompleted(componentIndex)
            }

        }


    }

    private fun updateWordUI() {

        val reviewWordCountTv =
            uiView.findViewById<TextView>(R.id.reviewWordsCount)!!
        reviewWordCountTv.text = "${(index + 1)}/${pages.size}"

        this.displayWords.clear()
        // pages.get throws for an index out of range; both callers move index only within 0 to
        // pages.size - 1 first.
        displayWords.addAll(pages.get(this.index))
        wordsReviewAdapter.setPageNumber(index, listOfWords!!.reviewsPerPage!!)
        uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabReview)!!.adapter?.notifyDataSetChanged()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so listener is already set when loadWords reports
        // that the component started.
        if (context !is LessonComponentListener) {
            throw RuntimeException("$context must implement LessonComponentListener")
        }

        listener = context
    }

    override fun onDetach() {
        super.onDetach()
        // After detaching, every listener?. call in this fragment does nothing.
        listener = null
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param lesson the lesson.
         * @param component the component id.
         * @param index component index
         * @return A new instance of fragment VocabReviewFragment.
         */
        @JvmStatic
        fun newInstance(lesson: Lesson, component: String, index: Int) =
            VocabReviewFragment().apply {
                // These keys are the ones onCreate reads back, so the two must stay in step.
                arguments = Bundle().apply {
                    putParcelable(LESSON, lesson)
                    putString(COMPONENT, component)
                    putInt(INDEX, index)
                }
            }
    }

}
