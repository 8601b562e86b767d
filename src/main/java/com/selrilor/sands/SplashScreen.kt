/*
 * Runs the launch screen: it asks once whether the app runs on a TV or a phone, then either opens
 * Tabbar2 or starts a chain of network calls that picks a working server, restores the saved
 * session and loads home data before opening BASE. The chain runs splash config, then user, then
 * home. Each OkHttp callback posts back to the UI thread and hands off to the next step, and a
 * transport, HTTP or parse failure restarts the chain at the next entry of listServer. Results are
 * shared through the URLs and cach objects and through PrefUtil keys such as last_url,
 * list_server, token and start. When servers run out or the session is rejected, a non-cancelable
 * dialog from showTvDialog appears, and its integer type decides what its three buttons do.
 */
package com.selrilor.sands

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.selrilor.sands.TabbarGoogle.Tabbar2
import com.selrilor.sands.utils.AppPrefs

import java.io.IOException
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Dialog types used with showTvDialog are 0 for no internet, 1 for update, 2 for a session used on
 * another device, 3 for server error and 10 for the device choice; the handleButton methods switch
 * on these numbers.
 */
class SplashScreen : AppCompatActivity() {
    /**
     * Candidate base URLs in the order they are tried; get_starter indexes into it, so it must be
     * filled by initServerList before the first request.
     */
    private var listServer=Array(0) { "" }
    private lateinit var loadingLabel: TextView
    /**
     * Window in milliseconds within which a second back press inside a dialog closes the activity.
     */
    private val PERIOD = 2000
    /**
     * Time of the last back press that only showed the toast; it starts at 0, so the first press
     * normally falls outside the window.
     */
    private var lastPressedTime = 0L
    /**
     * Index into listServer of the server the chain is currently using; get_user and get_home fail
     * over to lastIndex + 1.
     */
    private var lastIndex=0
    private lateinit var serversList: Button
    /**
     * Link opened by button 2 of a type 1 dialog, so it has to be set before that dialog is shown.
     */
    private var urlUpdate = ""
    /**
     * Set from isUserInIran in afther_detect_tv; false sends the user to Tabbar2 instead of
     * running the server chain.
     */
    var app_is_player=true
    /**
     * Pins fontScale to 1.0 so the system font-size setting does not enlarge the layout text; the
     * override is applied before the base context attaches.
     */
    override fun attachBaseContext(newBase: Context?) {
        val config = newBase?.resources?.configuration
        val fontConfig = Configuration(config).apply {
            fontScale = 1.0f
        }
        applyOverrideConfiguration(fontConfig)
        super.attachBaseContext(newBase)
    }
    /**
     * Type 10 dialog: the neutral button stores "tv" and the positive button stores "device", and
     * both continue through afther_detect_tv.
     */
    fun open_dialog_choose_type() {
        showTvDialog(this,
            "انتخاب نوع دیوایس",
            "اپلیکیشن را روی چه دستگاهی استفاده می‌کنید؟",
            "TV",
            "گوشی/تبلت",
            "",
            10)
    }

    /**
     * A choice saved on an earlier launch skips the dialog, so the question is asked only until
     * one answer has been stored.
     */
    private fun check_device_type() {
        val type = getSharedPreferences("app_prefs", MODE_PRIVATE)
            .getString("device_type", null)
        if (type != null) {
            afther_detect_tv(type)
        } else {
           open_dialog_choose_type()
        }
    }

    /**
     * Saves the device type for later launches, then picks the path. initUI has to run before
     * get_starter, because get_starter writes loadingLabel, which stays uninitialized until then.
     * initServerList has to run first too, or get_starter would index an empty array.
     */
    fun afther_detect_tv(type:String) {
        val sharedPref = getSharedPreferences("app_prefs", MODE_PRIVATE)

        URLs.type = type
        sharedPref
            .edit()
            .putString("device_type", type)
            .apply()
        app_is_player=isUserInIran()
        println("fuking isUserInIran =>" + app_is_player)
        if (!app_is_player){
            // This activity is not finished here, so it stays on the back stack under Tabbar2.
            startActivity(Intent(this, Tabbar2::class.java))

        }else{
            initUI()
            initServerList()
            if (isOnline(this)) {
                get_starter(0)
            } else {
                no_internet()
            }

        }

    }

