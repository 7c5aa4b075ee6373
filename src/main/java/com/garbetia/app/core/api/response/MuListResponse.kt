/*
 * Wraps a list of VerifyOTPResponse entries under a single users field.
 */
package com.garbetia.app.core.api.response

data class MuListResponse(val users: List<VerifyOTPResponse>)
