/*
 * Shows a grid of stories fetched from the server and, on a tap, fetches that story's details and
 * opens them in another screen. onCreate sizes the grid columns from the screen width and calls
 * get_data. get_data hands a successful reply to set_data, which builds the adapter and adds one
 * extra "show more" entry. Tapping a story goes through open_story and get_data_one_story to
 * set_data_story, which passes the details on through ModelDetails_story. Network or server
 * problems end in showTvDialog, whose dialogType number decides what the dialog buttons do.
 */
package com.selrilor.sands.StoryDetailsV

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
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
import android.widget.Toast

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrilor.sands.DetailsStory
import com.selrilor.sands.List_servers
import com.selrilor.sands.startLink
import com.selrilor.sands.Login
import com.selrilor.sands.ModelDetails_story
import com.selrilor.sands.R
import com.selrilor.sands.Story
import com.selrilor.sands.StoryAdaptor
import com.selrilor.sands.StoryDetails
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.setProgressDialog
import com.selrilor.sands.isOnline
import com.selrilor.sands.applyPopupStyle
import com.selrilor.sands.applyPopupFocus

import java.util.concurrent.TimeUnit

import koleton.api.hideSkeleton

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.IOException

/**
 * Holds the grid, its adapter and a blocking progress dialog. Both network calls use OkHttp
 * callbacks, which run off the UI thread, so any UI work in them goes through runOnUiThread.
 */
