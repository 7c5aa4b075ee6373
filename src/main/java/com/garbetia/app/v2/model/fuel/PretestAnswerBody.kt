/*
 * Carries a user's pretest answers with the selected level and language id. It is sent as JSON
 * through JsonUtils and can be read back from a response by the nested Gson-based Fuel
 * deserializer.
 */
package com.garbetia.app.v2.model.fuel

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.garbetia.app.v2.utils.JsonUtils

/**
 * Only answers is a var, so the answer list can be replaced after construction while the other
 * fields stay fixed.
 */
data class PretestAnswerBody(val uid:String,var answers:ArrayList<AnswerReport>,val selectedLevel:String,val languageId:String) {
    class Deserializer : ResponseDeserializable<PretestAnswerBody> {
        override fun deserialize(content: String): PretestAnswerBody {
            return Gson().fromJson(content, PretestAnswerBody::class.java)
        }

    }

    fun convertToJson():String{
        return JsonUtils.convertObjectToJsonString(this)
    }
}
