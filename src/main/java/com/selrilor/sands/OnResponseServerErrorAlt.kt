/*
 * Does the same as OnResponseServerError: calls the fragment's server_error handler when invoked.
 */
package com.selrilor.sands

internal class OnResponseServerErrorAlt(
    private val fragment: HomeFragment,
) : () -> Unit {
    override fun invoke() = Unit.also { fragment.server_error() }
}
