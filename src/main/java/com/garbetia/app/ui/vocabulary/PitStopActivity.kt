/*
 * Shows the word lists of one pitstop and turns a tapped word list into a lesson dialog. The
 * pitstop comes either from a Lesson passed in the launching intent or from a plain pitstop id
 * extra. The id is fixed in onCreate, and the list is fetched again on every onResume through
 * WordListServices, which rebuilds the RecyclerView adapter each time. When a lesson is present,
 * the download icon starts LessonDownloadManager, and LessonDownloadEvent messages from RxBus
 * drive a progress bar until onDestroy disposes the subscription. The dialogs call back into
 * onLessonStarted or onLessonRestart, and both open LessonActivity with the chosen lesson.
 */
package com.garbetia.app.ui.vocabulary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.managers.LessonDownloadManager
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.WordList
import com.garbetia.app.core.cache.tasks.RxBus
import com.garbetia.app.core.cache.tasks.RxEvent
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.CategoryServices
import com.garbetia.app.core.services.WordListServices
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.ui.lesson.LessonRecreateDialog
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.ui.vocabulary.adapters.PitStopWordListAdapter
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PitStopActivity : TYBaseActivity(), LessonDialog.OnLessonDialogFragmentClickListener, LessonRecreateDialog.OnLessonRecreateDialogFragClickListener {

    private val wordListServices = WordListServices()
    private val categoryServices = CategoryServices()
    /**
     * Set once in onCreate, then reused for loading, analytics and converting word lists to
     * lessons.
     */
    private var pitStopId = ""
    var progressBar: ProgressBarDialog? = null
    private var pitstopDownloadProgress: Disposable? = null
    var lesson: Lesson? = null
    /**
     * Assigned only after a load succeeds, and replaced by a new adapter on every later successful
     * load.
     */
    lateinit var pitStopWordListAdapter :  PitStopWordListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)

        setContentView(R.layout.activity_pit_stop)
        // A lesson extra takes priority, and its pitstopId is used; the pitstopId extra is read
        // only when no lesson was passed.
        lesson = intent.getParcelableExtra<Lesson>("lesson")
        if(lesson == null) {
            pitStopId = intent.getStringExtra("pitstopId")
        } else {
            pitStopId = lesson!!.pitstopId!!
        }

        // Only events whose lessonId matches this screen's lesson move the bar, so with no lesson
        // every event is ignored.
        pitstopDownloadProgress = RxBus.listen(RxEvent.LessonDownloadEvent::class.java).subscribe(Consumer { event ->
            if (lesson != null && event.lessonId == lesson?.lessonId) {
                // Views are touched inside a Main-dispatcher coroutine so the updates run on the
                // UI thread, whatever thread posted the event.
                CoroutineScope(Dispatchers.Main).launch {
                    findViewById<ProgressBar>(R.id.downloadProgress)?.let {
                            it.visibility = View.VISIBLE
                            // Progress is scaled by 100 and truncated, so 0.42 shows as 42; once
                            // it reaches 100 the bar is hidden again.
                            findViewById<ProgressBar>(R.id.downloadProgress)?.progress = (event.progress * 100).toInt()
                            findViewById<ProgressBar>(R.id.downloadProgress)?.max = 100
                            if (findViewById<ProgressBar>(R.id.downloadProgress)?.progress == 100){
                                findViewById<ProgressBar>(R.id.downloadProgress)?.visibility = View.GONE
                            }
                        }
                }
            }
        })
        setOnClickListeners()
        if(super.uploadCoachmarks("PitStopActivity")) {
            super.showCoachmark(false)
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only after creation, so coming back from another screen
        // fetches the list again and shows the progress dialog again.
        loadPitStopWordList(pitStopId)

    }

    override fun onDestroy() {
        // Disposing stops the bus from calling back into this activity after it is destroyed.
        pitstopDownloadProgress?.dispose()
        pitstopDownloadProgress = null
        super.onDestroy()
    }



    private fun setOnClickListeners() {
        findViewById<ImageView>(R.id.ham_burger_sidemenu).setOnClickListener {
            val setting = Intent(this,SettingActivity::class.java)
            startActivity(setting)
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_stay)
        }

        findViewById<ImageView>(R.id.img_dashboard).setOnClickListener {
            CleverTapEvents.sharedInstance.closePitstop(pitStopId)
            val dashboard = Intent(this, DashboardActivity::class.java)
            // Clearing the task leaves the dashboard as the only activity, and finish ends this
            // one as well.
            dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(dashboard)
            finish()
        }

        findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        // The download icon needs a lesson, so it is hidden when the screen was opened with an id
        // alone.
        if(lesson == null) {
            findViewById<ImageView>(R.id.imgDownload).visibility = View.GONE
        }
        else {
            findViewById<ImageView>(R.id.imgDownload).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.imgDownload).setOnClickListener {
            lesson?.let {
                LessonDownloadManager.sharedInstance.download(it)
            }

        }
    }

    private fun loadPitStopWordList(pitstopId: String) {
        // The id is written to the shared Utils field before the request starts.
        Utils.showingPitStopId = pitstopId
        progressBar = Utils.showProgressBar(this)
        // A null word list means failure: the alert shows the error text if there is any, and
        // otherwise only the progress dialog is dismissed.
        wordListServices.getWordListsForPitstop(pitstopId, completionHandler = { wordLists, errorString ->
            progressBar?.dismiss()

            wordLists?.let { wordList ->
                CleverTapEvents.sharedInstance.openPitstop(pitstopId, wordList.size)
                findViewById<RecyclerView>(R.id.pitStopRecyclerView).layoutManager = LinearLayoutManager(this)
                pitStopWordListAdapter = PitStopWordListAdapter(this,wordLists, { wordItemClicked(it) })
                findViewById<RecyclerView>(R.id.pitStopRecyclerView).adapter = pitStopWordListAdapter
            } ?: run {
                errorString?.let {
                    Utils.showAlertDialog(this,errorString)
                }
            }
        })
    }

    /**
     * Wraps the tapped word list in a one-element list so categoryServices can convert it, then
     * takes the first resulting lesson.
     */
    fun wordItemClicked(wordList : WordList) {
        val words: ArrayList<WordList> = ArrayList<WordList>()
        words.add(wordList)
        val lesson = categoryServices.convertWordListToLesson(words,pitStopId)[0]
        CleverTapEvents.sharedInstance.tapALesson(lesson)
        // Both dialogs use the tag lessonDialog, so a second tap while either one is open returns
        // without showing another; the tap analytics event above has already fired by then.
        val prev = supportFragmentManager.findFragmentByTag("lessonDialog")
        if (prev != null) {
            return
        }
        // Status 1 or 2 opens LessonRecreateDialog and any other value opens the plain
        // LessonDialog; for example, status 0 gives LessonDialog and status 2 gives the recreate
        // dialog.
        if (lesson.status.status != 2 && lesson.status.status != 1) {
            LessonDialog.newInstance(lesson, true).showNow(supportFragmentManager, "lessonDialog")
        } else {
            LessonRecreateDialog.newInstance(lesson, true)
                .showNow(supportFragmentManager, "lessonDialog")
        }

    }

    override fun onLessonStarted(lesson: Lesson, shouldResume: Boolean) {
        val intent = Intent(this, LessonActivity::class.java)
        intent.putExtra("lesson", lesson)
        intent.putExtra("shouldResume", shouldResume)
        startActivity(intent)
        // Finishing here removes the pitstop screen from the back stack once the lesson opens.
        finish()
    }

    override fun onLessonRestart(
        lesson: Lesson,
        selectedComponent: String?,
        selectedSubComponent: String?
    ) {
        val intent = Intent(this, LessonActivity::class.java)
        // When a component was chosen, the copy starts at that component with its sub-component
        // cleared; with none, the lesson is sent as given. Unlike onLessonStarted, this method
        // leaves the activity unfinished.
        val lesson1 = lesson.copy()
        selectedComponent?.let {
            lesson1.status.currentComponent = selectedComponent
            lesson1.status.currentSubComponent = null
        }
        intent.putExtra("lesson", lesson1)
        intent.putExtra("shouldResume", true)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 with RESULT_OK shows the coachmark again, passing true where
        // onCreate passes false.
        if(requestCode == 101) {
            if(resultCode == Activity.RESULT_OK) {
                showCoachmark(true)
            }
        }
    }
}
