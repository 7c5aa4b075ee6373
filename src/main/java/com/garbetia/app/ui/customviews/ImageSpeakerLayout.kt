/*
 * Speaker button that collects audio URIs from lesson models and plays or stops them when tapped,
 * swapping its background between unpressed, pressed and disabled drawables. A model setter has to
 * fill audioUris before the user taps. Some setters clear the list first, while others only
 * append, so repeated calls on the appending ones pile up URIs. Playback goes through a new
 * TYAudioPlayer built from the current list. Its completion and error callbacks both reset the
 * playing flag and the background.
 */
package com.garbetia.app.ui.customviews

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.PhonicsCard
import com.garbetia.app.core.cache.models.Question
import com.garbetia.app.core.cache.models.QuestionStock
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.utility.audio.TYAudioPlayer

class ImageSpeakerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int=0) :
    RelativeLayout(context, attrs, defStyleAttr) {
    private val audioUris = ArrayList<Uri>()
    private var audioPlayer: TYAudioPlayer? = null
    /**
     * Chooses between play and stop in performClick; set on play and cleared on completion, error
     * or stop.
     */
    private var isCurrentlyAudioPlaying = false

    init {
        background = ContextCompat.getDrawable(context, R.drawable.speaker_unpressed)
    }

    /**
     * Returning true consumes every touch so the view keeps getting the gesture; only ACTION_UP
     * counts as a click.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action) {
            MotionEvent.ACTION_UP -> performClick()
        }
        return true
    }

    /**
     * A tap toggles between play and stop. When disabled it does neither, yet super.performClick
     * still runs, so click listeners and accessibility events fire.
     */
    override fun performClick(): Boolean {
        if (isEnabled && !isCurrentlyAudioPlaying) {
            playAudio()
        } else if (isEnabled && isCurrentlyAudioPlaying) {
            stopAudio()
        }
        return super.performClick()
    }

    /**
     * Disabled views get their own drawable; enabling always resets to unpressed, even during
     * playback.
     */
    override fun setEnabled(enabled: Boolean) {
        background = if (enabled) {
            ContextCompat.getDrawable(
                context,
                R.drawable.speaker_unpressed
            )
        } else {
            ContextCompat.getDrawable(
                context,
                R.drawable.speaker_disabled
            )
        }
        super.setEnabled(enabled)
    }

    private fun playAudio() {
        background = ContextCompat.getDrawable(context, R.drawable.speaker_pressed)
        isCurrentlyAudioPlaying = true

        // The player gets the live audioUris list, and each tap on play replaces the previous
        // player reference.
        audioPlayer = TYAudioPlayer(audioUris, context, { audioPlayingComplete() }, { errorPlayingAudioFiles() })
    }

    /**
     * Public so callers can stop playback. It resets state even when no player has been created
     * yet.
     */
    fun stopAudio() {
        audioPlayer?.stopAudio()

        audioPlayingComplete()
    }

    private fun errorPlayingAudioFiles() {
        isCurrentlyAudioPlaying = false
        background = ContextCompat.getDrawable(
            context,
            R.drawable.speaker_unpressed
        )
    }

    private fun audioPlayingComplete() {
        isCurrentlyAudioPlaying = false
        background = ContextCompat.getDrawable(
            context,
            R.drawable.speaker_unpressed
        )
    }

    fun setQuestion(question: Question?) {
        // This needs a non-null question, template and flags. It appends without clearing, intro
        // audio before question audio.
        if (question?.template?.isQuestionAudio!! || question?.template?.isQuestionIntroAudio!!) {
            question?.questionIntroAudio()?.let {
                audioUris.add(it.toUri())
            }
            question?.questionAudio()?.let {
                audioUris.add(it.toUri())
            }
        }
    }

    /**
     * The list is cleared, then the remote audio is added before the local audio, so both can be
     * queued. Null or empty strings are skipped.
     */
    fun setSentence(sentence: Sentence) {
        //empty list and set up the correct audio
        audioUris.clear()

        //blindly add both the remote and the local, if they are not null or not empty to the list
        sentence?.audio?.let {
            if (it.isNotEmpty()) {
                audioUris.add(it.toUri())
            }
        }

        sentence?.localAudio?.let {
            if (it.isNotEmpty()) {
                audioUris.add(it.toUri())
            }
        }
    }

    fun setPhonicsCard(phonicsCard: PhonicsCard?) {
        // The list is replaced by exactly one URI, from the sound card or the letter card. The
        // card and the chosen card's audio must be non-null.
        audioUris.clear()

        //the structure for a soundCard or a letterCard is not standard,
        //thus, we have to ask if we have a sound card first
        if (phonicsCard?.isSoundCard!!) {
            audioUris.add(phonicsCard?.soundCard?.audio!!.toUri())
        } else {
            audioUris.add(phonicsCard?.letterCard?.audio!!.toUri())
        }
    }

    fun setQuestionStock(questionStock: QuestionStock) {
        // This setter, setWord and setWordExercise append and never clear, so calling them
        // repeatedly accumulates URIs.
        questionStock?.localAudio?.audio?.let {
            audioUris.add(it.toUri())
        }
    }

    fun setWord(word: Word?) {
        word?.let {
            if (it?.wordByFormLocalAudio() != null) {
                audioUris.add(it?.wordByFormLocalAudio()?.toUri()!!)
            }
        }
    }

    fun setWordExercise(wordExercise: WordExercise?) {
        //in wordExercises the audio is taken from the answer word
        wordExercise?.answer?.audio?.let {
            audioUris.add(it.toUri())
        }
    }

    fun setVocabWord(word: Word) {
        //empty list and set up the correct audio
        audioUris.clear()

        //blindly add both the remote and the local, if they are not null or not empty to the list
        word?.audio?.let {
            if (it.isNotEmpty()) {
                audioUris.add(it.toUri())
            }
        }

        word?.localAudio?.let {
            if (it.isNotEmpty()) {
                audioUris.add(it.toUri())
            }
        }
    }

    fun setUris(uris: ArrayList<Uri>) {
        // The elements are copied into the view's own list, so later changes to the caller's list
        // do not affect playback.
        audioUris.clear()
        uris.forEach {
            audioUris.add(it)
        }
    }

}
