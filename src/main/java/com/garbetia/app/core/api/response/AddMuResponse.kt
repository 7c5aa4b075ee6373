/*
 * Holds a single pin string as the only field of this response.
 */
package com.garbetia.app.core.api.response

data class AddMuResponse(
    val pin: String
)
