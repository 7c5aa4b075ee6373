/*
 * One coach mark: its id, parentId and three text variants.
 */
package com.garbetia.app.core.models

data class CoachmarkItem(
        val id: String,
        val parentId: String,
        val text: String,
        val tamilText : String,
        val hindiText : String
)
