/*
 * Pairs a list of word positions with a list of lesson strings.
 */
package com.garbetia.app.v2.model.fuel

data class ConceptChecker(
    val wordPosition: ArrayList<Int>,
    val lessons: ArrayList<String>
) {
}