class All_Story_View : AppCompatActivity() {
    /**
     * Created anew by each set_data call, once a list reply has arrived.
     */
    private lateinit var storyAdabtor: StoryAdaptor
    private lateinit var storyGrid: RecyclerView
    /**
     * Rebuilt from scratch on each set_data call, so a repeated get_data replaces the grid
     * contents and does not append to them.
     */
    private lateinit var jsonList_story: ArrayList<Story>
    private var lastPressedTime: Long = 0
    val PERIOD: Int = 2000
    /**
     * Progress dialog created in onCreate and shown by get_data_one_story, so that method must not
     * run before onCreate. It cannot be cancelled by the user and is hidden on every path of the
     * request.
     */
    lateinit var dialog: AlertDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT), navigationBarStyle = SystemBarStyle.dark(
                Color.TRANSPARENT
            )
        )
        setContentView(R.layout.activity_all_story_view)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        storyGrid = findViewById(R.id.story)
        // The dialog is set to non-cancellable so the user cannot dismiss it while a detail
        // request is pending.
        dialog   = this.setProgressDialog(" لطفا منتظر بمانید ...")
        dialog.setCancelable(false)
        storyGrid.setHasFixedSize(true)


        val minItemSizeDp = 75f  // حداقل عرض هر کارت (بر حسب dp)
        val spacingDp = 8f  // فاصله بین کارت‌ها (بر حسب dp)
        // Converts the screen width from pixels to dp, for example 1080 px at density 2.625 gives
        // about 411.4 dp.
        val screenWidthDp = resources.displayMetrics.widthPixels / resources.displayMetrics.density

        // Fits as many 75 dp cards with an 8 dp gap as the width allows, but never fewer than 2.
        // For example (411.4 + 8) / 83 = 5.05 gives 5 columns.
        val calculatedColumns = maxOf(2, ((screenWidthDp + spacingDp) / (minItemSizeDp + spacingDp)).toInt())
        // With 5 columns and 6 gaps this gives (411.4 − 48) / 5 ≈ 72.7 dp per card. The value is
        // only printed; the layout manager gets the column count alone.
        val itemWidthDp = (screenWidthDp - (spacingDp * (calculatedColumns + 1))) / calculatedColumns
        println("Columns: $calculatedColumns, Item Width: ${itemWidthDp}dp")

        storyGrid.layoutManager = GridLayoutManager(this, calculatedColumns)
        // The item decoration works in pixels, so the 8 dp gap becomes 21 px at density 2.625.
        val spacing = (spacingDp * resources.displayMetrics.density).toInt()
        storyGrid.addItemDecoration(EqualSpacingItemDecoration(calculatedColumns, spacing))
        get_data()

    }
    /**
     * Loads the story list with the saved token in the Authorization header. A network failure, an
     * unsuccessful HTTP status or unparseable JSON shows the server error dialog.
     */
    fun get_data(){
        val url_get = URLs.paging_Story


        // A new client is built on each call, with a 10 s limit for connecting and writing and a
        // 15 s limit for reading.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder()
            .url(url_get)
            .get()
            .addHeader("Authorization",cach.token)
            .build()

        // اجرای درخواست در یک thread جداگانه
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message)

                runOnUiThread {
                    server_error()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                // Closes the unread body before returning so the connection is released.
                if (!response.isSuccessful) {
                    println("failedddd =")
                    response.close()

                    runOnUiThread {
                        server_error()
                    }
                    return
                }

                try {
                    // دریافت پاسخ از سرور به صورت رشته‌ای
                    val responseString = response.body?.string() ?: ""

                    // تبدیل رشته پاسخ به شیء JSON
                    val jsonResponse = JSONObject(responseString)

                    // استخراج وضعیت پاسخ
                    val status = jsonResponse.getBoolean("status")
                    println("i am response this =>" + jsonResponse)



                    // A reply lacking its data or message also ends in the server error dialog.
                    runOnUiThread { try {

                        // Only a true status leads to set_data. A false status with one particular
                        // message means the account is in use on another device, and any other
                        // message shows the general server error.
                        if (status) {
                            val js: JSONArray = jsonResponse.getJSONArray("data")
                            set_data(js)

                        } else {
                            // در صورت وجود خطا، نمایش پیام خطا
                            if (jsonResponse.getString("message") == "Authorization 💩"
                            ) {
                                error_other_device()
                            } else server_error()
                        }

                    } catch (e: JSONException) { server_error() } }
                } catch (e: JSONException) {
                    println("eroor encode json =" + e.message)

                    runOnUiThread{
                        server_error()
                    }
                } catch (e: IOException) {
                    runOnUiThread { server_error() }
                }
            }
        })
    }
    /**
     * Dialog type 2: its middle button sends the user to the login screen, and its last button
     * opens support.
     */
    fun error_other_device() {

        showTvDialog(
            this,
            "",
            "دیوایس دیگری در حال استفاده از حساب کاربری شماست. لطفا مجدد لاگین کنید.",
            "دانلود ها",
            "ورود",
            "پشتیبانی",
            2
        )
    }
    /**
     * Dialog type 3: its middle button opens the server list screen, and its last button opens
     * support.
     */
    fun server_error() {

        showTvDialog(
            this,
            "",
            "برقراری ارتباط با سرور ناموفق بود از اتصال اینترنت خود مطمئن شوید.",
            "دانلود ها",
            "تنظیمات",
            "پشتیبانی",
            3
        )
    }
    /**
     * Runs on the UI thread because get_data calls it from runOnUiThread. It turns each JSON
     * object into a Story and hands the list to a new adapter.
     */
    fun set_data(js: JSONArray){
        jsonList_story = ArrayList()
        // Reads every element as an object, so a non-object element throws JSONException, which
        // the caller's inner catch turns into server_error.
        val jsonObjects = Array(js.length()) { index -> js.getJSONObject(index) }
        for (jsonObj in jsonObjects) {

            val itemStory = Story(jsonObj)
            jsonList_story.add(itemStory) // اضافه کردن داده‌های موقت به لیست
        }
        // When the list is empty, no extra entry is added and the grid shows nothing.
        if (jsonList_story.size != 0) {
            // The extra entry copies the last story and then replaces its title and clears its
            // images, so it keeps that story's other fields such as id.
            val jsonObjStatic = jsonObjects.last()
            val staticdata = Story(jsonObjStatic)
            staticdata.title = "نمایش بیشتر"
            staticdata.full_address_imgage = ""
            staticdata.image = ""
            jsonList_story.add(staticdata)
        }
        // reversed() makes a reversed copy and reverse() then flips it back in place. The final
        // order is the server order followed by the "show more" entry.
        jsonList_story = ArrayList(jsonList_story.reversed())
        storyGrid.hideSkeleton()
        jsonList_story.reverse()
        // The click choice is made by title text alone. Any entry whose title equals the "show
        // more" label opens the slider screen, and every other entry loads its details.
        storyAdabtor  = StoryAdaptor(jsonList_story) { itemDto: Story, position: Int ->
                if (itemDto.title == "نمایش بیشتر") open_static_story(itemDto, position) else open_story(
                    itemDto,
                    position
                )
            Log.e("MyActivity", "Clicked on item  $itemDto at position $position")

        }

        storyGrid.adapter  = storyAdabtor
    }
    fun open_static_story(story: Story, index: Int) {

        startActivity(Intent(this,All_Slider_VIew::class.java))

    }
    /**
     * Stores the title in ModelDetails_story before the request, so the details screen can read it
     * along with the story list later.
     */
    fun open_story(story: Story, index: Int) {
        ModelDetails_story.title = story.title
        get_data_one_story(story.id)

    }
    /**
     * Posts the story id as a form field and blocks the screen with the progress dialog until a
     * reply or failure arrives. Every outcome hides the dialog again.
     */
    fun get_data_one_story(id_story:Int) {
        dialog.show()
        val url_get = URLs.one_Story


        val formBody = FormBody.Builder()
            .add("id", id_story.toString())
            .build()


        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder()
            .url(url_get)
            .post(formBody)
            .addHeader("Authorization",cach.token)
            .build()

        // اجرای درخواست در یک thread جداگانه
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
                    // The dialog is hidden before the body is parsed, and the parse errors below
                    // hide it a second time.
                    runOnUiThread {
                        dialog.hide()
                    }

                    // دریافت پاسخ از سرور به صورت رشته‌ای
                    val responseString = response.body?.string() ?: ""

                    // تبدیل رشته پاسخ به شیء JSON
                    val jsonResponse = JSONObject(responseString)

                    // استخراج وضعیت پاسخ
                    val status = jsonResponse.getBoolean("status")
                    println("i am response this =>2" + jsonResponse)

                    if (status) {
                        val js = jsonResponse.getJSONArray("data")
                        println("i am response this =>2data1" + js)

                        // Called on the OkHttp callback thread, not the UI thread.
                        set_data_story(js)

                    } else {
                        // در صورت وجود خطا، نمایش پیام خطا
                        val errorMessage =
                            jsonResponse.getString("message")
                        // A false status shows the server's own message as a toast instead of a
                        // dialog.
                        runOnUiThread {
                            Toast.makeText(applicationContext, errorMessage, Toast.LENGTH_LONG)
                                .show()
                        }

                    }
                } catch (e: JSONException) {

                    println("eroor encode json =" + e.message)

                    runOnUiThread{
                        dialog.hide()
                        server_error()
                    }
                } catch (e: IOException) {
                    runOnUiThread {
                        dialog.hide()
                        server_error()
                    }
                }
            }
        })
    }
    /**
     * Builds StoryDetails objects from the reply. An empty array gives a toast, and a non-empty
     * one is stored in ModelDetails_story.story before DetailsStory starts. The intent itself
     * carries no extras.
     */
    fun set_data_story(response_story: JSONArray) {
        println("response is =>" + response_story)

        val detailsList = ArrayList<StoryDetails>()

        val jsonObjects = Array(response_story.length()) { index -> response_story.getJSONObject(index) }
        for (jsonObj in jsonObjects) {

            val details = StoryDetails(jsonObj)
            println("response is => dont have respose list" + details.title)


            detailsList.add(details)

        }
        if (detailsList.size == 0) {
            runOnUiThread {
                Toast.makeText(
                    this@All_Story_View,
                    "چیزی جهت نمایش وجود ندارد!",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            val intent = Intent(this@All_Story_View, DetailsStory::class.java)
            ModelDetails_story.story = detailsList
            startActivity(intent)

        }
    }
    /**
     * Dialog type 0: its middle button retries get_data once the device is online. If it is still
     * offline, this same dialog appears again.
     */
    fun no_internet() {

        showTvDialog(
            this,
            "",
            "به دلیل آنلاین بودن اپلیکیشن لطفا از متصل بودن اینترنت خود اطمینان حاصل کنید و سپس تلاش مجدد را بزنید.",
            "دانلود ها",
            "تلاش مجدد",
            "پشتیبانی",
            0
        )
    }
    /**
     * Builds a dialog that cannot be cancelled, with three buttons: neutral, positive and
     * negative. Each button routes dialogType to its own handler. The local dialog here hides the
     * progress-dialog field of the same name.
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
            val dialog = androidx.appcompat.app.AlertDialog.Builder(context, R.style.DarkDialog)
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
                .create()

            // Layout and window settings are applied before show(). The title and button styling
            // has to wait for the show listener, because the buttons only exist after the dialog
            // is shown.
            configureDialogAppearance(dialog)
            setupDialogListeners(dialog)
            dialog.show()
        }
    }

    /**
     * No type has a case here, so the first button only dismisses the dialog.
     */
    private fun handleButton1Click(dialogType: Int) {
        when (dialogType) {
            // افزودن منطق خاص برای هر نوع دیالوگ در صورت نیاز
        }
    }

    /**
     * Type 1 has no case here, and no code in this file creates a type 1 dialog.
     */
    private fun handleButton2Click(dialogType: Int) {
        when (dialogType) {
            0 -> if (isOnline(this)) get_data() else no_internet()
            2 -> open_login()
            3 -> open_settings()
        }
    }

    private fun handleButton3Click(dialogType: Int) {
        when (dialogType) {
            // Every type opens the support link.
            0, 1, 2, 3 -> startLink(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.sup_telegram)))
        }
    }

    /**
     * Gives each grid cell offsets so that the gaps come out equal. With includeEdge on, the outer
     * edges also get the full spacing.
     */
    class GridSpacingItemDecoration2(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount

            if (includeEdge) {
                // Example with spanCount 3 and spacing 9: columns 0, 1 and 2 get left/right
                // offsets of 9/3, 6/6 and 3/9. Each inner gap is therefore 3 + 6 = 9.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                // Only the first row gets a top offset. Every row gets a bottom offset, so
                // vertical gaps are also one spacing wide.
                if (position < spanCount) {
                    // ایتم‌های بالایی
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                // محاسبه فاصله برای حالت بدون حاشیه
                outRect.left = column * spacing / spanCount
                // Without edges, the same example gives 0/6, 3/3 and 6/0. The outer edges stay
                // flush and each inner gap is 6 + 3 = 9.
                outRect.right = spacing - (column + 1) * spacing / spanCount

                // A top offset is added to every row except the first, so no space is added above
                // the grid.
                if (position >= spanCount) {
                    // ایتم‌های پایینی
                    outRect.top = spacing
                }
            }
        }
    }
    private fun open_settings() {
        val intent = Intent(this, List_servers::class.java)
        startActivity(intent)
    }
    /**
     * Finishes this screen after starting login, so pressing back from login does not return to
     * this grid.
     */
    fun open_login() {
        startActivity(Intent(this, Login::class.java))
        finish()
    }


    // متد پیکربندی ظاهر دیالوگ
    private fun configureDialogAppearance(dialog: androidx.appcompat.app.AlertDialog) {
        dialog.setCanceledOnTouchOutside(false)

        dialog.window?.apply {
            // Sets the dialog width to 80% of the screen width in pixels, for example 864 px on a
            // 1080 px screen. The height wraps the content.
            setLayout((resources.displayMetrics.widthPixels * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            applyPopupStyle(this)  // استفاده از تابع سفارشی
        }
    }

    // متد تنظیم شنونده‌های دیالوگ
    private fun setupDialogListeners(dialog: androidx.appcompat.app.AlertDialog) {
        // Title and button styling runs in the show listener because the views do not exist before
        // the dialog is shown.
        dialog.setOnShowListener {
            configureTitleView(dialog)
            configureButtons(dialog)
        }

        dialog.setOnKeyListener { _, keyCode, event ->
            handleKeyEvents(dialog, keyCode, event)
        }
    }

    // متد پیکربندی نمای عنوان
    private fun configureTitleView(dialog: androidx.appcompat.app.AlertDialog) {
        // The ?.apply skips all of this when the dialog has no title view.
        dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.apply {
            gravity = Gravity.CENTER
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            textDirection = View.TEXT_DIRECTION_RTL
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            // Gives the title the full width of its parent so that centering the text centers it
            // across the dialog.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    // متد پیکربندی دکمه‌ها
    private fun configureButtons(dialog: androidx.appcompat.app.AlertDialog) {
        val yesButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val noButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val cancelButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)

        yesButton?.setTextColor(ContextCompat.getColor(this, R.color.orange))
        noButton?.setTextColor(ContextCompat.getColor(this, R.color.color_light_select))
        cancelButton?.setTextColor(ContextCompat.getColor(this, R.color.select))

        // Null buttons are skipped, so a dialog built with fewer buttons is still handled.
        listOf(yesButton, noButton, cancelButton).forEach { button ->
            button?.let { applyPopupFocus(it) }  // استفاده از تابع سفارشی
        }

        // Starts D-pad focus on the positive (middle) button.
        yesButton?.requestFocus()

        // تنظیم فوکوس بین دکمه‌ها
        yesButton?.nextFocusDownId =
            noButton?.id ?: yesButton.id

        noButton?.nextFocusDownId =
            cancelButton?.id ?: noButton.id
        noButton?.nextFocusUpId =
            yesButton?.id ?: noButton.id

        cancelButton?.nextFocusUpId =
            noButton?.id ?: cancelButton.id

    }

    // متد مدیریت رویدادهای کلید (جهت فشردن دکمه‌ها با D-Pad)
    private fun handleKeyEvents(
        dialog: androidx.appcompat.app.AlertDialog,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Returns true to consume a key and false to let the dialog handle it as usual.
        return when {
            // The centre key clicks the focused button on key-down. If the focused view is not a
            // Button, nothing is clicked, but the key is still consumed.
            keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.action == KeyEvent.ACTION_DOWN -> {
                (dialog.currentFocus as? Button)?.performClick()
                true
            }

            // Consuming Back on key-up keeps it from closing the dialog, along with
            // setCancelable(false).
            keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP -> {
                true
            }

            else -> false
        }
    }


    /**
     * Adds the same spacing on all four sides of every item. Neighbouring cards therefore sit two
     * spacings apart, while the grid edges get one.
     */
    class EqualSpacingItemDecoration(private val spanCount: Int, private val spacing: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount

            outRect.left = spacing
            outRect.right = spacing
            outRect.top = spacing
            outRect.bottom = spacing
        }
    }
}
