package com.garbetia.app.core.cache.models

/**
 * Class represents a country.
 */
data class Country constructor(
        var id: Int,
        var name: String = "",
        var capital: String
)
