/*
 * Reads the stored list off the UI thread and touches HomeFragment only inside Dispatchers.Main,
 * comparing the stored JSON text with lastSeenSnapshot so an unchanged list is not applied again.
 */
package com.selrilor.sands

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * Reads the "last_seen" titles (the last stored shown first) and applies them to the home row
 * when they differ from the ones shown; a missing, broken or empty list hides the row.
 */
suspend fun loadLastSeen(ctx: Context, f: HomeFragment) {
    val list = ArrayList<Food>()
    val snapshot = try {
        val foods = PrefUtil(ctx).getJSON("last_seen").getJSONArray("foods")
        // Reverses storage order: stored A, B, C become C, B, A.
        for (i in foods.length() - 1 downTo 0) list.add(Food(foods.getJSONObject(i)))
        foods.toString()
    } catch (e: JSONException) { "" }
    if (list.isEmpty()) withContext(Dispatchers.Main, ClearLastSeenUpdate(f))
    else if (withContext(Dispatchers.Main) { snapshot != f.lastSeenSnapshot })
        withContext(Dispatchers.Main, SetDataLastSeenUpdate(f, snapshot, list))
}
