/*
 * Wraps a JSONObject and reads six fields from it at construction. getInt and getString throw
 * JSONException if any key is missing or cannot be converted, so no partial object is built.
 */
package com.selrilor.sands

import org.json.JSONObject

/**
 * Only js is a constructor property, so equals and hashCode compare the wrapped JSONObject.
 */
data class Ganer(val js:JSONObject){
    val id = js.getInt("id") // required
    val id_f = js.getInt("id_f") // required
    val title = js.getString("title") // required
    val image = js.getString("image") // required
    val full_address_image = js.getString("full_address_image") // required
    val image_f = js.getString("image_f") // required
}
