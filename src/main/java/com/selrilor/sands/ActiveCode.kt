/*
 * Handles the activation-code screen: the user types a 5-digit code, which is posted with the
 * stored mobile number or email to a verification endpoint. On success the returned token and user
 * are saved, the home data is fetched with that token, and BASE is launched with the task cleared.
 * Control runs from the vorod_bt click through isCodeValid, then send_request_mobile or
 * send_request_email, sucssess_login, get_home and finally now_go. The single progress dialog is
 * shown when a request starts and stays up across the whole chain. OkHttp callbacks arrive off the
 * main thread, so every view change is posted through runOnUiThread. Failures open showTvDialog,
 * whose type decides what its buttons do.
 */
package com.selrilor.sands

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import java.io.IOException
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

class ActiveCode : AppCompatActivity() {

    /**
     * Shared by every request method; it is assigned in onCreate before any click can reach
     * dialog.show().
     */
    lateinit var dialog: android.app.AlertDialog
    private lateinit var vorod_bt : Button
    private lateinit var timer_bt : Button
    private lateinit var title_view : TextView
    private lateinit var code_text : EditText
    override fun onStart() {
        super.onStart()
        if (URLs.type == "device"){

        }else{

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout draw under transparent dark system bars; the insets listener below gives
        // the content its spacing back.
        enableEdgeToEdge(navigationBarStyle = SystemBarStyle.dark(  Color.TRANSPARENT),statusBarStyle =
            SystemBarStyle.dark(  Color
                .TRANSPARENT))
        setContentView(R.layout.activity_active_code)
        // Insets become margins on view1 rather than padding on the root. For example, a 24 px
        // status bar, a 48 px nav bar and a 300 px open keyboard give topMargin 24 and
        // bottomMargin 300.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            val view1 = findViewById<View>(R.id.view1)
            val params = (view1.layoutParams as android.view.ViewGroup.MarginLayoutParams).apply{
                topMargin = systemBars.top
                // We take the maximum of navigation bar insets and IME insets to ensure we are pushed up enough.
                // If keyboard is open, ime.bottom is likely > navBar.bottom, so we use ime.
                // If keyboard is closed, navBar.bottom pushes us up.
                bottomMargin = maxOf(systemBars.bottom, ime.bottom)
            }
            // Reassigning layoutParams requests a new layout; mutating the object inside apply
            // alone would not.
            view1.layoutParams = params
            insets
        }

        // Runs on every creation of the screen, but only prompts when the permission is not yet
        // granted.
        askNotificationPermission()

        dialog = setProgressDialog(
            this,
            " لطفا منتظر بمانید ..."
        )
        // The progress dialog cannot be dismissed by the user, so every failure path must call
        // hide(). On success it stays up through get_home until now_go dismisses it.
        dialog.setCancelable(false)

        vorod_bt = findViewById(R.id.button2)
        code_text  = findViewById(R.id.editTextText)

        title_view = findViewById(R.id.textView)
        timer_bt = findViewById(R.id.button4)


        // is_mob picks the title wording here and is read again on each submit to choose the
        // endpoint.
        var isPhoneNumber = cach.is_mob()

        if (isPhoneNumber){
            // The !! throws if mobie_or_emaol is null, so the previous screen must have set it
            // before starting this activity.
            title_view.text = "کد فعالسازی ارسال شده به شماره ${cach.mobie_or_emaol!!} را وارد کنید"
        }else{
            title_view.text = "کد فعالسازی ارسال شده به ایمیل ${cach.mobie_or_emaol!!} را وارد کنید"
        }

        // The button starts disabled, and its enabled state also decides in onKeyDown whether back
        // may leave the screen.
        timer_bt.isEnabled= false
        // Runs for 60000 ms with 1000 ms ticks. The label shows whole seconds through integer
        // division, so 42700 ms left shows 42.
        val timer = object: CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timer_bt.text = "ارسال مجدد در ${millisUntilFinished / 1000} ثانیه"
            }

