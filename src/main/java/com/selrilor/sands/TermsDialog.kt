/*
 * Shows a terms dialog whose accept button stores true under TERMS_ACCEPTED_KEY in AppPrefs, which
 * isTermsAccepted reads back, and then runs the optional callback. The close button only
 * dismisses. The scroll area is limited after layout, and the window is sized after show().
 */
package com.selrilor.sands

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.selrilor.sands.utils.AppPrefs

const val TERMS_ACCEPTED_KEY = "terms_accepted"

fun isTermsAccepted(): Boolean =
    AppPrefs.getBoolean(TERMS_ACCEPTED_KEY)

fun showTermsDialog(activity: Activity, onAccepted: (() -> Unit)?) {
    val view = activity.layoutInflater.inflate(R.layout.dialog_terms, null)

    val dialog = AlertDialog.Builder(activity)
        .setView(view)
        .create()
    // Only outside touches are blocked here; the dialog itself stays cancelable.
    dialog.setCanceledOnTouchOutside(false)

    val btnAccept = view.findViewById<Button>(R.id.terms_accept)
    btnAccept.setOnClickListener {
        // Saving comes before the callback, so code run by onAccepted already sees isTermsAccepted
        // return true.
        AppPrefs.saveBoolean(TERMS_ACCEPTED_KEY, true)
        dialog.dismiss()
        onAccepted?.invoke()
    }
    dialog.setOnShowListener {
        btnAccept.requestFocus()
    }
    view.findViewById<Button>(R.id.terms_close).setOnClickListener {
        dialog.dismiss()
    }

    // Limit scroll area to 50% of the screen height so the dialog is never
    // disproportionately tall, even when the content text is long.
    val metrics = activity.resources.displayMetrics
    val scroll = view.findViewById<View>(R.id.terms_scroll)
    val maxScrollHeight = (metrics.heightPixels * 0.5).toInt()
    // Posted so the check runs after layout, when height holds the measured size; the height is
    // set only if the content exceeds the limit.
    scroll.post {
        if (scroll.height > maxScrollHeight) {
            val lp = scroll.layoutParams
            lp.height = maxScrollHeight
            scroll.layoutParams = lp
        }
    }

    dialog.show()
    dialog.window?.apply {
        setBackgroundDrawableResource(android.R.color.transparent)
        // Cap the dialog itself: ~90% of screen width, at most ~420dp wide.
        val maxW = (metrics.widthPixels * 0.9).toInt()
        val capW = (420 * metrics.density).toInt()
        // Example: a screen 1080px wide at density 3 gives maxW 972 and capW 1260, so the width is
        // 972.
        val width = minOf(maxW, capW)
        setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        setDimAmount(0.6f)
    }
}
