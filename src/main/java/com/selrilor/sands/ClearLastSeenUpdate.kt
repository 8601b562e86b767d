/*
 * Empties the fragment's last-seen row by resetting its snapshot and list and installing a fresh
 * adapter wired to TrillerLastSeenClick. It then hides both the row and its label.
 */
package com.selrilor.sands

import android.view.View

class ClearLastSeenUpdate(private val homeFragment: HomeFragment) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        homeFragment.lastSeenSnapshot = ""
        homeFragment.jsonList_last_seen = ArrayList()
        homeFragment.trillerAdabtor = TrillerAdabtor(homeFragment.jsonList_last_seen, TrillerLastSeenClick(homeFragment))
        homeFragment.lastSeenRow.adapter = homeFragment.trillerAdabtor
        homeFragment.lastSeenRow.setVisibility(View.GONE)
        homeFragment.last_label.setVisibility(View.GONE)
    }
}
