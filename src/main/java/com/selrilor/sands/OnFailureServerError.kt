/*
 * Reports a failed request by calling the fragment's server_error handler.
 */
package com.selrilor.sands

internal class OnFailureServerError(
    private val fragment: HomeFragment,
) : () -> Unit {
    override fun invoke() = Unit.also { fragment.server_error() }
}
