/*
 * Resets both rate bounds of the captured filter to All.
 */
package com.selrilor.sands

internal class ResetRateAction(private val filter: SearchFilter) : () -> Unit {
  override operator fun invoke() {
    filter.rate_min = "All"
    filter.rate_max = "All"
  }
}
