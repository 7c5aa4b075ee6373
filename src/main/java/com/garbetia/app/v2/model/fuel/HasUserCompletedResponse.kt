/*
 * Holds a server reply on whether a user has completed, with drop point, concepts to learn and
 * selected level. The nested Fuel deserializer reads it from JSON with Gson, and convertToJson
 * writes it back through JsonUtils.
 */
package com.garbetia.app.v2.model.fuel

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.garbetia.app.v2.utils.JsonUtils

data class HasUserCompletedResponse (
        val success:Boolean,
        val statusCode:Int,
        val completed:Boolean,
        val dropPoint:String,
        val conceptsToLearn:ArrayList<String>,
        val by:String,
        val selectedLevel:String
){
    class Deserializer:ResponseDeserializable<HasUserCompletedResponse>{
        override fun deserialize(content: String): HasUserCompletedResponse {

            // Gson fills fields by reflection, so a key missing from the JSON can leave a non-null
            // Kotlin field holding null.
            return Gson().fromJson(content,HasUserCompletedResponse::class.java)
        }

    }

    fun convertToJson():String{
      return JsonUtils.convertObjectToJsonString(this)
    }

}
