/*
 * Parses a plan's id, title and price from JSON; old_price is not read from JSON and starts empty.
 */
package com.selrilor.sands.models

import com.selrilor.sands.tryGetString
import org.json.JSONObject

data class plan(val js: JSONObject) {
    val id = js.getInt("id")
    var title = js.tryGetString("title")
    var price = js.tryGetString("price")
    var old_price = ""

}
