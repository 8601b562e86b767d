/*
 * Builds a settings screen as a vertical list of rows, each opening another screen, a dialog or an
 * action, plus a notification switch kept in step with both system permission and server
 * registration. Rows are inflated from one card layout and appended in the fixed order of
 * buildList, so the list order is the call order. Toggling notifications flows through
 * on_notification_toggle, possibly a permission request, then send_notification, whose background
 * OkHttp callback hands a parsed JSON object, or null, back to on_notification_result on the UI
 * thread. The notifLoading flag is shared across that path to reject taps while a request is in
 * flight. Device-type change and logout both restart SplashScreen in a cleared task.
 */
package com.selrilor.sands.Profile

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.ImageViewCompat

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.selrilor.sands.History.History_payment
import com.selrilor.sands.Popup.PayView
import com.selrilor.sands.PrefUtil
import com.selrilor.sands.R
import com.selrilor.sands.SplashScreen
import com.selrilor.sands.Support.Sapport_view
import com.selrilor.sands.URLs
import com.selrilor.sands.applyPopupFocus
import com.selrilor.sands.applyPopupStyle
import com.selrilor.sands.cach
import com.selrilor.sands.last_seen.last_seen_view
import com.selrilor.sands.showSetPasswordSheet
import com.selrilor.sands.showStyled
import com.selrilor.sands.tryGetBool
import com.selrilor.sands.tryGetString

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Settings activity: hand-built rows for profile, notifications (with a switch), subscription,
 * history, support, password, device type and logout, plus a telegram link.
 */
class SettingsView : AppCompatActivity() {

    private lateinit var list: LinearLayout
    /**
     * Null until add_notification_row runs; update_notification_switch uses a safe call, so calls
     * before then change nothing.
     */
    private var notificationSwitch: Switch? = null
    /**
     * Set true when a request starts and back to false only in on_notification_result; while true,
     * every toggle is reverted instead of sent.
     */
    private var notifLoading = false
    /**
     * Holds the password row's title so the set-password sheet callback can relabel it after the
     * password state changes.
     */
    internal var passwordTitle: TextView? = null

    /**
     * Re-read on each access, so it reflects whatever URLs.type holds at that moment, not a value
     * captured at creation.
     */
    private val isTv: Boolean get() = URLs.type == "tv"

