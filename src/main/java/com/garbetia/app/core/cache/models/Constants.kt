/*
 * Page sizes for mastery dashboard and mastery lesson lists.
 */
package com.garbetia.app.core.cache.models

class Constants {
    companion object {
        const val MASTERY_DASHBOARD_PAGE_SIZE = 15
        const val MASTERY_LESSON_PAGE_SIZE = 5
    }
}
