/*
 * Resets the type field of the captured search filter to All.
 */
package com.selrilor.sands

internal class ResetTypeAction(private val filter: SearchFilter) : () -> Unit {
  override operator fun invoke() {
    filter.type = "All"
  }
}
