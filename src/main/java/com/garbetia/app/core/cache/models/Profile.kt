/*
 * Holds a user's editable profile; only first name and gender must be supplied.
 */
package com.garbetia.app.core.cache.models

data class Profile(
    var firstName: String,
    var lastName: String = "",
    var gender: Int,
    var orgId: String? = null,
    var dob: String? = null,
    var country: String? = null,
    var state: String? = null,
    var city: String? = null
)
