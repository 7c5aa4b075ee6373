/*
 * Bundles profile fields for an update; only first_name and gender must be supplied.
 */
package com.garbetia.app.core.api.request

/**
 * Every other field defaults to null, so named arguments can leave them out.
 */
data class UpdateProfileRequest(
    val first_name: String,
    val last_name: String? = null,
    val gender: Int,
    val email: String? = null,
    val dob: String? = null,
    val org_id: String? = null,
    val country: String? = null,
    val state: String? = null,
    val city: String? = null,
)
