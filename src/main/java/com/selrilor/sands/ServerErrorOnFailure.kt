/*
 * Callback that reports a failure through the fragment's server_error.
 */
package com.selrilor.sands

class ServerErrorOnFailure(private val homeFragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        homeFragment.server_error()
    }
}
