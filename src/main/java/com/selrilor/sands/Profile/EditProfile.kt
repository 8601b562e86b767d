/*
 * Lets a signed-in user change their username, upload or remove a profile picture, and see their
 * current profile details. Each change is an OkHttp POST carrying cach.token as the Authorization
 * header. It shows the shared progress dialog first and hides it on the UI thread when the
 * callback returns. After a successful change, get_user fetches the user again. Through
 * sucssess_login, that result replaces cach.user and cach.token, and set_data_user then redraws
 * the fields. onStart needs cach.user to be non-null: it fills the screen from the cached user at
 * once and also starts a refresh from the server.
 */
package com.selrilor.sands.Profile

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.setProgressDialog
import com.selrilor.sands.showStyled
import com.selrilor.sands.tryGetString
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * The lateinit views are bound in onCreate, which Android runs before onStart, so the onStart
 * refresh always finds them set.
 */
class EditProfile : AppCompatActivity() {
    private lateinit var image_profile: ShapeableImageView
    private lateinit var username_f: EditText
    private lateinit var email_f: EditText
    private lateinit var mobile_f: EditText
    private lateinit var save_bt: Button
    private lateinit var remove_bt: Button
    private lateinit var add_image_bt: Button
    private lateinit var back_bt: ImageButton

    /**
     * One non-cancelable progress dialog is shared by all three change requests. Callbacks call
     * hide rather than dismiss, so the same instance can be shown again on the next request.
     */
    lateinit var dialog: AlertDialog

