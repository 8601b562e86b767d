/*
 * Installs a new last-seen list on the fragment by recording its snapshot, swapping in the list
 * and rebuilding the adapter.
 */
package com.selrilor.sands

import android.view.View

class SetDataLastSeenUpdate(
    private val homeFragment: HomeFragment,
    private val snapshot: String,
    private val tempList: ArrayList<Food>
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        homeFragment.lastSeenSnapshot = snapshot
        homeFragment.jsonList_last_seen = tempList
        // Unlike ClearLastSeenUpdate, this adapter routes taps to TrillerItemClick.
        homeFragment.trillerAdabtor = TrillerAdabtor(homeFragment.jsonList_last_seen, TrillerItemClick(homeFragment))
        homeFragment.lastSeenRow.adapter = homeFragment.trillerAdabtor
        // The row and its label use the same emptiness test, so both are shown or both are hidden.
        homeFragment.lastSeenRow.setVisibility(if (homeFragment.jsonList_last_seen.isNotEmpty()) View.VISIBLE else View.GONE)
        homeFragment.last_label.setVisibility(if (homeFragment.jsonList_last_seen.isEmpty()) View.GONE else View.VISIBLE)
    }
}
