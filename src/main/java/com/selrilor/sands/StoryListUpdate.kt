/*
 * Applies a built story list on the main thread: it records the snapshot, replaces the list
 * contents in place, notifies the adapter and hides the skeleton.
 */
package com.selrilor.sands

import koleton.api.hideSkeleton

class StoryListUpdate(
    private val homeFragment: HomeFragment,
    private val snapshot: String,
    private val tempList: ArrayList<Story>
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        homeFragment.storySnapshot = snapshot
        homeFragment.jsonList_story.clear()
        homeFragment.jsonList_story.addAll(tempList)
        homeFragment.storyAdabtor.notifyDataSetChanged()
        homeFragment.storyRow.hideSkeleton()
    }
}
