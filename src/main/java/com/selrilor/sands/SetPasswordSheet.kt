/*
 * Shows a bottom-sheet form for setting or changing the account password and posts the result to
 * the server. showSetPasswordSheet builds the sheet and picks edit mode from cach.is_pp_ok()
 * unless forceNew is set. On submit it validates the fields and hands off to send_refresh_pass,
 * which shows a blocking progress dialog and enqueues an OkHttp POST. Both the response path and
 * the failure path go through finish_refresh_pass, which returns to the UI thread, dismisses the
 * progress dialog and runs the outcome callback. The file-level openSheet field keeps more than
 * one live sheet from showing at a time.
 */
package com.selrilor.sands

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Holds the sheet most recently shown. The dismiss listener clears it only while it still refers
 * to that same dialog.
 */
private var openSheet: BottomSheetDialog? = null
/**
 * Accepts one or more ASCII letters or digits only, so "abc12" matches but "abc 12" does not.
 */
private val PASSWORD_REGEX = Regex("^[A-Za-z0-9]+$")

fun showSetPasswordSheet(
    activity: Activity,
    forceNew : Boolean,
    onSuccess: (() -> Unit)? = null
) {
    // Returns early while an earlier sheet is still showing in a live activity, so repeated calls
    // don't stack sheets. A reference left over from a destroyed activity is replaced.
    openSheet?.let {
        if (it.isShowing && it.ownerActivity?.isDestroyed == false) return
    }
    // With forceNew the first-time form is always used, and the sheet also becomes non-cancelable
    // and hides its close button.
    val isEditMode = if (forceNew) false else cach.is_pp_ok()
    val dialog = BottomSheetDialog(activity, com.google.android.material.R.style.Theme_Design_BottomSheetDialog)
    val view = activity.layoutInflater.inflate(R.layout.dialog_set_password, null)
    dialog.setContentView(view)
    dialog.setCancelable(!forceNew)
    // ADJUST_RESIZE makes the window shrink for the keyboard instead of letting the keyboard cover
    // the input fields.
    dialog.window?.setSoftInputMode(
        android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    )
    // ── ویوها ─────────────────────────────────────────────
    val titleText    = view.findViewById<TextView>(R.id.title_set_password)
    val description  = view.findViewById<TextView>(R.id.tozihat1)
    val oldLabel     = view.findViewById<TextView>(R.id.title_old_password)
    val oldInput     = view.findViewById<EditText>(R.id.old_password)
    val newInput     = view.findViewById<EditText>(R.id.new_password)
    val repeatInput  = view.findViewById<EditText>(R.id.repeat_new_password)
    val submitBtn    = view.findViewById<Button>(R.id.submit_password)
    val cancelBtn    = view.findViewById<Button>(R.id.close_password) // بستن

    // ── متن‌ها ────────────────────────────────────────────
    if (isEditMode) {
        titleText.text    = "تغییر رمز عبور"
        description.text  = "یه پسورد خوب و مطمئن انتخاب کن که یادت نره! " +
                "چون اگه فراموشش کنی، بازیابی حساب کاربری یکم مکافات داره و ممکنه زمان‌بر بشه"
    } else {
        titleText.text    = "تعیین رمز عبور"
        description.text  = "برای امنیت حساب کاربریت یه رمز عبور تعیین کن تا دفعه‌های بعد بتونی با اون وارد بشی"
    }
    oldLabel.visibility = if (isEditMode) View.VISIBLE else View.GONE
    oldInput.visibility = if (isEditMode) View.VISIBLE else View.GONE
    cancelBtn.visibility = if (forceNew) View.GONE else View.VISIBLE
    cancelBtn.setOnClickListener { dialog.dismiss() }

    // ── دکمه ثبت ──────────────────────────────────────────
    submitBtn.setOnClickListener {
        val old    = oldInput.text.toString()
        val new    = newInput.text.toString()
        val repeat = repeatInput.text.toString()
        // The checks run in order and the first failing one supplies the message. In edit mode the
        // current password must be non-empty and at least 5 characters long. The new password must
        // be at least 5 characters, letters and digits only, and equal to the repeat field. For
        // example, a new password of "abcd" gets the length error before the regex or repeat
        // checks run. The current password is never checked against the regex.
        val error = when {
            isEditMode && old.isEmpty()                          -> "رمز عبور فعلی را وارد کنید"
            isEditMode && old.length < 5                         -> "رمز عبور فعلی باید حداقل ۵ کاراکتر باشد"
            isEditMode && new.isEmpty()                          -> "رمز عبور جدید را وارد کنید"
            isEditMode && new.length < 5                         -> "رمز عبور جدید باید حداقل ۵ کاراکتر باشد"
            new.isEmpty()                                        -> "رمز عبور را وارد کنید"
            new.length < 5                                       -> "رمز عبور باید حداقل ۵ کاراکتر باشد"
            !new.matches(PASSWORD_REGEX)                         -> "رمز عبور فقط باید شامل حروف انگلیسی و اعداد باشد"
            new != repeat                                        -> "رمز عبور و تکرار آن یکسان نیستند"
            else                                                 -> null
        }

        if (error != null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
            return@setOnClickListener
        }

        // This callback runs only when the server reports success. It disables submit and waits
        // 1000 ms so the success toast is seen. It then dismisses the sheet if the activity is
        // still alive and calls onSuccess.
        send_refresh_pass(activity, isEditMode, old, new) {
            submitBtn.isEnabled = false
            Handler(Looper.getMainLooper()).postDelayed({
                if (!activity.isFinishing && !activity.isDestroyed && dialog.isShowing) {
                    dialog.dismiss()
                }
                onSuccess?.invoke()
            }, 1000)
        }
    }

    // ── Keyboard Action Done ───────────────────────────
    repeatInput.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Pressing Done on the repeat field runs the same validation and request as tapping
            // submit.
            submitBtn.performClick()
            true
        } else false
    }

    dialog.setOnDismissListener {
        // The identity check stops a dismissal of an older sheet from clearing the reference to a
        // newer one.
        if (openSheet === dialog) openSheet = null
    }

    dialog.setOnShowListener {
        val bottomSheet = dialog.findViewById<FrameLayout>(
            com.google.android.material.R.id.design_bottom_sheet
        ) ?: return@setOnShowListener

        // بک‌گراند شیت شفاف
        bottomSheet.setBackgroundResource(android.R.color.transparent)

        // Makes the sheet container full height, while the peek height below sets how much of it
        // shows when collapsed.
        val lp = bottomSheet.layoutParams
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = lp

        val behavior = BottomSheetBehavior.from(bottomSheet)
        // Converts 575 dp to pixels, so a density of 2.0 gives 1150 px.
        val peekHeightPx = (575 * activity.resources.displayMetrics.density).toInt()

        behavior.peekHeight    = peekHeightPx
        behavior.state         = BottomSheetBehavior.STATE_COLLAPSED
        behavior.skipCollapsed = false

        // On the "tv" type the sheet width is capped at 480 dp.
        if (URLs.type == "tv") {
            val maxWidthPx = (480 * activity.resources.displayMetrics.density).toInt()
            behavior.maxWidth = maxWidthPx
        }

        // فوکوس روی فیلد مناسب
        (if (isEditMode) oldInput else newInput).requestFocus()
    }
    // This is assigned before show(), so a second call arriving meanwhile sees this sheet in the
    // guard above.
    openSheet = dialog
    dialog.show()
}

