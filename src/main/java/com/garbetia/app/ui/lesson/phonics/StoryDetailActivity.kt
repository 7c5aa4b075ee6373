/*
 * Shows one phonics story. It reads an id, a label, a level, two flags and a Story parcel from the
 * launching intent, fetches the story's paragraphs through PhonicsServices, and fills a sentence
 * list, a cover image, a level badge and an audio control. onCreate runs parseIntentValue before
 * fetchStoryDetails, because the fetch does nothing without storyId. The fetched
 * StoryDetailResponse is kept in a field and shared with the bookmark toggle. The toggle reads the
 * current bookmark state from the bookmark icon's tag and writes the response to the local
 * database.
 */
package com.garbetia.app.ui.lesson.phonics

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Story
import com.garbetia.app.core.cache.models.StoryDetailResponse
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.PhonicsServices
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.phrase.SentenceListAdapter
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils

import kotlinx.android.synthetic.main.activity_storydetails.*

class StoryDetailActivity : TYBaseActivity() {

    // Intent extra keys that a caller uses to launch this screen. All are read in parseIntentValue
    // except INDEX, which the next button reads when returning a result.
    companion object {
        const val STORY_ID = "story_id"
        const val LABEL = "label"
        const val LEVEL = "level"
        const val IS_FROM_BOOKMARK_FLOW = "is_from_bookmark_flow"
        const val STORY = "story"
        const val LESSON_ID = "lesson_id"
        const val IS_FROM_RECOMMENDED_STORY = "is_from_recommended_story"

        const val INDEX = "index"
    }


    var storyId: String? = null
    var localName: String? = null
    var level: String? = null
    var isFromBookmarkFlow = false
    var isFromRecommendedStory = false
    var story: Story? = null
    var lesson: String? = null
    // Filled by the fetch callback. sententceList gets one entry per paragraph, and soundUrlList
    // gets every audio link of every paragraph, so their sizes can differ: two paragraphs with
    // three and one links give 2 sentences and 4 urls.
    var sententceList: ArrayList<String>? = null
    var soundUrlList: ArrayList<String>? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var sentenceListAdapter: SentenceListAdapter
    lateinit var progressBarDialog: ProgressBarDialog

    // Dialog for the story details fetch, kept apart from progressBarDialog, which is shown for
    // bookmark submissions.
    private var progressBar: ProgressBarDialog? = null
    var phonicsServices: PhonicsServices = PhonicsServices()
    var bookmarkServices = BookmarkServicesCache()
    var storyDetailResponse: StoryDetailResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(this.window)
        setContentView(R.layout.activity_storydetails)

        // Both lists must exist before fetchStoryDetails, because its callback appends to them.
        sententceList = arrayListOf<String>()
        soundUrlList = arrayListOf<String>()
        parseIntentValue()

        fetchStoryDetails()

