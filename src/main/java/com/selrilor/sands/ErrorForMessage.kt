/*
 * Routes a server message: the two exact strings call error_other_device, and any other message
 * calls server_error.
 */
package com.selrilor.sands

class ErrorForMessage(
    private val message: String,
    private val homeFragment: HomeFragment
) : () -> Unit {
    override fun invoke() {
        if (message == "Authorization 💩" || message == "insert real token") {
            homeFragment.error_other_device()
        } else {
            homeFragment.server_error()
        }
    }
}
