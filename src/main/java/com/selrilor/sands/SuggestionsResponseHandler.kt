/*
 * Processes a search-suggestion reply for the fragment. Replies from an older suggestion
 * generation are ignored, a null or failed reply hides the suggestions, and a successful reply
 * shows the returned data array.
 */
package com.selrilor.sands

import org.json.JSONObject

internal class SuggestionsResponseHandler(private val gen: Int, private val fragment: SearchFragment) : (JSONObject?) -> Unit {
  override operator fun invoke(json: JSONObject?) {
    // Ignore responses that belong to an older suggestion request
    if (gen != fragment.suggest_gen) return
    if (json == null || !json.tryGetBool("status")) {
      fragment.hide_suggestions()
      return
    } else {
      val array = json.tryJSONArray("data")
      fragment.show_suggestions(array)
    }
  }
}
