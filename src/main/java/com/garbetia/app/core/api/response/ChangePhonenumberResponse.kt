/*
 * Holds a single changeId string as the only field of this response.
 */
package com.garbetia.app.core.api.response

data class ChangePhonenumberResponse(
    val changeId: String
)
