/*
 * Mutable holder for a state's id and name plus its country_id.
 */
package com.garbetia.app.core.cache.models

data class State(
		var country_id: String,
		var id: String,
		var name: String
)
