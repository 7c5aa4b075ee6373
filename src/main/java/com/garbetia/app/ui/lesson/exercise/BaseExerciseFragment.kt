package com.garbetia.app.ui.lesson.exercise

import android.view.View

/**
 * A private extension, callable only in this file; its body leaves the view unchanged.
 */
private fun View.setProgress(oldProgress: Int) {
}
