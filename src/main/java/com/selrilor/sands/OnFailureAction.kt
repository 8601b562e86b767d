/*
 * Action that reports a failure by calling onResult with a null result.
 */
package com.selrilor.sands

import org.json.JSONObject

internal class OnFailureAction(private val onResult: (JSONObject?) -> Unit) : () -> Unit {
  override operator fun invoke() {
    onResult(null)
  }
}
