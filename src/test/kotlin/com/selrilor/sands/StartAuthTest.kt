/*
 * Runs the app's start and sign-in flows end to end under Robolectric against the local test
 * server from TestSupport. setUpDevice and storeLogin prepare preferences and an account, and
 * splash() starts SplashScreen. Each screen the app then starts is caught by nextStarted and built
 * by open, while nextDialog catches dialogs. call and account reach the server over HTTP directly,
 * so a test can make accounts or read server state without the UI. answer puts one-shot replies
 * into server.overrides, and that map is emptied after every test. A test that changes
 * process-wide state, such as the time zone or fields of URLs, puts it back in a finally block.
 */
package com.selrilor.sands

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.FirebaseApp
import com.selrilor.sands.Profile.SettingsView
import com.selrilor.sands.TabbarGoogle.Tabbar2
import com.sun.net.httpserver.HttpExchange
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.server.sendCut
import stubs.server.sendJson
import java.time.Duration
import java.util.TimeZone

/** The app's start and account jobs: splash, server fail-over, login, code, password, terms, Google, BASE, push. */
@RunWith(RobolectricTestRunner::class)
class StartAuthTest {

    /**
     * Posts [f] as a form, sends [token] as the raw Authorization header when one is given, and
     * parses the reply body as JSON. A missing body fails the !! and a body that is not JSON
     * throws JSONException.
     */
    private fun call(path: String, token: String?, vararg f: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { f.forEach { add(it.first, it.second) } }.build()
        val req = Request.Builder().url(server.root + path).post(body).apply { token?.let { addHeader("Authorization", it) } }
        // use closes the response even when parsing throws, so no connection is left open.
        OkHttpClient().newCall(req.build()).execute().use { return JSONObject(it.body!!.string()) }
    }

    /** An account (e-mail or mobile) that has a password, made by the test's own calls. */
    private fun account(id: String, password: String) {
        // Asking to log in makes the server issue a one-time code, which lastCode then reads back.
        // The identifier goes under the email field even when it is a mobile number.
        call("/login_reqister_email_mobile/", null, "email" to id)
        // An '@' picks the e-mail check and anything else the mobile one: 09125550002 goes to
        // /check_validation_code/ under the field mobile.
        val (path, field) = if ('@' in id) "/check_validation_code_email/" to "email" else "/check_validation_code/" to "mobile"
        val token = call(path, null, field to id, "code" to server.lastCode(id)!!).getJSONObject("data").getString("token")
        // The token from the code check authorises setting the first password.
        call("/refresh_pass/", token, "new_password" to password, "PasswordMode" to "new")
    }

    /** The stand-in answers [path] with [replies], one a request, then as usual again. */
    private fun answer(path: String, vararg replies: (HttpExchange) -> Unit) {
        // Each request to [path] takes the next reply in order. The override is dropped as soon as
        // the last reply is taken, before that reply runs. So a path given two replies answers its
        // first two requests with them and then falls back to the server's normal handling.
        val left = ArrayDeque(replies.toList())
        server.overrides[path] = { ex -> left.removeFirst().also { if (left.isEmpty()) server.overrides.remove(path) }(ex) }
    }
    /**
     * These are reply handlers for answer. cut answers through sendCut, the reply the tests treat
     * as broken off. statusOnly is a complete 200 reply that holds only status true and no data.
     */
    private val cut: (HttpExchange) -> Unit = { sendCut(it, JSONObject().put("status", true)) }
    private val statusOnly: (HttpExchange) -> Unit = { sendJson(it, 200, JSONObject().put("status", true)) }

    /**
     * The server lives for the whole run, so replies a test did not use up would otherwise answer
     * requests in the tests that follow.
     */
    @After
    fun clearReplies() = server.overrides.clear()

    /**
     * setup() takes the splash through create, start and resume, so its connection work begins at
     * once.
     */
    private fun splash(): SplashScreen = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
    /**
     * Gives the class name of the next activity the app starts, waiting up to ten seconds for it.
     */
    private fun started() = nextStarted().component?.className
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    private fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()
    private fun Dialog.button(which: Int) = (this as AlertDialog).getButton(which)

