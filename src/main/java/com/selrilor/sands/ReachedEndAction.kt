/*
 * Clears hasNextPage when reachedEnd is true and otherwise leaves it untouched.
 */
package com.selrilor.sands

internal class ReachedEndAction(
    private val reachedEnd: Boolean,
    private val fragment: HomeFragment,
) : () -> Unit {
    override fun invoke() {
        if (reachedEnd) fragment.hasNextPage = false
    }
}
