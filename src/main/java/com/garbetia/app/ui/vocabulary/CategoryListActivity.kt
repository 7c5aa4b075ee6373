/*
 * Shows vocabulary categories in an expandable list and a search popup over it. Categories are
 * fetched in pages of 100 and appended to one list that the adapter reads, and scrolling near the
 * end asks for the next page. Each non-empty change to the search field sends a vocab search whose
 * results fill a RecyclerView popup, and a request counter ensures only the latest response is
 * shown. Tapping a lesson opens LessonDialog or LessonRecreateDialog depending on its status, and
 * those dialogs call back into onLessonStarted or onLessonRestart to launch LessonActivity.
 */
package com.garbetia.app.ui.vocabulary

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ExpandableListView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.VocabSearchResponse
import com.garbetia.app.core.cache.models.WordCategory
import com.garbetia.app.core.cache.models.WordListCount
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.CategoryServices
import com.garbetia.app.core.services.WordListServices
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.ui.lesson.LessonRecreateDialog
import com.garbetia.app.ui.vocabulary.adapters.VocabSearchListAdapter
import com.garbetia.app.ui.vocabulary.fragments.ExpandableListAdapter
import com.garbetia.app.utility.EndlessScrollListener
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils

import kotlinx.android.synthetic.main.activity_category_list.*

class CategoryListActivity : TYBaseActivity(), LessonDialog.OnLessonDialogFragmentClickListener, LessonRecreateDialog.OnLessonRecreateDialogFragClickListener {

