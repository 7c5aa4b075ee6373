/*
 * Pairs a total count with a mutable list of phrase history entries.
 */
package com.garbetia.app.core.api.response

data class PhraseHistoryCompleteResponse(val count: Int, val phrases: ArrayList<PhraseHistoryResponse>)
