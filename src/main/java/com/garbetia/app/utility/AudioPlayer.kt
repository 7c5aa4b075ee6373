package com.garbetia.app.utility

import android.app.Activity
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import com.garbetia.app.core.cache.file.TYFileCacheService
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

class AudioPlayer {

    lateinit var activity: Activity
    var playListPos = 0

    //create a audio player obj here
    var mediaPlayer = MediaPlayer()


    lateinit var songs: ArrayList<Uri>


    fun playStories(activity: Activity, myUris: ArrayList<Uri>) {
        this.activity = activity
        this.songs = myUris
        // Each list plays from its first song. An empty list throws IndexOutOfBoundsException.
        playListPos = 0
        initSong(songs[playListPos] ?: throw NullPointerException())
    }

    @Throws(MalformedURLException::class, URISyntaxException::class)
    fun getUri(urlString: String): Uri {
        val cacheResponse = TYFileCacheService().cacheURL(urlString)
        // A cached copy wins. Otherwise an address that is already a valid URI is kept as is, and
        // any other is rebuilt by the multi-argument URI constructor, which percent-encodes illegal
        // characters, so "a b.mp3" becomes "a%20b.mp3".
        val uri = if (cacheResponse != null) {
            cacheResponse
        } else {
            // Any string containing "http" is rebuilt as a URL. All other strings are parsed
            // unchanged.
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
    private fun initSong(myUri: Uri) {
        try {
            //this is to init the player obj
            mediaPlayer.release()
            mediaPlayer = MediaPlayer()

            mediaPlayer.setDataSource(
                activity, getUri(myUri.toString())
            )

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)

            //once everything set up call the prepare function of media player
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            mediaPlayer.release()
            playListPos++
            if (playListPos < songs.size) {
                initSong(songs[playListPos])
            }
            return
        }

        //here we play the song
        mediaPlayer.setOnPreparedListener { mediaPlayer.start() }


        //writing play list logic
        mediaPlayer.setOnCompletionListener {

            //increment the playlist position pointer
            playListPos++

            if (playListPos != songs.size) {
                // Release & Destroy Player
                mediaPlayer.stop()
                mediaPlayer.release()

                //again initialize player , as we destroyed the object above
                mediaPlayer = MediaPlayer()

                // Calling initSong again gives the new player its own prepared and completion
                // listeners, so each completion advances exactly one song.
                initSong(songs[playListPos])
            } else {
                // With three songs, playListPos reaches 3 here and the last player is released.
                mediaPlayer.release()
            }
        }

    }

    fun stopAudioPlayer() {
        mediaPlayer.release()

    }

}
