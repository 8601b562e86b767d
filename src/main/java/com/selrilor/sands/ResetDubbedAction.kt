/*
 * Resets the dubbed setting of the captured search filter to All.
 */
package com.selrilor.sands

internal class ResetDubbedAction(private val filter: SearchFilter) : () -> Unit {
  override operator fun invoke() {
    filter.dubbed = "All"
  }
}
