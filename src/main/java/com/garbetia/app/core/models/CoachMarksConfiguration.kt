/*
 * Root of the coach mark configuration, with its feature switch.
 */
package com.garbetia.app.core.models

data class CoachMarksConfiguration(
        val activities: List<Activity>,
        val id: String,
        val isFeatureEnabled: Boolean,
        val version: Int
)