// ── ارسال درخواست ثبت ─────────────────────────────────────
private fun send_refresh_pass(
    activity: Activity,
    isEditMode: Boolean,
    oldPass: String,
    newPass: String,
    onSuccess: () -> Unit
) {

    // The non-cancelable progress dialog blocks input until finish_refresh_pass dismisses it.
    val alertDialog = activity.setProgressDialog(" لطفا منتظر بمانید ...")
    alertDialog.setCancelable(false)
    alertDialog.show()

    // old_pass is sent only in edit mode, and PasswordMode tells the server "edit" or "new".
    val formBody = FormBody.Builder().apply {
        if (isEditMode) add("old_pass", oldPass)
        add("new_password", newPass)
        add("PasswordMode", if (isEditMode) "edit" else "new")
    }.build()


    // A new client is built for each request, with 10 s connect and write timeouts and a 15 s read
    // timeout. A timeout arrives at onFailure.
    OkHttpClient.Builder().apply {
        connectTimeout(10, TimeUnit.SECONDS)
        writeTimeout(10, TimeUnit.SECONDS)
        readTimeout(15, TimeUnit.SECONDS)
    }.build().apply {
        Request.Builder()
            .url(URLs.refresh_pass)
            .post(formBody)
            .addHeader("Authorization", cach.token)
            .build().let {
                // enqueue delivers the callbacks on an OkHttp background thread, which is why all
                // UI work goes through finish_refresh_pass.
                this.newCall(it).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        response.use {
                            // A non-2xx status, an empty body or unparsable JSON all leave json
                            // null. That case gets the same generic failure toast as a network
                            // error.
                            val json = if (it.isSuccessful) {
                                runCatching{ JSONObject(it.body?.string() ?: "")}.getOrNull()
                            } else null
                         finish_refresh_pass(activity,alertDialog) {
                             if(json == null){
                                 Toast.makeText(activity,"برقراری ارتباط با سرور ناموفق بود", Toast.LENGTH_LONG).show()
                             }else{
                                 // Success requires "status" to be true. The code then stores
                                 // "is_pp_ok" (defaulting to true) and shows the server message,
                                 // or a default text if the message is empty. Otherwise it shows
                                 // the server message, which may be empty.
                                 if(json.optBoolean("status",false)) {
                                     cach.set_pp_ok(json.optBoolean("is_pp_ok", true))
                                     val msg = json.optString("message")
                                     Toast.makeText(activity,if(msg.isEmpty()) "رمز عبور با موفقیت ثبت شد" else msg, Toast.LENGTH_SHORT).show()
                                     onSuccess()
                                 }else{
                                     Toast.makeText(activity,json.optString("message"), Toast.LENGTH_LONG).show()
                                 }
                             }
                         }
                        }

                    }
                    // Runs on connection errors, timeouts or cancellation, where no response was
                    // received.
                    override fun onFailure(call: Call, e: IOException) {
                        finish_refresh_pass(activity,alertDialog) {
                            Toast.makeText(activity, "برقراری ارتباط با سرور ناموفق بود", Toast.LENGTH_LONG).show()
                        }
                    }
                })
            }
    }

}

/**
 * Runs on the UI thread. If the activity is finishing or destroyed, it skips both the dismissal
 * and the callback, so no toast or onSuccess follows.
 */
private fun finish_refresh_pass(activity: Activity,dialog: AlertDialog, function: () -> Unit){
    activity.runOnUiThread {
        if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
        dialog.dismiss()
        function()
    }
}
