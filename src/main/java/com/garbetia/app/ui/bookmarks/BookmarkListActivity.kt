/*
 * Shows one kind of bookmark list (words, phrases, phonics or stories), picked by an int extra, in
 * a paged RecyclerView, with a popup for choosing the sort order. onCreate reads the extra into
 * launchMode and wires the views. onResume then calls reloadData, which resets the paging fields,
 * fills the popup with that kind's sort labels and fetches from BookmarkServicesCache sorted by
 * BOOKMARKED_AT. Scrolling calls getMoreItems, which moves pageIndex forward by limit and fetches
 * again; a popup choice resets pageIndex to 0 and fetches with the chosen field. All four fetch
 * callbacks share pageIndex, isLoading, isLastPage and the progress dialog with the scroll
 * listener, so reloadData must run before any scroll or sort callback.
 */
package com.garbetia.app.ui.bookmarks

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.ui.bookmarks.adapters.BookmarkListPhonicsAdapter
import com.garbetia.app.ui.bookmarks.adapters.BookmarkListSentencesAdapter
import com.garbetia.app.ui.bookmarks.adapters.BookmarkListStoriesAdapter
import com.garbetia.app.ui.bookmarks.adapters.BookmarkListWordsAdapter
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.PaginationScrollListener
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils

import kotlinx.android.synthetic.main.activity_bookmark_list.*

class BookmarkListActivity : TYBaseActivity() {

    // Created in initUI and shared by the list's RecyclerView and the PaginationScrollListener,
    // which uses it to tell when the end of the list is near.
    lateinit var linearLayoutManager: LinearLayoutManager
    // Only the adapter for the current launchMode is ever created; while it is still null, the
    // next successful fetch builds it and sets the bookmark count.
    private var wordsListAdapter: BookmarkListWordsAdapter? = null
    private var sentencesListAdapter: BookmarkListSentencesAdapter? = null
    private var phonicsListAdapter: BookmarkListPhonicsAdapter? = null
    private var storiesListAdapter: BookmarkListStoriesAdapter? = null
    // Set only by reloadData, and dismissed by whichever fetch callback runs first; later
    // callbacks call dismiss on the same reference again.
    private var progressBar: ProgressBarDialog? = null
    // An item offset, not a page number: 0 on reload and on a sort change, then 10, 20 and so on
    // as getMoreItems adds limit.
    var pageIndex: Int = 0
    // Set true by the scroll listener before getMoreItems runs, and set false again by the fetch
    // callbacks on the append, empty and failure paths, so the listener does not ask twice at
    // once.
    var isLoading: Boolean = false
    // Once true, the scroll listener stops calling loadMoreItems until reloadData resets it.
    var isLastPage: Boolean = false
    // Step added to pageIndex for each further load; reloadData sets it back to 10.
    var limit: Int =10
    // Labels shown in the sort popup; an entry's index is the position that onSortOptionSelected
    // maps to a sort field.
    val sortWordList: java.util.ArrayList<String> = ArrayList()
    val sortPharsesList: java.util.ArrayList<String> = ArrayList()
    val sortPhonicList: java.util.ArrayList<String> = ArrayList()
    val sortStoryList: java.util.ArrayList<String> = ArrayList()
    // Holds the LAUNCH_MODE extra; 0, the default when the extra is missing, matches none of the
    // four list constants, so nothing is fetched and the progress dialog is never dismissed.
    var launchMode: Int = 0
    var bookmarkServices: BookmarkServicesCache = BookmarkServicesCache()

    // Set in reloadData before the first fetch, and read by getMoreItems so that later loads keep
    // the order the user chose.
    lateinit var selectedWordSortField: BookmarkServicesCache.WordSortField
    lateinit var selectedPhraseSortField: BookmarkServicesCache.PhraseSortField
    lateinit var selectedPhonicSortField: BookmarkServicesCache.PhonemeBookmarkSortField
    lateinit var selectedStorySortField: BookmarkServicesCache.StoriesBookmarkSortField


