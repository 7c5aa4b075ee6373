/*
 * Wraps Gson to turn any object into a JSON string and back, building a new Gson instance on every
 * call.
 */
package com.garbetia.app.v2.utils

import com.google.gson.Gson

class JsonUtils {

    companion object {

        fun convertObjectToJsonString(obj: Any): String {
            val gson = Gson()
            return gson.toJson(obj)
        }

        fun convertJsonStringToObject(json: String, whichClass: Class<*>): Any {
            val gson = Gson()
            return gson.fromJson(json, whichClass)
        }
    }

}