            override fun onFinish() {
                timer_bt.text = "ویرایش شماره یا ایمیل"
                timer_bt.isEnabled = true
            }
        }
        timer.start()

        // Only reachable after onFinish enables the button; it closes this screen and returns to
        // the previous one.
        timer_bt.setOnClickListener { view: View? ->
            finish()

        }


        // The code is checked locally first, so malformed input never reaches the network.
        vorod_bt.setOnClickListener {view ->

            if (code_text.text.toString().isCodeValid()){
                if (cach.is_mob()){
                    send_request_mobile()
                }else{
                    send_request_email()
                }
            }else{
                show_error_valid()
            }

        }

        // On TV the D-pad moves focus, so each control swaps to border_tv while focused and back
        // to border_tv2 when it loses focus.
        if (URLs.type == "tv")
        {
            vorod_bt.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    vorod_bt.setBackgroundResource(R.drawable.border_tv)
                } else {
                    vorod_bt.setBackgroundResource(R.drawable.border_tv2)
                }
            }
            code_text.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    code_text.setBackgroundResource(R.drawable.border_tv)
                } else {
                    code_text.setBackgroundResource(R.drawable.border_tv2)
                }
            }
            timer_bt.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    timer_bt.setBackgroundResource(R.drawable.border_tv)
                } else {
                    timer_bt.setBackgroundResource(R.drawable.border_tv2)
                }
            }
        }

    }

    @SuppressLint("SuspiciousIndentation")
    fun send_request_mobile(){
        dialog.show()
        var mobile = cach.mobie_or_emaol!!
        var url  = URLs.check_validation_code
        val body: RequestBody = FormBody.Builder()
            .add("mobile", mobile)
            .add("type", URLs.device)
            .add("code", code_text.text.toString())
            .build()

        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)  // Set the connect timeout to 10 seconds
            .writeTimeout(10, TimeUnit.SECONDS)    // Set the write timeout to 10 seconds
            .readTimeout(15, TimeUnit.SECONDS)     // Set the read timeout to 15 seconds
            .build()


        val request: Request = Request.Builder()
            .url(url)
            .post(body)
            .build()

        client.newCall(request).enqueue(object : Callback {
            // Covers connection errors and timeouts, where no HTTP response exists.
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message.toString())
                runOnUiThread{
                    dialog.hide()
                    server_error()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is never read on this path, so the response is closed here to release
                // its connection.
                if (!response.isSuccessful) {
                    response.close()
                    println("failedddd =")
                    runOnUiThread{
                        dialog.hide()

                        server_error()
                    }
                    return
                }

                try {
                    // A missing body becomes "", and JSONObject("") throws a JSONException, which
                    // the outer catch turns into the server error dialog.
                    val responseBody = response.body?.string() ?: ""
                    val jsonObject = JSONObject(responseBody)

                    // Throws if status is missing or is not a boolean. Parsing happens before the
                    // UI post so that such errors reach the outer catch on this thread.
                    val is_ok = jsonObject.getBoolean("status")
                    println("i am response this =>2" + is_ok)
                    // Needs its own catch because this block runs later on the main thread,
                    // outside the outer try. sucssess_login throws JSONException there when token
                    // is missing.
                    runOnUiThread{ try {
                        if (is_ok){
                            var data = jsonObject.getJSONObject("data")

                            sucssess_login(data)
                        }else{
                            dialog.hide()
                            var message = jsonObject.getString("message")

                            Toast.makeText(this@ActiveCode, message, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) { dialog.hide(); server_error() } }

                } catch (e: Exception) {
                    println("eroor encode json =" + e.message)
                    runOnUiThread{
                        dialog.hide()
                        server_error()
                    }
                }
            }
        })
    }


    @SuppressLint("SuspiciousIndentation")
    fun send_request_email(){
        dialog.show()
        var email = cach.mobie_or_emaol!!
        var url  = URLs.check_validation_code_email

        println("i am url sssss=>" + url)
        println("i am email sssss=>" + email)
        println("i am type sssss=>" + URLs.device)
        val body: RequestBody = FormBody.Builder()
            .add("email", email)
            .add("type", URLs.device)
            .add("code", code_text.text.toString())
            .build()

        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)  // Set the connect timeout to 10 seconds
            .writeTimeout(10, TimeUnit.SECONDS)    // Set the write timeout to 10 seconds
            .readTimeout(15, TimeUnit.SECONDS)     // Set the read timeout to 15 seconds
            .build()


        val request: Request = Request.Builder()
            .url(url)
            .post(body)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message.toString())
                runOnUiThread{
                    dialog.hide()
                    server_error()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    println("failedddd =")
                    runOnUiThread{
                        dialog.hide()
                        server_error()
                    }
                    return
                }

                try {
                    val responseBody = response.body?.string() ?: ""
                    val jsonObject = JSONObject(responseBody)

                    val is_ok = jsonObject.getBoolean("status")
                    println("i am response this =>1" + is_ok)
                    runOnUiThread{ try {
                        if (is_ok){
                            var data = jsonObject.getJSONObject("data")

                            sucssess_login(data)
                        }else{
                            dialog.hide()
                            var message = jsonObject.getString("message")

                            Toast.makeText(this@ActiveCode, message, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) { dialog.hide(); server_error() } }

                } catch (e: Exception) {
                    println("eroor encode json =" + e.message)
                    runOnUiThread{
                        dialog.hide()

                        server_error()
                    }
                }
            }
        })
    }

    @Throws(JSONException::class)
    fun sucssess_login(data: JSONObject){
        var token = data.getString("token")
        cach.token = token
        cach.user = data
        PrefUtil(this).setString("token",token)
        PrefUtil(this).setJSON("user",data)
        PrefUtil(this).setBool("start",true)
        get_home()
    }

    /**
     * Sends a GET request whose Authorization header holds the raw cach.token. It must therefore
     * run after sucssess_login has stored that token.
     */
    fun get_home(){
        var url  = URLs.home

        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)  // Set the connect timeout to 10 seconds
            .writeTimeout(10, TimeUnit.SECONDS)    // Set the write timeout to 10 seconds
            .readTimeout(15, TimeUnit.SECONDS)     // Set the read timeout to 15 seconds
            .build()


        val request: Request = Request.Builder()
            .url(url)
            .get().addHeader("Authorization",cach.token)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message.toString())
                runOnUiThread{
                    dialog.hide()
                    server_error()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    println("failedddd =")
                    runOnUiThread{
                        dialog.hide()
                        server_error()
                    }
                    return
                }

                try {
                    val responseBody = response.body?.string() ?: ""
                    val jsonObject = JSONObject(responseBody)

                    val is_ok = jsonObject.getBoolean("status")
                    println("i am response this =>3" + is_ok)
                    // data and message are pulled out on the background thread, so a missing key
                    // throws into the outer catch instead of inside the UI block, which has no
                    // catch.
                    val data = if (is_ok) jsonObject.getJSONObject("data") else null
                    val message = if (is_ok) "" else jsonObject.getString("message")
                    runOnUiThread{
                        if (is_ok){
                            // Blocks a second submit while the app moves on to the next screen.
                            vorod_bt.isEnabled = false
                            // A missing is_pp_ok is treated as true.
                            cach.is_pp_ok = jsonObject.optBoolean("is_pp_ok", true)
                            // The token_madaret value replaces the verification token, both in
                            // memory and in preferences.
                            var token = jsonObject.tryGetString("token_madaret")
                            cach.token = token
                            PrefUtil(this@ActiveCode).setString("token",token)
                            // data cannot be null here: is_ok was true, so getJSONObject either
                            // returned an object or threw earlier.
                            now_go(data!!)
                        }else{
                            dialog.hide()

                            Toast.makeText(this@ActiveCode, message, Toast.LENGTH_LONG).show()
                        }
                    }

                } catch (e: Exception) {
                    println("eroor encode json =" + e.message)
                    runOnUiThread{
                        dialog.hide()
                        server_error()
                    }
                }
            }
        })



    }

    /**
     * Uses dismiss instead of hide because this activity is about to finish. finishAffinity then
     * removes this activity and those below it in the task, so back from BASE does not return to
     * the login flow.
     */
    fun now_go(home: JSONObject){
        vorod_bt.isEnabled = false
        dialog.dismiss()
        cach.home = home
        val intent = Intent(this, BASE::class.java)
        startActivity(intent)
        finishAffinity()

    }

    /**
     * Returns true only for back after the countdown. Other keys, and back during the countdown,
     * return false without calling super; during the countdown each back press shows the wait
     * toast.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Leave the screen on back once the resend button is enabled
        if (timer_bt.isEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true // Return true to indicate the event has been handled
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Toast.makeText(applicationContext, "لطفا نا پایان زمان منتظر بمانید.", Toast.LENGTH_LONG).show()
            }
        }
        return false
    }

    // Registered with the activity, before it starts; the answer needs no handling here.
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Android 13 and later ask the user before an app posts notifications; earlier versions grant it.
    private fun askNotificationPermission() {
        // The && short-circuits, so POST_NOTIFICATIONS is only checked on Android 13 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }


    /**
     * dialogType chooses the button actions. For type 0, positive only checks connectivity and
     * opens no_internet when offline. For type 1, positive retries when online. Types 0 through 2
     * make the negative button open the support link. The neutral button does nothing, and both
     * callers shown pass an empty title and neutral label.
     */
    private fun showTvDialog(
        activity: Context,
        title: String,
        content: String,
        button1: String,
        button2: String,
        button3: String,
        dialogType: Int
    ) {
        // Build and show the dialog on the UI thread
        runOnUiThread {
            val builder = android.app.AlertDialog.Builder(activity,R.style.DarkDialog)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNeutralButton(button1) { dialog, _ ->
                }
                .setPositiveButton(button2) { dialog, _ ->
                    if (dialogType == 0) {
                        if (!isOnline(this)) {
                            no_internet()
                        }
                    }
                    if (dialogType == 1) {
                        // performClick goes back through the vorod_bt listener, so a retry
                        // validates the code again and re-reads is_mob before sending.
                        if (isOnline(this)) vorod_bt.performClick() else no_internet()
                    }
                }
                .setNegativeButton(button3) { dialog, _ ->
                    if (dialogType in 0..2) {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(URLs.sup_telegram)
                        )
                        startLink(intent)
                    }
                }

            val alertDialog = builder.create()
            // Together with setCancelable(false), this means only a button press can close the
            // dialog.
            alertDialog.setCanceledOnTouchOutside(false)

            // Adjust window layout parameters
            alertDialog.window?.let { window ->
                val screenWidth = resources.displayMetrics.widthPixels
                // Uses 80 percent of the screen width; for example, 1920 px gives a dialog 1536 px
                // wide.
                val desiredWidth = (screenWidth * 0.8).toInt()
                window.setLayout(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                applyPopupStyle(window)
            }

            alertDialog.setOnShowListener {
                // Access views after the dialog is shown
                val dialogTitleView: TextView? = alertDialog.findViewById(androidx.appcompat.R.id.alertTitle)
                dialogTitleView?.apply {
                    gravity = Gravity.CENTER
                    layoutDirection = View.LAYOUT_DIRECTION_RTL
                    textDirection = View.TEXT_DIRECTION_RTL
                    textAlignment = View.TEXT_ALIGNMENT_CENTER

                    // Adjusting layout params if needed
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                    }
                }

                // Customize button colors
                val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                val neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)

                positiveButton?.setTextColor(ContextCompat.getColor(this@ActiveCode, R.color.orange)) // Positive button color
                negativeButton?.setTextColor(ContextCompat.getColor(this@ActiveCode, R.color.color_light_select)) // Negative button color
                neutralButton?.setTextColor(ContextCompat.getColor(this@ActiveCode, R.color.select)) // Neutral button color

                listOf(positiveButton, negativeButton, neutralButton).forEach { button ->
                    button?.let { applyPopupFocus(it) }
                }
                positiveButton?.requestFocus()

                // D-pad down moves positive to negative and negative to neutral, and up moves
                // negative back to positive. If a button is missing, the fallback to its own id
                // keeps focus where it is.
                positiveButton?.nextFocusDownId = negativeButton?.id ?: positiveButton?.id ?: View.NO_ID
                negativeButton?.nextFocusDownId = neutralButton?.id ?: negativeButton?.id ?: View.NO_ID
                negativeButton?.nextFocusUpId = positiveButton?.id ?: negativeButton?.id ?: View.NO_ID

            }

            // Set key listener to handle TV remote input
            alertDialog.setOnKeyListener { dialog, keyCode, event ->
                when (keyCode) {
                    // Clicks the focused button on key down and consumes it; the matching up event
                    // returns false and is left to default handling.
                    KeyEvent.KEYCODE_DPAD_CENTER -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            val focusedView = alertDialog.currentFocus
                            if (focusedView is Button) {
                                focusedView.performClick()
                            }
                            true // Indicate event is consumed
                        } else {
                            false
                        }
                    }
                    // Consumes only the up event of back. Because the dialog is not cancelable,
                    // back never closes it either way.
                    KeyEvent.KEYCODE_BACK -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            true // Indicate event is consumed
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }

            alertDialog.show()
        }
    }

    /**
     * Uses type 0, so the positive button just closes the dialog when online; the user then edits
     * the code.
     */
    fun show_error_valid(){
        showTvDialog(this, "","کد وارد شده صحیح نیست لطفا کد ۵ رقمی دریافت شده را با اعداد انگلیسی وارد کنید","","حله !!!","پشتیبانی",0)
    }

    /**
     * Uses type 1, so the retry button submits the same code again once the device is online.
     */
    fun no_internet(){
        showTvDialog(this,"",
            "به دلیل آنلاین بودن اپلیکیشن لطفا از متصل بودن اینترنت خود اطمینان حاصل کنید و سپس تلاش مجدد را بزنید.",
            "","تلاش مجدد","پشتیبانی",1)
    }

    /**
     * Also uses type 1. Every network, HTTP and parse failure in the three requests ends here,
     * after the progress dialog is hidden.
     */
    fun server_error(){
        showTvDialog(this,"",
            "برقراری ارتباط با سرور ناموفق بود از اتصال اینترنت خود مطمین شوید.",
            "","تلاش مجدد","پشتیبانی",1)
    }

    /**
     * Declared as a member extension, so it resolves only inside ActiveCode.
     */
    fun String.isCodeValid(): Boolean {
        // The code must be exactly 5 characters, all digits 0-9. "12345" passes, while "1234",
        // "123456", "12a45" and Persian digits show the error dialog.
        return this.length == 5 && this.all { it in '0'..'9' }
    }
}
