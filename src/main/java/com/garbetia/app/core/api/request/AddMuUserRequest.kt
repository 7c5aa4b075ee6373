/*
 * Carries a new user's first and last name, numeric gender and optional phone.
 */
package com.garbetia.app.core.api.request

data class AddMuUserRequest(
    val first_name: String,
    val last_name: String,
    val gender: Int,
    val phone: String?
)
