/*
 * Shows a one-column list of server roots gathered from stored preferences, a saved last-used
 * server and a built-in list, and lets the user test one and keep it. set_list_server fills
 * ServList before the adapter is built over it. A tapped row reaches check_server, which marks
 * that row checked and loading and then calls get_home to time a GET request to the server. OkHttp
 * callbacks post the row's result back to the UI thread. save_changes and exit_app store the
 * checked row's url as last_url and close the task, and add_custom_server appends a typed root to
 * both the stored list and ServList.
 */
package com.selrilor.sands

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class List_servers : AppCompatActivity() {
    private lateinit var close_bttt: ImageButton
    private lateinit var add_server: ImageButton

    /**
     * ServList is the list the adapter renders, and methods change rows by index in it before
     * notifying that index, so list and adapter positions must stay in step.
     */
    lateinit var ServList: ArrayList<Server>
    lateinit var serverAdaptor: ServerAdaptor
    lateinit var recycle: RecyclerView
    private lateinit var save_bt: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.dark(Color.TRANSPARENT))
        setContentView(R.layout.activity_list_servers)
        // Pads the root by the system bar insets, because edge-to-edge drawing lets content run
        // under the transparent bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left, systemBars.top, systemBars.right, systemBars.bottom
            )
            insets
        }
        close_bttt=findViewById<ImageButton>(R.id.close_bttt)
        add_server=findViewById<ImageButton>(R.id.add_btt)
        save_bt=findViewById<Button>(R.id.servers_list)
        save_bt.setOnClickListener {
            save_changes()
        }
        add_server.setOnClickListener { add_custom_server() }
        close_bttt.setOnClickListener {
            finish()
        }
        if (URLs.type == "tv") {
            close_bttt.foreground = ContextCompat.getDrawable(this, R.drawable.fg_tv_focus)
        }
        recycle=findViewById<RecyclerView>(R.id.collectionview1)

        recycle.setHasFixedSize(true)
        // A grid with a span of one lays the rows out as a single column.
        recycle.layoutManager = GridLayoutManager(this, 1)
        ServList = ArrayList()
        // Must run before the adapter is created so that the adapter is built over the filled
        // list.
        set_list_server()
         // Only callbacks with isIn true start a test, and all others are ignored.
         serverAdaptor=    ServerAdaptor(ServList) { server, position, isIn ->
            if (isIn) {
                // test the selected server
                check_server(server,position)
            }
        }
        recycle.adapter = serverAdaptor
        (recycle.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        if (URLs.type=="tv") {
            // Posted so that it runs after the first layout. The index falls back to 0 when no row
            // is checked, and findViewByPosition returns null for a row not yet laid out, in which
            // case no focus is requested.
            recycle.post {
                val firstChecked = ServList.indexOfFirst { it.status1 }.coerceAtLeast(0)
                val vh = recycle.layoutManager?.findViewByPosition(firstChecked)
                vh?.requestFocus()
            }
        }
    }
    /**
     * Marks only server as checked and loading and clears every other row, so at most one server is
     * selected at a time.
     */
    fun check_server(server: Server, index: Int) {
        for ((num,x) in ServList.withIndex()){

            val wasChecked=x.status1
            val wasLoading=x.isloadin1
            if (x==server){
                ServList[num].isloadin1=true
                ServList[num].status1 = true
            }else{
                ServList[num].isloadin1=false
                ServList[num].status1=false
            }
            // Notifies only rows whose flags changed, plus the tapped index even when it did not
            // change. For example, with row 0 checked, tapping row 1 refreshes rows 0 and 1, and
            // tapping row 1 again still refreshes row 1.
            if (wasChecked!=ServList[num].status1 || wasLoading!=ServList[num].isloadin1 ||num==index){
                recycle.adapter?.notifyItemChanged(num)
            }
        }
        // Reading the user JSON serves as a login check: if it throws JSONException, no request is
        // sent and a short message is shown instead.
        try {
            PrefUtil(this).getJSON("user")
            get_home(index)
        } catch (e: JSONException) {
            Toast.makeText(this, "برای تست سرور وارد حساب کاربری شوید", Toast.LENGTH_SHORT).show()
        }
    }
    fun get_home(index : Int) {
        // counts seconds until the server answers
        var seconds=0
        // Ticks once a second for up to 100 seconds, so seconds is roughly the time shown when the
        // answer arrives.
        var timer=object : CountDownTimer(100000, 1000) {
            // Ticks arrive on the thread that started the timer, which is the main thread here,
            // and the success path also reads seconds on that thread.
            override fun onTick(millisUntilFinished: Long) {
                seconds++
            }

            override fun onFinish() {
            }
        }.start()
        val url = "" + ServList[index].url1 +"/" +"all_Story/"
        // Each call builds a new client with 50-second connect, write and read limits, and the
        // 100-second timer only caps the count, not the request.
        val client =
            OkHttpClient.Builder().connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS).readTimeout(50, TimeUnit.SECONDS).build()
        val request = Request.Builder()
            .url(url)
            .get().addHeader(
                "Authorization", cach.token
            ).build()
        // enqueue runs these callbacks on an OkHttp worker thread, so each branch hands its list
        // and adapter changes to the UI thread through post or runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    System.out.println("failedddd =")
                    timer.cancel()
                    recycle.post{ ServList[index].isloadin1=false
                        ServList[index].content1="FAil"
                        serverAdaptor.notifyItemChanged(index) }
                } else {
                    try {

                        val obj =
                            JSONObject(response.body?.string() ?: "")
                        // Only requires status to exist as a boolean and does not check its value.
                        // A missing or non-boolean field falls into the catch and marks the row as
                        // failed.
                        obj.getBoolean("status")
                        System.out.println("i am response this =>" + obj)
                        runOnUiThread(Runnable {
                            // Cancelled first so that seconds stops counting before it is shown.
                            timer.cancel()

                            ServList[index].isloadin1=false
                            ServList[index].content1="Response in " + seconds+ " secend"
                            recycle.post{ serverAdaptor.notifyItemChanged(index) }
                        })

                    } catch (e: Exception) {
                        System.out.println("eroor encode json =" + e.message)
                        System.out.println("failedddd =")
                        timer.cancel()
                        recycle.post{ ServList[index].isloadin1=false
                            ServList[index].content1="FAil"
                            serverAdaptor.notifyItemChanged(index) }

                    }
                }
            }

            // Network errors and timeouts end here and mark the row as failed, the same way a bad
            // response does.
            override fun onFailure(call: Call, e: IOException) {
                System.out.println("failedddd2 =" + e.message)
                System.out.println("failedddd =")
                timer.cancel()
                recycle.post{ ServList[index].isloadin1=false
                    ServList[index].content1="FAil"
                    serverAdaptor.notifyItemChanged(index) }

            }
        })
    }

    /**
     * Only checks that some row is checked, and exit_app picks which one is saved.
     */
    fun save_changes() {
        var check = false
        for (x in ServList) {
            if (x.status1) {
                check = true
                break
            }
        }
        if (check) {
            exit_app()
        } else {
            Toast.makeText(this, "ابتدا یک سرور را انتخاب کنید", Toast.LENGTH_SHORT).show()
        }
    }

    fun exit_app() {
        var mybuilder = AlertDialog.Builder(this,R.style.DarkDialog)
        mybuilder.setMessage("برای تغییر سرور نیاز است یکبار اپلیکیشن را ببندید و بازکنید!")
        // Not cancelable, so only the buttons can close the dialog.
        mybuilder.setCancelable(false)
        mybuilder.setNeutralButton("انصراف") { dialog, id ->
        }
        mybuilder.setPositiveButton("") { dialog, id ->
        }
        // Saves the url of the first checked row as last_url and closes every activity in the task
        // with finishAffinity. If no row is checked, nothing is saved and only the dialog closes.
        mybuilder.setPositiveButton("بستن اپلیکیشن") { dialog, id ->
            val indexSelected = ServList.indexOfFirst { it.status1 }
            val urlsaved=ServList.getOrNull(indexSelected)?.url1
            if (urlsaved!=null ) {
                PrefUtil(this).setString("last_url", urlsaved)
                finishAffinity()
            }
        }
        mybuilder.showStyled()

    }
    /** Adds a server root that the user types to the stored server list, to be picked and saved like the others. */
    fun add_custom_server() {
        val input = EditText(this)
        input.hint = "https://"
        val mybuilder = AlertDialog.Builder(this, R.style.DarkDialog)
        mybuilder.setTitle("افزودن سرور")
        mybuilder.setView(input)
        mybuilder.setNeutralButton("انصراف") { dialog, id ->
        }
        mybuilder.setPositiveButton("افزودن") { dialog, id ->
            val url = input.text.toString().trim().trimEnd('/')
            if (url.isNotEmpty()) {
                // A missing or unreadable stored list starts as a new object, and the next line
                // makes sure the severs array exists before anything is appended to it.
                val json = try { PrefUtil(this).getJSON("list_server") } catch (e: JSONException) { JSONObject() }
                json.put("severs", json.optJSONArray("severs") ?: JSONArray())
                json.getJSONArray("severs").put(JSONObject().put("url", url).put("title", url).put("enable", true))
                PrefUtil(this).setJSON("list_server", json)
                // The new row goes at the end of ServList, so size - 1 is its position for the
                // insert notice, and its stored title is the url itself.
                ServList.add(Server(url, "Check", false, url, false))
                serverAdaptor.notifyItemInserted(ServList.size - 1)
            }
        }
        mybuilder.showStyled()
    }

    /**
     * Rows are added in this order: stored servers first, then the saved last-used url inserted at
     * index 0, then URLs.first_list_serve entries appended as "sever 0", "sever 1", and so on.
     */
    fun set_list_server() {
        try {
            // servers stored in preferences
            val json = PrefUtil(this).getJSON("list_server")!!
            val servers = json.getJSONArray("severs")
            System.out.println("list severssevers counted   = =" + servers.length())
            for (i in 0 until servers.length()) {
                val entry = servers.getJSONObject(i)
                val url = entry.tryGetString("url")
                val title = entry.tryGetString("title")
                entry.tryGetBool("enable")
                val listing = Server(title, "Check", false, url, false)
                ServList.add(listing)

            }
            System.out.println("list after   = =" + ServList.size)

        } catch (e: JSONException) {
            System.out.println("this is fucking js4   = =" + e.message)
        }
        // last used server goes first
        val save_url = PrefUtil(this).getString("last_url")
        // A stored value equal to the text "null" means there is no saved server, so no front row
        // is added.
        if (save_url=="null") {
            System.out.println("this is fucking saved url=> " + save_url)
        } else {
            val listing = Server("آخرین سرور متصل", "Check", true, save_url!!, false)
            ServList.add(0, listing)
        }
        // built-in servers
        var position = 0
        for (x in URLs.first_list_serve) {
            val listing = Server("sever " + position, "Check", false, x, false)
            ServList.add(listing)
            position++
        }


        // name the last used server after the matching entry
        var arrindex: Int? = null
        // Starts at 1 to skip the front row itself and takes the first later row with the same
        // url. For example, a saved url equal to the first built-in root gives row 0 a title
        // prefixed to "sever 0".
        for (i in 1 until ServList.size) {
            if (ServList[i].url1 == save_url) {
                arrindex = i
                break
            }
        }
        if (arrindex != null) {
            ServList[0].title1 = "سرور فعلی " + ServList[arrindex].title
        }


    }
}
