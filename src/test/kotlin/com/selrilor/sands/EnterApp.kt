/*
 * Runs the steps some tests do by hand, device setup, stored login and splash, then opens the
 * intent the splash started as BASE.
 */
package com.selrilor.sands

import org.robolectric.Robolectric

/** The app's own start with a stored login: the splash connects, reads the user and home, and opens BASE. */
fun enterApp(): BASE {
    setUpDevice()
    storeLogin()
    Robolectric.buildActivity(SplashScreen::class.java).setup()
    return open(nextStarted())
}
