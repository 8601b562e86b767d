/*
 * Fetches a list of slides from the server with the cached authorization token, shows them in a
 * vertical RecyclerView, and opens a details screen or an external link when one is tapped.
 * get_data runs the request on OkHttp's background thread, and each failure it catches ends on the
 * UI thread in a non-cancelable dialog. showTvDialog builds that dialog with three buttons whose
 * actions depend on a numeric dialog type, lays it out right to left and chains the buttons' focus
 * for D-pad use. jsonList_slider is filled by set_data and read by open_Slider, so a tap can only
 * come after a successful load.
 */
package com.selrilor.sands.StoryDetailsV

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.DetailsView
import com.selrilor.sands.List_servers
import com.selrilor.sands.startLink
import com.selrilor.sands.Login
import com.selrilor.sands.ModelDetails
import com.selrilor.sands.R
import com.selrilor.sands.Slide
import com.selrilor.sands.SliderAdaptor1
import com.selrilor.sands.URLs
import com.selrilor.sands.applyPopupFocus
import com.selrilor.sands.applyPopupStyle
import com.selrilor.sands.cach
import com.selrilor.sands.isOnline
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class All_Slider_VIew : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var slideAdaptor:SliderAdaptor1
    /**
     * Lateinit and set only in set_data; the adapter receives this same list, so adapter positions
     * index it directly.
     */
    private lateinit var jsonList_slider: ArrayList<Slide>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        setContentView(R.layout.activity_all_slider_view)
        // After edge-to-edge, padding the root by the system bar insets keeps content out from
        // under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        recyclerView = findViewById(R.id.slider)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Called from onCreate, so each recreation of the activity fetches the slides again.
        get_data()
    }

    fun get_data() {
        val url = URLs.all_Slider
        // A new client is built per call, with 10-second connect and write timeouts and a
        // 15-second read timeout.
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
        // enqueue delivers both callbacks off the main thread, so each view or dialog call below
        // goes through runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message)
                runOnUiThread { server_error() }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    println("failedddd =")
                    // Closed here because this path returns without reading the body; on the
                    // success path body.string() consumes it.
                    response.close()
                    runOnUiThread { server_error() }
                    return
                }
                try {
                    // A missing body becomes an empty string, which makes JSONObject throw and
                    // lands in the JSONException handler below.
                    val data = response.body?.string() ?: ""
                    val jsonObject = JSONObject(data)
                    // getBoolean throws JSONException when status is absent or not a boolean, so
                    // that also ends in server_error.
                    val status = jsonObject.getBoolean("status")
                    println("i am response this =>$jsonObject")
                    // A reply lacking its data or message also ends in the server error dialog.
                    runOnUiThread { try {
                        if (status) {
                            val dataArray = jsonObject.getJSONArray("data")
                            set_data(dataArray)
                        } else {
                            val message = jsonObject.getString("message")
                            // Only an exact match on this message counts as the session being used
                            // elsewhere; any other message shows the generic server error.
                            if (message == "Authorization 💩") {
                                error_other_device()
                            } else {
                                server_error()

                            }
                        }
                    } catch (e: JSONException) { server_error() } }

                } catch (e: JSONException) {
                    println("eroor encode json =" + e.message)
                    runOnUiThread { server_error() }
                } catch (e: IOException) {
                    runOnUiThread { server_error() }
                }
            }
        })
    }

    fun error_other_device() {
        showTvDialog(
            this,
            "",
            "دیوایس دیگری در حال استفاده از حساب کاربری شماست. لطفا مجدد لاگین کنید.",
            "دانلود ها",
            "ورود",
            "پشتیبانی",
            2,
        )
    }

    fun server_error() {
        showTvDialog(
            this,
            "",
            "برقراری ارتباط با سرور ناموفق بود از اتصال اینترنت خود مطمین شوید.",
            "دانلود ها",
            "تنظیمات",
            "پشتیبانی",
            3,
        )
    }

    /**
     * Each call replaces the list and the adapter. The list is reversed while building and
     * reversed again afterwards, so it ends in server order: [A, B, C] becomes C, B, A and then A,
     * B, C.
     */
    fun set_data(js: JSONArray) {
        jsonList_slider = ArrayList()
        (0 until js.length())
            .map { js.getJSONObject(it) }
            .reversed()
            .forEach { jsonObj -> jsonList_slider.add(Slide(jsonObj)) }

        jsonList_slider.reverse()
        // pos is the adapter position, used as the index into jsonList_slider.
        slideAdaptor = SliderAdaptor1(jsonList_slider) { item, pos ->
            open_Slider(pos)
            Log.e("MyActivity", "Clicked on item  $item at position $pos")
        }
        recyclerView.adapter = slideAdaptor

    }

    fun open_Slider(index: Int) {
        val slider = jsonList_slider[index]
        // A "move" slide opens DetailsView; any other type treats data as a URI for an external
        // link.
        when (slider.type) {
            "move" -> {
                val intent = Intent(this, DetailsView::class.java)
                // data must be an integer string here, since toInt throws on anything else; the
                // shared ModelDetails fields are set before the activity is started.
                ModelDetails.idd = slider.data.toInt()
                ModelDetails.foodd = null
                ModelDetails.normall = false
                startActivity(intent)
            }

            else -> {
                // The URI goes to startLink instead of a direct startActivity call.
                val browserIntent = Intent(Intent.ACTION_VIEW, slider.data.toUri())
                startLink(browserIntent)
            }
        }
    }

    /**
     * Type 0 dialog; its retry button checks connectivity again before refetching.
     */
    fun no_internet() {
        showTvDialog(
            this,
            "",
            "به دلیل آنلاین بودن اپلیکیشن لطفا از متصل بودن اینترنت خود اطمینان حاصل کنید و سپس تلاش مجدد را بزنید.",
            "دانلود ها",
            "تلاش مجدد",
            "پشتیبانی",
            0,
        )
    }

    /**
     * The buttons map as neutral = button1Text, positive = button2Text, negative = button3Text.
     * dialogType picks what each click does: 0 is no internet, 2 is another device, 3 is a server
     * error. The dialog is built through runOnUiThread, so it can be called from any thread.
     */
    private fun showTvDialog(
        context: Context,
        title: String,
        content: String,
        button1Text: String,
        button2Text: String,
        button3Text: String,
        dialogType: Int,
    ) {
        runOnUiThread {
            val dialogBuilder = AlertDialog.Builder(context, R.style.DarkDialog)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNeutralButton(button1Text) { _, _ ->
                    handleButton1Click(dialogType)
                }.setPositiveButton(button2Text) { _, _ ->
                    handleButton2Click(dialogType)
                }.setNegativeButton(button3Text) { _, _ ->
                    handleButton3Click(dialogType)
                }

            // Window size and direction are set on the created dialog before it is shown.
            val dialog = dialogBuilder.create()

            configureDialogAppearance(dialog)
            // The title and button views are looked up in the show listener, once the dialog's
            // views exist.
            setupDialogListeners(dialog)

            dialog.show()
        }
    }

    /**
     * The neutral button has no action of its own for any type; clicking it only closes the
     * dialog.
     */
    private fun handleButton1Click(dialogType: Int) {
    }

    private fun open_settings() {
        val intent = Intent(this, List_servers::class.java)
        startActivity(intent)
    }

    /**
     * Type 0 retries when online or shows the no-internet dialog again, type 2 goes to login, type
     * 3 opens List_servers; any other type does nothing.
     */
    private fun handleButton2Click(dialogType: Int) {
        when (dialogType) {
            0 -> {
                if (isOnline(this)) {
                    get_data()
                } else {
                    no_internet()
                }
            }

            2 -> {
                open_login()
            }

            3 -> {
                open_settings()
            }
        }
    }

    fun open_login() {
        val intent = Intent(this, Login::class.java)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so going back from Login does not
        // return here.
        finish()
    }

    /**
     * Every type produced in this activity opens the same support link.
     */
    private fun handleButton3Click(dialogType: Int) {
        when (dialogType) {
            0, 1, 2, 3 -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, URLs.sup_telegram.toUri())
                startLink(browserIntent)
            }
        }
    }


    private fun configureDialogAppearance(dialog: AlertDialog) {
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.apply {
            val displayMetrics = resources.displayMetrics
            // The dialog takes 80% of the screen width, so a 1920-pixel-wide display gives 1536
            // pixels; height wraps the content.
            val width = (displayMetrics.widthPixels * 0.80).toInt()
            setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            // Right-to-left layout matches the Persian text the dialogs carry.
            decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            applyPopupStyle(this)
        }
    }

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
        // The title view can be null, so the styling is applied only when it is found.
        val titleView = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        titleView?.apply {
            gravity = Gravity.CENTER
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            textDirection = View.TEXT_DIRECTION_RTL
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    private fun configureButtons(dialog: AlertDialog) {
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)

        // Each button gets its own color so the three choices are distinguishable on a TV screen.
        positiveButton?.setTextColor(ContextCompat.getColor(this, R.color.orange))
        negativeButton?.setTextColor(ContextCompat.getColor(this, R.color.color_light_select))
        neutralButton?.setTextColor(ContextCompat.getColor(this, R.color.select))

        listOf(positiveButton, negativeButton, neutralButton).forEach { button ->
            button?.let { applyPopupFocus(it) }
        }

        // Focus starts on the positive button. Down moves positive to negative to neutral and up
        // goes back; a missing neighbor falls back to the button's own id, so focus stays put.
        positiveButton?.apply {
            requestFocus()
            nextFocusDownId =
                negativeButton?.id ?: this.id
        }

        negativeButton?.apply {
            nextFocusDownId =
                neutralButton?.id ?: this.id
            nextFocusUpId =
                positiveButton?.id ?: this.id
        }

        neutralButton?.apply {
            nextFocusUpId =
                negativeButton?.id ?: this.id
        }
    }

    private fun handleKeyEvents(
        dialog: AlertDialog,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        return when {
            // A center press on key down clicks the focused button. It returns true even when
            // nothing is focused, so the dialog's default handling does not also act on the press.
            keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event?.action == KeyEvent.ACTION_DOWN -> {
                dialog.currentFocus?.let { focusedView ->
                    (focusedView as? Button)?.performClick()
                }
                true
            }

            // Back is consumed so the dialog stays open
            keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP -> {
                true
            }

            else -> false
        }
    }
}
