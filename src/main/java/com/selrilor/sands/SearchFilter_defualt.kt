/*
 * Holds a search request's page, text and filter values, each filter defaulting to "All" beside
 * genre and country display names.
 */
package com.selrilor.sands

data class SearchFilter_defualt(
    var page: Int = 0,
    var search: String = "",
    var type: String = "All",
    var genre_id: String = "All",
    var ganers_name: String = "همه",
    var country_id: String = "All",
    var country_name: String = "همه",
    var dubbed: String = "All",
    val year_min: String = "All",
    val year_max: String = "All",
    val sort: String = "All",
    val rate_min: String = "All",
    val rate_max: String = "All"
)
