/*
 * Plain wrapper holding a list of sentences; unlike the other models here, it is not Parcelable.
 */
package com.garbetia.app.core.cache.models

data class ListOfSentence(
    val sentences: ArrayList<Sentence>
)
