/*
 * Connects the speech recognition service to a sentence practice screen through static methods. A
 * caller registers its listener with setSpeechRecInterface, then calls getSpeechSentences to
 * receive a shuffled sentence list and getScore to receive a score for a recording. Both results
 * go through one shared static listener, so only the most recently registered screen hears them.
 * Registration must happen before the service calls back.
 */
package com.garbetia.app.ui.speech;

import com.garbetia.app.core.api.response.SpeechScoreResponse;
import com.garbetia.app.core.cache.models.Sentence;
import com.garbetia.app.core.cache.models.SpeechRecScore;
import com.garbetia.app.core.services.SpeechRecServices;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SpeechSentenceProvider {
    /**
     * Read when each callback runs, not when the request starts.
     */
    static SpeechRecInterface speechRecInterface;
    static SpeechRecServices speechRecServices = new SpeechRecServices();
    public static void setSpeechRecInterface(SpeechRecInterface lessonMVPView) {
        speechRecInterface = lessonMVPView;
    }

    public static void getSpeechSentences(int sentenceCount) {

            speechRecServices.fetchPhrases(sentenceCount, new Function2<ArrayList<Sentence>, String, Unit>() {
                @Override
                public Unit invoke(ArrayList<Sentence> sentences, String s) {
                    // A failed fetch passes the null list on, so the listener stops waiting.
                    if(sentences != null){
                        // Shuffling in place gives a new practice order on every fetch.
                        Collections.shuffle(sentences);
                    }
                    speechRecInterface.speechPracticePhrases(sentences);
                    return Unit.INSTANCE;
                }
            });

    }

    /**
     * Scores a sentence by its id, with an empty word form and the flag off. Success turns the
     * service score into a SpeechScoreResponse with a null message; failure sends a null response
     * with the callback's string, so the listener tells the two cases apart by which argument is
     * null.
     */
    public static void getScore(Sentence data, String path) {
        speechRecServices.getScore(path, data.getId(),"", false, new Function2<SpeechRecScore, String, Unit>() {
            @Override
            public Unit invoke(SpeechRecScore speechRecScore, String s) {

                if(speechRecScore != null){
                    SpeechScoreResponse scoreResponse = new SpeechScoreResponse();
                    scoreResponse.setScore(speechRecScore.getScore());
                    scoreResponse.setRateCategory(speechRecScore.getCategory());
                    scoreResponse.setRateCategoryLang(speechRecScore.getLocalCategory());

                    speechRecInterface.speechPracticeScore(scoreResponse, null);
                }else{
                    speechRecInterface.speechPracticeScore(null, s);
                }

                return Unit.INSTANCE;
            }
        });
    }


}
