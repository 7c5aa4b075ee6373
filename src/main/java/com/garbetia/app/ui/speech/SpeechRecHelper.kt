/*
 * Speech practice helpers that use a flag to route each call either to sentences or to words.
 * Every method receives both lists but reads only the one the flag selects, so the other may be
 * empty, and the index must lie within the selected list or indexing throws. fetchSpeech and
 * fetchScore hand work to the providers and return nothing, while the other methods read one
 * item's text, id, bookmark state or audio.
 */
package com.garbetia.app.ui.speech

import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.Word
import java.util.ArrayList

class SpeechRecHelper {
    companion object {
        @JvmStatic
        fun fetchSpeech(isSentence: Boolean, speechPage: Int) {
            // speechPage is passed through unchanged, so the provider handles paging.
            if (isSentence) {
                SpeechSentenceProvider.getSpeechSentences(speechPage)
            } else {
                SpeechWordProvider.getSpeechWords(speechPage)
            }
        }

        // count is 1-based, so the scored item is at count - 1
        @JvmStatic
        fun fetchScore(
            speechWords: ArrayList<Word>,
            speechSentence: ArrayList<Sentence>,
            isSentence: Boolean,
            count: Int,
            file: String
        ) {
            if (isSentence) {
                SpeechSentenceProvider.getScore(
                    speechSentence[count - 1], file
                )
            } else {
                SpeechWordProvider.getScore(speechWords[count - 1], file)
            }
        }

        @JvmStatic
        fun getSpeechText(
            speechWords: ArrayList<Word>,
            speechSentence: ArrayList<Sentence>,
            index: Int,
            isSentence: Boolean
        ): String {
            return if (isSentence) speechSentence[index].eSentence else speechWords[index].wordByForm()
        }

        @JvmStatic
        fun getSpeechTextId(
            speechWords: ArrayList<Word>,
            speechSentence: ArrayList<Sentence>,
            index: Int,
            isSentence: Boolean
        ): String {
            return if (isSentence) speechSentence[index].id else speechWords[index].id
        }

        @JvmStatic
        fun isBookMarked(
            speechWords: ArrayList<Word>,
            speechSentence: ArrayList<Sentence>,
            index: Int,
            isSentence: Boolean
        ): Boolean {
            return if (isSentence) speechSentence[index].bookmarked() else speechWords[index].bookmarked()
        }

        @JvmStatic
        fun getSpeechAudio(
            speechWords: ArrayList<Word>,
            speechSentence: ArrayList<Sentence>,
            index: Int,
            isSentence: Boolean
        ): String {
            // If the audio value is nullable, the string template turns a null into the text
            // "null" rather than returning a Kotlin null.
            return if (isSentence) "${speechSentence[index].audio}" else "${speechWords[index].wordByFormAudio()}"
        }
    }
}
