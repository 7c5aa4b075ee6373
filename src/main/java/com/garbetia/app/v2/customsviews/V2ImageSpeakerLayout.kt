/*
 * A speaker button that plays a list of audio Uris through V2AudioCachePlayer on one tap and stops
 * them on the next. Its background switches between the unpressed, pressed and disabled drawables.
 * isCurrentlyAudioPlaying holds the toggle state, and the player's completion and error callbacks
 * reset it. setUris has to run before the tap, because playAudio builds the player from the list
 * as it stands then.
 */
package com.garbetia.app.v2.customsviews

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.garbetia.app.R
import com.garbetia.app.v2.utils.V2AudioCachePlayer

import java.util.ArrayList

class V2ImageSpeakerLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    interface PlayStopListener {
        fun play()
        fun stop()
    }

    /**
     * Filled by setUris and passed to each new player when playback starts.
     */
    private val audioUris = ArrayList<Uri>()
    private var isCurrentlyAudioPlaying = false
    private var playStopListener: PlayStopListener? = null
    private var audioPlayer: V2AudioCachePlayer? = null

    init {
        background = ContextCompat.getDrawable(context, R.drawable.speaker_unpressed)
    }

    /**
     * Every event is consumed so the view keeps receiving the gesture. Only ACTION_UP turns into a
     * click, so one press counts once, when the finger lifts.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            performClick()
        }
        return true
    }

    // Toggles playback: starts audio when idle, stops it when already playing
    override fun performClick(): Boolean {
        // A disabled view skips both branches but still runs super.performClick.
        if (isEnabled && !isCurrentlyAudioPlaying) {
            playAudio()
        } else if (isEnabled && isCurrentlyAudioPlaying) {
            stopAudio()
        }
        return super.performClick()
    }

    override fun setEnabled(enabled: Boolean) {
        // Enabling always shows the unpressed drawable, whatever isCurrentlyAudioPlaying holds.
        background = if (enabled) ContextCompat.getDrawable(context, R.drawable.speaker_unpressed)
        else ContextCompat.getDrawable(context, R.drawable.speaker_disabled)
        super.setEnabled(enabled)
    }

    private fun playAudio() {
        playStopListener?.play()
        background = ContextCompat.getDrawable(context, R.drawable.speaker_pressed)
        isCurrentlyAudioPlaying = true
        // No start call is made here. A new player is built on every play and replaces the earlier
        // reference, and its two lambdas reset state on completion or on error.
        audioPlayer = V2AudioCachePlayer(audioUris, context, { audioPlayingComplete() }, { errorPlayingAudioFiles() })
    }

    /**
     * This can run before any play. audioPlayer is then null, but the listener is still told to
     * stop and the state is reset.
     */
    fun stopAudio() {
        playStopListener?.stop()
        audioPlayer?.stopAudio()
        audioPlayingComplete()
    }

    private fun errorPlayingAudioFiles() {
        isCurrentlyAudioPlaying = false
        background = ContextCompat.getDrawable(context, R.drawable.speaker_unpressed)
    }

    private fun audioPlayingComplete() {
        isCurrentlyAudioPlaying = false
        background = ContextCompat.getDrawable(context, R.drawable.speaker_unpressed)
    }

    fun setUris(uris: ArrayList<Uri>) {
        // The contents are replaced rather than the reference, so audioUris stays the same list
        // object.
        audioUris.clear()
        for (uri in uris) {
            audioUris.add(uri)
        }
    }

    fun setNewPlayStopListener(playStopListener: PlayStopListener) {
        this.playStopListener = playStopListener
    }
}
