/*
 * Holds one code string as the whole content of this response.
 */
package com.garbetia.app.core.api.response

data class ResendOTPResponse(val code: String)
