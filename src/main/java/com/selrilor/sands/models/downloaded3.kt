/*
 * Describes a downloaded item built from JSON, including its file path, title, subtitles and the
 * Food it belongs to.
 */
package com.selrilor.sands.models

import com.selrilor.sands.Food
import com.selrilor.sands.tryGetString
import com.selrilor.sands.tryJSONArray
import org.json.JSONObject

data class downloaded3(val js: JSONObject) {
    /**
     * fileSize, id and id_f use strict getters, and the nested food object is parsed at
     * construction, so a missing key throws JSONException.
     */
    val fileSize = js.getLong("fileSize")
    val path_file = js.tryGetString("path_file")
    val title_download = js.tryGetString("title_download")
    val id = js.getInt("id")
    val id_f = js.getInt("id_f")

    val food = Food(js.getJSONObject("food"))

    val subtites = js.tryJSONArray("subtites")
}
