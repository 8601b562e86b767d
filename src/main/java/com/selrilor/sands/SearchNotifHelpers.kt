/*
 * Holds the shared filter cache and two request helpers that share one OkHttpClient. Both helpers
 * send cach.token as the Authorization header, so they need the session set first. notif_post
 * passes every outcome to its caller, null included. check_unread_notifications instead stays
 * silent on any failure.
 */
package com.selrilor.sands

import android.app.Activity
import com.selrilor.sands.models.Filter
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/** The server's filter lists (get_filters), fetched once per process by SearchFragment. */
object cach_data_filter {
    // SetFilterAction calls setFilter(...); @JvmField frees that JVM name.
    @JvmField var filter: Filter? = null
    fun setFilter(f: Filter?) { filter = f }
}

/**
 * Created on first use and then reused by both helpers, so they share one connection pool.
 */
private val notif_client: OkHttpClient by lazy { OkHttpClient() }

/**
 * POSTs the form with the session token. onResult runs on OkHttp's thread with the reply, or null
 * on network failure, a non-2xx status or unparsable JSON.
 */
fun notif_post(url: String, body: RequestBody, onResult: (JSONObject?) -> Unit) {
    // The token is sent exactly as stored, with no scheme prefix added.
    val req = Request.Builder().url(url).post(body).addHeader("Authorization", cach.token).build()
    notif_client.newCall(req).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            onResult(null)
        }

        override fun onResponse(call: Call, response: Response) {
            var j_data: JSONObject? = null
            try {
                // An empty or missing body gives JSONObject(""), which throws JSONException, so
                // the caller receives null.
                if (response.isSuccessful) j_data = JSONObject(response.body?.string() ?: "")
            } catch (e: JSONException) {
            } catch (e: IOException) {
            }
            // The callback runs on OkHttp's thread, so callers must move to the UI thread
            // themselves before touching views.
            onResult(j_data)
        }
    })
}

/**
 * Asks has_unread_notification whether the user has unread notifications. onResult runs on the UI
 * thread, and only when the server answered.
 */
fun check_unread_notifications(activity: Activity, onResult: (Boolean) -> Unit) {
    val req = Request.Builder().url(URLs.has_unread_notification).get().addHeader("Authorization", cach.token).build()
    notif_client.newCall(req).enqueue(object : Callback {
        // On network failure onResult is never called, so the caller keeps whatever it showed
        // before.
        override fun onFailure(call: Call, e: IOException) {
            println("failedddd2 =${e.message}")
        }

        override fun onResponse(call: Call, response: Response) {
            val j_data = try {
                if (response.isSuccessful) JSONObject(response.body?.string() ?: "") else null
            } catch (e: JSONException) {
                null
            } catch (e: IOException) {
                null
            } ?: return
            val has_unread = j_data.tryGetBool("has_unread")
            activity.runOnUiThread { onResult(has_unread) }
        }
    })
}
