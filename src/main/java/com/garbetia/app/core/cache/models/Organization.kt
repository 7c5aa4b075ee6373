/*
 * Data class wrapping just an organization's name string.
 */
package com.garbetia.app.core.cache.models

data class Organization(
    val name: String,
)
