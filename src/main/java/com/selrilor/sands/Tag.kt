package com.selrilor.sands

import org.json.JSONObject

/**
 * getString throws JSONException when "title" is missing, so construction fails.
 */
data class Tag(val tagList: JSONObject) {


    val title: String = tagList.getString("title")

}
