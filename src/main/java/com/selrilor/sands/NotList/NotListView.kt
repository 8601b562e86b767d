/*
 * Shows a list of notifications loaded from the server. onCreate puts a skeleton placeholder on
 * the list and calls get_list, which sends an authorized GET on an OkHttp background thread and
 * parses the JSON reply. The result goes back to the UI thread: a true status hands the "data"
 * array to set_data, which swaps the skeleton for a populated adapter. Any other outcome opens one
 * of two non-cancelable dialogs, and the retry button in server_error calls get_list again.
 */
package com.selrilor.sands.NotList

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageButton
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.R
import com.selrilor.sands.Adaptors.NotAdabtor
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.models.Not
import com.selrilor.sands.showStyled
import koleton.api.hideSkeleton
import koleton.api.loadSkeleton
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class NotListView : AppCompatActivity() {
    private lateinit var notList: ArrayList<Not>
    private lateinit var notAdabtor: NotAdabtor
    private lateinit var recyclerView: RecyclerView
    private lateinit var back_bt: ImageButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT), statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        setContentView(R.layout.activity_not_list_view)

        // The bars are made transparent above, so the root is padded by the system bar insets to
        // keep content from being drawn under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        if (URLs.type == "device"){
        }


        recyclerView = findViewById<RecyclerView>(R.id.tableview1)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        this.notList = ArrayList()
        // One placeholder card is shown until set_data calls hideSkeleton; a failed load leaves it
        // in place behind the error dialog.
        recyclerView.loadSkeleton(R.layout.card_support) {

            color(R.color.backg2)
            itemCount(1)
        }
        back_bt = findViewById(R.id.back_bt)
        back_bt.setOnClickListener {
            finish()
        }
        get_list()


    }
    /**
     * A new client is built on every call, with 10 second connect and write timeouts and a 15
     * second read timeout. The request carries cach.token as its Authorization header. The
     * callbacks run off the main thread, so every view or dialog change is posted with
     * runOnUiThread.
     */
    fun get_list() {
        val url = URLs.get_all_notifications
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
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message)
                runOnUiThread {
                    server_error()
                }

            }

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx reply is closed without reading its body and treated as a server
                // error.
                if (!response.isSuccessful) {
                    println("failedddd =")
                    response.close()
                    runOnUiThread {
                        server_error()

                    }
                } else {
                    try {

                        // A null body becomes an empty string, which JSONObject rejects with a
                        // JSONException; the outer catch then shows server_error.
                        val body_text = response.body?.string() ?: ""
                        val json = JSONObject(body_text)
                        // A reply with no boolean "status" also throws here and takes the same
                        // outer catch.
                        val status = json.getBoolean("status")
                        println("i am response this =>" + json)


                        runOnUiThread {
                            // A reply lacking "data" or "message", or with an item that is not an
                            // object, ends in server_error here too.
                            try {
                                if (status) {
                                    val data = json.getJSONArray("data")
                                    set_data(data)

                                } else {
                                    // Only an exact match with this fixed message picks the
                                    // other-device dialog; any other message, or none, leads to
                                    // server_error.
                                    if (json.getString("message") == "Authorization \uD83D\uDCA9")
                                    {
                                        error_other_device()
                                    }
                                    else{
                                        server_error()
                                    }
                                }
                            } catch (e: JSONException) {
                                println("eroor encode json =" + e.message)
                                server_error()
                            }

                        }

                    } catch (e: JSONException) {
                        println("eroor encode json =" + e.message)
                        runOnUiThread {
                            server_error()

                        }
                    } catch (e: IOException) {
                        // The body read failed midway: the same path as a failed request.
                        onFailure(call, e)
                    }
                }
            }
        })

    }
    @Throws(JSONException::class)
    fun set_data(js:JSONArray){
        // A fresh list is made on each call, so a retry replaces the rows rather than appending
        // duplicates.
        notList=ArrayList()
        // Every element is read as an object before any Not is built, so one bad element throws
        // before the list is filled.
        val notifications = Array(js.length()) { i -> js.getJSONObject(i) }
        notifications.forEach {
            val not = Not(it)
            notList.add(not)
        }
        recyclerView.hideSkeleton()

        // The server order is reversed for display; items [a, b, c] appear as c, b, a.
        notList.reverse()
        // A new adapter is attached on each load instead of the old one being updated.
        notAdabtor=NotAdabtor(notList)
        recyclerView.adapter=notAdabtor
        recyclerView.refreshDrawableState()
    }
    fun server_error()
    {
        // A screen already left shows no dialog.
        if (isFinishing) return
        // The dialog cannot be dismissed by tapping outside or pressing back, so the user has to
        // pick retry or support.
        val builder = AlertDialog.Builder(this, R.style.DarkDialog)
        builder.setMessage("برقراری ارتباط با سرور ناموفق بود "+"لطفا درصورتیکه از vpn استفاده میکنید آن را خاموش کنید و سپس تلاش مجدد را بزنید.")
        builder.setCancelable(false)
        // Retry sends the whole request again, and its result leads to set_data or to another
        // dialog.
        builder.setPositiveButton("تلاش مجدد"){ dialog, which ->
            get_list()
        }

        builder.setNegativeButton("پشتیبانی"){ dialog, which ->
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse(URLs.telegram)))
            // Show the dialog again so it stays up after opening support
            builder.showStyled()
        }
        builder.showStyled()
    }


    /**
     * Shown when the server's message marks the session as taken by another device; unlike
     * server_error it has no retry button, only the support action.
     */
    fun error_other_device()
    {
        // A screen already left shows no dialog.
        if (isFinishing) return
        val builder = AlertDialog.Builder(this, R.style.DarkDialog)
        builder.setMessage("دیوایس دیگری در حال استفاده از حساب کاربری شماست. لطفا مجدد لاگین کنید.")
        builder.setCancelable(false)

        builder.setNegativeButton("پشتیبانی"){ dialog, which ->
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse(URLs.telegram)))
            // Show the dialog again so it stays up after opening support
            builder.showStyled()
        }
        builder.showStyled()
    }


}
