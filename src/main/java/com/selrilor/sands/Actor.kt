/*
 * Wraps one actor JSON object and reads every field but show_home eagerly at construction, so a
 * missing key throws from the constructor.
 */
package com.selrilor.sands

import org.json.JSONObject

data class Actor(val js: JSONObject) {
    val id = js.getInt("id")
    val id_f = js.getInt("id_f")
    val bio = js.getString("bio")
    val name = js.getString("name")
    val birthday = js.getString("birthday")
    val born = js.getString("born")
    val image = js.getString("image")
    val image_f = js.getString("image_f")
    val show_home = tryGetBool(js, "show_home")
    val full_address_image = js.getString("full_address_image")
}
