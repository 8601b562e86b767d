/*
 * Wraps the "pref_util" preferences with typed getters and setters; JSON is stored as its string
 * form, and every write uses apply, so it is saved in the background.
 */
package com.selrilor.sands

import android.content.Context
import org.json.JSONObject

/** One SharedPreferences file. A missing string reads as the text "null". */
class PrefUtil(context: Context) {
    private val sp = context.getSharedPreferences("pref_util", Context.MODE_PRIVATE)

    fun getString(key: String): String? = sp.getString(key, "null")
    fun setString(key: String, value: String) = sp.edit().putString(key, value).apply()
    /** Throws JSONException when the key is missing ("null" is no JSON object). */
    fun getJSON(key: String) = JSONObject(getString(key)!!)
    fun setJSON(key: String, value: JSONObject) = setString(key, value.toString())
    fun getBool(key: String) = sp.getBoolean(key, false)
    fun setBool(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    /**
     * Unlike getBool's fixed false, the caller supplies the default for a missing long.
     */
    fun getLong(key: String, default: Long) = sp.getLong(key, default)
    fun setLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
    fun remove(key: String) = sp.edit().remove(key).apply()
}
