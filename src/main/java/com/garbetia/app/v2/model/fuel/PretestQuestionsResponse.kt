/*
 * Models the reply that carries pretest questions. Fuel hands the response body to the nested
 * Deserializer, which parses it into this class with Gson. convertToJson turns the object back
 * into a JSON string through JsonUtils.
 */
package com.garbetia.app.v2.model.fuel

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.garbetia.app.v2.utils.JsonUtils
import java.util.ArrayList

data class PretestQuestionsResponse(
    val success: Boolean,
    val statusCode: Int,
    val pretestQuestions: ArrayList<PretestQuestion>,
    val allAudioUrls : ArrayList<String>

) {

    fun convertToJson(): String {
        return JsonUtils.convertObjectToJsonString(this)
    }

    class Deserializer : ResponseDeserializable<PretestQuestionsResponse> {
        override fun deserialize(content: String): PretestQuestionsResponse {
            // Gson matches JSON keys to the property names as written, for example
            // pretestQuestions and allAudioUrls.
            return Gson().fromJson(content, PretestQuestionsResponse::class.java)
        }
    }
}
