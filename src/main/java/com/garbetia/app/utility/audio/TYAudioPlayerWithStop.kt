/*
 * Plays a list of audio URIs in sequence with one MediaPlayer at a time, and starts during
 * construction. playAllAudios checks the list and the music volume, then passes the first entry to
 * playAudio. playAudio takes the cached copy or an escaped network URL and prepares it
 * asynchronously. Its completion listener either ends the list with complete or releases the
 * player and plays the next index. An early stop through stopAudio reports stop instead of
 * complete, and failures report errorPlaying.
 */
package com.garbetia.app.utility.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.widget.Toast
import com.garbetia.app.R
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.utility.Utils
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.ArrayList

class TYAudioPlayerWithStop(
    private val uris: ArrayList<Uri> = arrayListOf(),
    val context: Context,
    val stop: () -> Unit,
    val complete: () -> Unit,
    val errorPlaying: () -> Unit
){

    /**
     * Released and recreated between tracks, since a released MediaPlayer can't be prepared again.
     */
    private var mediaPlayer = MediaPlayer()
    /**
     * Position of the playing track in uris, moved forward after each completion.
     */
    private var playListPos = 0

    init {
        playAllAudios()
    }

    private fun playAllAudios(){
        // With no URIs, errorPlaying fires and nothing is prepared.
        if (uris.size > 0){
            ifMediaVolumeLowNotifyUser()
            playAudio(uris[playListPos])
        } else {
            errorPlaying()
        }
    }

    private fun ifMediaVolumeLowNotifyUser(){
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Ratio of current to maximum stream volume scaled to 100: 4 of 15 gives about 26.7, so
        // the low-volume toast appears.
        val currentVolume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()) * 100
        if (currentVolume < 35){
            Toast.makeText(context, context.getString(R.string.volume_too_low_increase_volume), 1).show()
        }
    }

    @SuppressLint("NewApi")
    private fun playAudio(myUri: Uri) {
        val urlString = myUri.toString()
        // The track is abandoned only when it is neither cached nor reachable over a network.
        if (!isURLCached(urlString) && !Utils.isNetworkAvailable(context)) {
            mediaPlayer.release()
            errorPlaying()
            Toast.makeText(context, context.getString(R.string.file_not_yet_downloaded), 1).show()
            return
        }
        try {
            mediaPlayer.setDataSource(context, getUri(urlString))
            mediaPlayer.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            // Asynchronous, so the prepared listener below does the start.
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            mediaPlayer.release()
            errorPlaying()
        }
        mediaPlayer.setOnPreparedListener { mediaPlayer.start() }

        mediaPlayer.setOnCompletionListener {
            playListPos += 1
            // For two tracks, the second completion brings playListPos to 2, equal to the size,
            // and the list finishes.
            if (playListPos == uris.size) {
                mediaPlayer.release()
                complete()
            } else {
                mediaPlayer.stop()
                mediaPlayer.release()
                mediaPlayer = MediaPlayer()
                playAudio(uris[playListPos])
            }
        }
    }

    private fun isURLCached(urlString: String): Boolean {
        return TYFileCacheService().cacheURL(urlString) != null
    }

    private fun getUri(urlString: String): Uri {
        val uri: Uri? = TYFileCacheService().cacheURL(urlString)
        return if (uri != null) {
            uri
        } else {
            // A string that contains http in any position takes the remote-URL path.
            if (urlString.contains("http")) {
                // Rebuild the URL through URI so its parts get properly escaped
                val url = URL(urlString)
                // An address that is already a valid URI is kept. Any other goes through URI's
                // multi-argument constructor, which escapes illegal characters, e.g. a space in the
                // path becomes %20.
                val uri = (try { url.toURI() } catch (e: URISyntaxException) { URI(url.protocol, url.userInfo, url.host, url.port, url.path, url.query, url.ref) }).toURL().toString()
                Uri.parse(uri)
            } else {
                Uri.parse(urlString)
            }
        }
    }

    fun stopAudio(){
        try {
            mediaPlayer.stop()
        } catch (e: Exception) {
        }
        mediaPlayer.release()
        // Reports stop rather than complete, so callers can tell a user stop from a finished list.
        stop()
    }

}
