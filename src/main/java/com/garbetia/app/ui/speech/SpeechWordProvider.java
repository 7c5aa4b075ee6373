/*
 * Connects the speech recognition service to a word practice screen through static methods, in the
 * same way as the sentence provider. The listener is set through setSpeechRecInterface and kept in
 * a static field that every callback reads. It must therefore be registered before getSpeechWords
 * or getScore deliver results, and a later registration takes over all pending requests.
 */
package com.garbetia.app.ui.speech;

import com.garbetia.app.core.api.response.SpeechScoreResponse;
import com.garbetia.app.core.cache.models.SpeechRecScore;
import com.garbetia.app.core.cache.models.Word;
import com.garbetia.app.core.services.SpeechRecServices;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SpeechWordProvider {
    static SpeechRecWordInterface speechRecWordInterface;
    static SpeechRecServices speechRecServices = new SpeechRecServices();

    public static void setSpeechRecInterface(SpeechRecWordInterface speechRecWordInterface) {
        SpeechWordProvider.speechRecWordInterface = speechRecWordInterface;
    }

    /**
     * The count is passed straight to the service; the received words are shuffled in place before
     * delivery.
     */
    public static void getSpeechWords(int sentenceCount) {

        speechRecServices.fetchWords(sentenceCount, new Function2<ArrayList<Word>, String, Unit>() {
            @Override
            public Unit invoke(ArrayList<Word> words, String s) {
                // A failed fetch passes the null list on, so the listener stops waiting.
                if(words != null){
                    Collections.shuffle(words);
                }
                speechRecWordInterface.speechPracticeWords(words);
                return Unit.INSTANCE;
            }
        });

    }

    /**
     * Unlike sentence scoring, the word's form is sent along with its id and the flag is set to
     * true. A non-null score is repacked into a SpeechScoreResponse with no message; otherwise the
     * listener gets a null response and the callback's string.
     */
    public static void getScore(Word data, String path) {

        speechRecServices.getScore(path, data.getId(), data.getForm(), true, new Function2<SpeechRecScore, String, Unit>() {
            @Override
            public Unit invoke(SpeechRecScore speechRecScore, String s) {

                if(speechRecScore != null){
                    SpeechScoreResponse scoreResponse = new SpeechScoreResponse();
                    scoreResponse.setScore(speechRecScore.getScore());
                    scoreResponse.setRateCategory(speechRecScore.getCategory());
                    scoreResponse.setRateCategoryLang(speechRecScore.getLocalCategory());

                    speechRecWordInterface.speechPracticeScore(scoreResponse, null);
                }else{
                    speechRecWordInterface.speechPracticeScore(null, s);
                }

                return Unit.INSTANCE;
            }
        });
    }
}
