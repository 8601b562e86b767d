/*
 * Reads one comment from its JSON; is_liked and likes_count are vars so a like reply can update
 * the shown comment in place.
 */
package com.selrilor.sands

import org.json.JSONObject

data class Comment(val json: JSONObject) {
    val id = tryGetInt(json, "id")
    val id_user = tryGetInt(json, "id_user")
    val username = tryGetString(json, "username")
    val image_full_addres = tryGetString(json, "image_full_addres")
    val comment = tryGetString(json, "comment")
    val created_at = tryGetString(json, "created_at")
    val is_spoiler = tryGetBool(json, "is_spoiler")
    var is_liked = tryGetBool(json, "is_liked")
    var likes_count = tryGetInt(json, "likes_count")
}