    /** The next dialog shown after [previous]. */
    private fun nextDialog(previous: Dialog?): Dialog {
        // A dialog counts only when it is showing and is not [previous], because the latest dialog
        // stays the old one until the app shows another. Passing null as [previous] accepts any
        // showing dialog.
        waitUntil { ShadowDialog.getLatestDialog().let { it != null && it !== previous && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    /** Taps [dialog]'s support button on a device with no app for the link: the app's notice shows. */
    private fun supportWithNoApp(dialog: Dialog) {
        // checkActivities(true) makes the shadow throw ActivityNotFoundException for an intent
        // that no activity resolves, so the app's no-app notice runs. The finally block turns it
        // off again so that later starts are recorded as usual.
        shadowOf(app).checkActivities(true)
        try {
            dialog.button(DialogInterface.BUTTON_NEGATIVE).performClick()
            waitUntil { toast() == "برنامه‌ای برای باز کردن این لینک روی دستگاه شما پیدا نشد" }
        } finally {
            shadowOf(app).checkActivities(false)
        }
    }

    /** The login screen the splash opens for a user who is not signed in. */
    private fun loginScreen(): Login {
        // With no stored login, the splash starts Login, which is then built from the recorded
        // intent.
        setUpDevice()
        splash()
        return open(nextStarted())
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun acceptTerms() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.terms_accept).performClick()

    /** The login screen with the terms accepted first and [id] sent. */
    private fun sendIdentifier(id: String, login: Login = loginScreen()): Login {
        // Tapping the terms row opens the terms dialog. Accepting it first lets the later tap on
        // the enter button go straight to sending [id].
        login.tap(R.id.terms_row)
        acceptTerms()
        login.type(R.id.mobile_email, id)
        login.tap(R.id.vorod_bt)
        return login
    }

    /** Signs [id] in by its one-time code from [login], as far as BASE. */
    private fun signInByCode(id: String, login: Login): BASE {
        sendIdentifier(id, login)
        // The code screen is started first and the permission request right after it. That second
        // start must be taken off the queue so that the start after the code check is BASE.
        val code = open<ActiveCode>(nextStarted())
        nextStarted() // the notification permission question
        code.type(R.id.editTextText, server.lastCode(id)!!)
        code.tap(R.id.button2)
        return open(nextStarted())
    }

    @Test
    fun deviceType_askedOnFirstLaunchOnly_tvMovesNavigationToTop() {
        // The Tehran zone passes the region gate. With last_url and a stored login but no
        // device_type, the splash has to ask the device-type question.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))
        PrefUtil(app).setString("last_url", server.root)
        storeLogin("s5tv@example.com")
        try {
            splash()
            val ask = nextDialog(null)
            assertEquals("اپلیکیشن را روی چه دستگاهی استفاده می‌کنید؟", ask.message())
            // The neutral button picks TV, which is stored under device_type and set on URLs.type.
            ask.button(DialogInterface.BUTTON_NEUTRAL).performClick()
            val base = open<BASE>(nextStarted())
            assertEquals("tv", URLs.type)
            assertEquals("tv", app.getSharedPreferences("app_prefs", 0).getString("device_type", null))
            // On TV the bottom navigation is pinned to the top of its parent and no longer to the
            // bottom.
            val nav = base.findViewById<View>(R.id.bottomNavigationView).layoutParams as ConstraintLayout.LayoutParams
            assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, nav.topToTop)
            assertEquals(ConstraintLayout.LayoutParams.UNSET, nav.bottomToBottom)

            // A second launch must go straight to BASE with no new dialog, so the count of shown
            // dialogs stays the same.
            val shown = ShadowDialog.getShownDialogs().size
            splash()
            assertEquals(BASE::class.java.name, started())
            assertEquals(shown, ShadowDialog.getShownDialogs().size)
        } finally {
            URLs.type = "device" // the process-wide type, as the tests after this one expect
        }
    }

    @Test
    fun regionGate_outsideTehranOpensPlayerMode_tehranIsRemembered() {
        setUpDevice()
        try {
            // Outside the Tehran zone the splash opens Tabbar2 instead of the sign-in path.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
            splash()
            assertEquals(Tabbar2::class.java.name, started())
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))
            splash()
            assertEquals(Login::class.java.name, started())
            // A launch inside Tehran stores clock as iran. That stored value keeps later launches
            // on the Login path, even from Berlin.
            assertEquals("iran", app.getSharedPreferences("app_prefs", 0).getString("clock", null))
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
            splash()
            assertEquals(Login::class.java.name, started())
        } finally {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))
        }
    }

    @Test
    fun connect_failsOverToTheNextServer_andAStoredLoginEntersBase() {
        setUpDevice()
        val me = storeLogin("s5enter@example.com")
        // the last server used is down; the stored list holds the stand-in
        PrefUtil(app).setString("last_url", "http://127.0.0.1:1")
        // The list is read from the severs array, spelled as the app reads it, and its only entry
        // is the working server.
        PrefUtil(app).setJSON("list_server", JSONObject().put("severs", JSONArray().put(JSONObject().put("url", server.root))))
        splash()
        open<BASE>(nextStarted())
        // After fail-over the working root replaces last_url, and endpoints such as URLs.home are
        // built from it.
        assertEquals(server.root, PrefUtil(app).getString("last_url"))
        assertEquals(server.root + "/get_home_dinamic/", URLs.home)
        // The stored login then loads the user, keeps its token and fetches the home data.
        assertEquals("s5enter@example.com", cach.user!!.getString("email"))
        assertEquals(me.getString("token"), PrefUtil(app).getString("token"))
        assertNotNull(cach.home!!.getJSONObject("static"))
    }

    @Test
    fun connect_cutOrIncompleteRepliesGoOnToTheNextServer() {
        setUpDevice()
        storeLogin("s5cut@example.com")
        // Four entries of the same server give the app room to try again after each bad reply.
        val four = JSONArray().apply { repeat(4) { put(JSONObject().put("url", server.root)) } }
        PrefUtil(app).setJSON("list_server", JSONObject().put("severs", four))
        // The first /splash/ request gets a cut reply and the second a minimal valid one.
        // user_info and get_home_dinamic each answer once with status only and no data.
        answer("splash", cut, { sendJson(it, 200, JSONObject().put("status", true).put("data", JSONObject().put("android", JSONObject()))) })
        answer("user_info", statusOnly)
        answer("get_home_dinamic", statusOnly)
        splash()
        open<BASE>(nextStarted())
        // An empty map shows that every queued reply was requested before BASE opened.
        assertTrue(server.overrides.isEmpty())
    }

    @Test
    fun connect_noInternetRetries_otherDeviceLogsInAgain() {
        setUpDevice()
        // With no active network the splash shows its offline dialog. The original network info is
        // kept so it can be restored later.
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        splash()
        val offline = nextDialog(null)
        // The positive button retries. While the device is still offline, the same message shows
        // again in a new dialog.
        offline.button(DialogInterface.BUTTON_POSITIVE).performClick()
        val again = nextDialog(offline)
        assertEquals(offline.message(), again.message())
        // With the network back the retry goes through, and with no stored login it lands on
        // Login.
        cm.setActiveNetworkInfo(network)
        again.button(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(Login::class.java.name, started())

        // Signing the same account in twice makes the server issue a second token. Putting the
        // first token back leaves this device holding the older one, as a device signed in
        // elsewhere would.
        val old = storeLogin("s5other@example.com").getString("token")
        storeLogin("s5other@example.com") // the same account signs in on another device
        PrefUtil(app).setString("token", old)
        URLs.base = "" // a new process: no endpoints or roots yet
        URLs.media_url = ""; URLs.url_replice = ""; URLs.subtitles = ""; URLs.subtitles2 = ""
        init_url()
        val splash = splash()
        // The splash reports the other device. Its positive button opens Login and finishes the
        // splash.
        val other = nextDialog(again)
        assertTrue(other.message().startsWith("دیوایس دیگری در حال استفاده از حساب کاربری شماست"))
        other.button(DialogInterface.BUTTON_POSITIVE).performClick()
        val login = open<Login>(nextStarted())
        assertTrue(splash.isFinishing)
        // Signing in again by code stores a fresh token, so the next launch goes straight to BASE.
        signInByCode("s5other@example.com", login)
        assertEquals(server.root + "/media", URLs.media_url) // as the last /splash/ reply gave it
        splash()
        assertEquals(BASE::class.java.name, started())
    }

    @Test
    fun serverError_downloadsSupportAndSettingsButtonsWork() {
        setUpDevice()
        storeLogin("s5err@example.com")
        PrefUtil(app).setString("token", "") // a stored login whose token was lost: user_info refuses it
        val splash = splash()
        // The refused token ends in the server error dialog, whose message closes with code 6.
        var error = nextDialog(null)
        assertTrue(error.message().endsWith("code: 6"))
        // The neutral button opens the downloads in the splash's own fragment container, and
        // idling lets that fragment transaction run.
        error.button(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(splash.supportFragmentManager.findFragmentById(R.id.fragment_container) is DownloadFragment)
        // closing the downloads starts the connection again, which fails the same way
        splash.onBackPressedDispatcher.onBackPressed()
        error = nextDialog(error)
        // The negative button opens the support link, which is checked as the data of the started
        // intent.
        error.button(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(URLs.sup_telegram, nextStarted().data.toString())

        // A fresh splash fails the same way and is used for the case where no app can open the
        // support link.
        splash()
        error = nextDialog(error)
        supportWithNoApp(error)
        splash()
        // The positive button opens List_servers so another server can be picked.
        nextDialog(error).button(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(List_servers::class.java.name, started())
    }

    @Test
    fun login_byEmailCode_termsFirst_nextLaunchEntersDirectly() {
        val login = loginScreen()
        login.type(R.id.mobile_email, "s5new@example.com")
        login.tap(R.id.vorod_bt)
        assertEquals(null, shadowOf(app).nextStartedActivity) // the terms come first
        // Accepting the terms both checks the box and carries on with the sending, without a
        // second tap on enter.
        acceptTerms()
        assertTrue(login.findViewById<CheckBox>(R.id.terms_check).isChecked)
        val code = open<ActiveCode>(nextStarted())
        // the system asks for the notification permission
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().action)
        // The only permission asked for is POST_NOTIFICATIONS.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(code).lastRequestedPermission.requestedPermissions.toList())
        assertEquals("کد فعالسازی ارسال شده به ایمیل s5new@example.com را وارد کنید", code.findViewById<TextView>(R.id.textView).text)
        code.type(R.id.editTextText, server.lastCode("s5new@example.com")!!)
        code.tap(R.id.button2)
        open<BASE>(nextStarted())
        // A code sign-in sets start and stores the user, which is what lets the next launch skip
        // Login.
        assertTrue(PrefUtil(app).getBool("start"))
        assertEquals("s5new@example.com", PrefUtil(app).getJSON("user").getString("email"))

        splash()
        assertEquals(BASE::class.java.name, started())
    }

    @Test
    fun codeScreen_checksTheCode_unlocksEditAfterAMinute_mobileEntersBase() {
        val mobile = "09125550001"
        sendIdentifier(mobile)
        val code = open<ActiveCode>(nextStarted())
        nextStarted() // the notification permission question
        assertEquals("کد فعالسازی ارسال شده به شماره $mobile را وارد کنید", code.findViewById<TextView>(R.id.textView).text)
        // A four-digit code gets a dialog that asks for the five-digit code.
        code.type(R.id.editTextText, "1234")
        code.tap(R.id.button2)
        assertEquals("کد وارد شده صحیح نیست لطفا کد ۵ رقمی دریافت شده را با اعداد انگلیسی وارد کنید", nextDialog(null).message())
        val real = server.lastCode(mobile)!!
        // The wrong code must have five digits but differ from the real one: when the real code is
        // 12345, 54321 is sent instead.
        code.type(R.id.editTextText, if (real == "12345") "54321" else "12345")
        code.tap(R.id.button2)
        waitUntil { toast() == "کد تایید اشتباه است" }

        // The edit button starts disabled and is enabled after a minute, and idling 61 seconds
        // runs the timer past that point.
        val edit = code.findViewById<Button>(R.id.button4)
        assertFalse(edit.isEnabled)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(edit.isEnabled)
        assertEquals("ویرایش شماره یا ایمیل", edit.text)

        code.type(R.id.editTextText, real)
        answer("check_validation_code", cut) // the reply is cut off: the server error, whose retry sends again
        code.tap(R.id.button2)
        // The server error replaces the progress dialog, which must be closed. The error's
        // positive button sends the code again, and this time the normal reply enters BASE.
        val error = nextDialog(code.dialog) as android.app.AlertDialog
        assertFalse(code.dialog.isShowing)
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        open<BASE>(nextStarted())
        assertEquals(mobile, PrefUtil(app).getJSON("user").getString("mobile"))
    }

    @Test
    fun password_mobileAccount_forgotPointsToSupport_wrongThenRightPassword() {
        val mobile = "09125550002"
        // The account has a password, so sending the mobile number turns the screen to the
        // password step, which the forgot button marks.
        account(mobile, "pass12345")
        val login = sendIdentifier(mobile)
        waitUntil { login.findViewById<View>(R.id.forgot_bt).visibility == View.VISIBLE }

        // For a mobile account the forgot button only offers support, and its positive button
        // opens the support link.
        login.tap(R.id.forgot_bt)
        val support = ShadowDialog.getLatestDialog()
        assertEquals("امکان بازیابی پسورد موبایل از طریق پیامک وجود ندارد. با پشتیبانی تماس بگیرید.", support.message())
        support.button(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(URLs.sup_telegram, nextStarted().data.toString())

        // The password goes into the same field that held the identifier.
        login.type(R.id.mobile_email, "wrong1")
        login.tap(R.id.vorod_bt)
        waitUntil { toast() == "رمز عبور اشتباه است" }
        login.type(R.id.mobile_email, "pass12345")
        login.tap(R.id.vorod_bt)
        open<BASE>(nextStarted())
        assertEquals(mobile, PrefUtil(app).getJSON("user").getString("mobile"))
    }

    @Test
    fun login_cutRepliesShowTheServerError() {
        val email = "s5lcut@example.com"
        account(email, "pass12345")
        // The first login request gets a cut reply, so the server error shows and the progress
        // dialog is closed.
        answer("login_reqister_email_mobile", cut)
        val login = sendIdentifier(email)
        val error = nextDialog(login.dialog)
        assertTrue(error.message().startsWith("برقراری ارتباط با سرور ناموفق بود"))
        assertFalse(login.dialog.isShowing)
        error.button(DialogInterface.BUTTON_POSITIVE).performClick()
        // Tapping enter again sends the identifier normally and reaches the password step.
        login.tap(R.id.vorod_bt)
        waitUntil { login.findViewById<View>(R.id.forgot_bt).visibility == View.VISIBLE }
        // This time the cut reply comes on the home fetch after the password check, and it shows
        // the same error.
        answer("get_home_dinamic", cut)
        login.type(R.id.mobile_email, "pass12345")
        login.tap(R.id.vorod_bt)
        val again = nextDialog(login.dialog)
        assertEquals(error.message(), again.message())
        assertFalse(login.dialog.isShowing)
        supportWithNoApp(again)
    }

    @Test
    fun forgotPassword_emailAccountGetsANewPasswordByMail() {
        val email = "s5forgot@example.com"
        account(email, "oldpass1")
        val login = sendIdentifier(email)
        waitUntil { login.findViewById<View>(R.id.forgot_bt).visibility == View.VISIBLE }
        // For an e-mail account the forgot button has the server mail a new password, which is
        // read here from the server's outbox.
        login.tap(R.id.forgot_bt)
        waitUntil { toast() == "رمز عبور جدید به ایمیل شما ارسال شد" }
        val mail = server.outbox.last { it.to == email }
        assertEquals("email", mail.channel)

        // The mailed code serves as the password.
        login.type(R.id.mobile_email, mail.code!!)
        login.tap(R.id.vorod_bt)
        open<BASE>(nextStarted())
    }

    @Test
    fun google_cancelShowsToast_accountRegistersAndEntersBase() {
        val login = loginScreen()
        // The Google button also needs the terms first, and once they are accepted the sign-in
        // intent is started.
        login.tap(R.id.google_bt)
        acceptTerms()
        val cancel = nextStarted()
        // A cancelled result that carries a status shows the cancel toast and starts nothing.
        shadowOf(login).receiveResult(cancel, Activity.RESULT_CANCELED, Intent().putExtra("googleSignInStatus", Status(12501)))
        assertEquals("ورود لغو شد", toast())

        // The terms stay accepted, so the second tap starts the sign-in at once.
        login.tap(R.id.google_bt)
        val signIn = nextStarted()
        val account = GoogleSignInAccount.zaa("id", "id-token-s5", "s5google@example.com", null, null, null, null,
            java.lang.Long.valueOf(4102444800L), "obf", HashSet())
        // The result carries an account with an ID token and this e-mail, and the app goes on to
        // BASE with it.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        open<BASE>(nextStarted())
        assertEquals("s5google@example.com", PrefUtil(app).getJSON("user").getString("email"))
    }

    @Test
    fun setPassword_forcedOnHomeWhenUnset_thenChangedFromSettings() {
        val email = "s5pass@example.com"
        setUpDevice()
        storeLogin(email) // signed up by a code: no password yet
        splash()
        val base = open<BASE>(nextStarted())
        // The forced password sheet appears on the home screen after a short delay, and 500 ms of
        // idle lets it show.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        val forced = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // With no password yet, the sheet cannot be closed and asks for no old password.
        assertEquals(View.GONE, forced.findViewById<View>(R.id.close_password)!!.visibility)
        assertEquals(View.GONE, forced.findViewById<View>(R.id.old_password)!!.visibility)
        // Fills the given fields and submits. Fields not named keep their text, so the second fill
        // only corrects the repeat.
        fun Dialog.fill(vararg f: Pair<Int, String>) {
            f.forEach { findViewById<EditText>(it.first)!!.setText(it.second) }
            findViewById<View>(R.id.submit_password)!!.performClick()
        }
        forced.fill(R.id.new_password to "abc12", R.id.repeat_new_password to "abc13")
        assertEquals("رمز عبور و تکرار آن یکسان نیستند", toast())
        forced.fill(R.id.repeat_new_password to "abc12")
        waitUntil { toast() == "رمز عبور با موفقیت ثبت شد" }
        // Both the app's cache and the server now know that the password exists.
        assertTrue(cach.is_pp_ok())
        assertTrue(call("/login_reqister_email_mobile/", null, "email" to email).getBoolean("has_p"))

        base.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.prooof
        waitUntil { base.supportFragmentManager.findFragmentByTag("profile")?.view != null }
        base.supportFragmentManager.findFragmentByTag("profile")!!.requireView().findViewById<View>(R.id.settings_bt).performClick()
        val settings = open<SettingsView>(nextStarted())
        // The password change is the seventh row of the settings list.
        val row = settings.findViewById<LinearLayout>(R.id.settings_list).getChildAt(6)
        assertEquals("تغییر پسورد", row.findViewById<TextView>(R.id.textView3).text)
        row.performClick()
        val change = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, change.findViewById<View>(R.id.old_password)!!.visibility)
        // The same success text was toasted before, so the toast is reset and the wait sees only
        // the new one.
        ShadowToast.reset()
        change.fill(R.id.old_password to "abc12", R.id.new_password to "xyz789", R.id.repeat_new_password to "xyz789")
        waitUntil { toast() == "رمز عبور با موفقیت ثبت شد" }
        // The new password is checked at the server directly.
        assertTrue(call("/check_password/", null, "email" to email, "password" to "xyz789").getBoolean("status"))
    }

    @Test
    fun base_fiveTabsShowTheirFragments_backTwiceWithinTwoSecondsCloses() {
        val base = enterApp()
        val nav = base.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // On a device type, the navigation stays at the bottom.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, (nav.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom)
        val fm = base.supportFragmentManager
        // Each tab must leave exactly its own fragment visible, and home comes last.
        listOf(R.id.searchFragment to "search", R.id.favFragment to "notifications", R.id.downloadFragment to "download",
            R.id.prooof to "profile", R.id.homeFragment to "home").forEach { (item, tag) ->
            nav.selectedItemId = item
            waitUntil { fm.findFragmentByTag(tag)?.isVisible == true }
            assertEquals(listOf(tag), fm.fragments.filter { it.isVisible }.map { it.tag })
        }

        // Idling five seconds moves the clock so that t is well past the app's start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5)) // the app has been open a while
        val t = SystemClock.uptimeMillis()
        fun back(at: Long) = base.dispatchKeyEvent(KeyEvent(at, at, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        // The press at t only toasts. t+2500 comes 2.5 s later, outside the two seconds, so it
        // toasts again and the screen stays. t+3000 is 0.5 s after that press and closes the
        // screen.
        back(t)
        assertEquals("یبار فایده نداره", toast())
        back(t + 2500)
        assertFalse(base.isFinishing)
        back(t + 3000)
        assertTrue(base.isFinishing)
    }

    @Test
    fun push_firebaseStarts_tokenFailureIsLogged_serviceTakesNewTokens() {
        setUpDevice()
        splash()
        // The splash starts Firebase, and the failed token fetch is logged under
        // ContentValues.TAG.
        assertNotNull(FirebaseApp.getInstance())
        waitUntil { ShadowLog.getLogsForTag(ContentValues.TAG).any { it.msg == "Fetching FCM registration token failed" } }
        // The manifest must route the messaging event to MyFirebaseMessagingService and to nothing
        // else.
        val service = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(listOf(MyFirebaseMessagingService::class.java.name), service.map { it.serviceInfo.name })
        try {
            // A new token goes into URLs.fc_token. The finally block resets it to no_fc_token, the
            // value storeLogin sends, for the tests that follow.
            Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("fcm-s5")
            assertEquals("fcm-s5", URLs.fc_token)
            // a code sign-in leaves the token at the server
            signInByCode("s5push@example.com", open(nextStarted()))
            // user_info then returns the token the server stored for this user.
            assertEquals("fcm-s5", call("/user_info/", PrefUtil(app).getString("token")).getJSONObject("data").getString("fb_token"))
        } finally {
            URLs.fc_token = "no_fc_token"
        }
    }
}
