/*
 * Holds required profile fields, plus mutable location fields that default to null when left out.
 */
package com.garbetia.app.core.api.response

data class ProfileResponse(val dob: String, val gender: Int, val first_name: String, val last_name: String,
                           var country: String? = null, var state: String? = null, var city: String? = null)
