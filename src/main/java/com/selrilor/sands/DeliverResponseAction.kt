/*
 * Deferred action that hands the stored JSON content to the onResult callback.
 */
package com.selrilor.sands

import org.json.JSONObject

internal class DeliverResponseAction(private val onResult: (JSONObject?) -> Unit, private val content: JSONObject) : () -> Unit {
  override operator fun invoke() {
    onResult(content)
  }
}
