/*
 * Resets the sort order of the captured search filter to All.
 */
package com.selrilor.sands

internal class ResetSortAction(private val filter: SearchFilter) : () -> Unit {
  override operator fun invoke() {
    filter.sort = "All"
  }
}
