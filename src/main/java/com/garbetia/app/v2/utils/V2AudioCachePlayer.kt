/*
 * Plays a list of URIs one after another through MediaPlayer. Playback starts as soon as the
 * object is built. When a track finishes, its player is released and a fresh MediaPlayer is
 * created for the next URI. The complete callback fires after the last track or on stopAudio, and
 * errorPlaying fires for an empty list or a failed setup.
 */
package com.garbetia.app.v2.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.widget.Toast
import com.garbetia.app.R

class V2AudioCachePlayer(
    private val uris: ArrayList<Uri> = ArrayList(),
    val context: Context,
    val complete: () -> Unit,
    val errorPlaying: () -> Unit
) {
    private var mediaPlayer = MediaPlayer()
    private var playListPos = 0

    /**
     * Building the object is enough to start playback, so the context and callbacks must be ready
     * before construction.
     */
    init {
        playAllAudios()
    }

    private fun playAllAudios() {
        if (uris.size > 0) {
            ifMediaVolumeLowNotifyUser()
            playAudio(uris[playListPos])
        } else {
            errorPlaying()
        }
    }

    private fun ifMediaVolumeLowNotifyUser() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        val volumePer = currentVolume / maxVolume
        val volumePercent = volumePer * 100
        // For example, a current volume of 5 out of a maximum of 15 gives 33.3 percent, which
        // shows the toast. A volume of 6 gives 40 percent, which does not.
        if (volumePercent < 35)
            Toast.makeText(
                context,
                context.getString(R.string.volume_too_low_increase_volume),
                Toast.LENGTH_LONG
            )
                .show()

    }

    private fun playAudio(myUri: Uri) {
        try {
            mediaPlayer.setDataSource(
                context,
                myUri
            ) // Go to the source for the data.
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            mediaPlayer.release()
           errorPlaying()
        }
        mediaPlayer.setOnPreparedListener {
            mediaPlayer.start() // Play .
        }

        //playing next audio if there is one
        mediaPlayer.setOnCompletionListener {
            // The next position is used for the next track. Once it equals the list size, every
            // URI has played.
            playListPos++
            if (playListPos != uris.size) {
                mediaPlayer.stop()
                mediaPlayer.release()
                mediaPlayer = MediaPlayer()
                playAudio(uris[playListPos])
            } else {
                mediaPlayer.release()
                complete()
            }
        }
    }

    /**
     * Any exception from stop or release is ignored, so complete is called even when the player
     * was already released.
     */
    fun stopAudio() {
        try {
            mediaPlayer.stop()
            mediaPlayer.release()
        } catch (e: Exception) {
        }
        complete()
    }
}
