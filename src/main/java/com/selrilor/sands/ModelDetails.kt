/*
 * Hand-over that load_and_open_details fills and DetailsView reads when it starts.
 */
package com.selrilor.sands

object ModelDetails {
    var idd: Int = 0
    var foodd: Food? = null
    var normall: Boolean = false
}
