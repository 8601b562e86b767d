/*
 * Holds mutable search criteria: a page number, a free-text query, and string filters where "All"
 * marks no restriction.
 */
package com.selrilor.sands

/**
 * Every property has a default, so a no-argument call gives page zero with empty search text.
 */
data class SearchFilter(
    var page: Int = 0,
    var search: String = "",
    var type: String = "All",
    var genre_id: String = "All",
    var ganers_name: String = "همه",
    var country_id: String = "All",
    var country_name: String = "همه",
    var dubbed: String = "All",
    var year_min: String = "All",
    var year_max: String = "All",
    var sort: String = "All",
    var rate_min: String = "All",
    var rate_max: String = "All",
)