    /**
     * Returns true when a "clock" value was stored on any earlier launch, so once the device was
     * seen in this zone the result stays true even after the zone changes. Otherwise it is true
     * only for the exact id "Asia/Tehran", and that result is then stored. Any other id, aliases
     * included, returns false without storing anything.
     */
    fun isUserInIran(): Boolean {
        val timeZone = TimeZone.getDefault()
        println("fuking timeZone.id =>" + timeZone)

        Log.d("TEST", "timeZone.id = " + timeZone.id)

        val sharedPref = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val clock = sharedPref.getString("clock",null)

        if (clock!=null){
            return true
        }
        // زون زمانی ایران
        if (timeZone.id == "Asia/Tehran") {
            Log.d("TEST", "✅ کاربر روی تایم‌زون ایران هست")

            sharedPref.edit().putString("clock","iran").apply()

            return true
        } else {
            Log.d("TEST", "❌ کاربر روی تایم‌زون ایران نیست")

        }
        return false
    }

    /**
     * The order matters: prefs are initialized first, the layout is set before check_device_type
     * can reach initUI and its findViewById calls, and Firebase is initialized before
     * initFirebaseToken asks for the messaging instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPrefs.initialize(this)
        enableEdgeToEdge()
        setContentView(R.layout.activity_splash_screen)
        FirebaseApp.initializeApp(this)
        initFirebaseToken()
        check_device_type()

    }


    /**
     * The token arrives asynchronously and is only placed in URLs.fc_token; nothing in this screen
     * waits for it, and a failure is only logged.
     */
    private fun initFirebaseToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(ContentValues.TAG, "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            val token = task.result
            URLs.fc_token = token
            val msg = "FCM Token received"
            Log.d(ContentValues.TAG, msg)
        }
    }
    private fun initUI() {
        // With edge-to-edge enabled the root view draws under the system bars, so it is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        findViewById<TextView>(R.id.version).text = "version " + URLs.version

        loadingLabel=findViewById(R.id.loading)
        loadingLabel.text = "در حال ارتباط با سرور"
        serversList = findViewById(R.id.servers_list)
        serversList.setOnClickListener {
            startActivity(Intent(this, List_servers::class.java))
        }
        findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()

        window.navigationBarColor = ContextCompat.getColor(this, R.color.backg)
        window.statusBarColor = ContextCompat.getColor(this, R.color.backg)
    }
    /**
     * Builds the list front to back: the built-in list, then each saved server is prepended, then
     * last_url. Saved servers [A, B] with built-in [F] become [B, A, F], or [L, B, A, F] when
     * last_url is L. Duplicates are kept, so one server can be tried twice. A JSONException keeps
     * whatever had been built up to that point.
     */
    private fun initServerList() {
        listServer = URLs.first_list_serve
        try {
            // The "severs" array comes from the android node that apply_splash_config saves under
            // list_server, so this key has to match what the server sends there.
            val servers=PrefUtil(this).getJSON("list_server")?.getJSONArray("severs")
            if (servers!= null) {
                for (i in 0 until servers.length()) {
                    listServer= arrayOf(servers.getJSONObject(i).getString("url")) + listServer
                }
            }
        } catch (ex: JSONException) {
            println("PrefUtil list_server error = " + ex.message)
        }
        val lastUrl = PrefUtil(this).getString("last_url")
        // The literal "null" is checked as well, so a stored null value is not added as a URL.
        if (lastUrl!=null&& lastUrl!="null"){
            listServer = arrayOf(lastUrl) + listServer
        }
    }

    fun no_internet() {
        showTvDialog(this,
            "", "به دلیل آنلاین بودن اپلیکیشن لطفا از متصل بودن اینترنت خود اطمینان حاصل کنید و سپس تلاش مجدد را بزنید.",
            "دانلود ها",
            "تلاش مجدد",
            "پشتیبانی",
            0)
    }

    /**
     * Wraps everything in runOnUiThread so it can be called from OkHttp callback threads. Button 1
     * is the neutral button, button 2 the positive one and button 3 the negative one, each routed
     * by dialogType. The dialog cannot be cancelled, so one of the buttons is the only way out
     * apart from the double back press.
     */
    private fun showTvDialog(
        context: Context,
        title: String,
        content: String,
        button1Text: String,
        button2Text: String,
        button3Text: String,
        dialogType: Int
    ) {

        runOnUiThread {
            val builder = AlertDialog.Builder(context, R.style.DarkDialog)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNeutralButton(button1Text) { _, _ ->
                    handleButton1Click(dialogType)
                }
                .setPositiveButton(button2Text) { _, _ ->
                    handleButton2Click(dialogType)
                }
                .setNegativeButton(button3Text) { _, _ ->
                    handleButton3Click(dialogType)
                }

            val dialog = builder.create()
            configureDialogAppearance(dialog)
            setupDialogListeners(dialog)
            dialog.show()
        }
    }

    private fun configureDialogAppearance(dialog: AlertDialog) {
            dialog.setCanceledOnTouchOutside(false)

            dialog.window?.apply {
                // The dialog takes 80% of the screen width; on a 1920 px wide screen that is 1536
                // px.
                setLayout(
                    (resources.displayMetrics.widthPixels * 0.8).toInt(),
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
                decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                applyPopupStyle(this)
            }
    }
    /**
     * The title view and buttons can be found only once the dialog is shown, which is why they are
     * styled in the show listener and not right after create.
     */
    private fun setupDialogListeners(dialog: AlertDialog) {
        dialog.setOnShowListener {
            configureTitleView(dialog)
            configureButtons(dialog)
        }

        dialog.setOnKeyListener { _, keyCode, event ->
            handleKeyEvents(dialog, keyCode, event)
        }
    }

    private fun configureTitleView(dialog: AlertDialog) {
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.apply {
                gravity = Gravity.CENTER
                layoutDirection = View.LAYOUT_DIRECTION_RTL
                textDirection = View.TEXT_DIRECTION_RTL
                textAlignment = View.TEXT_ALIGNMENT_CENTER

                layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { gravity = Gravity.CENTER }
            }
    }

    /**
     * Builds a vertical D-pad focus chain, positive, then negative, then neutral, with the
     * positive button focused first. When a neighbour is absent, the button points at its own id,
     * so focus stays where it is instead of leaving the dialog.
     */
    private fun configureButtons(dialog: AlertDialog) {
            val buttons = listOfNotNull(
                dialog.getButton(AlertDialog.BUTTON_POSITIVE),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE),
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            )

            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
                ContextCompat.getColor(this, R.color.orange)
            )
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(
                ContextCompat.getColor(this, R.color.color_light_select)
            )
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(
                ContextCompat.getColor(this, R.color.select)
            )

            buttons.forEach { applyPopupFocus(it) }

            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                requestFocus()
                val negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                nextFocusDownId = negative?.id ?: id
            }

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.apply {
                val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                val neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                nextFocusDownId = neutral?.id ?: id
                nextFocusUpId = positive?.id ?: id
            }

            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.apply {
                val negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                nextFocusUpId = negative?.id ?: id
            }
    }

    /**
     * Both handled keys return true. Back is therefore consumed and never dismisses the dialog,
     * and DPAD_CENTER clicks the focused button on key down.
     */
    private fun handleKeyEvents(dialog: AlertDialog, keyCode: Int, event: KeyEvent): Boolean {
        return when {
            keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.action == KeyEvent.ACTION_DOWN -> {
                (dialog.currentFocus as? Button)?.performClick()
                true
            }

            keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP -> {
                handleBackPress(event)
                true
            }

            else -> false
        }
    }

    /**
     * Compares this press with the stored time. With a press stored at 10000 ms and a new press at
     * 11500 ms, the gap of 1500 is under 2000, so the activity finishes. Otherwise the toast is
     * shown and this press starts a new window.
     */
    private fun handleBackPress(event: KeyEvent) {
        if (event.downTime - lastPressedTime < PERIOD) {
            finish()
        } else {
            Toast.makeText(
                applicationContext,
                "یبار فایده نداره",
                Toast.LENGTH_SHORT
            ).show()
            lastPressedTime = event.eventTime
        }
    }

    /**
     * Types 0 to 3 open the downloads fragment over the splash. Closing it restarts the chain
     * through the back-stack listener in loadFragment.
     */
    private fun handleButton1Click(dialogType: Int) {
        when (dialogType) {
            in 0..3 -> open_download_frag()
            10 -> afther_detect_tv("tv")
        }
    }

    private fun handleButton2Click(dialogType: Int) {
        when (dialogType) {
            // Retry resumes at lastIndex, the server that failed last, rather than at 0.
            0 -> if (isOnline(this)) get_starter(lastIndex) else no_internet()
            1 -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlUpdate)))
            2 -> open_login()
            3 -> open_settings()
            10 -> afther_detect_tv("device")
        }
    }

    /**
     * Only dialog types 0 to 3 have a support action. Type 10 does nothing on this button.
     */
    private fun handleButton3Click(dialogType: Int) {
        when (dialogType) {
            in 0..3 -> startLink(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.sup_telegram)))
        }
    }

    /**
     * POSTs the device field to listServer[ix] + "/splash/", adding the saved token as
     * Authorization only when the "start" flag marks an existing session. Each failure moves to ix
     * + 1 until the list runs out, then shows server_error with a code that tells the cause apart:
     * 4 is transport, 36 is HTTP status, 33 is status false and 3 is parse. With three servers, a
     * failure at ix 2 fails the size > ix + 1 check (3 > 3) and shows the dialog.
     */
    private fun get_starter(ix: Int) {
        // Remembers the current server so that "retry" (dialog type 0), apply_splash_config and the
        // later requests in the chain continue from it rather than from 0.
        lastIndex = ix
        val url = listServer[ix] + "/splash/"
        if (ix != 0) {
            loadingLabel.text = "درحال تغییر سرور به $ix"
        }

        val body: RequestBody =FormBody.Builder().add("device", URLs.device).build()
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        var request_splash = request
        if (PrefUtil(this).getBool("start")) {
            cach.token = PrefUtil(this).getString("token").toString()
            request_splash = request.newBuilder().addHeader("Authorization", cach.token!!).build()
        }
        // OkHttp runs these callbacks on a background thread, so every view change and every next
        // request is posted through runOnUiThread.
        client.newCall(request_splash).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("splash failed ${listServer[ix]} => $e")
                runOnUiThread {
                    if (listServer.size > ix + 1) {
                        get_starter(ix + 1)
                    } else {
                        server_error("4")
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    // An unsuccessful response is closed by hand here, while the successful branch
                    // closes the body by reading it with string().
                    response.close()
                    runOnUiThread {
                        if (listServer.size > ix + 1) {
                            get_starter(ix + 1)
                        } else {
                            server_error("36")
                        }
                    }
                } else {
                    // This outer catch covers body reading and the status field on the callback
                    // thread. The inner catch covers JSONException thrown on the UI thread,
                    // including missing fields in apply_splash_config.
                    try {
                        val bodyString = response.body?.string() ?: ""
                        val json = JSONObject(bodyString)
                        val status = json.getBoolean("status")
                        runOnUiThread { try {
                            if (status) {
                                loadingLabel.text = "در حال دریافت آرشیو"
                                apply_splash_config(json)
                            } else {
                                val msg = json.getString("message")
                                // An exact match on this server message is treated as a rejected
                                // session and shows the type 2 dialog with no failover. Any other
                                // message tries the next server.
                                if (msg == "Authorization 💩") {
                                    // apply_splash_config did not run, so the dialog's login gets
                                    // its endpoints from the server that answered, and its media
                                    // and subtitle roots from the android node that
                                    // apply_splash_config saved under list_server on the last
                                    // successful launch.
                                    URLs.base = listServer[ix]
                                    val node = PrefUtil(this@SplashScreen).getJSON("list_server")
                                    URLs.media_url = node.optString("media_url")
                                    URLs.url_replice = node.optString("url_replacer")
                                    URLs.subtitles = node.optString("subtitles_movie")
                                    URLs.subtitles2 = node.optString("subtitles_episode")
                                    init_url()
                                    error_other_device("2")
                                } else {
                                    if (listServer.size > ix + 1) {
                                        get_starter(ix + 1)
                                    } else {
                                        server_error("33")
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            // A reply that lacks a field read above goes on to the next server.
                            if (listServer.size > ix + 1) get_starter(ix + 1) else server_error("3")
                        } }
                    } catch (e: Exception) {
                        runOnUiThread {
                            if (listServer.size > ix + 1) {
                                get_starter(ix + 1)
                            } else {server_error("3")}
                        }
                    }
                }
            }
        })

    }

    /**
     * Stores the answering server as last_url before the reply is parsed, so the next launch tries
     * it first even if parsing fails below. Each getString or getBoolean on a missing field throws
     * JSONException, which get_starter turns into a move to the next server. base comes from the
     * node's base_url, not from the server that answered, and init_url runs only after all roots
     * are assigned.
     */
    private fun apply_splash_config(json: JSONObject) {
        PrefUtil(this).setString("last_url", listServer[lastIndex])
        val node = json.getJSONObject("data").getJSONObject("android")
        PrefUtil(this).setJSON("list_server",node)
        URLs.media_url = node.getString("media_url")
        URLs.base = node.getString("base_url")
        URLs.url_replice = node.getString("url_replacer")
        URLs.subtitles = node.getString("subtitles_movie")
        URLs.subtitles2 = node.getString("subtitles_episode")
        init_url()
        val version = node.getString("version")
        val force = node.getBoolean("force")
        if (force) {
            if (URLs.version != version) {
                load_user_or_login()
            } else {
                load_user_or_login()
            }
        } else {
            load_user_or_login()
        }
    }

    /**
     * The "start" flag means a session was saved earlier. A JSONException while restoring the
     * saved user falls back to the login screen instead of the network check.
     */
    private fun load_user_or_login() {
        if (PrefUtil(this).getBool("start")) {
            try {
                val userJs = PrefUtil(this).getJSON("user")!!
                cach.user = userJs
                cach.token = PrefUtil(this).getString("token").toString()
                get_user(userJs)
            } catch (e: JSONException) {
                open_login()
            }
        } else {
            open_login()
        }
    }

    /**
     * Checks the saved token against URLs.user. Transport, HTTP and parse failures restart the
     * whole chain at the next server, the splash call included, with codes 8, 45 and 95. A status
     * false with the session message shows the type 2 dialog, and any other message shows code 6
     * with no failover.
     */
    private fun get_user(user: JSONObject) {
        val url = URLs.user
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Authorization", cach.token!!)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    if (listServer.size > lastIndex + 1) {
                        get_starter(lastIndex + 1)
                    } else { server_error("8")}
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    runOnUiThread {
                        if (listServer.size > lastIndex + 1) {
                            get_starter(lastIndex + 1)
                        } else {
                            server_error("45")
                        }
                    }
                } else {
                    try {
                        val bodyString = response.body?.string() ?: ""
                        val json = JSONObject(bodyString)
                        val status = json.getBoolean("status")
                        runOnUiThread { try {
                            if (status) {
                                val data = json.getJSONObject("data")
                                sucssess_login(data)
                            } else {
                                val msg = json.getString("message")
                                if (msg == "Authorization 💩") {
                                    error_other_device("1")
                                } else {
                                    server_error("6")
                                }
                            }
                        } catch (e: JSONException) {
                            if (listServer.size > lastIndex + 1) get_starter(lastIndex + 1) else server_error("95")
                        } }
                    } catch (e: Exception) {
                        runOnUiThread {
                            if (listServer.size > lastIndex + 1) {
                                get_starter(lastIndex + 1)
                            } else {
                                server_error("95")
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Replaces the cached user with the server's copy and takes its token. A missing token throws
     * JSONException, which get_user's inner catch turns into a move to the next server.
     */
    private fun sucssess_login(data: JSONObject) {
        cach.user = data
        val token = data.getString("token")
        cach.token = token
        get_home()
    }

    /**
     * Loads home data with the token from sucssess_login, using the same failover as get_user. A
     * status false shows the server's message as a toast and then code 10 without trying another
     * server.
     */
    private fun get_home() {
        val url = URLs.home
        Log.d("API_REQUEST", "--> Sending POST request to: $url")
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Authorization", cach.token!!)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    if (listServer.size > lastIndex + 1) {
                        get_starter(lastIndex + 1)
                    } else {
                        server_error("12")
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    runOnUiThread {
                        if (listServer.size > lastIndex + 1) {
                            get_starter(lastIndex + 1)
                        } else {
                            server_error("105")
                        }
                    }
                } else {
                    try {
                        val bodyString = response.body?.string() ?: ""
                        val json = JSONObject(bodyString)
                        val status = json.getBoolean("status")
                        runOnUiThread { try {
                            if (status) {
                                val home = json.getJSONObject("data")
                                // A reply without is_pp_ok counts as true.
                                cach.is_pp_ok = json.optBoolean("is_pp_ok", true)
                                val homeToken = tryGetString(json, "token_madaret")
                                now_go(home,homeToken)
                            } else {
                                val msg = json.getString("message")
                                Toast.makeText(this@SplashScreen, msg, Toast.LENGTH_SHORT).show()
                                server_error("10")
                            }
                        } catch (e: JSONException) {
                            if (listServer.size > lastIndex + 1) get_starter(lastIndex + 1) else server_error("022")
                        } }
                    } catch (e: Exception) {
                        runOnUiThread {
                            if (listServer.size > lastIndex + 1) {
                                get_starter(lastIndex + 1)
                            } else {
                                server_error("022")
                            }
                        }
                    }
                }
            }
        })
    }



    /**
     * The token returned with home replaces the one from the user call and is saved, so the next
     * launch's splash request sends this one. finish keeps back navigation from returning to the
     * splash.
     */
    private fun now_go(home: JSONObject, homeToken: String) {
        cach.token = homeToken
        PrefUtil(this).setString("token", homeToken)
        cach.home = home
        startActivity(Intent(this, BASE::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
         finish()
    }

    /**
     * Type 3: downloads, settings (the server list screen) and support.
     */
    private fun server_error(code: String) {
        showTvDialog(this,
            "", "برقراری ارتباط با سرور ناموفق بود از اتصال اینترنت خود مطمین شوید. code: $code",
            "دانلود ها",
            "تنظیمات",
            "پشتیبانی",
            3)
    }

    /**
     * Type 2: downloads, login and support; login replaces this activity.
     */
    private fun error_other_device(code: String) {
        showTvDialog(this,
            "", "دیوایس دیگری در حال استفاده از حساب کاربری شماست. لطفا مجدد لاگین کنید. error: $code",
            "دانلود ها",
            "ورود",
            "پشتیبانی",
            2)
    }

    /**
     * Stores the link first, because the type 1 button reads urlUpdate only when it is clicked.
     */
    private fun error_force_update(url: String) {
        urlUpdate = url
        showTvDialog(this,
            "", "ورژن جدید اپلیکیشن در دسترس است لطفا از طریق لینک زیر آخرین ورژن را نصب کنید.",
            "دانلود ها",
            "بروزرسانی",
            "پشتیبانی",
            1)
    }

    private fun open_login() {
        startActivity(Intent(this, Login::class.java))
        finish()
    }

    /**
     * Unlike open_login, this does not finish the activity, so back returns to the splash.
     */
    private fun open_settings() {
        startActivity(Intent(this, List_servers::class.java))
    }

    private fun open_download_frag() {
        loadFragment(DownloadFragment())
    }


    /**
     * Each call registers a new listener, and each one removes itself once the back stack is
     * empty, so opening downloads again later adds a fresh one.
     */
    private fun loadFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()

        // When the back stack empties (the download fragment is closed), the chain restarts from
        // server 0, or the no-internet dialog is shown if offline; the listener then removes itself.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener { override fun onBackStackChanged() {
            if (supportFragmentManager.backStackEntryCount == 0) {
                    supportFragmentManager.removeOnBackStackChangedListener(this)
                    if (isOnline(this@SplashScreen)) {
                        get_starter(0)
                    } else {
                        no_internet()
                    }
                }
            } })
        }

}
