/*
 * Runs a sign-in screen with two routes: a typed email or phone number, and Google sign-in. On the
 * typed route, send_request_login posts the value, and the server reply either switches the same
 * text field into password entry (checked by check_password) or opens ActiveCode. On the Google
 * route, an ID token comes back from the account picker and loginGoogleService posts it. Both
 * successful routes call sucssess_login, which stores the token and calls get_home, and get_home's
 * success hands the home data to now_go. One shared progress dialog stays up across these chained
 * requests, and the OkHttp callbacks switch to the UI thread through runOnUiThread before touching
 * views.
 */
package com.selrilor.sands

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.selrilor.sands.utils.AppPrefs

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

class Login : AppCompatActivity() {
    /**
     * Built lazily on first use in loginGoogle, so getString and the activity context are only
     * read once the activity exists. requestIdToken makes account.idToken available in the result
     * handler, and requestEmail fills account.email.
     */
    private val googleSignInClient by lazy {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        GoogleSignIn.getClient(this, gso)
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity reaches STARTED, as the Activity Result API requires. Runs on the main thread
     * after the picker closes. Every failure branch hides the progress dialog shown by
     * loginGoogle, while the success branch leaves it up for loginGoogleService.
     */
    private val googleSignInResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            try {
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                // getResult throws ApiException when sign-in failed or was cancelled, which sends
                // control to the catch below instead of reading a null account.
                val account = task.getResult(ApiException::class.java)
                val gtoken = account.idToken
                val email = account.email

                // Both values are posted to the server, so a missing one is treated like a failed
                // sign-in; handleGoogleLoginError(null) falls through to its generic message.
                if (gtoken.isNullOrEmpty() || email.isNullOrEmpty()) {
                    dialog.hide()
                    Log.e("LOGIN_ERROR", "Google account without idToken/email")
                    handleGoogleLoginError(null)
                } else {
                    // Stored in the field because loginGoogleService reads the email from
                    // phoneNumberOrEmail rather than taking it as a parameter.
                    phoneNumberOrEmail = email
                    loginGoogleService(gtoken)
                }

            } catch (e: ApiException) {
                dialog.hide()
                // Cancellation and network errors get their own short toasts; any other status
                // code is logged and mapped to a message from the exception text by
                // handleGoogleLoginError.
                when (e.statusCode) {
                    12501 -> {
                        // user_cancelled
                        Toast.makeText(this, "ورود لغو شد", Toast.LENGTH_SHORT).show()
                    }

                    7 -> {
                        // network_error
                        Toast.makeText(this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_SHORT)
                            .show()
                    }

                    else -> {
                        Log.e("LOGIN_ERROR", "Google sign-in failed, code=${e.statusCode}", e)
                        handleGoogleLoginError(e.message)
                    }
                }
            }
        }

    /**
     * onStart runs after onCreate and again each time the activity returns to the foreground. On
     * tv, the focus listeners set here replace the ones onCreate set for vorod_bt and google_bt,
     * while forgot_bt, mobile_email and terms_row keep their onCreate listeners.
     */
    override fun onStart() {
        super.onStart()
        if (URLs.type == "device") {
        }
        if (URLs.type == "tv") {
            vorod_bt.setOnFocusChangeListener { v1, hasFocus ->
                if (hasFocus) {
                    vorod_bt.setBackgroundResource(R.drawable.tv_dark1)
                } else {
                    vorod_bt.setBackgroundResource(R.drawable.tv_dark2)
                }
            }
            google_bt.setOnFocusChangeListener { v1, hasFocus ->
                if (hasFocus) {
                    google_bt.setBackgroundResource(R.drawable.tv_dark1)
                } else {
                    google_bt.setBackgroundResource(R.drawable.tv_dark2)
                }
            }

        }

    }

