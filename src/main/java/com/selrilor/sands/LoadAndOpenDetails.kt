/*
 * Fetches a title by id and, only when the reply has status and a data object, fills ModelDetails
 * with normall set so DetailsView shows that Food at once while it refreshes.
 */
package com.selrilor.sands

import android.app.Activity
import android.content.Intent
import okhttp3.FormBody

/**
 * Loads the title with this id (get_details) and opens it in DetailsView; on any failure onError
 * runs on the UI thread instead.
 */
fun load_and_open_details(activity: Activity, id: Int, onError: () -> Unit = {}) {
    activity.post(URLs.details, FormBody.Builder().add("id", id.toString()).build()) { json ->
        val data = json?.optJSONObject("data")
        if (json == null || !json.tryGetBool("status") || data == null) {
            onError()
            return@post
        }
        ModelDetails.idd = id
        ModelDetails.foodd = Food(data)
        ModelDetails.normall = true
        activity.startActivity(Intent(activity, DetailsView::class.java))
    }
}
