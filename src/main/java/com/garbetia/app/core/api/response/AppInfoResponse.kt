/*
 * Holds one boolean status flag as an immutable response value.
 */
package com.garbetia.app.core.api.response

data class AppInfoResponse(
    val status: Boolean
)
