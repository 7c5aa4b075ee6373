/*
 * Holds one activity's coach marks, name and launch display flag.
 */
package com.garbetia.app.core.models

data class Activity(
    val coachmarks: List<CoachmarkItem>,
    val name: String,
    val shouldShownOnLaunch: Boolean
)
