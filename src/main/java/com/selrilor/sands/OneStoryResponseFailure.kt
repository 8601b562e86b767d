/*
 * Takes the same two steps as OneStoryFailure: dismiss the dialog, then call server_error.
 */
package com.selrilor.sands

internal class OneStoryResponseFailure(
    private val fragment: HomeFragment,
) : () -> Unit {
    override fun invoke() = Unit.also {
        fragment.dialog.dismiss()
        fragment.server_error()
    }
}
