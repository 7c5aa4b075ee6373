package com.garbetia.app.ui.lesson.phonics

/**
 * File-private, so these don't clash with PhonicsReviewFragment.kt's identical names.
 */
private const val COMPONENT = "component"
private const val LESSON = "lesson"
private const val INDEX = "index"
