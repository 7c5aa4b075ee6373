package com.garbetia.app.ui.lesson.conversations

/**
 * Private to this file, so these names are visible nowhere else.
 */
private const val COMPONENT = "component"
private const val SYSTEM = "system"
private const val LESSON = "lesson"
private const val INDEX = "index"
