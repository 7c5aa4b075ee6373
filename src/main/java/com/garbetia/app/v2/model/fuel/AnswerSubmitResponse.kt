/*
 * Models an answer-submission reply; Fuel builds it from a JSON body through Deserializer, and
 * convertToJson serializes it back.
 */
package com.garbetia.app.v2.model.fuel

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.garbetia.app.v2.utils.JsonUtils

data class AnswerSubmitResponse(
    val success: Boolean,
    val statusCode: Int,
    val conceptToLearn: ArrayList<String>,
    val dropPoint: String
) {

    fun convertToJson(): String {
        return JsonUtils.convertObjectToJsonString(this)
    }

    class Deserializer : ResponseDeserializable<AnswerSubmitResponse> {
        /**
         * Gson maps JSON keys to fields by name, so a key missing from the body can leave a
         * non-null field null.
         */
        override fun deserialize(content: String): AnswerSubmitResponse =
            Gson().fromJson(content, AnswerSubmitResponse::class.java)
    }
}
