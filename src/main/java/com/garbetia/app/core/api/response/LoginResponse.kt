/*
 * Holds the phone_verified boolean as the only field of this response.
 */
package com.garbetia.app.core.api.response

data class LoginResponse(
    val phone_verified: Boolean
)
