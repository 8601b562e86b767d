/*
 * Shows a leanback error screen titled with the app name, with a sad-cloud image, an error message
 * and a dismiss button that removes the fragment. onCreate sets only the title. setErrorContent
 * must run while the fragment is attached, because it dereferences activity and fragmentManager
 * with !!.
 */
package com.selrilor.sands

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.leanback.app.ErrorSupportFragment

class ErrorFragment : ErrorSupportFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = resources.getString(R.string.app_name)
    }

    internal fun setErrorContent() {
        imageDrawable = ContextCompat.getDrawable(activity!!, androidx.leanback.R.drawable.lb_ic_sad_cloud)
        message = resources.getString(R.string.error_fragment_message)
        setDefaultBackground(TRANSLUCENT)

        buttonText = resources.getString(R.string.dismiss_error)
        buttonClickListener = View.OnClickListener {
            fragmentManager!!.beginTransaction().remove(this).commit()
        }
    }

    companion object {
        /**
         * This value is passed to setDefaultBackground, so the error screen gets the translucent
         * default background.
         */
        private val TRANSLUCENT = true
    }
}
