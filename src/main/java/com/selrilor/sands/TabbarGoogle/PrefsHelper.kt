/*
 * Thin wrappers over the "prefs_helper" file. apply writes to disk in the background, but the
 * in-memory value changes at once, so hasKey right after saveString already sees the key.
 */
package com.selrilor.sands.TabbarGoogle

import android.content.Context

/** Strings of the player-only mode (the "logined_bf" sign-in token), in their own preferences file. */
object PrefsHelper {
    private fun prefs(context: Context) = context.getSharedPreferences("prefs_helper", Context.MODE_PRIVATE)

    fun saveString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()

    /**
     * Checks only that the key is present, so a saved empty string still counts.
     */
    fun hasKey(context: Context, key: String) = prefs(context).contains(key)
}
