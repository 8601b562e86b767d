/*
 * Exposes the title and created_at strings of a JSON object through tryGetString.
 */
package com.selrilor.sands.models

import com.selrilor.sands.tryGetString
import org.json.JSONObject

data class Not(val js: JSONObject) {
    val title = js.tryGetString("title")
    val created_at = js.tryGetString("created_at")
}
