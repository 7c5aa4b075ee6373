/*
 * Holds one lesson component's name and id, plus an optional list of sub-component names.
 */
package com.garbetia.app.ui.lesson

data class ComponentInfo(val name: String, val id: String, val subComponents: ArrayList<String>?)