        linearLayoutManager = LinearLayoutManager(this)
        img_dashboard_phonics.setOnClickListener {
            val intent = Intent(this, DashboardActivity::class.java)
            // CLEAR_TASK together with NEW_TASK clears the current task, so the dashboard starts
            // as the root of a fresh back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }

        ham_burger_phonics.setOnClickListener {
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
        }

        //contextual help click
        helperYak.setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }
        previousWord.setOnClickListener {
            finish()
        }
        nextWord.setOnClickListener {
            if (isFromRecommendedStory) {
                val intent = Intent()
                // The index the launcher passed under INDEX (0 if absent) goes back as
                // "componentIndex" so the caller can tell which recommended item was finished.
                val index = this.intent.getIntExtra(INDEX, 0)
                intent.putExtra("componentIndex", index)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                var intent = Intent(applicationContext, PhonicStoriesListActivity::class.java)
                // With CLEAR_TOP, if the story list is already in the back stack, the activities
                // above it, including this one, are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        }
        setClickListeners()
        setFonts()
        // Coachmarks for this screen are shown only when uploadCoachmarks returns true for its
        // key.
        if (super.uploadCoachmarks("StoryDetailActivity")) {
            super.showCoachmark(false)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops playback whenever the screen leaves the foreground.
        imgAudio.stopAudio()
    }

    private fun setClickListeners() {
        imgBookmark.setOnClickListener {
            // The tag stays null until updateBookmarkImage runs after a successful details fetch,
            // so taps before the story loads are ignored.
            if (imgBookmark.getTag() == null) return@setOnClickListener

            progressBarDialog = Utils.showProgressBar(this)

            val currentState = imgBookmark.getTag() as Boolean
            // Asks the service for the opposite of the state held in the tag. Every callback
            // writes the cached response to the database and then dismisses the dialog.
            bookmarkServices.submitStoryBookmark(story!!, lesson, !currentState, completionHandler = { status, message ->
                if (storyDetailResponse != null) {
                    GarbeTiaDatabase.getInstance().storyDetailsDao().addStoryDetailResponse(storyDetailResponse!!)
                }

                if (progressBarDialog != null) {
                    progressBarDialog.dismiss()
                }
                if (message != null) {
                    Utils.showAlertDialog(this@StoryDetailActivity, message)
                } else {
                    // With no message, status decides: true flips the icon and tag to the new
                    // state, and false shows a generic retry alert.
                    if (status) {
                        updateBookmarkImage(storyDetailResponse!!, !currentState)
                    } else {
                        Utils.showAlertDialog(this@StoryDetailActivity, "Please try again after sometime")
                    }
                }
            })
        }
    }

    // Keeps three things in step: the response's bookmarked field, the icon tag that the click
    // handler treats as the current state, and the drawable shown.
    fun updateBookmarkImage(storyDetailResponse: StoryDetailResponse?, value: Boolean) {
        storyDetailResponse!!.bookmarked = value
        imgBookmark.tag = value
        if (value) {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_bookmark))
        } else {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark))
        }
    }

    private fun setFonts() {
        previousWord.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        nextWord.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
    }

    private fun fetchStoryDetails() {
        if (storyId == null) {
            return
        }
        progressBar = Utils.showProgressBar(this)

        // On success the callback stores the response, flattens its paragraphs into the two lists,
        // loads the first image and builds the UI. The initial bookmark state comes from the Story
        // parcel, not from the response.
        phonicsServices.fetchStoryDetails(storyId!!, completionHandler = { storyDetailResponse, failureMsg ->

            if (progressBar != null) {
                progressBar?.dismiss()
            }
            if (storyDetailResponse != null) {
                this.storyDetailResponse = storyDetailResponse
                storyDetailResponse!!.paragraphs.forEach {
                    sententceList!!.add(it.text)
                    it.audio.forEach { dd ->
                        soundUrlList!!.add(dd)
                    }

                }
                // Only the first image is shown, with a placeholder while it loads. A null or
                // empty image list leaves the card unchanged.
                if (storyDetailResponse.images != null && storyDetailResponse!!.images!!.size > 0) {
                    ImageLoader.get().load(storyDetailResponse!!.images!![0]).placeholder(R.drawable.yakmdpi)
                            .into(story_card_image)
                }
                updateUI()
                updateBookmarkImage(storyDetailResponse, story!!.bookmarked())
            } else {
                if (failureMsg != null) {
                    Utils.showAlertDialog(this, failureMsg!!)
                }
            }
        })
    }

    private fun parseIntentValue() {
        storyId = intent.getStringExtra(STORY_ID)
        localName = intent.getStringExtra(LABEL)
        level = intent.getStringExtra(LEVEL)
        isFromBookmarkFlow = intent.getBooleanExtra(IS_FROM_BOOKMARK_FLOW, false)
        isFromRecommendedStory = intent.getBooleanExtra(IS_FROM_RECOMMENDED_STORY, false)
        // The cast requires the STORY extra to be present and to hold a Story.
        story = intent.getParcelableExtra<Parcelable>(STORY) as Story
        lesson = intent.getStringExtra(LESSON_ID)
    }

    private fun updateUI() {
        // Only "moderate", "easy" and "difficult" set a badge. A null or any other level leaves
        // level_display as laid out.
        level?.let {
            when (it) {
                "moderate" -> {
                    level_display.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.level_moderate))
                }
                "easy" -> {
                    level_display.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.level_low))
                }
                "difficult" -> {
                    level_display.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.level_high))
                }
            }
        }

        story_label.text = localName
        sentenceListAdapter = SentenceListAdapter(sententceList!!, this)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewPhonics.layoutManager = linearLayoutManager
        recyclerViewPhonics.adapter = sentenceListAdapter

        // In the bookmark flow the four surrounding views are hidden, and otherwise they are
        // shown.
        if (isFromBookmarkFlow) {
            leftView.visibility = View.GONE
            rightView.visibility = View.GONE
            bottomView.visibility = View.GONE
            middleView.visibility = View.GONE
        } else {
            leftView.visibility = View.VISIBLE
            rightView.visibility = View.VISIBLE
            bottomView.visibility = View.VISIBLE
            middleView.visibility = View.VISIBLE
        }

        // Each sound url is parsed into a Uri. The audio control receives the list only if at
        // least one url exists.
        var imageLinkList = arrayListOf<Uri>()
        soundUrlList!!.forEach {
            imageLinkList.add(Uri.parse(it))
        }

        if (imageLinkList.size > 0) {
            imgAudio.setUris(imageLinkList)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 with RESULT_OK is handled, and it shows the coachmark again with
        // true. Every other result is ignored.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                super.showCoachmark(true)
            }
        }
    }
}
