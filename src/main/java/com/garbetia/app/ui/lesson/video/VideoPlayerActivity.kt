/*
 * Plays a lesson's list of video ids one after another in a full-screen landscape activity with
 * its own controls, then hands a result back to the caller. onCreate reads the extras and sets
 * currentIndex one before the requested id. playNextVideo then advances it, and playCurrentVideo
 * passes the id to playVideo. playVideo finds a Uri in the file cache, or else through the video
 * service and a Vimeo fetch, and initExoPlayer gives that Uri to the player manager. videoUrl and
 * the saved window and position are shared across lifecycle callbacks: navigation clears them, and
 * onPause/onStop save them so onResume can rebuild the player where it stopped. Player state
 * callbacks switch the visible buttons and set isFromVideoPlayingState, which decides whether a
 * tap hides the controls and whether they hide again by themselves.
 */
package com.garbetia.app.ui.lesson.video

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.VideoServices
import com.garbetia.app.utility.Utils
import com.garbetia.app.utility.exoplayer.ExoPlayerManager
import com.garbetia.app.utility.exoplayer.IExoPlayerManager
import com.garbetia.app.utility.exoplayer.IExoPlayerManagerCallBacks
import com.garbetia.app.v2.utils.SessionSingleton
import com.vimeo.networking.VimeoClient
import com.vimeo.networking.callbacks.ModelCallback
import com.vimeo.networking.model.Video
import com.vimeo.networking.model.error.VimeoError

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_video_player.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements the manager's callback interface, so the manager reports player state here and calls
 * back to show, hide and query the controls.
 */
class VideoPlayerActivity : AppCompatActivity(), IExoPlayerManagerCallBacks {

    /**
     * Read from the "index" extra, defaulting to 0, and only echoed back to the caller in every
     * result Intent.
     */
    private var componentIndex = 0

    /**
     * Null until the first initExoPlayer; after that the same manager is reused and only its URL
     * is swapped.
     */
    private var exoPlayerManager: IExoPlayerManager? = null

    /**
     * A non-null value makes playVideo skip resolution and rebuild the player on this Uri; next
     * and previous set it back to null.
     */
    internal var videoUrl: Uri? = null

    /**
     * Passed to initPlayer as the starting point, filled in by updateControls before the player is
     * released, and zeroed whenever the user moves to another video.
     */
    private var mResumeWindow: Int = 0
    private var mResumePosition: Long = 0
    /**
     * Set in onDestroy and checked before starting the player once an asynchronous fetch returns.
     */
    internal var isActivityClosed = false
    /**
     * Position in subComponents of the video now playing; -1 before the first one starts.
     */
    var currentIndex = -1
    private var subComponentId:String ?=null
    private var lesson: Lesson? = null

    /**
     * True only in IDLE, in BUFFERING or READY with playWhenReady, so it stays false while paused
     * and after the end.
     */
    private var isFromVideoPlayingState = false

    /**
     * Video ids from the "videos" extra, in playing order.
     */
    private var subComponents:ArrayList<String> ?= null

    private val videoServices = VideoServices()

    private val lessonServices = LessonServices()


