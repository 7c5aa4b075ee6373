/*
 * Wraps a single non-null url string as an API response model.
 */
package com.garbetia.app.core.api.response

data class UploadResponse(
    val url: String
)