    private lateinit var expandableListAdapter: ExpandableListAdapter
    private var progressBar: ProgressBarDialog? = null
    lateinit var searchLayoutManager: LinearLayoutManager
    var searchListAdapter: VocabSearchListAdapter? = null
    private val categoryService = CategoryServices()
    // The adapter holds this same list instance, so pages are only ever appended here and then
    // shown through notifyDataSetChanged; replacing the list would detach it from the adapter.
    private var orderedCategoryList = ArrayList<WordCategory>()
    private val wordListService = WordListServices()
    // Incremented for every search sent and whenever the field is cleared; each search callback
    // compares its captured id against this value and drops its result if they differ.
    private var searchRequestId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_category_list)
        intent.getStringExtra("pitstopId")
        setFonts()
        setOnClickListeners()
        scrollListener()

        // Must be assigned before loadCategoryList(0), because that fetch's callback calls
        // notifyDataSetChanged on this lateinit field.
        expandableListAdapter =
            ExpandableListAdapter(this, expandableListView, orderedCategoryList) { item ->
                wordItemClicked(item)
            }
        expandableListView.setAdapter(expandableListAdapter)

        loadCategoryList(0)
        loadCount()
        //Search related
        options_popup.visibility = View.GONE
        // Only the layout manager is set here; the search adapter is attached later, on the first
        // non-empty search result.
        searchLayoutManager = LinearLayoutManager(this)
        recycler_view_popup.layoutManager = searchLayoutManager
        Log.d("Morgan", "CategoryListActivity start")

        if (uploadCoachmarks("CategoryListActivity")) {
            showCoachmark(false)
        }
    }

    private fun setFonts() {
        title_vocab.typeface =
            ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold)
        lesson_score.typeface =
            ResourcesCompat.getFont(this, R.font.ty_sofia_pro_light)
        lang_title_vocab.typeface = TYLanguageSettings.getSharedInstance().langRegularFont()
    }

    private fun scrollListener() {
        findViewById<ExpandableListView>(R.id.expandableListView).setOnScrollListener(object :
            EndlessScrollListener() {
            // The page number from the scroll listener becomes an item offset in
            // loadNextDataFromApi.
            override fun onLoadMore(page: Int, totalItemsCount: Int): Boolean {
                loadNextDataFromApi(page)
                return true
            }
        })
    }

    private fun loadNextDataFromApi(offset: Int) {
        // Page 2 gives offset 200, which with the fixed limit of 100 requests categories 200 to
        // 299.
        loadCategoryList(offset * 100)
    }

    private fun setOnClickListeners() {
        ham_burger_sidemenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        helperYak.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.openContextualHelpActivity(this@CategoryListActivity)
            }
        })
        img_dashboard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@CategoryListActivity, DashboardActivity::class.java)
                // NEW_TASK with CLEAR_TASK empties the back stack, so the dashboard becomes the
                // only activity and Back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                this@CategoryListActivity.startActivity(intent)
                finish()
            }

        })
        //seach related
        title_popup.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(
                searchText: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Fires on every keystroke, so typing "cat" sends three searches, each marked as
                // autocomplete.
                if (searchText != null && searchText.isNotEmpty()) {
                    fetchSearchList(searchText.toString(), true)
                } else {
                    // Raising the id with no new request makes any search still in flight discard
                    // its result, so a late response cannot reopen the popup after the text is
                    // cleared.
                    searchRequestId++
                    options_popup.visibility = View.GONE
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
        right_side_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val searchText = title_popup.text.toString()
                if (searchText.isNotEmpty()) {
                    fetchSearchList(searchText, true)
                } else {
                    options_popup.visibility = View.GONE
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Clearing the text runs onTextChanged with empty text, which hides the popup and
        // invalidates pending searches each time the screen returns.
        title_popup.setText("")
    }

    private fun loadCount() {
        // The dash stays as a placeholder while loading and is restored if no count comes back.
        lesson_score.text = "-"
        wordListService.getCount { count: WordListCount?, error: String? ->
            if (count !=  null) {
                lesson_score.text = String.format("%d/%d", count.completedCount, count.totalCount)
            } else {
                lesson_score.text = "-"
            }
        }
    }
    private fun loadCategoryList(offset: Int) {
        if (Utils.isNetworkAvailable(this)) {
            // The progress dialog is stored in the field and dismissed in the callback whether the
            // fetch succeeds or fails.
            progressBar = Utils.showProgressBar(this)
            categoryService.fetchCategories(offset, 100) { result: ArrayList<WordCategory>?, serviceError: String? ->
                if (progressBar != null) {
                    progressBar!!.dismiss()
                }
                if (result != null) {
                    for (i in result.indices) {
                        // Each category's word lists are turned into lessons before being added,
                        // because the adapter and wordItemClicked work with Lesson items.
                        result[i].lessonList = categoryService.convertWordListToLesson(result[i].wordLists, null)
                    }
                    orderedCategoryList.addAll(result)
                    expandableListAdapter.notifyDataSetChanged()
                }  else if (serviceError != null) {
                    Utils.showAlertDialog(this, serviceError)
                }
            }
        } else {
            // When offline, no request is made and nothing retries automatically; the next
            // scroll-triggered load tries again.
            Utils.showAlertDialog(this, getString(R.string.lang_network_message))
        }
    }

    private fun fetchSearchList(searchText: String?, fromAutoComplete: Boolean) {
        if (searchText != null && searchText.isNotEmpty()) {
            // Typing "a" then "ab" sends requests 1 and 2; if the reply for "a" arrives after the
            // second request began, 1 != 2 and it is ignored.
            val requestId = ++searchRequestId
            categoryService.doVocabSearch(searchText, fromAutoComplete) { result: ArrayList<VocabSearchResponse>?,
                                                               error: String? ->
                if (requestId != searchRequestId) return@doVocabSearch
                if (result != null && result.size > 0) {
                    options_popup.visibility = View.VISIBLE
                    // The adapter is built once and then refreshed with new data, so its click
                    // callback stays bound to listItemClicked.
                    if (searchListAdapter == null) {
                        searchListAdapter =
                            VocabSearchListAdapter(result, this) { itemInfo: String ->
                                listItemClicked(
                                    itemInfo
                                )
                            }
                        recycler_view_popup.adapter = searchListAdapter
                    } else {
                        searchListAdapter!!.refreshData(result)
                    }
                } else {
                    // An empty or failed result hides the popup; an alert appears only when an
                    // error string was returned.
                    options_popup.visibility = View.GONE
                    if (error != null) {
                        Utils.showAlertDialog(this, error)
                    }
                }
            }
        }
    }

    private fun wordItemClicked(item: Lesson) {
        // Both dialog types use the tag "lessonDialog", so a second tap while either is showing
        // does nothing.
        val lessonDialog = supportFragmentManager.findFragmentByTag("lessonDialog")
        if (lessonDialog == null) {
            CleverTapEvents.getSharedInstance().tapALesson(item)
            // A status of 1 or 2 opens the recreate dialog; any other value, for example 0, opens
            // the normal lesson dialog.
            if (item.status.status != 2 && item.status.status != 1) {
                // showNow adds the fragment synchronously, so the tag lookup above already finds
                // it on the very next tap.
                LessonDialog.newInstance(
                    item,
                    true
                ).showNow(supportFragmentManager, "lessonDialog")
            } else {
                LessonRecreateDialog.newInstance(item, true).showNow(supportFragmentManager, "lessonDialog")
            }
        }
    }

    override fun onLessonStarted(lesson: Lesson, shouldResume: Boolean) {
        val intent = Intent(this, LessonActivity::class.java)

        intent.putExtra("lesson", lesson)
        intent.putExtra("shouldResume", shouldResume)
        startActivity(intent)
        // Unlike onLessonRestart, this path also closes the category screen after launching the
        // lesson.
        finish()
    }

    fun listItemClicked(itemInfo: String) {
        options_popup.visibility = View.GONE
        val intent = Intent(this, VocabularyDetailActivity::class.java)
        intent.putExtra("id", itemInfo)
        startActivity(intent)
    }

    override fun onLessonRestart(
        lesson: Lesson,
        selectedComponent: String?,
        selectedSubComponent: String?
    ) {
        val intent = Intent(this, LessonActivity::class.java)
        // When a component is chosen, the copy's status is pointed at it and the sub-component is
        // cleared, so no sub-position from the earlier run carries over; shouldResume is then sent
        // as true so LessonActivity uses that position.
        val freshLesson = lesson.copy()
        if (selectedComponent != null) {
            freshLesson.status.currentComponent = selectedComponent
            freshLesson.status.currentSubComponent = null
        }
        intent.putExtra("lesson", freshLesson)
        intent.putExtra("shouldResume", true)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("Morgan", "CategoryListActivity end")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only request code 101 returning RESULT_OK shows the coachmark again, passing true
            // instead of the false used in onCreate.
            101 -> if (resultCode == RESULT_OK) {
                showCoachmark(true)
            }
        }
    }
}
