/*
 * Listener for sentence practice: receives the fetched sentence list and each pronunciation score
 * result.
 */
package com.garbetia.app.ui.speech;

import com.garbetia.app.core.api.response.SpeechScoreResponse;
import com.garbetia.app.core.cache.models.Sentence;

import java.util.ArrayList;

public interface SpeechRecInterface {
    void speechPracticePhrases(ArrayList<Sentence> sentences);
    void speechPracticeScore(SpeechScoreResponse score, String message);
}
