/*
 * Plain data that pairs a block level with an error message.
 */
package com.garbetia.app.v2.model.fuel

data class UserBlocked(
    val block_level: String,
    val error: String
)