    // ── State ──────────────────────────────────────────────────────
    private var isPasswordMode = false
    /**
     * Holds the first-step value while isPasswordMode is true. check_password and
     * send_reset_password_email post it as email, forgot_password checks it for the phone format,
     * and exit_password_mode writes it back into the field.
     */
    private var savedInput: String = ""  // ایمیل یا شماره‌ای که اول دادند

    /**
     * Filled only by the Google result handler; loginGoogleService sends it as the email field.
     */
    var phoneNumberOrEmail = ""
    /**
     * The single progress dialog shared by every request on this screen. Requests call hide rather
     * than dismiss, so the same instance can be shown again; only now_go dismisses it, when
     * leaving the screen.
     */
    lateinit var dialog: AlertDialog

    // ── Views ──────────────────────────────────────────────────────
    lateinit var vorod_bt: Button
    private lateinit var google_bt: Button
    private lateinit var mobile_email: EditText
    private lateinit var forgot_bt: Button
    private lateinit var terms_check: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent dark system bars let the layout draw behind them; the insets listener below
        // then pushes view1 back inside the visible area.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        setContentView(R.layout.activity_login)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())

            val view = findViewById<View>(R.id.view1)
            val params = view.layoutParams as android.view.ViewGroup.MarginLayoutParams

            params.topMargin = systemBars.top
            // Takes whichever is larger, so the content clears the keyboard when it is open and
            // the navigation bar otherwise. For example, a 48px navigation bar with an 800px
            // keyboard gives 800, and 48 once the keyboard closes.
            params.bottomMargin = maxOf(systemBars.bottom, ime.bottom)

            view.layoutParams = params