    /**
     * The locale is applied to the base context before super, so resources looked up by this
     * activity come from the chosen language.
     */
    override fun attachBaseContext(base: Context) {
        val context = TYLanguageSettings.setLocale(base)
        super.attachBaseContext(context)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // Window features must be requested before setContentView, which is why the window setup
        // runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val window = window
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        Utils.protectContent(window)

        setContentView(R.layout.activity_video_player)
        lesson = intent.extras.getParcelable("lesson")
        subComponents = intent.extras.getStringArrayList("videos")
        componentIndex = intent.extras.getInt("index",0)
        subComponentId = intent.extras.getString("VideoId")
        // Listeners go on before playback, and setCurrentIndex must run before
        // checkPermissionAndPlayVideo because that call advances the index once.
        setOnClickListeners()
        setCurrentIndex(subComponentId)
        checkPermissionAndPlayVideo()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Example: for ids [a, b, c] and "b", the match at 1 sets currentIndex to 0, and the first
     * advance plays b. With no match it stays -1, so the first video plays; with duplicates, the
     * last match wins.
     */
    private fun setCurrentIndex(subcomponentId:String?) {
        var index = 0
        currentIndex = -1
        subComponents?.forEach {
            if (it == subcomponentId){
                // one before the match, since playNextVideo advances the index first
                currentIndex = index - 1
            }
            index++
        }
    }

    /**
     * True only on the last video when the position is within 20 seconds of the end. Example: for
     * a duration of 300000, a position of 281000 gives 291000 > 290000, which is true, while
     * 280000 gives false.
     */
    private fun shouldComponentBeCompleted() : Boolean {
        if ((currentIndex + 1) == subComponents!!.size){
            if(exoplayer!!.player != null){
                if ((exoplayer!!.player!!.currentPosition + 10_000L) > (exoplayer!!.player!!.duration - 10_000L)){
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * Closing near the end of the last video reports success with closeButComplete; otherwise the
     * default back handling runs.
     */
    override fun onBackPressed() {
        if (shouldComponentBeCompleted() == true){
            val bundle = Intent()
            bundle.putExtra("componentIndex",componentIndex)
            bundle.putExtra("closeButComplete",true)
            setResult(android.app.Activity.RESULT_OK, bundle)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun setOnClickListeners() {
        // Near the end of the last video it reports RESULT_OK with closeButComplete; otherwise it
        // returns RESULT_CANCELED with the id being watched, so the caller knows where the user
        // stopped.
        imgCloseVideo?.setOnClickListener {
            exoPlayerManager?.releasePlayer()
            val currentSubComponent = subComponents!!.get(currentIndex)
            val result = Intent()
            if (shouldComponentBeCompleted() == true){
                val bundle = Intent()
                bundle.putExtra("componentIndex",componentIndex)
                bundle.putExtra("closeButComplete",true)
                setResult(android.app.Activity.RESULT_OK, bundle)
                finish()
            } else {
                result.putExtra("componentIndex",componentIndex)
                result.putExtra("currentSubComponent",currentSubComponent)
                setResult(android.app.Activity.RESULT_CANCELED,result)
                finish()
            }
        }
        t_exo_next.setOnClickListener {
            playNextVideo()
        }

        t_exo_prev.setOnClickListener {
            playPreviousVideo()
        }
        // Playing keeps the screen on and pausing clears that flag, so the screen can sleep only
        // while paused.
        t_exo_play.setOnClickListener {
            exoPlayerManager?.let { it ->
                it.play()
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        t_exo_pause.setOnClickListener {
            exoPlayerManager?.let { it ->
                it.pause()
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
        t_exo_ffwd.setOnClickListener {
            exoPlayerManager?.let {
                it.forwardTenSeconds()
            }
        }
        t_exo_rew.setOnClickListener {
            exoPlayerManager?.let { it.rewindTenSeconds() }
        }
        // Replays through playCurrentVideo; with videoUrl still set, this rebuilds the player on
        // the same Uri using the stored resume window and position.
        t_exo_replay.setOnClickListener {
            playCurrentVideo()
        }
        // A tap hides the controls only when they are showing and playback is active; any other
        // tap shows them. The view's own touch handling then decides the return value.
        main_media_frame.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                if (isControlsShown() && isFromVideoPlayingState) {
                    hideControls()
                } else {
                    showControls()
                }
            }
            v?.onTouchEvent(event) ?: true
        }
    }

    /**
     * Saves the position of a live player, if there is one, before playback is rebuilt.
     */
    override fun onStart() {
        super.onStart()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        updateControls()

    }

    /**
     * The position is saved before the player is released, so onResume can restart from the same
     * point.
     */
    override fun onPause() {
        super.onPause()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (exoPlayerManager != null) {
            updateControls()
            exoPlayerManager!!.releasePlayer()
        }
        SessionSingleton.onPause(this)
    }

    /**
     * Nothing restarts until a manager exists. After that, playCurrentVideo either reuses the kept
     * videoUrl at the saved position or resolves the video again if the URL was cleared.
     */
    override fun onResume() {
        super.onResume()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        if (exoPlayerManager != null) {
            playCurrentVideo()
        }
        SessionSingleton.onResume(this)
    }

    /**
     * Ends the tracking event for the video being left, then moves forward. With no lesson it
     * returns early without advancing. Example: at the last index, size-1, the index becomes size
     * and playCurrentVideo finishes the activity.
     */
    private fun playNextVideo() {
        // Clearing the URL makes playVideo resolve the new video instead of reusing the current
        // one, which starts at its beginning rather than at the position saved for this one.
        videoUrl = null
        mResumeWindow = 0
        mResumePosition = 0
        if (currentIndex != -1) {
            val lesson = this.lesson ?: return
            val subcomponentID = subComponents!!.get(currentIndex)
            CleverTapEvents.sharedInstance.endVideo(subcomponentID , lesson)
        }
        currentIndex += 1
        playCurrentVideo()
    }

    /**
     * Going past the last id means every video has been played, so it returns RESULT_OK with only
     * componentIndex.
     */
    private fun playCurrentVideo() {
        if (currentIndex < subComponents!!.size) {
            playVideo(subComponents!!.get(currentIndex))
        } else {
            val bundle = Intent()
            bundle.putExtra("componentIndex",componentIndex)
            setResult(android.app.Activity.RESULT_OK, bundle)
            finish()
        }
    }

    /**
     * Clamped at 0, so pressing previous on the first video restarts it from the beginning instead
     * of going to -1.
     */
    private fun playPreviousVideo() {
        videoUrl = null
        mResumeWindow = 0
        mResumePosition = 0
        if (currentIndex != -1) {
            val lesson = this.lesson ?: return
            val subcomponentID = subComponents!!.get(currentIndex)
            CleverTapEvents.sharedInstance.endVideo(subcomponentID , lesson)
        }
        if (currentIndex > 0) currentIndex -= 1
        playCurrentVideo()
    }

    /**
     * With no lesson nothing is resolved and the progress bar stays visible. A cached file is used
     * at once; otherwise the id is mapped through the video service and fetched from Vimeo.
     */
    private fun playVideo(yakVideoId: String) {
        if (videoUrl == null) {
            progressBarVideo?.visibility = View.VISIBLE
            lesson?.let { lesson->
                lessonServices.trackLessonHistory(lesson.lessonId,"video",yakVideoId)
                val cacheManager  = TYFileCacheService()
                val videoCacheUrl = cacheManager.cacheURL(yakVideoId)
                if (videoCacheUrl != null){
                    Log.d("Cache" , "Found Cache Url For video" + videoCacheUrl.path)
                    CleverTapEvents.sharedInstance.watchOfflineVideo(lesson)
                    videoUrl = videoCacheUrl
                    initExoPlayer()
                    progressBarVideo?.visibility = View.GONE
                    CleverTapEvents.sharedInstance.startVideo(yakVideoId ,true , lesson)
                } else {
                    // This local videoUrl is the API path string and shadows the Uri field, which
                    // is why the field is set through this@VideoPlayerActivity below.
                    videoServices.getVideoId(yakVideoId) { videoid, _ ->
                        val videoUrl = "/videos/$videoid"
                        VimeoClient.getInstance().fetchNetworkContent(videoUrl, object : ModelCallback<Video>(Video::class.java) {
                            override fun success(video: Video?) {
                                // The Vimeo callbacks switch to the main dispatcher before
                                // touching views or the player.
                                CoroutineScope(Dispatchers.Main).launch {
                                    CleverTapEvents.sharedInstance.startVideo(yakVideoId ,false , lesson)
                                    // Falls back to the third download entry, if there is one,
                                    // then any 540-pixel rendition replaces it. When several have
                                    // height 540, the last one wins.
                                    var link = video?.download?.getOrNull(2)?.getLink()
                                    for (download in video?.download.orEmpty()) {
                                        if (download.getHeight() == 540) {
                                            link = download.getLink()
                                        }
                                    }
                                    // The cache is checked again after the fetch, and a cached
                                    // file is still preferred over the streamed link.
                                    val cacheService = TYFileCacheService()
                                    val cacheVideoUrl = cacheService.cacheURL(yakVideoId)
                                    if (cacheVideoUrl != null){
                                        Log.d("Cache" , "Found Cache Url For video" + cacheVideoUrl.path)
                                        this@VideoPlayerActivity.videoUrl = cacheVideoUrl
                                    } else {
                                        // With no rendition to play, it fails as a fetch does.
                                        this@VideoPlayerActivity.videoUrl = Uri.parse(link ?: return@launch failure(null))
                                    }
                                    // If the activity was destroyed while the fetch was running,
                                    // the Uri is kept but no player is started.
                                    if (!this@VideoPlayerActivity.isActivityClosed){
                                        this@VideoPlayerActivity.initExoPlayer()
                                        progressBarVideo?.visibility = View.GONE
                                    }
                                }
                            }

                            // Shows a localized alert whose button closes the activity; context
                            // here is this activity, returned by getContext.
                            override fun failure(error: VimeoError?) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    TYLanguageSettings.setLocale(context)
                                    val message = getString(R.string.lang_video_not_availble_offline)
                                    Utils.showAlertDialog(this@VideoPlayerActivity, message, DialogInterface.OnClickListener { dialog, which -> finish() })
                                }
                            }
                        })
                    }
                }
            }
        } else {
            // The Uri is already known, so playback resumes without another lookup, unless the
            // activity is gone.
            if (!isActivityClosed) {
                initExoPlayer()
            }
        }
    }

    /**
     * Creates the manager on first use and afterwards only updates its URL. It then binds the
     * duration, position and progress views and starts the player at the stored window and
     * position.
     */
    internal fun initExoPlayer() {

        if (exoPlayerManager == null) {
            exoPlayerManager = ExoPlayerManager.newInstance(videoUrl, this)
        } else {
            exoPlayerManager?.updateUrl(videoUrl)
        }
        exoPlayerManager?.apply {
            setProgressViews(this@VideoPlayerActivity.s_exo_duration,
                this@VideoPlayerActivity.s_exo_position,
                this@VideoPlayerActivity.s_exo_progress)
        }
        exoPlayerManager?.run { initPlayer(getSimpleExoPlayerView(), mResumeWindow, mResumePosition) }
    }
    
    private fun getSimpleExoPlayerView() : SimpleExoPlayerView{
        return main_media_frame.findViewById<View>(R.id.exoplayer) as SimpleExoPlayerView
    }

    /**
     * Gives the callback interface this activity as its context.
     */
    override fun getContext(): Context {
        return this
    }

    /**
     * Saves and releases only when a player is live, which avoids overwriting a position already
     * saved in onPause.
     */
    override fun onStop() {
        super.onStop()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (exoPlayerManager != null) {
            if (exoPlayerManager!!.player != null) {
                updateControls()
                exoPlayerManager!!.releasePlayer()
            }
        }
    }

    /**
     * Copies the player's window and position into the resume fields; with no player the earlier
     * saved values stay.
     */
    private fun updateControls() {
        exoPlayerManager?.let { it ->
            if (it.player != null) {
                mResumePosition = it.currentPosition
                mResumeWindow = it.currentWindowIndex
            }
        }
    }

    /**
     * No action here: spinner and button visibility are driven by onPlayerStateChanged instead.
     */
    override fun videoPlaybackReady() {

    }

    override fun videoPlaybackBuffering() {

    }

    override fun videoPlaybackComplete() {

    }

    /**
     * The flag is reset first, so each state sets it afresh. After ENDED it stays false, so the
     * controls stay up and a tap cannot hide them.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        isFromVideoPlayingState = false
        when (playbackState) {
            Player.STATE_IDLE -> {
                isFromVideoPlayingState = true

            }
            Player.STATE_BUFFERING -> {

                if(playWhenReady) {
                    isFromVideoPlayingState = true
                    progressBarVideo?.visibility = View.VISIBLE
                    t_exo_play!!.visibility = View.GONE
                    t_exo_pause!!.visibility = View.GONE
                    t_exo_next!!.visibility = View.GONE
                    t_exo_ffwd!!.visibility = View.GONE
                    t_exo_prev!!.visibility = View.GONE
                    t_exo_rew!!.visibility = View.GONE
                    t_exo_replay!!.visibility = View.GONE
                    t_exo_prev_label!!.visibility = View.GONE
                    t_exo_next_label!!.visibility = View.GONE
                }
            }
            Player.STATE_READY -> {

                progressBarVideo?.visibility = View.GONE
                if (playWhenReady) {
                    isFromVideoPlayingState = true
                    t_exo_pause!!.visibility = View.VISIBLE
                    t_exo_ffwd!!.visibility = View.VISIBLE
                    t_exo_rew!!.visibility = View.VISIBLE
                    t_exo_next!!.visibility = View.GONE
                    t_exo_prev!!.visibility = View.GONE
                    t_exo_play!!.visibility = View.GONE
                    t_exo_replay!!.visibility = View.GONE
                    t_exo_prev_label!!.visibility = View.GONE
                    t_exo_next_label!!.visibility = View.GONE
                } else {
                    t_exo_play!!.visibility = View.VISIBLE
                    t_exo_ffwd!!.visibility = View.VISIBLE
                    t_exo_rew!!.visibility = View.VISIBLE
                    t_exo_pause!!.visibility = View.GONE
                    t_exo_next!!.visibility = View.GONE
                    t_exo_prev!!.visibility = View.GONE
                    t_exo_replay!!.visibility = View.GONE
                    t_exo_prev_label!!.visibility = View.GONE
                    t_exo_next_label!!.visibility = View.GONE
                }
            }
            Player.STATE_ENDED -> {

                progressBarVideo?.visibility = View.GONE
                t_exo_next!!.visibility = View.VISIBLE
                t_exo_prev!!.visibility = View.VISIBLE
                t_exo_play!!.visibility = View.GONE
                t_exo_pause!!.visibility = View.GONE
                t_exo_ffwd!!.visibility = View.GONE
                t_exo_rew!!.visibility = View.GONE
                t_exo_replay!!.visibility = View.VISIBLE
                t_exo_prev_label!!.visibility = View.VISIBLE
                t_exo_next_label!!.visibility = View.VISIBLE
                showControls()
            }
        }
    }

    /**
     * Automatic hiding through the manager is asked for only while playback is active, so controls
     * stay visible when paused or finished.
     */
    override fun showControls() {
        this.play_pause_replay_view.visibility = View.VISIBLE
        this.next_forward_view.visibility = View.VISIBLE
        this.prev_rew_view.visibility = View.VISIBLE
        this.time_bar_view.visibility = View.VISIBLE
        if(this.exoPlayerManager != null && isFromVideoPlayingState) {
            this.exoPlayerManager?.hideControlsFromView(5000)
        }
    }

    override fun hideControls() {
        this.play_pause_replay_view.visibility = View.GONE
        this.next_forward_view.visibility = View.GONE
        this.prev_rew_view.visibility = View.GONE
        this.time_bar_view.visibility = View.GONE
    }

    /**
     * isShown also requires every ancestor to be visible, so a hidden parent makes this false.
     */
    override fun isControlsShown(): Boolean {
        return this.play_pause_replay_view.isShown &&
                this.next_forward_view.isShown &&
                this.prev_rew_view.isShown &&
                this.time_bar_view.isShown
    }

    /**
     * Starts playback directly by moving to the first video.
     */
    private fun checkPermissionAndPlayVideo() {
        playNextVideo()
    }

    /**
     * Advances to the next video whatever the grant results are.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        playNextVideo()
    }

    /**
     * Setting the flag stops a pending Vimeo fetch from starting a player after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        isActivityClosed = true
        SessionServices.mInstance.lastSessionTick()
    }
}
