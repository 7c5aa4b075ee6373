/*
 * Wraps a single non-null phone string as an immutable value.
 */
package com.garbetia.app.core.api.request

data class LoginRequest(
    val phone : String
)
