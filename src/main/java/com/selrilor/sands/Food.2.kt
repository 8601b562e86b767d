package com.selrilor.sands

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// ── JSONObject Extension Functions ───────────────────────────────────────────
// Each returns a default value instead of throwing when the key is missing or has the wrong type.

fun JSONObject.tryGetString(key: String)    : String    = try { getString(key)    } catch (e: JSONException) { "" }
/**
 * getInt coerces numbers and numeric strings, so 7.9 gives 7. Only a missing key or non-numeric
 * value falls back to zero.
 */
fun JSONObject.tryGetInt(key: String)       : Int       = try { getInt(key)       } catch (e: JSONException) { 0  }
fun JSONObject.tryGetDouble(key: String)    : Double    = try { getDouble(key)    } catch (e: JSONException) { 0.0}
fun JSONObject.tryJSONArray(key: String)    : JSONArray = try { getJSONArray(key) } catch (e: JSONException) { JSONArray() }
fun JSONObject.tryGetBool(key: String)      : Boolean   = try { getBoolean(key)   } catch (e: JSONException) { false }
