/*
 * Holds a start and end timestamp, both stored as plain Int values.
 */
package com.garbetia.app.core.api.request

data class SessionTrackingRequestNew(
    val start_timestamp: Int,
    val end_timestamp: Int
)
