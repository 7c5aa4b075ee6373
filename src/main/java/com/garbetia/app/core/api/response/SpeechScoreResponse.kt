package com.garbetia.app.core.api.response

/**
 * A speech score with its category in English and in the learner's language, filled field by
 * field after construction.
 */
class SpeechScoreResponse {
    var score: Int = 0
    var rateCategory: String? = null
    var rateCategoryLang: String? = null
}