    /**
     * Created on first use by send_notification; connect and write time out after 10 seconds and
     * reads after 15.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    // Result of the POST_NOTIFICATIONS request: register on grant, otherwise point to the system settings.
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                // Permission was just granted, so the switch stays on while the server
                // registration runs.
                send_notification("update")
            } else {
                // Denied: the switch is reset from real state before the user is sent to system
                // settings.
                update_notification_switch()
                Toast.makeText(this, "برای دریافت نوتیفیکیشن لطفا از داخل تنظیمات دیوایس نوتیفیکیشن را فعال کنید", Toast.LENGTH_LONG).show()
                open_notification_settings()
            }
        }

    override fun attachBaseContext(newBase: Context?) {
        val configuration = newBase?.resources?.configuration
        // Copies the incoming configuration and pins fontScale to 1.0, so layouts ignore the
        // system font-size setting.
        val override = Configuration(configuration)
        override.fontScale = 1.0f
        applyOverrideConfiguration(override)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the decor view is right-to-left before the layout is
        // attached.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.dark(Color.TRANSPARENT))
        setContentView(R.layout.activity_settings)
        // Pads the root by the system bar insets, because edge-to-edge would otherwise draw
        // content under transparent status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }

        findViewById<View>(R.id.back_bt).setOnClickListener { finish() }
        findViewById<View>(R.id.telegram_bt).setOnClickListener { openLink(URLs.telegram) }
        list = findViewById(R.id.settings_list)
        buildList()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the screen, so changes made in system notification settings show
        // on the switch.
        update_notification_switch()
    }

    private fun buildList() {
        add_row("ویرایش پروفایل", R.drawable.person, R.color.select) {
            startActivity(Intent(this, EditProfile::class.java))
        }
        add_notification_row()
        add_row("خرید یا تمدید اشتراک", R.drawable.icon_buy, R.color.green) {
            startActivity(Intent(this, PayView::class.java))
        }
        add_row("آخرین بازدیدها", R.drawable.icon_eye, R.color.background_gradient_end) {
            startActivity(Intent(this, last_seen_view::class.java))
        }
        add_row("تاریخچه پرداخت", R.drawable.icon_history, R.color.background_gradient_end) {
            startActivity(Intent(this, History_payment::class.java))
        }
        add_row("پشتیبانی", R.drawable.icon_support, R.color.background_gradient_end) {
            startActivity(Intent(this, Sapport_view::class.java))
        }
        // The title is computed once here; later changes only show through the sheet's completion
        // callback.
        passwordTitle = add_row(password_title(), R.drawable.icon_lock, R.color.background_gradient_end) {
            // The callback recomputes the title from cach.is_pp_ok(), switching the label once a
            // password exists.
            showSetPasswordSheet(this, false) { passwordTitle?.text = password_title() }
        }
        add_row(
            "نوع دستگاه: " + if (isTv) "تلویزیون" else "گوشی/تبلت",
            R.drawable.screen_img, R.color.background_gradient_end,
        ) { open_device_type() }
        add_row("خروج از حساب کاربری", R.drawable.icon_logout, R.color.red) { confirm_logout() }
    }

    internal fun password_title(): String =
        if (cach.is_pp_ok()) "تغییر پسورد" else "تعیین پسورد"

    /**
     * Inflates a settings row with title and tinted icon, hides its switch and adds it to the list;
     * in TV mode the card border follows focus. Returns the inflated row root.
     */
    private fun inflateRow(title: String, iconRes: Int, colorRes: Int): View {
        // Inflated with attachToRoot false so the row can be configured before list.addView
        // appends it.
        val row = LayoutInflater.from(this).inflate(R.layout.card_profile, list, false)
        row.findViewById<TextView>(R.id.textView3).text = title

        val icon = row.findViewById<ImageView>(R.id.imageView14)
        icon.setImageResource(iconRes)
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(this, colorRes)))

        // Plain rows hide the switch; the notification row shows it again.
        row.findViewById<View>(R.id.switch1).visibility = View.GONE

        row.isFocusable = true
        if (isTv) {
            val cardView = row.findViewById<CardView>(R.id.MainView2)
            row.setOnFocusChangeListener { _, hasFocus ->
                cardView.setBackgroundResource(if (hasFocus) R.drawable.border_tv else R.drawable.border_tv2)
            }
        }
        list.addView(row)
        return row
    }

    /**
     * Returns the row's title TextView rather than the row, so callers such as the password row
     * can update the label later.
     */
    private fun add_row(titleStr: String, iconRes: Int, colorRes: Int, action: () -> Unit): TextView {
        val row = inflateRow(titleStr, iconRes, colorRes)
        row.setOnClickListener { action() }
        return row.findViewById(R.id.textView3)
    }

    private fun add_notification_row() {
        val row = inflateRow("نوتیفیکیشن", R.drawable.notifications, R.color.orange)

        // Swap the right-hand icon for the switch.
        row.findViewById<View>(R.id.imageView15).visibility = View.GONE
        val sw = row.findViewById<Switch>(R.id.switch1)
        sw.visibility = View.VISIBLE
        notificationSwitch = sw
        update_notification_switch()

        // A direct tap on the switch has already flipped isChecked, so its new value is passed as
        // is.
        sw.setOnClickListener { on_notification_toggle(sw.isChecked) }
        // A tap elsewhere on the row flips the switch by hand first, so both paths give
        // on_notification_toggle the state the user asked for.
        row.setOnClickListener {
            sw.isChecked = !sw.isChecked
            on_notification_toggle(sw.isChecked)
        }

        val info = row.findViewById<View>(R.id.info_bt)
        info.visibility = View.VISIBLE
        info.setOnClickListener {
            showStyled(
                AlertDialog.Builder(this, R.style.DarkDialog)
                    .setTitle("نوتیفیکیشن")
                    .setMessage("برای باخبر شدن از پخش قسمت های جدید سریال محبوب خود و آخرین اخبار، نوتیفیکیشن را فعال کنید.")
                    .setPositiveButton("بستن", null)
            )
        }
    }

    private fun has_permission(): Boolean {
        // App-level notifications must be on for every API level; on 33 and higher the
        // POST_NOTIFICATIONS runtime grant is also required.
        val enabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (!enabled) return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    private fun update_notification_switch() {
        // Reads fb_token from the saved user; a missing user or key gives an empty string.
        val token = saved_user(this)?.let { tryGetString(it, "fb_token") } ?: ""
        // The placeholders "null" and "no_fc_token" count as not registered; with token
        // "no_fc_token" the switch stays off even when permission is granted.
        val has = token.isNotEmpty() && token != "null" && token != "no_fc_token"
        notificationSwitch?.isChecked = has_permission() && has
    }

    private fun on_notification_toggle(checked: Boolean) {
        // A second tap during a request is ignored and the switch is restored from real state, so
        // overlapping update and remove calls cannot be sent.
        if (notifLoading) {
            update_notification_switch()
            return
        }
        if (!checked) {
            // Turning off needs no permission check and goes straight to the server.
            send_notification("remove")
            return
        }
        if (has_permission()) {
            send_notification("update")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and higher the answer arrives in the notificationPermission callback,
            // which sends the update or resets the switch.
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            // Below API 33 there is no runtime prompt, so the switch is reset and the user is sent
            // to the app's notification settings.
            update_notification_switch()
            open_notification_settings()
        }
    }

    private fun send_notification(action: String) {
        notifLoading = true
        // The token sent is URLs.fc_token, while the switch state is judged from the saved user's
        // fb_token.
        val body = FormBody.Builder()
            .add("fb_token", URLs.fc_token)
            .add("action", action)
            .build()
        val request = Request.Builder()
            .url(URLs.update_notification)
            .post(body)
            .addHeader("Authorization", cach.token)
            .build()
        // OkHttp runs both callbacks on a background thread, so results are posted back with
        // runOnUiThread before touching views.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { on_notification_result(action, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                var json: JSONObject? = null
                // use closes the response on every path; a non-2xx status, an unreadable body or
                // non-JSON text leaves json null, handled the same as a network failure.
                response.use {
                    try {
                        if (response.isSuccessful) {
                            json = JSONObject(response.body?.string().orEmpty())
                        }
                    } catch (e: JSONException) {
                    } catch (e: IOException) {
                    }
                }
                runOnUiThread { on_notification_result(action, json) }
            }
        })
    }

    private fun on_notification_result(action: String, content: JSONObject?) {
        // The activity may be gone by the time the request ends; in that case nothing is touched,
        // including notifLoading.
        if (isFinishing || isDestroyed) return
        notifLoading = false
        if (content == null) {
            Toast.makeText(this, "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show()
            update_notification_switch()
            return
        }
        val msg = tryGetString(content, "message")
        // On success the chosen action decides the message and URLs.not_status: "update" means
        // enabled, "remove" means disabled.
        if (tryGetBool(content, "status")) {
            val enabled = action == "update"
            Toast.makeText(
                this,
                if (enabled) "نوتیفیکیشن فعال شد!" else "نوتیفیکیشن غیرفعال شد!",
                Toast.LENGTH_SHORT,
            ).show()
            URLs.not_status = enabled
            // The switch is refreshed only after fetch_user completes, since its state is read
            // from the saved user's token.
            fetch_user(this) { update_notification_switch() }
        } else {
            // A failed status shows the server message when one is present, then the switch
            // returns to its real state.
            if (msg.isNotEmpty()) Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            update_notification_switch()
        }
    }

    private fun open_notification_settings() {
        // Opens this app's own notification page; devices without a handler for it get a toast
        // instead of a crash.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "از تنظیمات دستگاه نوتیفیکیشن را فعال کنید", Toast.LENGTH_LONG).show()
        }
    }

    private fun open_device_type() {
        // Neutral = TV, positive = mobile/tablet, negative = cancel.
        val dialog = AlertDialog.Builder(this, R.style.DarkDialog)
            .setTitle("انتخاب نوع دیوایس")
            .setMessage("اپلیکیشن را روی چه دستگاهی استفاده می‌کنید؟")
            .setNeutralButton("TV") { _, _ -> apply_device_type("tv") }
            .setPositiveButton("گوشی/تبلت") { _, _ -> apply_device_type("device") }
            .setNegativeButton("انصراف", null)
            .create()

        dialog.window?.let { win ->
            win.setLayout((resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            win.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            applyPopupStyle(win)
        }
        dialog.setOnShowListener {
            // The title view is only created once the dialog is shown, so it is centred and
            // widened here instead of before show().
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.let { title ->
                title.textAlignment = View.TEXT_ALIGNMENT_CENTER
                title.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            }
            val pos = dialog.getButton(DialogInterface.BUTTON_POSITIVE) // mobile/tablet
            val neg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE) // cancel
            val neu = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)  // TV
            pos?.setTextColor(ContextCompat.getColor(this, R.color.orange))
            neg?.setTextColor(ContextCompat.getColor(this, R.color.color_light_select))
            neu?.setTextColor(ContextCompat.getColor(this, R.color.select))
            // Every present button gets the shared popup focus styling so D-pad focus is visible
            // on TV.
            listOf(pos, neg, neu).forEach { btn -> btn?.let { applyPopupFocus(it) } }
            // TV focuses the TV (neutral) button, other devices the mobile/tablet one
            (if (isTv) neu else pos)?.requestFocus()
        }
        dialog.show()
    }

    private fun apply_device_type(type: String) {
        // Picking the current type does nothing, which avoids a needless restart.
        if (type == URLs.type) return
        // commit() persists synchronously before a fresh SplashScreen is launched.
        getSharedPreferences("app_prefs", MODE_PRIVATE).edit().putString("device_type", type).commit()
        // CLEAR_TASK with NEW_TASK drops this screen and the rest of the back stack, so the app
        // restarts from SplashScreen with the new type.
        val intent = Intent(this, SplashScreen::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun confirm_logout() {
        showStyled(
            AlertDialog.Builder(this, R.style.DarkDialog)
                .setTitle("خروج")
                .setMessage("آیا از حساب کاربری خود خارج می‌شوید؟")
                .setPositiveButton("بله") { _, _ -> logout() }
                .setNegativeButton("خیر", null)
        )
    }

    private fun logout() {
        val pref = PrefUtil(this)
        // Clears the start flag and the stored user and last-seen data, then the in-memory user,
        // so the restart finds no session.
        pref.setBool("start", false)
        pref.remove("user")
        pref.remove("last_seen")
        cach.user = null
        // Also signs out of Google Sign-In, so the next Google login is not silently reused.
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
        // Restarts from SplashScreen in a cleared task, so Back cannot return to screens from the
        // old session.
        val intent = Intent(this, SplashScreen::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun openLink(url: String) {
        try {
            // Opens the link in whichever app handles the URL; without one, a toast explains that
            // none was found.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "برنامه‌ای برای باز کردن این لینک روی دستگاه شما پیدا نشد", Toast.LENGTH_LONG).show()
        }
    }

}
