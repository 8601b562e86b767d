/*
 * Processes the JSON reply for one page of search results and updates the fragment's loading,
 * skeleton, error and paging state. A reply is dropped if the fragment's list generation has
 * changed since the request was made.
 */
package com.selrilor.sands

import android.widget.Toast

import koleton.api.hideSkeleton

import org.json.JSONObject

internal class LoadPageHandler(
    private val gen: Int,
    private val fragment: SearchFragment,
    private val page: Int
) : (JSONObject?) -> Unit {
  override operator fun invoke(result: JSONObject?) {
    // Ignore responses that belong to an older list generation
    if (gen != fragment.list_gen) return
    fragment.isLoading = false
    fragment.remove_skeleton_item()
    // A null result means the request failed. On the first page the server error view is shown; on
    // later pages only a toast appears.
    if (result == null) {
      if (page == 0) {
        fragment.recyclerView.hideSkeleton()
        fragment.server_error()
      } else {
        Toast.makeText(fragment.infer.context, "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show()
      }
      return
    }
    if (!result.tryGetBool("status")) {
      if (page == 0) fragment.recyclerView.hideSkeleton()
      if (result.tryGetString("message")=="Authorization \uD83D\uDCA9") fragment.error_other_device()
      else fragment.server_error()
    } else {
      val array = result.tryJSONArray("data")
      fragment.set_data(array, page)
      fragment.searchReq.page = page + 1
      // A full page holds 20 items, so a shorter page, for example 13 items, marks the list as
      // ended.
      fragment.ended = array.length() < 20
      fragment.recyclerView.post { fragment.check_load_more() }
    }
  }
}
