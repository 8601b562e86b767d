/*
 * Refreshes home only while the fragment is added and has a view, setting focusProfileAfterRefresh
 * when the type is tv.
 */
package com.selrilor.sands

internal class RefreshAfterTermsCheck(
    private val fragment: HomeFragment,
) : () -> Unit {
    override fun invoke() {
        if (fragment.isAdded && fragment.view != null) {
            fragment.focusProfileAfterRefresh = URLs.type == "tv"
            fragment.refreshHome()
        }
    }
}
