/*
 * ShowProfile takes the user to show from this object, so each caller sets user_id just before
 * starting it, as open_user does.
 */
package com.selrilor.sands

object data_user {
    var user_id: Int = 0
}