    /**
     * This is registered as a field initializer because result launchers must be registered before
     * the activity starts. A null uri means the picker closed without a choice, and then nothing
     * is uploaded.
     */
    private val pickImage =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            uri?.let { start_upload(it) }
        }

    /**
     * Each of the length characters is drawn at random from 62 letters and digits, so length 4
     * could give "a9Zq". A length of 0 gives an empty string.
     */
    fun randomStringCollection(length: Int): String {
        val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return buildString(length) {
            repeat(length) {
                append(charPool.random())
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent bars let content draw behind them, so the insets listener below pads the
        // root view by the system bar sizes to keep controls out from under the bars.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )
        setContentView(R.layout.activity_edit_profile)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // The dialog is created before any click handler is attached, so every show call finds it
        // set.
        dialog = setProgressDialog(this, " لطفا منتظر بمانید ...")
        dialog.setCancelable(false)

        image_profile = findViewById(R.id.image_profile)
        remove_bt = findViewById(R.id.remove_bt)
        add_image_bt = findViewById(R.id.add_image_bt)
        username_f = findViewById(R.id.username_f)
        email_f = findViewById(R.id.email_f)
        mobile_f = findViewById(R.id.mobile_f)
        save_bt = findViewById(R.id.save_bt)

        save_bt.setOnClickListener {
            update_username()
        }
        add_image_bt.setOnClickListener {
            open_gallery()
        }
        remove_bt.setOnClickListener {
            remove_img()
        }
        back_bt = findViewById(R.id.back_bt)
        back_bt.setOnClickListener {
            finish()
        }
    }
    /**
     * Counts raw characters, spaces included: "ab" is rejected, while "abc" and any 20-character
     * name are sent. Only names of 3 to 20 characters reach the server.
     */
    fun update_username(){
        if(username_f.text.length < 3){
            Toast.makeText(this,"نام کاربری باید دارای حداقل ۳ حرف باشد!",Toast.LENGTH_SHORT).show()
            return
        }
        if(username_f.text.length > 20){
            Toast.makeText(this,"نام کاربری حداکثر میتواند ۲۰ حرف باشد!",Toast.LENGTH_SHORT).show()
            return
        }
        else{
            send_request_username()
        }


    }
    /**
     * Builds a fresh client per call with 10/10/15 second timeouts. The callbacks run on an OkHttp
     * background thread, so all dialog and toast work goes through runOnUiThread.
     */
    fun send_request_username(){
        dialog.show()
        val url = URLs.update_username
        val requestBody = FormBody.Builder()
            .add("username", username_f.text.toString())
            .build()

        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS) // Connection timeout
            .writeTimeout(10, TimeUnit.SECONDS) // Write timeout
            .readTimeout(15, TimeUnit.SECONDS) // Read timeout
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Authorization", cach.token)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message)
                runOnUiThread {
                    dialog.hide()
                    server_error()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed before returning so its connection is released, since the
                // body is never read on this path.
                if (!response.isSuccessful) {
                    println("failedddd =")
                    response.close()
                    runOnUiThread {
                        dialog.hide()
                        server_error()
                    }
                    return
                }

                try {
                    // A missing body becomes an empty string, which JSONObject rejects with a
                    // JSONException, so it ends in the server error path.
                    val json = JSONObject(response.body?.string() ?: "")
                    val status = json.getBoolean("status")
                    // Read here, so that a failed status without a message ends in the catch.
                    val message = if (status) "" else json.getString("message")
                    println("i am response this =>" + "2" +json)
                    runOnUiThread {
                        dialog.hide()
                        if (status) {
                            Toast.makeText(this@EditProfile,"نام کاربری شما تغییر کرد!",Toast.LENGTH_LONG).show()
                            // cach.user!! throws if the cached user has been cleared. On success
                            // the profile is fetched again so the screen shows what the server
                            // stored.
                            get_user(cach.user!!)
                        } else {
                            Toast.makeText(this@EditProfile, message, Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: JSONException) {
                    println("eroor encode json =" + e.message)
                    runOnUiThread {
                        dialog.hide()
                        server_error()
                    }
                } catch (e: IOException) {
                    // The body read failed midway: the same path as a failed request.
                    onFailure(call, e)
                }
            }
        })
    }
    /**
     * Only passes through to super. Image picking returns through pickImage, not through this
     * method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Posts the fixed field remove=remove with the same timeouts and the same response handling as
     * the username change. After success, get_user reloads the user, and set_data_user then hides
     * the remove button when the user has no image.
     */
    fun remove_img(){
        dialog.show()
        val url = URLs.remove_img_profile
        val requestBody = FormBody.Builder()
            .add("remove", "remove")
            .build()

        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Authorization", cach.token)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message)
                runOnUiThread {
                    dialog.hide()
                    server_error()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    println("failedddd =")
                    response.close()
                    runOnUiThread {
                        dialog.hide()
                        server_error()
                    }
                    return
                }

                try {
                    val json = JSONObject(response.body?.string() ?: "")
                    val status = json.getBoolean("status")
                    // Read here, so that a failed status without a message ends in the catch.
                    val message = if (status) "" else json.getString("message")
                    println("i am response this =>" + "2" +json)
                    runOnUiThread {
                        dialog.hide()
                        if (status) {
                            Toast.makeText(this@EditProfile,"تصویر پروفایل حذف شد!",Toast.LENGTH_LONG).show()
                            get_user(cach.user!!)

                        } else {

                            Toast.makeText(this@EditProfile, message, Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: JSONException) {
                    println("eroor encode json =" + e.message)
                    runOnUiThread {
                        dialog.hide()
                        server_error()
                    }
                } catch (e: IOException) {
                    // The body read failed midway: the same path as a failed request.
                    onFailure(call, e)
                }
            }
        })
    }

    /**
     * The local builder named dialog shadows the progress dialog field. "Retry" only closes the
     * alert and sends nothing, while "Support" opens URLs.telegram in whatever app handles the
     * view intent.
     */
    fun server_error() {
        val dialog = android.app.AlertDialog.Builder(this, R.style.DarkDialog)
        dialog.setMessage("برقراری ارتباط با سرور ناموفق بود .")
        dialog.setPositiveButton("تلاش مجدد") { _, _ ->
        }
        dialog.setNegativeButton("پشتیبانی") { _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.telegram)))
            showStyled(dialog)

        }
        showStyled(dialog)
    }

    /**
     * The picked image is decoded, shrunk to at most 1080 pixels on its longer side and re-encoded
     * as JPEG at quality 50. A stream that won't open, an image that won't decode or any thrown
     * exception all give null.
     */
    fun start_upload(uri: Uri) {
        val imgBytes = try {
            contentResolver.openInputStream(uri)?.use { input ->
                val original = BitmapFactory.decodeStream(input) ?: return@use null
                val scaled = scale_down(original)
                ByteArrayOutputStream().use { out ->
                    scaled.compress(Bitmap.CompressFormat.JPEG, 50, out)
                    out.toByteArray()
                }
            }
        } catch (e: Exception) {
            null
        }

        if (imgBytes == null) {
            Toast.makeText(this, "خطا در خواندن تصویر!", Toast.LENGTH_SHORT).show()
            return
        }
        // The progress dialog is shown only after the bytes are ready, so a read failure never
        // leaves it on screen.
        dialog.show()
        val imgBody = imgBytes.toRequestBody("image/jpeg".toMediaType())

        // The server receives the image as multipart form field "img" with file name
        // "profile.jpg".
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("img", "profile.jpg", imgBody)
            .build()

        val request = Request.Builder()
            .url(URLs.update_profile)
            .post(requestBody)
            .header("Authorization", cach.token)
            .build()

        // The write timeout is longer than in the other requests because the body here is a whole
        // image.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    dialog.hide()
                    Toast.makeText(
                        this@EditProfile,
                        "خطا در بارگذاری تصویر!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path. success is true only when both the HTTP
                // status and the JSON "status" are true. optBoolean gives false when "status" is
                // missing, and unreadable JSON or a failed body read also count as failure.
                val success = response.use { res ->
                    if (res.isSuccessful) {
                        try {
                            val json = JSONObject(res.body?.string() ?: "")
                            json.optBoolean("status")
                        } catch (e: JSONException) {
                            false
                        } catch (e: IOException) {
                            false
                        }
                    } else false
                }

                runOnUiThread {
                    dialog.hide()
                    if (success) {
                        Toast.makeText(
                            this@EditProfile,
                            "تصویر پروفایل بروزرسانی شد!",
                            Toast.LENGTH_SHORT
                        ).show()

                        // The remove button is shown at once, before the refreshed user arrives.
                        remove_bt.visibility = android.view.View.VISIBLE
                        get_user(cach.user!!)
                    } else {
                        Toast.makeText(
                            this@EditProfile,
                            "خطا در بارگذاری تصویر!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })
    }

    /**
     * The ratio keeps the aspect: 4000x3000 gives scale 0.27 and a 1080x810 result. A bitmap whose
     * longer side is already at most max is returned unchanged as the same object.
     */
    private fun scale_down(bitmap: Bitmap, max: Int = 1080): Bitmap {
        val maxDimension = maxOf(bitmap.width, bitmap.height)
        if (maxDimension <= max) return bitmap
        val scale = max.toFloat() / maxDimension
        return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scale).toInt(),
            (bitmap.height * scale).toInt(),
            true
        )
    }

    /**
     * ImageOnly limits the system picker to images, and the choice comes back to pickImage.
     */
    fun open_gallery() {
        pickImage.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

    /**
     * Fetches the current user with a GET. Failures here are only logged, with no dialog or toast,
     * because this runs in the background after other actions and on every onStart.
     */
    fun get_user(user: JSONObject) {
        val url = URLs.user
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS) // Connection timeout
            .writeTimeout(10, TimeUnit.SECONDS)  // Write timeout
            .readTimeout(15, TimeUnit.SECONDS)   // Read timeout
            .build()



        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Authorization", cach.token)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    println("failedddd =")
                    response.close()
                    return
                }

                try {
                    val json = JSONObject(response.body?.string() ?: "")
                    val status = json.getBoolean("status")
                    // Read here, so that a true status without data ends in the catch.
                    val data = if (status) json.getJSONObject("data") else JSONObject()
                    // The response carries the auth token, so only the status is logged
                    println("i am response this =>" + status)
                    runOnUiThread {
                        if (status) {
                            // Runs only when status is true. A false status leaves the cached user
                            // and the screen as they were.
                            sucssess_login(data)

                        }
                    }
                } catch (e: JSONException) {
                    println("eroor encode json =" + e.message)
                }
            }
        })
    }


    /**
     * The "token" in the fetched data replaces cach.token, so every later request uses it.
     * getString throws JSONException if the token is absent.
     */
    fun sucssess_login(data: JSONObject) {
        cach.user = data
        cach.token = data.getString("token")
        set_data_user()
    }

    /**
     * Email and mobile are shown read-only; only the username can be edited. getLong needs
     * "expire_at" in the cached user and throws JSONException without it.
     */
    fun set_data_user(){
        email_f.isEnabled = false
        mobile_f.isEnabled = false
        val username = cach.user!!.tryGetString("username")
        val email = cach.user!!.tryGetString("email")
        val mobile = cach.user!!.tryGetString("mobile")
        val time = cach.user!!.getLong("expire_at")
        val image_uri =cach.user!!.tryGetString("image_full_addres")
        runOnUiThread {
            // A value equal to the text "null" leaves that field as it was instead of writing
            // "null" into it.
            if (username!="null") {
                username_f.setText(username)
            }
            if (email!="null") {
                email_f.setText(email)
            }
            if (mobile!="null") {
                mobile_f.setText(mobile)
            }

        }

        // A real image address shows the remove button, the change label and the remote picture,
        // with person2 shown while Glide loads. An empty or "null" address shows the default
        // picture, hides the remove button and uses the add label.
        if (image_uri != "null" && image_uri != ""){
            remove_bt.visibility = android.view.View.VISIBLE
            add_image_bt.text = "تغییر تصویر"
            Glide.with(this)
                .load(image_uri.toUri())
                .centerCrop()
                .placeholder(com.selrilor.sands.R.drawable.person2)
                .into(image_profile)

        }
        else {
            remove_bt.visibility = android.view.View.GONE
            add_image_bt.text = "افزودن تصویر"
            image_profile.setImageResource(com.selrilor.sands.R.drawable.person2)
        }

    }
    /**
     * Runs each time the screen becomes visible. set_data_user shows the cached user at once,
     * while get_user replaces it with the server copy when that arrives. Both throw if cach.user
     * is null.
     */
    override fun onStart() {
        super.onStart()
        get_user(cach.user!!)
        set_data_user()

    }

}
