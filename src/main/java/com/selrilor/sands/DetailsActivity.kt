/*
 * Hosts one VideoDetailsFragment in the details_fragment container and exposes two string
 * constants.
 */
package com.selrilor.sands

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

/**
 * Details activity class that loads [VideoDetailsFragment] class
 */
class DetailsActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)

        // On recreation the fragment manager restores the existing fragment, so adding it only the
        // first time avoids a duplicate; commitNow attaches it synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.details_fragment, VideoDetailsFragment())
                    .commitNow()
        }
    }
    companion object {
        const val SHARED_ELEMENT_NAME = "hero"
        const val MOVIE = "Movie"
    }
}
