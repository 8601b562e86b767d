/*
 * Wraps one home-section JSON object; list_data must be assigned before BigAdabtor binds this
 * section.
 */
package com.selrilor.sands

import org.json.JSONObject

/**
 * One home section: its id (a genre id for "see all"), its title and the adapter of its posters.
 */
class Big(val js: JSONObject) {
    val id: Int = tryGetInt(js, "id")
    val title: String = tryGetString(js, "title")
    lateinit var list_data: FoodAdaptor
}
