/*
 * Carries an answer with its speech_rec_audio_file string; lesson and question_package are
 * nullable.
 */
package com.garbetia.app.core.api.request

data class ExerciseAudioSubmitRequest(
    val answer: String,
    val lesson: String?,
    val language: String,
    val is_reattempt: Boolean,
    val speech_rec_audio_file: String,
    val question_package: String?
)
