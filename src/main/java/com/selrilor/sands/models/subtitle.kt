/*
 * Reads a subtitle's required integer id, plus its title, type and url strings.
 */
package com.selrilor.sands.models

import com.selrilor.sands.tryGetString
import org.json.JSONObject

data class subtitle(val js: JSONObject) {
    val id = js.getInt("id")

    val title = js.tryGetString("title")
    val type = js.tryGetString("type")
    val url = js.tryGetString("url")
}
