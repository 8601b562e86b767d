/*
 * Wraps a JSON object as a slide record, reading every field once when the object is built.
 */
package com.selrilor.sands

import org.json.JSONObject

/**
 * getInt and getString throw JSONException on a missing key, so construction fails instead of
 * producing a partial slide. Equality compares only js, its sole constructor property.
 */
data class Slide(val js: JSONObject) {
    val id: Int = js.getInt("id")
    val title: String = js.getString("title")
    val content: String = js.getString("content")
    val image: String = js.getString("image")
    val full_address_image: String = js.getString("full_address_image")
    val type: String = js.getString("type")
    val created_at: String = js.getString("created_at")
    val data: String = js.getString("data")
}
