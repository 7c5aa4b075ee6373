/*
 * Groups an access token, contact details, profile, organization and several flags into one
 * response model, where nullable fields may be absent.
 */
package com.garbetia.app.core.api.response

data class VerifyOTPResponse(
    val access_token: String,
    val phone: String,
    val profile: ProfileResponse,
    val email: String,
    val organization: OrganizationResponse,
    val course: String?,
    val should_show_dt: Boolean,
    val mu_pin: String?,
    val is_mu_admin: Boolean,
    val is_mu: Boolean,
    val max_mu_count: Int = 10,
    val mu_unlinked: Boolean = false,
    val className: String?,
    val regionName: String?,
    val should_show_profile: Boolean
)
