/*
 * Pairs a count with a mutable ArrayList of phoneme card history entries; count is a separate
 * field, not computed from the list.
 */
package com.garbetia.app.core.api.response

data class PhonemeCardHistoryCompleteResponse(
    val count: Int,
    val phonicsCards: ArrayList<PhonemeCardHistoryResponse>
)
