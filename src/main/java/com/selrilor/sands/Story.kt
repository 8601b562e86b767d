/*
 * Builds a story from a JSON object by reading each field through tryGetInt or tryGetString.
 * Equality and hashing depend only on js, its sole constructor property.
 */
package com.selrilor.sands

import org.json.JSONObject

data class Story(val js: JSONObject) {
    val id: Int = tryGetInt(js,"id")
    var title: String = tryGetString(js,"title")
    val content: String =tryGetString(js,"content")
    var image: String = tryGetString(js,"image")
    var full_address_imgage: String = tryGetString(js,"full_address_imgage")
    val created_at: String = tryGetString(js,"created_at")
    val time_update: String = tryGetString(js,"time_update")
}
