/*
 * Fills a leanback details description's title, subtitle and body from a Movie's title, studio and
 * description.
 */
package com.selrilor.sands

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter

/**
 * An [AbstractDetailsDescriptionPresenter] implementation to
 * display [Movie] details.
 */
class DetailsDescriptionPresenter : AbstractDetailsDescriptionPresenter() {

    override fun onBindDescription(viewHolder: ViewHolder, item: Any) {
        // The cast throws ClassCastException if the item is not a Movie.
        val movie = item as Movie

        viewHolder.title.text = movie.title
        viewHolder.subtitle.text = movie.studio
        viewHolder.body.text = movie.description
    }
}
