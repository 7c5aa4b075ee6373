/*
 * Models a learner-data reply that wraps one Learner; Fuel parses it through Deserializer with
 * Gson, and convertToJson writes it back as JSON.
 */
package com.garbetia.app.v2.model.fuel

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.garbetia.app.v2.utils.JsonUtils

data class AuthLearnerDataResponse(
    val success: Boolean,
    val statusCode: Int,
    val learner: Learner
) {

    fun convertToJson(): String {
        return JsonUtils.convertObjectToJsonString(this)
    }

    class Deserializer : ResponseDeserializable<AuthLearnerDataResponse> {
        /**
         * Gson also builds the nested Learner from its JSON object by reflection.
         */
        override fun deserialize(content: String): AuthLearnerDataResponse =
            Gson().fromJson(content, AuthLearnerDataResponse::class.java)
    }
}
