/*
 * Keeps the signed-in user in memory (cach), in PrefUtil storage and in step with the server.
 * fetch_user loads the user on OkHttp's background thread, then switches to the UI thread and
 * passes it to save_user before calling onDone. save_user also copies token and is_pp_ok into
 * cach, so both are refreshed on every successful fetch.
 */
package com.selrilor.sands.Profile

import android.app.Activity
import com.selrilor.sands.PrefUtil
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.tryGetBool
import com.selrilor.sands.tryGetString
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

fun saved_user(activity: Activity): JSONObject? {
    // The in-memory copy wins, so preferences are read only while cach.user is null.
    cach.user?.let { return it }
    return try {
        PrefUtil(activity).getJSON("user")
    } catch (e: JSONException) {
        null
    }
}

fun fetch_user(activity: Activity, onDone: (JSONObject?) -> Unit) {
    Request.Builder()
        .url(URLs.user_info_new)
        .get()
        .addHeader("Authorization", cach.token)
        .build()
        .let { req ->
            userClient.newCall(req).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        val text: String? = try {
                            // A non-2xx status gives null, while a successful empty body becomes
                            // "" and then fails the JSON parsing below.
                            if (response.isSuccessful) response.body?.string() ?: "" else null
                        } catch (e: IOException) {
                            null
                        }

                        val json: JSONObject? = text?.let { s ->
                            try {
                                JSONObject(s)
                            } catch (e: JSONException) {
                                null
                            }
                        }

                        // only a response with a true "status" carries the user in "data"
                        val user: JSONObject? =
                            if (json != null && json.tryGetBool("status")) json.optJSONObject("data") else null

                        activity.runOnUiThread {
                            // Both the success and failure paths skip onDone if the activity is
                            // finishing or destroyed, so the caller then gets no callback at all.
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                if (user != null) save_user(activity, user)
                                onDone(user)
                            }
                        }
                    }
                }
                override fun onFailure(call: Call, e: IOException) {
                    activity.runOnUiThread {
                        if (!activity.isFinishing && !activity.isDestroyed) onDone(null)
                    }
                }
            })
        }
}

fun save_user(activity: Activity, data: JSONObject) {
    cach.user = data

    // token: save only when present (non-empty and not "null")
    val tok: String = data.tryGetString("token")
    // Rejects the literal text "null" as well as an empty value; in either case cach.token and the
    // stored token keep their previous values.
    if (tok.isNotEmpty() && tok != "null") {
        cach.token = tok
        val prefs = PrefUtil(activity)
        prefs.setString("token", tok)
    }

    // pp_ok: save only if field exists (don't default)
    if (data.has("is_pp_ok")) {
        cach.is_pp_ok = data.tryGetBool("is_pp_ok")
    }

    // persist full user JSON
    val prefs = PrefUtil(activity)
    prefs.setJSON("user", data)
}

fun subscription_text(user: JSONObject): String {
    // expire_at is compared with System.currentTimeMillis, so it is treated as epoch milliseconds;
    // a missing field defaults to 0 and reads as no subscription.
    val expireAt = user.optLong("expire_at", 0)
    val nowMs = System.currentTimeMillis()
    return if (expireAt == 0L || expireAt <= nowMs) "اشتراک: بدون اشتراک"
    else {
        val totalSec = (expireAt - nowMs) / 1000
        val mins = totalSec / 60
        val hrs = mins / 60; val realMins = mins % 60
        val days = hrs / 24; val realHrs = hrs % 24
        val dayPart = if (days > 0) "$days روز" else ""
        // hours are shown when there are any, otherwise minutes
        val rest = if (realHrs > 0) " $realHrs ساعت" else " $realMins دقیقه"
        "اشتراک : " + (dayPart + rest).trim()
    }
}

// One shared client (reuses connections)
private val userClient: OkHttpClient by lazy {
    // Built on the first fetch_user call and then shared, so its connection pool and timeouts
    // apply to every user request.
    OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
}
