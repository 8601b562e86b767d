/*
 * Resets the filter's genre id to All, along with its display name.
 */
package com.selrilor.sands

internal class ResetGenreAction(private val filter: SearchFilter) : () -> Unit {
  override operator fun invoke() {
    filter.genre_id = "All"
    filter.ganers_name = "همه"
  }
}
