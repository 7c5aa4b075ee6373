/*
 * Wraps a single Boolean result as the whole content of this response.
 */
package com.garbetia.app.core.api.response

data class PhraseHistorySubmitResponse(val result: Boolean)
