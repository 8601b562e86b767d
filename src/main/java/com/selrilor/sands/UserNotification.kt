/*
 * Turns one notification JSON object into fields read once at construction, and derives the sender
 * id and whether it is a simple notification.
 */
package com.selrilor.sands

import org.json.JSONObject

class UserNotification(js: JSONObject) {
    val id = tryGetInt(js, "id")
    val type = tryGetString(js, "type")
    // the server may send the literal text "null"; treat it as empty
    val title = tryGetString(js, "title").let{if(it == "null") null else it} ?: ""
    val content = tryGetString(js, "content").let{if(it == "null") null else it} ?: ""
    val created_at = tryGetString(js, "created_at")
    val movie  = js.optJSONObject("movie")
    val user  = js.optJSONObject("user")

    val user_id: Int
        get() {
            // Returns 0 when there is no "user" object.
            return user?.let { tryGetInt(it, "id") } ?: 0
        }

    val is_simple: Boolean
        get(){
            // Simple means the type is listed in SIMPLE_TYPES or no movie object came with it; for
            // example a type "Like" that carries a movie is not simple.
            return SIMPLE_TYPES.contains(type) || movie == null

        }

    companion object{
        val SIMPLE_TYPES = setOf("Follow", "Support", "new", "other")
    }

}
