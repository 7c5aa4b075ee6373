/*
 * Pairs an integer count with a mutable list of word history entries.
 */
package com.garbetia.app.core.api.response

import java.util.ArrayList

data class WordUserHistoryCompleteResponse(
    val count: Int,
    val words: ArrayList<WordUserHistoryResponse>
)
