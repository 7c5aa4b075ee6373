/*
 * Pairs a changeId string with an integer code instead of a phone.
 */
package com.garbetia.app.core.api.request

data class VerifyOtpRequestForPCR(
    val changeId: String,
    val code: Int
)
