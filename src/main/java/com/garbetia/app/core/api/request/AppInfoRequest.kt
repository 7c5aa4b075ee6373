/*
 * Pairs a client identifier string with the app version string.
 */
package com.garbetia.app.core.api.request

data class AppInfoRequest(
    val client: String,
    val app_version: String
)
