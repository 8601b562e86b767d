/*
 * Resets both year bounds of the captured filter to All.
 */
package com.selrilor.sands

internal class ResetYearAction(private val filter: SearchFilter) : () -> Unit {
  override operator fun invoke() {
    filter.year_min = "All"
    filter.year_max = "All"
  }
}
