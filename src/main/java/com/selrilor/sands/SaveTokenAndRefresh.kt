/*
 * Applies a refreshed home response to the fragment. It stores the token, caches the home data and
 * is_pp_ok flag, resets paging, and then reloads through start_load and get_data.
 */
package com.selrilor.sands

import org.json.JSONObject

class SaveTokenAndRefresh(
    private val token: String,
    private val homeFragment: HomeFragment,
    private val homeData: JSONObject,
    private val content: JSONObject
) : () -> Unit {

    override fun invoke() {
        // An empty token leaves the previously stored token in cach and preferences unchanged.
        if (token.isNotEmpty()) {
            cach.token = token
            PrefUtil(homeFragment.requireContext()).setString("token", token)
        }
        // داده خانه جدید: شمارنده نسل بالا می‌رود و صفحه‌بندی از صفحه اول شروع می‌شود
        homeFragment.homeGeneration = homeFragment.homeGeneration + 1
        cach.home = homeData
        // A missing is_pp_ok key counts as true.
        cach.is_pp_ok = content.optBoolean("is_pp_ok", true)
        homeFragment.currentPage = 1
        homeFragment.hasNextPage = true
        homeFragment.nextPageRetryAt = 0L
        homeFragment.start_load()
        homeFragment.get_data()
    }
}
