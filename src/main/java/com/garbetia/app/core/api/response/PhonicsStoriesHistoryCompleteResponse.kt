/*
 * Pairs a total count with a mutable list of phonics story history entries.
 */
package com.garbetia.app.core.api.response

data class PhonicsStoriesHistoryCompleteResponse(val count: Int, val stories: ArrayList<PhonicsStoriesHistoryResponse>)
