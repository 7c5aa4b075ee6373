/*
 * Three string key constants, each private to this file.
 */
package com.garbetia.app.ui.vocabulary.fragments

private const val LESSON = "lesson"
private const val COMPONENT = "component"
private const val INDEX = "index"