    companion object {
        /**
         * Values of the LAUNCH_MODE extra, one per bookmark kind; reloadData, getMoreItems and
         * onSortOptionSelected all branch on them.
         */
        const val BOOKMARK_WORDS_LIST = 1000
        const val BOOKMARK_SENTENCES_LIST = 1001
        const val BOOKMARK_PHONICS_LIST = 1002
        const val BOOKMARK_PHONICS_STORIES_LIST = 1003
        /**
         * Intent extra key read by parseIntent.
         */
        const val LAUNCH_MODE = "launch_mode"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applied before the layout is set, so the protection covers the window from the first
        // frame.
        Utils.protectContent(window)
        setContentView(R.layout.activity_bookmark_list)

        // launchMode must be read here, before onResume calls reloadData, which branches on it.
        parseIntent()
        initUI()
        setFonts()
        // The screen name is passed to the base activity, and the coachmark is shown only when
        // that call returns true.
        if(super.uploadCoachmarks("BookmarkListActivity")){
            super.showCoachmark(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first after onCreate. Once an adapter exists, the
        // fetch takes the sort path, which clears and refills the rows but leaves bookmarks_count
        // as first set.
        reloadData()
    }

    private fun setFonts(){
        // Only the count label gets this fixed font; lang_bookmark_label gets the language font in
        // initUI.
        bookmarks_count.setTypeface(ResourcesCompat.getFont(this@BookmarkListActivity, R.font.ty_sofia_pro_regular))
    }

    private fun parseIntent() {
        // Missing extra gives 0, which matches no list kind.
        launchMode = intent.getIntExtra(LAUNCH_MODE, 0)
    }

    private fun initUI() {

        // The sort popup starts hidden; tapping label_and_filter_view shows it, and picking an
        // option hides it again.
        options_popup.visibility = View.GONE
        title_popup.text = resources.getString(R.string.bookmark_sort_label)

        ham_burger_sidemenu.setOnClickListener(View.OnClickListener{
            // Opens settings with a slide-in from the left while this screen stays in place.
            val intent = Intent(this@BookmarkListActivity, SettingActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay);

        })

        ham_burger_back_button.setOnClickListener(View.OnClickListener{
            finish()
        })

        label_and_filter_view.setOnClickListener(View.OnClickListener{
            options_popup.visibility = View.VISIBLE
        })

        helperYak.setOnClickListener(View.OnClickListener{
            Utils.openContextualHelpActivity(this)
        })

        img_dashboard.setOnClickListener(View.OnClickListener{
            // CLEAR_TOP with NEW_TASK brings back the dashboard and clears the activities above
            // it; finish also closes this screen.
            val dashboardIntent = Intent(this@BookmarkListActivity, DashboardActivity::class.java)
            dashboardIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            startActivity(dashboardIntent)
            finish()

        })

        //initiating recycler view
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recylerview_list.layoutManager = linearLayoutManager
        recylerview_list?.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {
                // Flagged before the fetch so that more scroll events cannot start a second load
                // while this one is pending.
                isLoading = true
                getMoreItems()
            }
        })
        lang_bookmark_label.setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())

    }

    private fun reloadData() {
        // Resets paging to the first offset so the fetch callback keeps the whole list, not the
        // emptied one used for later offsets.
        pageIndex = 0
        limit = 10
        isLastPage = false
        isLoading = false
        // Shown before the fetch; the callback dismisses it whichever way the fetch ends.
        progressBar = Utils.showProgressBar(this)
        // Each branch sets the heading, fills and shows the sort labels, stores BOOKMARKED_AT as
        // the current field and fetches with the sort flag set to true.
        when(launchMode){
            BOOKMARK_WORDS_LIST -> {
                lang_bookmark_label.setText(resources.getString(R.string.lang_bookmark_list_screen_word_label))
                getWordSortOptionsList()
                updateSortOptions(sortWordList)
                // Must be set here, because getMoreItems reads it on the first scroll load.
                selectedWordSortField = BookmarkServicesCache.WordSortField.BOOKMARKED_AT
                fetchWordList(true, pageIndex, BookmarkServicesCache.WordSortField.BOOKMARKED_AT)
            }
            BOOKMARK_SENTENCES_LIST -> {
                lang_bookmark_label.setText(resources.getString(R.string.lang_bookmark_list_screen_phrase_label))
                getPhraseSortOptionsList()
                updateSortOptions(sortPharsesList)
                selectedPhraseSortField = BookmarkServicesCache.PhraseSortField.BOOKMARKED_AT
                fetchSentencesList(true,pageIndex, BookmarkServicesCache.PhraseSortField.BOOKMARKED_AT)
            }
            BOOKMARK_PHONICS_LIST -> {
                lang_bookmark_label.setText(resources.getString(R.string.lang_bookmark_list_screen_phonic_label))
                getPhonicSortOptionsList()
                updateSortOptions(sortPhonicList)
                selectedPhonicSortField = BookmarkServicesCache.PhonemeBookmarkSortField.BOOKMARKED_AT
                fetchPhonicList(true, pageIndex, BookmarkServicesCache.PhonemeBookmarkSortField.BOOKMARKED_AT)
            }
            BOOKMARK_PHONICS_STORIES_LIST -> {
                lang_bookmark_label.setText(resources.getString(R.string.lang_bookmark_list_screen_short_story_label))
                getStorySortOptionsList()
                updateSortOptions(sortStoryList)
                selectedStorySortField = BookmarkServicesCache.StoriesBookmarkSortField.BOOKMARKED_AT
                fetchStoriesList(true,pageIndex, BookmarkServicesCache.StoriesBookmarkSortField.BOOKMARKED_AT)
            }
        }
    }

    private fun getMoreItems() {
        // Example: after reloadData pageIndex is 0; the first call here makes it 10, so the
        // callback empties the list, and the empty result marks the last page.
        pageIndex += limit
        when(launchMode){
            BOOKMARK_WORDS_LIST -> {
                fetchWordList(false, pageIndex, selectedWordSortField)
            }
            BOOKMARK_SENTENCES_LIST -> {
                fetchSentencesList(false, pageIndex, selectedPhraseSortField)
            }
            BOOKMARK_PHONICS_LIST -> {
                fetchPhonicList(false, pageIndex, selectedPhonicSortField)
            }
            BOOKMARK_PHONICS_STORIES_LIST -> {
                fetchStoriesList(false, pageIndex, selectedStorySortField)
            }
        }
    }


    // Three labels, matched by index to positions 0 to 2 in onSortOptionSelected: BOOKMARKED_AT,
    // LESSON and WORD.
    private fun getWordSortOptionsList(){
        // Cleared first so that repeated reloads from onResume do not add the labels again.
        sortWordList.clear()
        sortWordList.add(resources.getString(R.string.lang_bookmark_list_word_sort_one))
        sortWordList.add(resources.getString(R.string.lang_bookmark_list_word_sort_two))
        sortWordList.add(resources.getString(R.string.lang_bookmark_list_word_sort_three))
    }

    private fun getPhraseSortOptionsList(){
        sortPharsesList.clear()
        sortPharsesList.add(resources.getString(R.string.lang_bookmark_list_phrase_sort_one))
        sortPharsesList.add(resources.getString(R.string.lang_bookmark_list_phrase_sort_two))
        sortPharsesList.add(resources.getString(R.string.lang_bookmark_list_phrase_sort_three))
    }

    // Only two labels, so only positions 0 and 1 are handled for phonics.
    private fun getPhonicSortOptionsList(){
        sortPhonicList.clear()
        sortPhonicList.add(resources.getString(R.string.lang_bookmark_list_phonic_sort_one))
        sortPhonicList.add(resources.getString(R.string.lang_bookmark_list_phonic_sort_two))
    }


    // Matched by index to BOOKMARKED_AT, LESSON and DIFFICULTY_LEVEL.
    private fun getStorySortOptionsList(){
        sortStoryList.clear()
        sortStoryList.add(resources.getString(R.string.lang_bookmark_list_story_sort_one))
        sortStoryList.add(resources.getString(R.string.lang_bookmark_list_story_sort_two))
        sortStoryList.add(resources.getString(R.string.lang_bookmark_list_story_sort_three))
    }

    private fun fetchWordList(isFromSortOptionFlow:Boolean, pageIndex: Int, wordSortFields: BookmarkServicesCache.WordSortField) {
        // The same callback layout is used in all four fetch methods: an error with no list shows
        // that error and finishes on dismiss. A list with no error fills or extends the adapter,
        // and an empty list ends paging. Any other mix shows a fixed message when no adapter
        // exists yet, otherwise it ends paging.
        bookmarkServices.fetchWords(wordSortFields) { all, error ->
            // The cache gives the whole list at offset 0, so there is nothing more at a later offset.
            val words = if (pageIndex == 0) all else all?.apply { clear() }
            if (progressBar != null) progressBar?.dismiss()
            // Tapping the dialog's button finishes the activity, so a failed first load leaves the
            // screen.
            if (words == null && error != null) {
                Utils.showAlertDialog(this, error, DialogInterface.OnClickListener { dialog, which ->
                    finish()
                })
            } else {
                if (error == null && words != null) {
                    // The first successful load sets the count and creates the adapter, even when
                    // the list is empty.
                    if (wordsListAdapter == null) {
                        bookmarks_count.setText(words.size.toString())
                        wordsListAdapter = BookmarkListWordsAdapter(words, this@BookmarkListActivity)
                        recylerview_list.adapter = wordsListAdapter
                    } else {
                        // Any later empty result, such as the cleared list at an offset above 0,
                        // stops paging.
                        if (words.size == 0) {
                            isLoading = false
                            isLastPage = true
                        }else{
                            // A sort change or a reload replaces the rows; a scroll load appends
                            // them and releases isLoading.
                            if(isFromSortOptionFlow){
                                wordsListAdapter!!.clearAllData()
                                wordsListAdapter!!.updateList(words)
                            }else{
                                isLoading = false
                                wordsListAdapter!!.updateList(words)
                            }
                        }
                    }
                } else {
                    // Reached when the list is null without an error, or when both a list and an
                    // error come back.
                    if (wordsListAdapter == null) {
                        Utils.showAlertDialog(this, "No Bookmarked words available", DialogInterface.OnClickListener { dialog, which ->
                            finish()
                        })
                    } else {
                        isLoading = false
                        isLastPage = true
                    }
                }
            }
        }
    }

    private fun updateSortOptions(sortOptionsList:ArrayList<String>){
        // The labels passed here decide which positions the popup can report.
        inflateRecyclerView(sortOptionsList)
    }

    private fun inflateRecyclerView(sortOptionsList:ArrayList<String>) {

        recycler_view_popup.layoutManager = LinearLayoutManager(this)
        // PopupAdapter reports the tapped label and its index, and both go to
        // sortedNameItemClicked.
        recycler_view_popup.adapter = PopupAdapter(sortOptionsList, this)
        { sortedName: String, position: Int ->
            sortedNameItemClicked(sortedName, position)
        }
    }

    private fun sortedNameItemClicked(sortedName: String, position: Int) {
        options_popup.visibility = View.GONE
        // The popup title shows the chosen label in place of the default sort heading.
        title_popup.text = sortedName
        onSortOptionSelected(position)
    }

    private fun onSortOptionSelected(position: Int){
        // Back to offset 0, so the fetch callback keeps the full newly sorted list.
        pageIndex = 0
        when(launchMode){
            BOOKMARK_WORDS_LIST -> {
                // A position that has no branch here changes nothing and fetches nothing.
                when(position){
                    0 -> {
                        selectedWordSortField = BookmarkServicesCache.WordSortField.BOOKMARKED_AT
                        fetchWordList(true, pageIndex,
                            BookmarkServicesCache.WordSortField.BOOKMARKED_AT)
                    }
                    1->{
                        selectedWordSortField = BookmarkServicesCache.WordSortField.LESSON
                        fetchWordList(true, pageIndex,
                            BookmarkServicesCache.WordSortField.LESSON)
                    }
                    2->{
                        selectedWordSortField = BookmarkServicesCache.WordSortField.WORD
                        fetchWordList(true, pageIndex,
                            BookmarkServicesCache.WordSortField.WORD)
                    }
                }
            }
            BOOKMARK_SENTENCES_LIST -> {
                when(position){
                    0 -> {
                        selectedPhraseSortField = BookmarkServicesCache.PhraseSortField.BOOKMARKED_AT
                        fetchSentencesList(true, pageIndex,
                            BookmarkServicesCache.PhraseSortField.BOOKMARKED_AT)
                    }
                    1->{
                        selectedPhraseSortField = BookmarkServicesCache.PhraseSortField.LESSON
                        fetchSentencesList(true, pageIndex,
                            BookmarkServicesCache.PhraseSortField.LESSON)
                    }
                    2->{
                        selectedPhraseSortField = BookmarkServicesCache.PhraseSortField.PHRASE
                        fetchSentencesList(true, pageIndex,
                            BookmarkServicesCache.PhraseSortField.PHRASE)
                    }
                }
            }
            BOOKMARK_PHONICS_LIST -> {
                when(position){
                    0 -> {
                        selectedPhonicSortField = BookmarkServicesCache.PhonemeBookmarkSortField.BOOKMARKED_AT
                        fetchPhonicList(true, pageIndex,
                            BookmarkServicesCache.PhonemeBookmarkSortField.BOOKMARKED_AT)
                    }
                    1->{
                        selectedPhonicSortField = BookmarkServicesCache.PhonemeBookmarkSortField.LESSON
                        fetchPhonicList(true, pageIndex,
                            BookmarkServicesCache.PhonemeBookmarkSortField.LESSON)
                    }
                }
            }
            BOOKMARK_PHONICS_STORIES_LIST -> {
                when(position){
                    0 -> {
                        selectedStorySortField = BookmarkServicesCache.StoriesBookmarkSortField.BOOKMARKED_AT
                        fetchStoriesList(true, pageIndex,
                            BookmarkServicesCache.StoriesBookmarkSortField.BOOKMARKED_AT)
                    }
                    1->{
                        selectedStorySortField = BookmarkServicesCache.StoriesBookmarkSortField.LESSON
                        fetchStoriesList(true, pageIndex,
                            BookmarkServicesCache.StoriesBookmarkSortField.LESSON)
                    }
                    2->{
                        selectedStorySortField = BookmarkServicesCache.StoriesBookmarkSortField.DIFFICULTY_LEVEL
                        fetchStoriesList(true, pageIndex,
                            BookmarkServicesCache.StoriesBookmarkSortField.DIFFICULTY_LEVEL)
                    }
                }
            }
        }
    }

    private fun fetchSentencesList(isFromSortOption:Boolean, pageIndex: Int, sortOption: BookmarkServicesCache.PhraseSortField){
        // Same flow as fetchWordList, for phrases: offset 0 keeps the full list, and any other
        // offset yields an emptied list that marks the last page.
        bookmarkServices.fetchPhrases(sortOption) { all, error ->
            // The cache gives the whole list at offset 0, so there is nothing more at a later offset.
            val phrases = if (pageIndex == 0) all else all?.apply { clear() }
            if (progressBar != null) progressBar?.dismiss()
            if (phrases == null && error != null) {
                Utils.showAlertDialog(this, error, DialogInterface.OnClickListener { dialog, which ->
                    finish()
                })
            } else {
                if (error == null && phrases != null) {
                    if (sentencesListAdapter == null) {
                        bookmarks_count.setText(phrases.size.toString())
                        sentencesListAdapter = BookmarkListSentencesAdapter(phrases, this@BookmarkListActivity)
                        recylerview_list.adapter = sentencesListAdapter
                    } else {
                        // An empty result after the adapter exists ends paging and leaves the
                        // current rows shown.
                        if(phrases.size == 0){
                            isLoading = false
                            isLastPage = true
                        } else {
                            if(isFromSortOption){
                                sentencesListAdapter!!.clearAllData()
                                sentencesListAdapter!!.updateList(phrases)
                            }else{
                                isLoading = false
                                sentencesListAdapter!!.updateList(phrases)
                            }
                        }
                    }
                } else {
                    if (sentencesListAdapter == null) {
                        Utils.showAlertDialog(this, "No Bookmarked phrases available", DialogInterface.OnClickListener { dialog, which ->
                            finish()
                        })
                    } else {
                        isLoading = false
                        isLastPage = true
                    }
                }
            }
        }
    }

    private fun fetchPhonicList(isFromSortOption:Boolean, pageIndex: Int,
                                sortOption: BookmarkServicesCache.PhonemeBookmarkSortField){
        // Same flow as fetchWordList, for phoneme bookmarks sorted by the chosen field.
        bookmarkServices.fetchPhonemeWords(sortOption){ all, error ->
            val phonemicWords = if (pageIndex == 0) all else all?.apply { clear() }
            if (progressBar != null) progressBar?.dismiss()
            if (phonemicWords == null && error != null) {
                Utils.showAlertDialog(this,
                    error, DialogInterface.OnClickListener { dialog, which ->
                        finish()
                    })
            } else {
                if (error == null && phonemicWords != null) {
                    if (phonicsListAdapter == null) {
                        bookmarks_count.setText(phonemicWords.size.toString())
                        phonicsListAdapter = BookmarkListPhonicsAdapter(phonemicWords, this@BookmarkListActivity)
                        recylerview_list.adapter = phonicsListAdapter
                    } else {
                        if(phonemicWords.size == 0){
                            isLoading = false
                            isLastPage = true
                        } else {
                            if(isFromSortOption){
                                phonicsListAdapter!!.clearAllData()
                                phonicsListAdapter!!.updateList(phonemicWords)
                            }else{
                                isLoading = false
                                phonicsListAdapter!!.updateList(phonemicWords)
                            }
                        }
                    }
                } else {
                    if (phonicsListAdapter == null) {
                        Utils.showAlertDialog(this, "No Bookmarked phonics available", DialogInterface.OnClickListener { dialog, which ->
                            finish()
                        })
                    } else {
                        isLoading = false
                        isLastPage = true
                    }
                }
            }
        }
    }


    private fun fetchStoriesList(isFromSortOption:Boolean, pageIndex: Int, sortOption: BookmarkServicesCache.StoriesBookmarkSortField){
        // Same flow as fetchWordList, for story bookmarks.
        bookmarkServices.fetchStories(sortOption) { all, error ->
            val stories = if (pageIndex == 0) all else all?.apply { clear() }
            if (progressBar != null) progressBar?.dismiss()
            if (stories == null && error != null) {
                Utils.showAlertDialog(this, error, DialogInterface.OnClickListener { dialog, which ->
                    finish()
                })
            } else {
                if (error == null && stories != null) {
                   // The count is set only here, when the adapter is first made; later appends and
                   // sorts do not change it.
                   if (storiesListAdapter == null) {
                        bookmarks_count.setText(stories.size.toString())
                        storiesListAdapter = BookmarkListStoriesAdapter(stories, this@BookmarkListActivity)
                        recylerview_list.adapter = storiesListAdapter
                    } else {
                        if(stories.size == 0){
                            isLoading = false
                            isLastPage = true
                        } else {
                            if(isFromSortOption){
                                storiesListAdapter!!.clearAllData()
                                storiesListAdapter!!.updateList(stories)
                            }else{
                                isLoading = false
                                storiesListAdapter!!.updateList(stories)
                            }
                        }
                    }
                } else {
                    if (storiesListAdapter == null) {
                        Utils.showAlertDialog(this, "No Bookmarked stories available", DialogInterface.OnClickListener { dialog, which ->
                            finish()
                        })
                    } else {
                        isLoading = false
                        isLastPage = true
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code with RESULT_OK shows the coachmark again, passing true where
        // onCreate passes false; any other result is ignored.
        if((requestCode == 101) && (resultCode == RESULT_OK)){
            super.showCoachmark(true)
        }
    }

}
