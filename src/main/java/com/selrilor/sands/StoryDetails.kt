package com.selrilor.sands

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads a full story record from JSON, eagerly and strictly: any missing key, or a movie or
 * trailer value that is not an array, throws JSONException during construction. js2 is the same
 * object as js.
 */
data class StoryDetails(val js: JSONObject) {
    val id: Int = js.getInt("id")
    val title: String = js.getString("title")
    val content: String = js.getString("content")
    val image: String = js.getString("image")
    val video: String = js.getString("video")
    val full_address_imgage: String = js.getString("full_address_imgage")
    val full_address_video: String = js.getString("full_address_video")
    val Dislike_count: String = js.getString("Dislike_count")
    val like_count: String = js.getString("like_count")
    val type: String = js.getString("type")
    val link: String = js.getString("link")
    val created_at: String = js.getString("created_at")
    val movie: JSONArray = js.getJSONArray("movie")
    val trailer: JSONArray = js.getJSONArray("trailer")
    val js2: JSONObject = js
}
