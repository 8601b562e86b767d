/*
 * Reads a payment record: created_at, the is_pay_status flag, and the title and price of the
 * nested plan object.
 */
package com.selrilor.sands.models

import com.selrilor.sands.tryGetBool
import com.selrilor.sands.tryGetString
import org.json.JSONObject

data class Pay(val js: JSONObject) {
    /**
     * The value is an empty string when plan is missing or not an object, or when the read yields
     * null.
     */
    val title = js.optJSONObject("plan")?.tryGetString("title") ?: ""
    val price = js.optJSONObject("plan")?.tryGetString("price") ?: ""
    val created_at = js.tryGetString("created_at")
    val is_pay_status = js.tryGetBool("is_pay_status")
}
