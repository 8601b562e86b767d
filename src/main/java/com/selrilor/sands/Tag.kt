/*
 * Wraps a tag object; a missing title throws JSONException.
 */
package com.selrilor.sands

import org.json.JSONObject

data class Tag(val js: JSONObject) {


    val title: String = js.getString("title")

}