            // Returning the insets unchanged lets child views still receive them.
            insets
        }
        dialog = setProgressDialog(this, " لطفا منتظر بمانید ...")
        // Stops the back key from cancelling the progress dialog while a request is in flight, so
        // the screen stays blocked until a callback hides it.
        dialog.setCancelable(false)
        findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.animation_view2).playAnimation()
        vorod_bt = findViewById(R.id.vorod_bt)
        mobile_email = findViewById(R.id.mobile_email)
        // Prefills the field with the last value saved on a valid first step, so a returning user
        // does not retype it.
        if (AppPrefs.contains("user_phone")) {
            val number = AppPrefs.getString("user_phone")
            mobile_email.setText(number)
        } else {
            mobile_email.setText("")
        }
        google_bt = findViewById(R.id.google_bt)

        // ── Checkbox شرایط استفاده ──
        terms_check = findViewById<CheckBox>(R.id.terms_check)
        // Starts checked when acceptance was recorded earlier under TERMS_ACCEPTED_KEY; otherwise
        // both sign-in buttons route through the terms dialog first.
        terms_check.isChecked = AppPrefs.getBoolean(TERMS_ACCEPTED_KEY)

        findViewById<View>(R.id.terms_row).setOnClickListener {
            show_terms_dialog(null)
        }

        google_bt.setOnClickListener {
            if (!terms_check.isChecked) {
                // On acceptance, show_terms_dialog ticks the box and then runs this lambda, so
                // sign-in continues without a second tap.
                show_terms_dialog { loginGoogle() }
            } else {
                loginGoogle()
            }
        }

        // ── دکمه اصلی ──
        vorod_bt.setOnClickListener {
            if (!terms_check.isChecked) {
                // performClick re-enters this same listener after show_terms_dialog has ticked the
                // box, so the check passes and the step the user asked for runs.
                show_terms_dialog { vorod_bt.performClick() }
            } else if (isPasswordMode) {
                // مرحله دوم: ارسال پسورد
                if (mobile_email.text.toString().isEmpty()) {
                    Toast.makeText(this, "لطفا پسورد خود را وارد کنید", Toast.LENGTH_SHORT).show(); return@setOnClickListener
                }
                check_password()

            } else {
                // مرحله اول: بررسی ایمیل یا موبایل
                val input =
                    mobile_email.text.toString().trim()
                if (isValidEmail(input) || input.isPhoneNumber()) {
                    try {
                        // A failed save is only logged, so it never blocks the request; the saved
                        // value is what onCreate prefills next time.
                        AppPrefs.saveString("user_phone", input)
                    } catch (e: Exception) {
                        Log.e("Login","cnt save SharedPreferences: ${e.message}")
                    }
                    send_request_login(input)
                } else {
                    // نامعتبر
                    show_error_valid()
                }
            }
        }
        // The keyboard action submits only in password mode, where imeOptions is DONE; returning
        // false otherwise leaves default editor handling in place.
        mobile_email.setOnEditorActionListener { _, actionId, _ ->
            if (isPasswordMode && actionId == EditorInfo.IME_ACTION_DONE) {
                vorod_bt.performClick(); true
            } else false
        }
        forgot_bt = findViewById(R.id.forgot_bt)
        forgot_bt.setOnClickListener { forgot_password() }
        // Back first leaves password mode, and only on the first step does it hand the press to
        // normal back handling.
        var callbacks = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isPasswordMode) {
                    // برگشت از پسورد به ایمیل/موبایل
                    exit_password_mode()
                } else {
                    // Disabling this callback before re-dispatching stops the dispatcher from
                    // calling it again, so the press falls through to the next handler or the
                    // activity's default.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        }
        onBackPressedDispatcher.addCallback(this@Login, callbacks)

        // On tv, the views swap backgrounds on focus so that D-pad navigation shows which control
        // is selected; forgot_bt and terms_row go transparent when they lose focus.
        if (URLs.type == "tv") {

            vorod_bt.setOnFocusChangeListener { v1, hasFocus ->
                if (hasFocus) {
                    vorod_bt.setBackgroundResource(R.drawable.border_tv)
                } else {
                    vorod_bt.setBackgroundResource(R.drawable.border_tv2)
                }
            }
            google_bt.setOnFocusChangeListener { v1, hasFocus ->
                if (hasFocus) {
                    google_bt.setBackgroundResource(R.drawable.border_tv)
                } else {
                    google_bt.setBackgroundResource(R.drawable.border_tv2)
                }
            }
            forgot_bt.setOnFocusChangeListener { v1, hasFocus ->
                if (hasFocus) {
                    forgot_bt.setBackgroundResource(R.drawable.tv_dark1)
                } else {
                    forgot_bt.setBackgroundColor(Color.TRANSPARENT)
                }
            }
            mobile_email.setOnFocusChangeListener { v1, hasFocus ->
                if (hasFocus) {
                    mobile_email.setBackgroundResource(R.drawable.border_tv)
                } else {
                    mobile_email.setBackgroundResource(R.drawable.border_tv2)
                }
            }
            findViewById<View>(R.id.terms_row).setOnFocusChangeListener { v1, hasFocus ->
                if (hasFocus) {
                    v1.setBackgroundResource(R.drawable.tv_dark1)
                } else {
                    v1.setBackgroundColor(Color.TRANSPARENT)
                }
            }
        }

    }

    // ── HTTP Helper ────────────────────────────────────────────────

    private fun post_login_form(
        url: String,
        formBody: FormBody,
        onResult: (JSONObject) -> Unit
    ) {
        // Shown here for every caller. Callers hide it on failure and on replies that keep the
        // user on this screen, and check_password leaves it up on success for the chained home
        // request.
        dialog.show()

        // A new client with its own timeouts is built per call; enqueue runs the request on an
        // OkHttp background thread and calls back there.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()

        client.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {
                // Non-2xx replies are closed without reading the body and reported through the
                // same server_error dialog as a network failure.
                if (!response.isSuccessful) {
                    response.close()
                    runOnUiThread {
                        dialog.hide()
                        server_error()
                    }
                    return
                }

                try {
                    // A missing body becomes "", which makes JSONObject throw and lands in the
                    // catch below, as does any body that is not a JSON object.
                    val bodyString = response.body?.string() ?: ""
                    val json = JSONObject(bodyString)

                    runOnUiThread {
                        // Parsing happens on the background thread, but onResult runs on the UI
                        // thread. A JSONException thrown by onResult, such as the one from
                        // check_password's getJSONObject, is turned into server_error here.
                        try { onResult(json) } catch (e: org.json.JSONException) { dialog.hide(); server_error() }   // همه چیز اینجا هندل میشه
                    }

                } catch (e: Exception) {
                    println("eroor encode json =${e.message}")
                    runOnUiThread {
                        dialog.hide()
                        server_error()
                    }
                }
            }

            // Called for connection failures and timeouts; the dialog is hidden before the error
            // dialog appears.
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =${e.message}")
                runOnUiThread {
                    dialog.hide()
                    server_error()
                }
            }
        })
    }
    // ── Login ──────────────────────────────────────────────────────
    fun send_request_login(input: String) {
        // Sends the typed value under the email key whether it is an email or a phone number,
        // together with the push token and device values from URLs.
        val formBody = FormBody.Builder()
            .add("email", input)
            .add("fb_token", URLs.fc_token)
            .add("device", URLs.device)
            .build()

        post_login_form(
            URLs.login_reqister_email_mobile,
            formBody
        ) { json ->

            dialog.hide()

            // A missing status counts as false, so such a reply shows its message, or an empty
            // toast when message is also absent, since optString returns "".
            if (json.optBoolean("status", false)) {

                // has_p decides the second step: true switches this screen to password entry, and
                // false opens ActiveCode with a flag telling it whether the input is a phone
                // number.
                if (json.optBoolean("has_p", false)) {
                    enter_password_mode(input)
                } else {
                    open_code(input.isPhoneNumber())
                }


            } else {
                Toast.makeText(this@Login, json.optString("message"), Toast.LENGTH_LONG).show()
            }
        }
    }
    /**
     * Posts the stored first-step value together with the password now typed into the same field.
     */
    fun check_password() {
        val formBody = FormBody.Builder()
            .add("email", savedInput)
            .add("password", mobile_email.text.toString())
            .add("fb_token", URLs.fc_token)
            .add("device", URLs.device)
            .build()

        post_login_form(
            URLs.check_password,
            formBody
        ) { json ->

            if (json.optBoolean("status", false)) {

                // When status is true, "data" must be present. Unlike the checks above,
                // getJSONObject throws if it is missing, and post_login_form shows server_error.
                val data = json.getJSONObject("data")
                // The progress dialog is not hidden on this branch, because sucssess_login goes
                // straight on to get_home and now_go dismisses it at the end.
                sucssess_login(data)

            } else {
                dialog.hide()
                Toast.makeText(this@Login, json.optString("message"), Toast.LENGTH_LONG).show()
            }
        }
    }
    // ── فراموشی پسورد ──────────────────────────────────────────────

    fun forgot_password() {
        // Reached only in password mode, where the button is visible, so savedInput holds the
        // first-step value. A phone number gets a dialog offering the support link; anything else
        // is treated as an email and gets a reset request.
        if (savedInput.isPhoneNumber()) {
            val dialog = androidx.appcompat.app.AlertDialog.Builder(this, R.style.DarkDialog)
                .setTitle("بازیابی رمز عبور")
                .setMessage("امکان بازیابی پسورد موبایل از طریق پیامک وجود ندارد. با پشتیبانی تماس بگیرید.")
                .setPositiveButton("تماس با پشتیبانی") { _, _ ->
                    startLink(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(URLs.sup_telegram)
                        )
                    )
                }
                .setNegativeButton("بستن") { d, _ -> d.dismiss() }
                .create()

            // Width and RTL are set before show, while title and button styling wait for the show
            // listener because those views only exist once the dialog is shown.
            configureDialogAppearance(dialog)

            dialog.setOnShowListener {
                configureTitleView(dialog)
                configureButtons(dialog)
            }

            dialog.show()
        } else {
            send_reset_password_email()
        }
    }

    fun send_reset_password_email() {

        val formBody = FormBody.Builder()
            .add("email", savedInput)
            .add("fb_token", URLs.fc_token)
            .add("device", URLs.device)
            .build()

        // Whatever the status, the server's message is shown as a toast and the screen stays in
        // password mode.
        post_login_form(
            URLs.send_password_by_email,
            formBody
        ) { json ->

            dialog.hide()
            Toast.makeText(
                this@Login,
                json.optString("message"),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // ── رفتن به مرحله پسورد ───────────────────────────────────────
    fun enter_password_mode(input: String) {
        // The flag is read by the main button, the editor action and the back callback, so it is
        // set before any view changes.
        isPasswordMode = true
        savedInput = input

        // فیلد ورودی خالی شه برای پسورد
        mobile_email.setText("")
        // The password variation masks the typed characters. The typeface is set again right after
        // because changing inputType to a password variation can reset it.
        mobile_email.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
        mobile_email.imeOptions = EditorInfo.IME_ACTION_DONE
        mobile_email.setTypeface(ResourcesCompat.getFont(this, R.font.regular))
        mobile_email.hint = "password"

        // متن‌ها عوض شن
        vorod_bt.text = "ورود"
        findViewById<TextView>(R.id.textView).text = "لطفا پسورد خود را وارد کنید"

        // چک‌باکس و forgot_bt
        findViewById<View>(R.id.terms_row).visibility = View.GONE
        forgot_bt.visibility = View.VISIBLE
        forgot_bt.isEnabled = true

        mobile_email.requestFocus()
    }

    // ── برگشت از مرحله پسورد به ایمیل/موبایل ─────────────────────
    fun exit_password_mode() {
        // Reverses enter_password_mode: plain text input, no DONE action, and the first-step value
        // restored so the user can edit it.
        isPasswordMode = false
        mobile_email.inputType = android.text.InputType.TYPE_CLASS_TEXT
        mobile_email.imeOptions = EditorInfo.IME_ACTION_UNSPECIFIED
        mobile_email.setTypeface(ResourcesCompat.getFont(this, R.font.regular))
        mobile_email.hint = "ایمیل یا موبایل"
        mobile_email.setText(savedInput)   // مقدار قبلی بیاد برگرده

        vorod_bt.text = "ادامه"
        findViewById<TextView>(R.id.textView).text = "برای استفاده از اپلیکیشن لطفا موبایل یا ایمیل خود را وارد کنید"

        findViewById<View>(R.id.terms_row).visibility = View.VISIBLE
        forgot_bt.visibility = View.GONE

        mobile_email.requestFocus()
    }

    // ── Error Helpers ──────────────────────────────────────────────
    fun server_error() {
        // The empty title and empty first-button text leave those parts out, since AlertDialog
        // hides a title or button whose text is empty; dialogType 0 routes the retry and support
        // buttons.
        showTvDialog(
            this, "", "برقراری ارتباط با سرور ناموفق بود از اتصال اینترنت خود مطمین شوید.",
            "", "تلاش مجدد", "پشتیبانی",
            0
        )
    }

    fun show_error_valid() {
        Toast.makeText(
            this,
            "یه ایمیل یا شماره موبایل معتبر وارد کن 🐾",
            Toast.LENGTH_LONG
        ).show()
    }

    // ── Validation ─────────────────────────────────────────────────
    fun String.isPhoneNumber(): Boolean {
        // Accepts exactly 11 digit characters with no spaces or plus sign. Char.isDigit also
        // accepts non-ASCII decimal digits, so a number typed in another script's digits passes
        // too.
        return this.length == 11 && this.all { it.isDigit() }
    }

    fun isValidEmail(email: CharSequence?): Boolean {
        // Null or empty input returns false before the platform email pattern is consulted.
        return !email.isNullOrEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun open_code(id_mob: Boolean) {
        // Reads the field again rather than taking the value that was sent; on the first step the
        // field holds the same trimmed text that send_request_login posted.
        cach.mobie_or_emaol = mobile_email.text.toString().trim()
        cach.set_mob(id_mob)
        startActivity(Intent(this, ActiveCode::class.java))
    }

    // ── Google Login ───────────────────────────────────────────────
    fun loginGoogle() {
        // Shown before the picker opens and hidden by the result handler on any failure.
        dialog.show()
        // Signing out first clears the cached account, so the account picker appears each time
        // instead of silently reusing the last choice.
        googleSignInClient.signOut().addOnCompleteListener {
            try {
                val signInIntent = googleSignInClient.signInIntent
                googleSignInResult.launch(signInIntent)
            } catch (e: Exception) {
                dialog.hide()
                Log.e("LOGIN_ERROR", "Cannot start Google sign-in", e)
                Toast.makeText(this, "خطا در شروع فرآیند ورود به گوگل!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun handleGoogleLoginError(errorMessage: String?) {
        // A null message, as from a missing token or email, matches none of the checks and gets
        // the generic toast.
        val msg = errorMessage ?: ""

        // Checks run in order and the first match returns: access-denied style text first, then
        // network or timeout text, then the generic message.
        if (
            msg.contains("403") ||
            msg.contains("Forbidden", ignoreCase = true) ||
            msg.contains("DOCTYPE", ignoreCase = true) ||
            msg.contains("identitytoolkit", ignoreCase = true)
        ) {
            Toast.makeText(
                this,
                "برای ورود با گوگل لطفاً با VPN امتحان کنید",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        if (
            msg.contains("network", ignoreCase = true) ||
            msg.contains("timeout", ignoreCase = true)
        ) {
            Toast.makeText(this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_SHORT).show()
            return
        }

        Toast.makeText(
            this,
            "خطا در ورود با گوگل، لطفاً دوباره تلاش کنید",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Kept separate from post_login_form and does not show the dialog itself, because loginGoogle
     * already showed it.
     */
    fun loginGoogleService(gtoken: String) {

        val url = URLs.register_by_type

        val formBody = FormBody.Builder()
            .add("email", phoneNumberOrEmail)
            .add("type", "google")
            .add("fb_token", URLs.fc_token)
            .add("token", gtoken)
            .add("device", URLs.device)
            .build()

        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()

        client.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {

                if (!response.isSuccessful) {
                    response.close()
                    println("failedddd =")
                    runOnUiThread {
                        server_error()
                        dialog.hide()
                    }
                    return
                }

                try {
                    val bodyString = response.body?.string() ?: ""
                    val obj = JSONObject(bodyString)

                    // getBoolean throws when status is missing or not a boolean, which the catch
                    // below turns into server_error.
                    val status = obj.getBoolean("status")

                    // the response carries the session token, so it is not printed
                    println("i am response this =>2")

                    if (status) {

                        // Reading data on the UI thread inside its own try means a missing data
                        // object shows server_error instead of crashing.
                        runOnUiThread { try {
                            val data = obj.getJSONObject("data")
                            sucssess_login(data)
                        } catch (e: org.json.JSONException) { server_error(); dialog.hide() } }

                    } else {
                        // getString throws if message is missing, which also ends in server_error
                        // through the outer catch.
                        val msg = obj.getString("message")
                        runOnUiThread {
                            dialog.hide()
                            Toast.makeText(this@Login, msg, Toast.LENGTH_LONG).show()
                        }
                    }

                } catch (e: Exception) {
                    println("eroor encode json =${e.message}")
                    runOnUiThread {
                        server_error()
                        dialog.hide()
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =${e.message}")
                runOnUiThread {
                    dialog.hide()
                    server_error()
                }
            }
        })
    }
    /**
     * Stores the token and user object both in cach and through PrefUtil, then sets the start
     * flag. getString throws JSONException when token is missing, and both callers catch that and
     * show server_error.
     */
    fun sucssess_login(data: JSONObject) {
        val token = data.getString("token")
        cach.token = token
        cach.user = data
        PrefUtil(this).setString("token", token)
        PrefUtil(this).setJSON("user", data)
        PrefUtil(this).setBool("start", true)
        get_home()

    }

    /**
     * Sends a GET with the stored token as the raw Authorization header value; the progress dialog
     * from the sign-in request is still showing.
     */
    fun get_home() {
        val url = URLs.home

        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Authorization", cach.token)
            .build()

        client.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {

                if (!response.isSuccessful) {
                    response.close()
                    println("failedddd =")
                    runOnUiThread {
                        dialog.hide()
                        server_error()
                    }
                    return
                }

                try {
                    val bodyString = response.body?.string() ?: ""
                    val obj = JSONObject(bodyString)

                    val status = obj.getBoolean("status")

                    println("i am response this =>3$obj")

                    if (status) {

                        // Read before switching to the UI thread, so a missing data object throws
                        // here and is reported as server_error by the catch.
                        val data = obj.getJSONObject("data")
                        runOnUiThread {
                            // Disabled so that a second tap cannot start another sign-in while the
                            // next screen opens.
                            vorod_bt.isEnabled = false

                            // is_pp_ok defaults to true when the response omits it
                            cach.set_pp_ok(obj.optBoolean("is_pp_ok", true))

                            now_go(data)
                        }

                    } else {
                        val msg = obj.getString("message")
                        runOnUiThread {
                            dialog.hide()
                            Toast.makeText(this@Login, msg, Toast.LENGTH_LONG).show()
                        }
                    }

                } catch (e: Exception) {
                    println("eroor encode json =${e.message}")
                    runOnUiThread {
                        dialog.hide()
                        server_error()
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =${e.message}")
                runOnUiThread {
                    dialog.hide()
                    server_error()
                }
            }
        })
    }

    /**
     * Dismisses rather than hides the dialog because the activity is about to close.
     */
    fun now_go(home: JSONObject) {
        vorod_bt.isEnabled=false
        dialog.dismiss()
        cach.home = home
        val intent = Intent(this, BASE::class.java)
        startActivity(intent)
        // finishAffinity closes this activity and those below it in the task, so back from BASE
        // does not return to sign-in.
        finishAffinity()
    }

    private fun showTvDialog(
        context: Context,
        title: String,
        content: String,
        button1Text: String,
        button2Text: String,
        button3Text: String,
        dialogType: Int
    ) {
        // Wrapped in runOnUiThread so that it can be called from any thread.
        runOnUiThread {
            // The dialog is not cancelable, and setupDialogListeners swallows the back key-up, so
            // it closes only through its buttons.
            val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(context, R.style.DarkDialog)
                .setTitle(title).setMessage(content).setCancelable(false)
                .setNeutralButton(button1Text) { _, _ -> handleButton1Click(dialogType) }
                .setPositiveButton(button2Text) { _, _ -> handleButton2Click(dialogType) }
                .setNegativeButton(button3Text) { _, _ -> handleButton3Click(dialogType) }

            val dialog = dialogBuilder.create()

            configureDialogAppearance(dialog)
            setupDialogListeners(dialog)

            dialog.show()
        }
    }

    /**
     * The neutral button has no action of its own; clicking it only closes the dialog.
     */
    private fun handleButton1Click(dialogType: Int) {}

    private fun handleButton2Click(dialogType: Int) {
        when (dialogType) {
            // Retry only checks connectivity. When offline, it opens no_internet, which is the
            // same dialog type, so the next retry repeats the check; when online, the dialog
            // closes with nothing more.
            0 -> if (!isOnline(this)) no_internet()
        }
    }

    private fun handleButton3Click(dialogType: Int) {
        when (dialogType) {
            // Types 0, 1 and 2 all open the support link; this screen only creates type 0.
            0, 1, 2 -> startLink(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(URLs.sup_telegram)
                )
            )
        }
    }

    private fun show_terms_dialog(onAccepted: (() -> Unit)?) {
        // showTermsDialog calls this lambda on acceptance. The box is ticked before onAccepted
        // runs, so an onAccepted that repeats a click passes the terms check.
        showTermsDialog(this) {
            terms_check.isChecked = true
            onAccepted?.invoke()
        }
    }
    fun no_internet() {
        showTvDialog(
            this, "", "به دلیل آنلاین بودن اپلیکیشن لطفا از متصل بودن اینترنت خود اطمینان حاصل کنید و سپس تلاش مجدد را بزنید.",
            "", "تلاش مجدد", "پشتیبانی", 0
        )
    }

    private fun configureDialogAppearance(dialog: androidx.appcompat.app.AlertDialog) {
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.apply {
            // The dialog is 80% of the screen width and wraps its content in height. Example:
            // 1080px wide gives 864px.
            setLayout((resources.displayMetrics.widthPixels * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            // Right-to-left layout for the dialog's text and buttons.
            decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            applyPopupStyle(this)
        }
    }

    private fun setupDialogListeners(dialog: androidx.appcompat.app.AlertDialog) {
        dialog.setOnShowListener {
            configureTitleView(dialog)
            configureButtons(dialog)
        }

        dialog.setOnKeyListener { _, keyCode, event ->
            handleKeyEvents(dialog, keyCode, event)
        }
    }

    private fun configureTitleView(dialog: androidx.appcompat.app.AlertDialog) {
        // The title view is looked up by its appcompat id and may be absent, in which case nothing
        // changes.
        dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.apply {
            gravity = Gravity.CENTER
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            textDirection = View.TEXT_DIRECTION_RTL
            textAlignment = View.TEXT_ALIGNMENT_CENTER

            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    private fun configureButtons(dialog: androidx.appcompat.app.AlertDialog) {
        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)

        // Looked up after show; the safe calls skip any button that getButton returns as null.
        positiveButton?.setTextColor(ContextCompat.getColor(this, R.color.orange))
        negativeButton?.setTextColor(ContextCompat.getColor(this, R.color.color_light_select))
        neutralButton?.setTextColor(ContextCompat.getColor(this, R.color.select))

        // applyPopupFocus is applied to each button that is present.
        listOf(positiveButton, negativeButton, neutralButton).forEach { button ->
            button?.let { applyPopupFocus(it) }
        }

        // ✅ فوکس اولیه فقط روی PositiveButton
        positiveButton?.requestFocus()

        // Builds a down/up D-pad chain of positive, negative and neutral. A missing neighbour
        // falls back to the button's own id, so focus stays put instead of leaving the dialog.
        positiveButton?.let { it.nextFocusDownId = negativeButton?.id ?: it.id }

        negativeButton?.let { it.nextFocusDownId = neutralButton?.id ?: it.id }
        negativeButton?.let { it.nextFocusUpId = positiveButton?.id ?: it.id }

        neutralButton?.let { it.nextFocusUpId = negativeButton?.id ?: it.id }
    }


    private fun handleKeyEvents(
        dialog: androidx.appcompat.app.AlertDialog,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {

        return when {
            // DPAD_CENTER is handled on key-down by clicking whichever button has focus; the event
            // is consumed even when focus is not on a button.
            keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.action == KeyEvent.ACTION_DOWN -> {
                val focusedView = dialog.currentFocus
                if (focusedView is Button) {
                    focusedView.performClick()
                }
                true
            }

            // Swallowing the back key-up keeps the dialog open, alongside setCancelable(false).
            keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP -> true

            else -> false
        }
    }
}
