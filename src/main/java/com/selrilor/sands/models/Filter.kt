/*
 * Holds the type, sort, ganers and countries arrays of a filter JSON object, each read through
 * tryJSONArray.
 */
package com.selrilor.sands.models

import com.selrilor.sands.tryJSONArray
import org.json.JSONObject

data class Filter(val js: JSONObject) {
    val type = js.tryJSONArray("type")
    val sort = js.tryJSONArray("sort")
    val ganers = js.tryJSONArray("ganers")
    val countries = js.tryJSONArray("countries")
}
