/*
 * Wraps one JSON object describing a title and copies its fields into typed properties once, at
 * construction. Each property is read through the tolerant helpers below. A missing key or wrong
 * type yields "", 0, 0.0, false or an empty JSONArray instead of an exception. The two-argument
 * helpers only forward to the JSONObject extensions.
 */
package com.selrilor.sands

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * As a data class, equals, hashCode and copy use only json; the derived properties take no part. A
 * few properties are var, so callers can change them after they were read.
 */
data class Food(val json: JSONObject) {
    val js = json
    // ints
    val id = tryGetInt(js, "id")
    val id_f = tryGetInt(js, "id_f")
    val count_list = tryGetInt(js, "count_list")
    var type = tryGetString(js, "type")

    // strings
    val title = tryGetString(js, "title")
    val description = tryGetString(js, "description")
    // doubles
    val imdb = tryGetDouble(js, "imdb")
    // ints again
    val year = tryGetInt(js, "year")
    // boolean
    val comment = tryGetBool(js, "comment")
    val persian = tryGetBool(js, "persian")
    // doubles
    val rating = tryGetDouble(js , "rating")
    // strings
    val duration = tryGetString(js, "duration")

    val downloadas = tryGetDouble(js, "downloadas")
    val playas = tryGetDouble(js, "playas")

    val classification = tryGetString(js, "classification")
    val image_f = tryGetString(js, "image_f")
    val cover = tryGetString(js, "cover")
    val cover_f = tryGetString(js, "cover_f")
    val fixed = tryGetBool(js, "fixed")
    val removed = tryGetBool(js, "removed")
    val image = tryGetString(js, "image")
    val image_full_addres = tryGetString(js, "image_full_addres")
    val cover_full_addres = tryGetString(js, "cover_full_addres")
    // arrays
    val list_ganer: JSONArray = tryJSONArray(js, "genres")
    val list_countries: JSONArray = tryJSONArray(js, "countries")
    val list_actors: JSONArray = tryJSONArray(js, "actors")
    val list_trailer: JSONArray = tryJSONArray(js, "trailer")
    var list_sources: JSONArray = tryJSONArray(js, "sources")
    var list_seasons: JSONArray = tryJSONArray(js, "seasons")
    var is_favourite = tryGetBool(js, "is_favourite")
}

// ── JSONObject Extension Functions ───────────────────────────────────────────
// Each returns a default value instead of throwing when the key is missing or has the wrong type.

fun JSONObject.tryGetString(key: String)    : String    = try { getString(key)    } catch (e: JSONException) { "" }
/**
 * A missing "year" key gives 0 here, so a zero year cannot be told apart from an absent one.
 */
fun JSONObject.tryGetInt(key: String)       : Int       = try { getInt(key)       } catch (e: JSONException) { 0  }
fun JSONObject.tryGetDouble(key: String)    : Double    = try { getDouble(key)    } catch (e: JSONException) { 0.0}
fun JSONObject.tryJSONArray(key: String)    : JSONArray = try { getJSONArray(key) } catch (e: JSONException) { JSONArray() }
fun JSONObject.tryGetBool(key: String)      : Boolean   = try { getBoolean(key)   } catch (e: JSONException) { false }

// Two-argument forms of the same, tryGetString(js, key) = js.tryGetString(key).
@JvmName("tryGetStringOf") fun tryGetString(js: JSONObject, key: String) = js.tryGetString(key)
/**
 * JvmName gives each two-argument function a JVM name of its own. Without it, each would compile
 * to the same static signature as the extension of the same name.
 */
@JvmName("tryGetIntOf") fun tryGetInt(js: JSONObject, key: String) = js.tryGetInt(key)
@JvmName("tryGetDoubleOf") fun tryGetDouble(js: JSONObject, key: String) = js.tryGetDouble(key)
@JvmName("tryJSONArrayOf") fun tryJSONArray(js: JSONObject, key: String) = js.tryJSONArray(key)
@JvmName("tryGetBoolOf") fun tryGetBool(js: JSONObject, key: String) = js.tryGetBool(key)
