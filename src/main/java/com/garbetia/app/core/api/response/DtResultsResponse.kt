/*
 * Holds one boolean status flag; data class equality compares only this field.
 */
package com.garbetia.app.core.api.response

data class DtResultsResponse(
    val status: Boolean
)
