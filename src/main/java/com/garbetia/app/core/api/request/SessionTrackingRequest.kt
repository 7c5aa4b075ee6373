/*
 * Pairs a required completion flag with a nullable session string.
 */
package com.garbetia.app.core.api.request

data class SessionTrackingRequest(
    val is_complete: Boolean,
    val session: String?,
)
