/*
 * Routes a bad server response to the fragment's server_error handler.
 */
package com.selrilor.sands

internal class OnResponseServerError(
    private val fragment: HomeFragment,
) : () -> Unit {
    override fun invoke() = Unit.also { fragment.server_error() }
}
