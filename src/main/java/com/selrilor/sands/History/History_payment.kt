/*
 * Shows a paged payment history fetched from a server, loading further pages as the user nears the
 * end of the list. onCreate wires the views, puts a skeleton placeholder over the list and
 * requests page 1. get_data sends an authorized GET with a page query parameter and, back on the
 * main thread, either hands the JSON array to set_data or opens a blocking dialog. The fields
 * page, has_next and is_loading are shared state: is_loading allows one request at a time, while
 * page and has_next, set only by set_data, decide what the end-of-list callback fetches next.
 */
package com.selrilor.sands.History

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrilor.sands.Adaptors.HistoryAdabtor
import com.selrilor.sands.R
import com.selrilor.sands.showStyled
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.models.Pay

import java.io.IOException
import java.util.concurrent.TimeUnit

import koleton.Koleton
import koleton.api.hideSkeleton
import koleton.skeleton.RecyclerViewSkeleton

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class History_payment : AppCompatActivity() {
    /**
     * Holds the number of the last page applied by set_data, not the one in flight; with has_next
     * starting false, no further page is requested until the first response arrives.
     */
    private var page:Int=1
    private var has_next:Boolean=false
    /**
     * The same list instance is given to the adapter, so it is changed in place and never
     * replaced; the adapter learns of each change only through the notify calls in set_data.
     */
    private val payList:ArrayList<Pay> = arrayListOf()
    private lateinit var historyAdabtor: HistoryAdabtor
    private var is_loading:Boolean=false
    private lateinit var recyclerView: RecyclerView
    private lateinit var empty_label:TextView
    private lateinit var back_bt: ImageButton

    /**
     * One client serves every request of this activity; a connection that stalls past these limits
     * ends in onFailure, which clears is_loading.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        setContentView(R.layout.activity_history_payment)
        // Padding the root by the system bar insets keeps content clear of the transparent bars
        // that edge-to-edge drawing puts over it.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }


        back_bt = findViewById(R.id.imageButton2)
        back_bt.setOnClickListener { finish() }

        empty_label = findViewById(R.id.empty_label)
        recyclerView = findViewById(R.id.collection)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Example: after page 2 arrives with has_next true, reaching the end requests page 3;
        // while a request runs, or once a page reports has_next false, nothing is requested.
        // Posting runs get_data after the adapter's callback returns, still on the main thread.
        historyAdabtor = HistoryAdabtor(payList) {
            // called by the adapter when the end of the list is reached
            if (has_next == true && !is_loading) {
                recyclerView.post {
                    get_data(page + 1)
                }
            }

        }



        // Six placeholder card_history rows cover the list until set_data hides them for page 1;
        // the real adapter is attached only there, so a failed first page leaves the skeleton
        // showing.
        val id_skeleton = R.layout.card_history
        Koleton.skeletonLoader(recyclerView.context)
            .load(
                RecyclerViewSkeleton.Builder(recyclerView.context, id_skeleton)
                    .target(recyclerView)
                    .color(R.color.backg2)
                    .itemCount(6) // set item Count here
                    .build()

            )
        get_data(1)

    }

    /**
     * Returns at once while a request is running, so repeated triggers from scrolling or retries
     * are dropped. The cached token goes in the Authorization header as is.
     */
    fun get_data(page_number:Int) {
        if (is_loading){
            return
        }
        is_loading=true
        val url = URLs.get_history.toHttpUrl().newBuilder().addQueryParameter("page",page_number.toString()).build()
        val request = Request.Builder().url(url).get().addHeader("Authorization", cach.token).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =${e.message}")

                runOnUiThread {
                    // Results arriving after the activity starts finishing are dropped, so no
                    // dialog opens on a closing screen.
                    if (isFinishing){
                        return@runOnUiThread
                    }
                    is_loading=false
                    server_error(page_number)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here, off the main thread, because string() blocks; a missing
                // body becomes "", which JSONObject rejects, ending in the retry dialog. A read that
                // fails midway takes the onFailure path.
                val body_text=try { response.body?.string() ?:"" } catch (e: IOException) { onFailure(call, e); return }
                runOnUiThread {
                    if (isFinishing){
                        return@runOnUiThread
                    }
                    is_loading=false
                    // A non-2xx status goes straight to the retry dialog without parsing the body.
                    if (!response.isSuccessful) {
                        server_error(page_number)
                        return@runOnUiThread
                    }
                    try {
                        val bodyJo = JSONObject(body_text)
                        println("i am response this =>${bodyJo}")
                        // getJSONArray throws JSONException when "data" is missing or not an
                        // array, and set_data runs inside this try, so bad items also end in
                        // server_error. A message equal to the string checked below opens the
                        // other-device dialog with no retry; any other body retries the same page.
                        if (bodyJo.optBoolean("status") == true){
                            val data = bodyJo.getJSONArray("data")
                            set_data(data,page_number,bodyJo.optBoolean("has_next"))
                            return@runOnUiThread
                        }else if(bodyJo.optString("message") =="Authorization \ud83d\udca9"){
                            error_other_device()
                            return@runOnUiThread
                        }
                        server_error(page_number)

                    }catch (e:JSONException){
                        println("eroor encode json =${e.message}")
                        server_error(page_number)
                    }
                }
            }

        })
    }


    /**
     * Page 1 replaces the whole list and attaches the adapter; later pages append and notify only
     * the new range, for example 20 items held and 10 arriving gives notifyItemRangeInserted(20,
     * 10).
     */
    fun set_data(js: JSONArray,page_number: Int,next:Boolean){
        this.page=page_number
        this.has_next=next
        val new_list = List(js.length()) { Pay(js.getJSONObject(it)) }
        if (page_number==1){
            recyclerView.hideSkeleton()
            payList.clear()
            payList.addAll(new_list)
            recyclerView.adapter = historyAdabtor
            historyAdabtor.notifyDataSetChanged()
        }else{
            val start=payList.size
            payList.addAll(new_list)
            historyAdabtor.notifyItemRangeInserted(start,new_list.size)
        }
        // Depends on the total list, so an empty later page leaves earlier items visible and the
        // label hidden.
        empty_label.visibility = if (payList.isEmpty())View.VISIBLE else View.GONE

    }


    /**
     * The dialog cannot be dismissed by tapping outside or back, so the user must pick a button.
     * Retry calls get_data with the page that failed, which proceeds because is_loading was
     * cleared before this dialog opened. The other button opens URLs.telegram through ACTION_VIEW.
     */
    fun server_error(page_number: Int){

        val builder = AlertDialog.Builder(this,R.style.DarkDialog)

        builder.setMessage(
                "\u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0633\u0631\u0648\u0631 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f \u0644\u0637\u0641\u0627 \u062f\u0631\u0635\u0648\u0631\u062a\u06cc\u06a9\u0647 \u0627\u0632 vpn \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0645\u06cc\u06a9\u0646\u06cc\u062f \u0622\u0646 \u0631\u0627 \u062e\u0627\u0645\u0648\u0634 \u06a9\u0646\u06cc\u062f \u0648 \u0633\u067e\u0633 \u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f \u0631\u0627 \u0628\u0632\u0646\u06cc\u062f."

        )
        builder.setCancelable(false)
        builder.setPositiveButton("\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f") { _, _ ->
            get_data(page_number)
        }

        builder.setNegativeButton("\u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc") { _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW,
                URLs.telegram.toUri()))
            builder.showStyled()
        }
        builder.showStyled()
    }

    /**
     * Offers only the button that opens URLs.telegram and no retry; it cannot be cancelled, so it
     * stays until that button is pressed.
     */
    fun error_other_device(){
        val builder = AlertDialog.Builder(this,R.style.DarkDialog)

        builder.setMessage(
            "\u062f\u06cc\u0648\u0627\u06cc\u0633 \u062f\u06cc\u06af\u0631\u06cc \u062f\u0631 \u062d\u0627\u0644 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f \u0644\u0627\u06af\u06cc\u0646 \u06a9\u0646\u06cc\u062f."

        )
        builder.setCancelable(false)

        builder.setNegativeButton("\u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc") { _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW,
                URLs.telegram.toUri()))
            builder.showStyled()
        }
        builder.showStyled()
    }

}
