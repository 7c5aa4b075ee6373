package com.garbetia.app.ui.lesson.phonics

/**
 * File-private, so the same names elsewhere in the package don't clash.
 */
private const val COMPONENT = "component"
private const val LESSON = "lesson"
private const val INDEX = "index"
