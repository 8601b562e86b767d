/*
 * Only dismisses the fragment's dialog, without reporting any error.
 */
package com.selrilor.sands

internal class OneStoryResponseDismiss(
    private val fragment: HomeFragment,
) : () -> Unit {
    override fun invoke() = Unit.also { fragment.dialog.dismiss() }
}
