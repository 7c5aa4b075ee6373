/*
 * Plays a list of audio Uris one after another inside a dialog that cannot be cancelled.
 * newInstance puts the list into the arguments bundle, and onCreateView reads it back and starts
 * the first song. initSong checks the cache and the network, sets the data source from getUri and
 * prepares the player asynchronously. The prepared listener swaps the loading views for the
 * playing ones and starts playback. The completion listener moves to the next song on a fresh
 * MediaPlayer or, after the last song, notifies the target fragment through dialogDismiss.
 */
package com.garbetia.app.utility

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garbetia.app.R
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.ui.coachmark.BaseDialogFragment
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

class AudioPlayerDialog : BaseDialogFragment<AudioPlayerDialog.OnDialogAudioCompleteListener>() {

    /**
     * Index into songs, starting at 0. Only the completion listener advances it.
     */
    var playListPos = 0

    //create a audio player obj here
    var mediaPlayer = MediaPlayer()

    /**
     * Replaced in onCreateView by the bundle list, which can be null.
     */
    var songs: ArrayList<Uri>? = ArrayList()

    /**
     * Implemented by the target fragment, which dialogDismiss calls before dismissing.
     */
    interface OnDialogAudioCompleteListener {
        fun onAudioCompleted()
    }

    companion object {
        fun newInstance(myUris: ArrayList<Uri>): AudioPlayerDialog {
            val dialogFullBody = AudioPlayerDialog()
            val bundle = Bundle()
            // The "songs" key must match the one read in onCreateView.
            bundle.putParcelableArrayList("songs", myUris)
            dialogFullBody.arguments = bundle
            return dialogFullBody
        }
    }

    override fun onStart() {
        super.onStart()
        // With the dialog not cancellable, it closes only through dialogDismiss or onPause.
        if (dialog != null) {
            dialog?.setCancelable(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.dialog_audio, container, false)
        songs = arguments?.getParcelableArrayList<Uri>("songs")
        // A missing or empty list dismisses at once, but the listener is still notified.
        if (songs != null && songs!!.size > 0) {
            initSong(songs!![playListPos] ?: throw NullPointerException(), layout)
        } else {
            dialogDismiss()
        }
        return layout
    }


    /**
     * When a cached copy exists, initSong skips the network check.
     */
    fun isURLCached(urlString: String): Boolean {
        val cacheResponse = TYFileCacheService().cacheURL(urlString)
        return cacheResponse != null
    }

    @Throws(MalformedURLException::class, URISyntaxException::class)
    fun getUri(urlString: String): Uri {
        val cacheResponse = TYFileCacheService().cacheURL(urlString)
        val uri = if (cacheResponse != null) {
            cacheResponse
        } else {
            // Any string containing "http" anywhere takes the URL route. If toURI rejects it, the
            // multi-argument constructor encodes it, so "my song.mp3" becomes "my%20song.mp3".
            // Other strings are parsed unchanged.
            if (urlString.contains("http")) {
                val url = URL(urlString)
                val uri = try {
                    url.toURI()
                } catch (e: URISyntaxException) {
                    URI(
                        url.protocol, url.userInfo, url.host, url.port, url.path, url.query, url.ref
                    )
                }
                Uri.parse(uri.toURL().toString())
            } else {
                Uri.parse(urlString)
            }
        }
        return uri
    }


    //function to init the audio
    private fun initSong(myUri: Uri, layout: View) {

        // An uncached song with no network ends the whole dialog before the player is touched.
        if (!isURLCached(myUri.toString())) {
            if (!Utils.isNetworkAvailable(activity ?: throw NullPointerException())) {
                dialogDismiss()
                return
            }
        }

        try {
            // setDataSource needs an idle player. The first song uses the field's initial
            // instance, and each later song uses the new instance made in the completion listener.
            mediaPlayer.setDataSource(
                activity as Context, getUri(myUri.toString())
            )

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)

            //once everything set up call the prepare function of media player
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            mediaPlayer.release()
            dialogDismiss()
        }

        //here we play the song
        mediaPlayer.setOnPreparedListener {
            // The loading indicator stays visible until preparation finishes.
            layout.findViewById<ProgressBar>(R.id.audioProgressBar)?.visibility = View.INVISIBLE
            layout.findViewById<ImageView>(R.id.imgAudio)?.visibility = View.VISIBLE
            layout.findViewById<TextView>(R.id.txtTitle)?.text = "Playing.."
            mediaPlayer.start()
        }
        //writing play list logic
        mediaPlayer.setOnCompletionListener {

            //increment the playlist position pointer
            playListPos++

            if (playListPos != songs?.size ?: throw NullPointerException()) {
                // Release & Destroy Player
                mediaPlayer.stop()
                mediaPlayer.release()

                //again initialize player , as we destroyed the object above
                mediaPlayer = MediaPlayer()

                // Each later song repeats the cache and network check. With 3 songs, the first
                // completion sets the position to 1 and plays songs[1].
                initSong(songs?.get(playListPos) ?: throw NullPointerException(), layout)
            } else {
                // Reached when the position equals the size, for example 3 after the third of 3
                // songs.
                mediaPlayer.release()
                dialogDismiss()
            }
        }

    }

    /**
     * Pausing releases the player and calls dismiss directly, so the listener is not told.
     */
    override fun onPause() {
        super.onPause()
        mediaPlayer.release()
        dismiss()
    }

    private fun dialogDismiss() {
        val fragment: Fragment? = targetFragment
        // A target that does not implement the interface gets no callback, and the dialog is still
        // dismissed.
        if (fragment is OnDialogAudioCompleteListener) {
            (fragment as OnDialogAudioCompleteListener).onAudioCompleted()
        }
        dismiss()
    }

}
