/*
 * Copies an episode's fields out of a JSONObject at construction; as a data class, its equality
 * and hashCode come from js alone, not from the copied vars.
 */
package com.selrilor.sands

import org.json.JSONArray
import org.json.JSONObject

data class Episode(val js:JSONObject) {
        var id = 0
        var id_f=0
        var title = ""
        var description = ""
        var downloadas = ""
        var playas = ""
        var sources = JSONArray()
        init{
                // getInt throws JSONException when the key is missing or not numeric.
                id = js.getInt("id")
                id_f= js.getInt("id_f")
                title = tryGetString(js,"title")
                description = tryGetString(js,"description")
                downloadas = tryGetString(js,"downloadas")
                playas = tryGetString(js,"playas")
                sources = js.tryJSONArray("sources")
        }
}
