package com.selrilor.sands

import android.app.Activity
import android.content.Intent
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Loads the title with this id (get_details) and opens it in DetailsView; on any failure onError
 * runs on the UI thread instead.
 */
fun load_and_open_details(activity: Activity, id: Int, onError: () -> Unit = {}) {
    val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    val request = Request.Builder()
        .url(URLs.details)
        .post(FormBody.Builder().add("id", id.toString()).build())
        .addHeader("Authorization", cach.token)
        .build()
    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = activity.runOnUiThread(onError)
        override fun onResponse(call: Call, response: Response) {
            val data = response.use {
                try {
                    val result = JSONObject(response.body?.string() ?: "")
                    if (response.isSuccessful && result.getBoolean("status")) result.getJSONObject("data") else null
                } catch (e: JSONException) { null }
            }
            activity.runOnUiThread {
                if (data == null) { onError(); return@runOnUiThread }
                ModelDetails.idd = id
                ModelDetails.foodd = Food(data)
                ModelDetails.normall = true
                activity.startActivity(Intent(activity, DetailsView::class.java))
            }
        }
    })
}
