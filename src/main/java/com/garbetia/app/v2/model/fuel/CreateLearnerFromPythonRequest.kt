/*
 * Carries a learner's phone, name, gender code and date of birth; convertToJson renders it as a
 * JSON string, and Deserializer parses one back.
 */
package com.garbetia.app.v2.model.fuel

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.garbetia.app.v2.utils.JsonUtils

data class CreateLearnerFromPythonRequest(
    val phone: String,
    val name: String,
    val gender: Int,
    val dob: String,
) {

    fun convertToJson(): String {
        return JsonUtils.convertObjectToJsonString(this)
    }

    class Deserializer : ResponseDeserializable<CreateLearnerFromPythonRequest> {
        /**
         * Gson reads dob as a plain string, so its date format is not checked here.
         */
        override fun deserialize(content: String): CreateLearnerFromPythonRequest =
            Gson().fromJson(content, CreateLearnerFromPythonRequest::class.java)
    }
}
