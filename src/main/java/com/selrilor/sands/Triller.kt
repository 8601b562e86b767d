/*
 * Builds a record from a JSONObject at construction. id is read with getInt, which throws
 * JSONException when the key is absent or not numeric, while the other fields go through
 * tryGetString. Equality and hashing depend only on js.
 */
package com.selrilor.sands

import org.json.JSONObject

data class Triller(val js: JSONObject){
    val id: Int
    val title : String?
    val content : String?
    val image: String?
    val video: String?
    val full_address_video: String?
    val url_f: String?
    init{
        id = js.getInt("id")
        title = tryGetString(js, "title")
        content = tryGetString(js, "content")
        image = tryGetString(js, "image")
        video = tryGetString(js, "video")
        full_address_video = tryGetString(js, "full_address_video")
        url_f = tryGetString(js, "url_f")
    }
}
