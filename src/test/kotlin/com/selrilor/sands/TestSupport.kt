/*
 * Gives the Robolectric job tests one local test server for the whole run, helpers that write the
 * app's preferences and a server-made login, and waits that run the main looper. setUpDevice and
 * storeLogin are called before a test starts the splash. nextStarted and open then follow the
 * activities the app starts. Both are built on waitUntil, which idles the main looper between
 * checks so that posted work and replies get handled.
 */
package com.selrilor.sands

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.util.TimeZone

/** What the job tests share: the stand-in server, the app's own settings pointed at it, and waits. */
object TestSupport {
    /** One stand-in server (stubs/server) for the whole test run, on a free port of this machine. */
    val server: StubServer by lazy { StubServer().also { it.start(0) } }
}

/**
 * Both are read on each use: the server is made only once, and app is Robolectric's current
 * application.
 */
val server get() = TestSupport.server
val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * A device in the Asia/Tehran zone whose user answered the device-type question, with the server
 * list the app keeps pointed at the stand-in server (the "last_url" that List_servers saves).
 */
fun setUpDevice(type: String = "device") {
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))
    // commit writes at once, so the splash launched next sees the question as answered.
    app.getSharedPreferences("app_prefs", 0).edit().putString("device_type", type).commit()
    URLs.type = type
    PrefUtil(app).setString("last_url", server.root)
}

/** Signs [email] in at the server by its one-time code and stores the login as Login.sucssess_login does. */
fun storeLogin(email: String = "reza@example.com"): JSONObject {
    val client = OkHttpClient()
    fun post(path: String, vararg fields: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        client.newCall(Request.Builder().url(server.root + path).post(body).build()).execute()
            .use { return JSONObject(it.body!!.string()) }
    }
    // These are the same two calls the app makes for a code sign-in, with the code taken from
    // lastCode.
    post("/login_reqister_email_mobile/", "email" to email, "fb_token" to "no_fc_token", "device" to URLs.device)
    val data = post("/check_validation_code_email/", "email" to email, "type" to URLs.device,
        "code" to server.lastCode(email)!!).getJSONObject("data")
    // Token, user and start written this way make the next splash treat the user as signed in.
    PrefUtil(app).setString("token", data.getString("token"))
    PrefUtil(app).setJSON("user", data)
    PrefUtil(app).setBool("start", true)
    return data
}

/** Runs the main looper until [cond] holds; fails after [ms]. */
fun waitUntil(ms: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        // check throws IllegalStateException with the text timed out once [ms] has passed. The
        // sleep lets work on other threads land between idles.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Waits for the next activity that the app starts and returns its intent. */
fun nextStarted(ms: Long = 10_000): Intent {
    var intent: Intent? = null
    // Each call takes the start off the shadow's queue, so a start is seen only once.
    waitUntil(ms) { intent = shadowOf(app).nextStartedActivity; intent != null }
    return intent!!
}

/** Builds, starts and shows the activity the app asked for with [intent]. */
inline fun <reified T : Activity> open(intent: Intent = Intent(app, T::class.java)): T {
    // Fails when the app started an activity other than [T].
    check(intent.component?.className == T::class.java.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}
