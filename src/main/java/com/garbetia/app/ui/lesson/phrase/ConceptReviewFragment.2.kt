package com.garbetia.app.ui.lesson.phrase

/**
 * Bundle keys for this fragment's arguments; whoever writes and reads the Bundle must use the same
 * strings.
 */
private const val LESSON = "lesson"
private const val COMPONENT = "component"
private const val INDEX = "index"


private const val IS_RECOMMENDED_BONUS = "isRecommendedBonus"
private const val IS_BONUS = "isBonus"
