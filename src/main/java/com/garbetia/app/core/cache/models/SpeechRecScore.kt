/*
 * Speech recognition result: a required integer status plus score and categories, each nullable.
 */
package com.garbetia.app.core.cache.models

data class SpeechRecScore(
			val status: Int,
			val score: Int?,
			val category: String?,
			val localCategory: String?
)
