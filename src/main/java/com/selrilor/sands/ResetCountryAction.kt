/*
 * Resets the filter's country id to All, along with its display name.
 */
package com.selrilor.sands

internal class ResetCountryAction(private val filter: SearchFilter) : () -> Unit {
  override operator fun invoke() {
    filter.country_id = "All"
    filter.country_name = "همه"
  }
}
