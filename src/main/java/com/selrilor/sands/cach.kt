/*
 * Plain mutable fields, read and written from anywhere without synchronisation. token is what the
 * request helpers send. Nothing here is saved.
 */
package com.selrilor.sands

import org.json.JSONObject

/** Process-wide session state; after process death it is empty until SplashScreen runs again. */
object cach {
    var token = ""
    var user: JSONObject? = null
    var home: JSONObject? = null
    var mobie_or_emaol: String? = null
    var start_new_download = false
    // Callers use both `is_pp_ok = b` and is_pp_ok()/set_pp_ok(b); @JvmField frees those JVM names.
    @JvmField var is_pp_ok = true
    fun is_pp_ok() = is_pp_ok
    fun set_pp_ok(b: Boolean) { is_pp_ok = b }
    /**
     * Kept private, so it can only be reached through is_mob and set_mob.
     */
    private var mob = false
    fun is_mob() = mob
    fun set_mob(b: Boolean) { mob = b }
}
