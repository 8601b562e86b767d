/*
 * Action that builds a Filter from the captured JSON and stores it in cach_data_filter.
 */
package com.selrilor.sands

import com.selrilor.sands.models.Filter

import org.json.JSONObject

internal class SetFilterAction(private val data: JSONObject) : () -> Unit {
  override operator fun invoke() {
    cach_data_filter.setFilter(Filter(data))
  }
}
