/*
 * Pairs a phone string with an integer code in one immutable value.
 */
package com.garbetia.app.core.api.request

data class VerifyOtpRequest(
    val phone: String,
    val code: Int
)
