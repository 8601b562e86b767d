/*
 * Wraps one JSON quality entry and reads its id, quality, type and URL fields once, at
 * construction, through the tryGet helpers.
 */
package com.selrilor.sands.sampledata

import com.selrilor.sands.tryGetInt
import com.selrilor.sands.tryGetString
import org.json.JSONObject

data class qul(val js: JSONObject) {
    val id = tryGetInt(js, "id")
    val id_f = tryGetInt(js, "id_f")
    val quality = tryGetString(js, "quality")
    val type = tryGetString(js, "type")
    val url_f = tryGetString(js, "url_f")
}
