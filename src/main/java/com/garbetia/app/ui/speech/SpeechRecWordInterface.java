/*
 * Listener for word practice: receives the fetched word list and each pronunciation score result.
 */
package com.garbetia.app.ui.speech;

import com.garbetia.app.core.api.response.SpeechScoreResponse;
import com.garbetia.app.core.cache.models.Word;

import java.util.ArrayList;

public interface SpeechRecWordInterface {
    void speechPracticeWords(ArrayList<Word> sentences);
    void speechPracticeScore(SpeechScoreResponse score, String message);
}
