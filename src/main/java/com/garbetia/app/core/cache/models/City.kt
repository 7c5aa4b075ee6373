/*
 * City record holding its country and state ids.
 */
package com.garbetia.app.core.cache.models

data class City(
        var country_id: String,
        var state_id: String,
        var id: String,
        var name: String
)
