/*
 * Holds one pretest question as plain data: its options, expected answer, localized question and
 * instruction texts with their audio, and its concept checkers.
 */
package com.garbetia.app.v2.model.fuel

import java.util.ArrayList
import java.util.HashMap

data class PretestQuestion(
    val _id: String,
    val answerWordsInArray: ArrayList<String>,
    val options: ArrayList<String>,
    val question: String,
    val questionLocal: HashMap<String, String>,
    val questionLocalAudio: HashMap<String, String>,
    val instructionLocal: HashMap<String, String>,
    val instructionLocalAudio: HashMap<String, String>?,
    val answer: String,
    val dropPoint: String,
    val conceptCheckers: ArrayList<ConceptChecker>
)
