/*
 * Returns true when the given snapshot equals the fragment's storySnapshot; SetDataWork runs this
 * check on the main thread.
 */
package com.selrilor.sands

class SnapshotUnchangedCheck(
    private val snapshot: String,
    private val homeFragment: HomeFragment
) : suspend (kotlinx.coroutines.CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Boolean {
        return snapshot == homeFragment.storySnapshot
    }
}
