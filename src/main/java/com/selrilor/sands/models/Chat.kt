/*
 * Wraps a chat JSON object, exposing its type, mes and created_at strings.
 */
package com.selrilor.sands.models

import com.selrilor.sands.tryGetString
import org.json.JSONObject

data class Chat(val js: JSONObject) {
    val type = js.tryGetString("type")
    val mes = js.tryGetString("mes")
    val created_at = js.tryGetString("created_at")
}
