/*
 * Shared helpers for activities: a connectivity check, link opening, dialog styling and a form
 * POST that returns JSON. Dialogs built through showStyled get the framed background, and once
 * shown each existing button gets the focus drawable. post is the common path for server calls:
 * one lazily built client with fixed timeouts, the stored token as the Authorization header, and
 * the result always delivered on the UI thread.
 */
package com.selrilor.sands

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.net.ConnectivityManager
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

fun isOnline(context: Context) =
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

/** Starts [intent] for a link; on a device with no app for it, a toast says so. */
fun Context.startLink(intent: Intent) = try { startActivity(intent) } catch (_: ActivityNotFoundException) {
    Toast.makeText(this, "برنامه‌ای برای باز کردن این لینک روی دستگاه شما پیدا نشد", Toast.LENGTH_LONG).show()
}

/** An unshown wait dialog (spinner and message); callers show, hide and dismiss it. */
fun Context.setProgressDialog(message: String): android.app.AlertDialog =
    android.app.AlertDialog.Builder(this, R.style.DarkDialog).setMessage(message).setView(ProgressBar(this)).create()

/**
 * The JvmName variants give Java callers plain static functions beside the Kotlin extensions.
 */
@JvmName("setProgressDialogOf")
fun setProgressDialog(context: Context, message: String) = context.setProgressDialog(message)

fun applyPopupStyle(window: Window) = window.setBackgroundDrawableResource(R.drawable.bg_dialog_framed)

/** The drawable shows the D-pad focus on TV. */
fun applyPopupFocus(button: Button) = button.setBackgroundResource(R.drawable.bg_dialog_button)

/** Creates, styles and shows the dialog. */
fun AlertDialog.Builder.showStyled(): AlertDialog = create().apply { styled(this::getButton) }

@JvmName("showStyledOf")
fun showStyled(builder: AlertDialog.Builder) = builder.showStyled()

/**
 * The framework AlertDialog gets the same styling as the AppCompat one.
 */
fun showStyled(builder: android.app.AlertDialog.Builder): android.app.AlertDialog =
    builder.create().apply { styled(this::getButton) }

private fun Dialog.styled(button: (Int) -> Button?) {
    window?.let { applyPopupStyle(it) }
    // Buttons exist only once the dialog is shown, hence the show listener; a button the dialog
    // lacks comes back null and is skipped.
    setOnShowListener { listOf(BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL).forEach { button(it)?.let(::applyPopupFocus) } }
    show()
}

/**
 * Built on the first post and shared by every later call, with a 10-second connect and write limit
 * and a 15-second read limit.
 */
private val form_client: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
}

/**
 * POSTs the form with the session token (DetailsView, FollowListView, load_and_open_details). The reply (null on a network
 * error, a non-2xx status or a body that is no JSON) is handed over on the UI thread while the
 * activity lives.
 */
fun Activity.post(url: String, formBody: FormBody, onResult: (JSONObject?) -> Unit) {
    val request = Request.Builder().url(url).post(formBody).addHeader("Authorization", cach.token).build()
    form_client.newCall(request).enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {
            val json = try {
                // E.g. a 500 reply gives null without parsing, and a 200 whose body is "ok" throws
                // JSONException and also gives null.
                if (response.isSuccessful) JSONObject(response.body?.string().orEmpty()) else null
            } catch (e: JSONException) {
                null
            }
            // Results for a destroyed activity are dropped, so onResult never runs against one.
            runOnUiThread { if (!isDestroyed) onResult(json) }
        }

        override fun onFailure(call: Call, e: IOException) {
            runOnUiThread { if (!isDestroyed) onResult(null) }
        }
    })
}
