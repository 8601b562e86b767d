/*
 * The screen shows a support chat thread and lets the user post new messages to it. onStart posts
 * a self-rescheduling poll on the main looper that calls get_data every ten seconds, and onStop
 * removes it. get_data fetches the list and hands its JSON array to set_data, which rebuilds the
 * rows only when the array text has changed. send_mes posts the typed text and, on success, asks
 * for the list at once. Network callbacks run off the main thread and switch to it with
 * runOnUiThread before they touch views or the fields below; failures lead to server_error, and
 * the fixed authorization message leads to error_other_device.
 */
package com.selrilor.sands.Support

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.Adaptors.SupportAdaptor
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.models.Chat
import com.selrilor.sands.showStyled
import koleton.Koleton
import koleton.api.hideSkeleton
import koleton.skeleton.RecyclerViewSkeleton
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
import java.util.concurrent.TimeUnit

class Sapport_view : AppCompatActivity() {

    private lateinit var text_mes:EditText
    private lateinit var send_bt:Button
    private lateinit var recyclerView: RecyclerView
    private lateinit var supportAdaptor: SupportAdaptor
    private lateinit var back_bt : ImageButton
    /**
     * Passed to the adapter once in onCreate; set_data clears and refills this same list instead
     * of replacing it.
     */
    private val chatList = ArrayList<Chat>()
    private val poll_handler = Handler(Looper.getMainLooper())

    /**
     * Allows only one list request in flight; both callbacks clear it on the main thread,
     * including when reading the body fails and onFailure is called.
     */
    private var is_loading=false
    /**
     * JSON text of the last array shown. Null means no list has loaded yet, which decides whether
     * errors open a dialog and whether set_data must swap the skeleton for the adapter.
     */
    private var last_data:String?=null
    /**
     * Never reset, so the authorization dialog appears at most once per activity instance.
     */
    private var auth_error_shown = false
    private var error_dialog: AlertDialog? = null
    /**
     * Each run fetches and then reschedules itself 10000 ms later. If a fetch is still loading,
     * get_data returns at once but the next run is still scheduled, so the cycle keeps going until
     * removeCallbacks.
     */
    private val poll_runnable = object : Runnable {
        override fun run() {
            get_data()
            poll_handler.postDelayed(this, 10000)
        }
    }

    /**
     * Both the send and list requests share this client and its timeouts.
     */
    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(statusBarStyle= SystemBarStyle.dark(Color.TRANSPARENT), navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        setContentView(R.layout.activity_sapport_view)
        // With edge-to-edge drawing, the root view is padded by the system bar insets so content
        // stays clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        text_mes=findViewById(R.id.editTextText3)
        send_bt=findViewById(R.id.button6)
        back_bt=findViewById(R.id.imageButton2)

        back_bt.setOnClickListener { finish() }
        
        recyclerView=findViewById(R.id.coll1)
        recyclerView.layoutManager=LinearLayoutManager(this)
        // The adapter is not attached yet; the skeleton fills the list until set_data attaches it
        // on the first load.
        supportAdaptor=SupportAdaptor(chatList)

        Koleton.skeletonLoader(recyclerView.context)
            .load(RecyclerViewSkeleton.Builder(recyclerView.context,R.layout.card_support)
                .target(recyclerView)
                .color(R.color.backg2)
                .itemCount(1)
                .build())

        // Blank or whitespace-only input sends nothing.
        send_bt.setOnClickListener {
            if(text_mes.text.isNotBlank())send_mes()
        }
        
        text_mes.imeOptions = EditorInfo.IME_ACTION_SEND
        // Returns true to consume the SEND or DONE action even when the text is blank; other
        // actions return false and get default handling.
        text_mes.setOnEditorActionListener { _, action_id, _ ->
            if(action_id== EditorInfo.IME_ACTION_SEND
                ||action_id==EditorInfo.IME_ACTION_DONE){
                if(text_mes.text.isNotBlank())send_mes()
                true
            }else false
        }

        // For the tv type, a focus highlight is drawn as a foreground drawable and the text field
        // takes initial focus for remote-control navigation.
        if(URLs.type=="tv"){
            arrayOf(back_bt,text_mes,send_bt).forEach { v->
                v.setOnFocusChangeListener { view, hasFocus->
                    view.foreground=if(hasFocus) getDrawable(R.drawable.tv_clear1) else null
                }
            }
            text_mes.requestFocus()
        }
    }

    override fun onStart() {
        super.onStart()
        // post runs the first fetch on the next pass of the main loop, without waiting ten
        // seconds.
        poll_handler.post(poll_runnable)
    }

    override fun onStop() {
        // Removed before super so no later tick is posted. A request already in flight still
        // finishes; its callback checks only isFinishing.
        poll_handler.removeCallbacks(poll_runnable)
        super.onStop()
    }

    fun send_mes(){
        // The field is cleared and the button disabled before the request, so a second tap cannot
        // send the same text twice.
        val mes=text_mes.text.toString().trim()
        text_mes.setText("")
        send_bt.isEnabled=false
        val body=FormBody.Builder().add("mes",mes).build()
        val request= Request.Builder().url(URLs.send_support_mes).addHeader("Authorization", cach.token).post(body).build()
        val onFail=fun(){
            send_bt.isEnabled=true
            // Restores the sent text only if the user has not typed something new in the meantime.
            if(text_mes.text.isEmpty()) text_mes.setText(mes)
            server_error()
        }
        client.newCall(request)
            .enqueue(object :Callback{
                override fun onResponse(call: Call, response: Response) {
                    // A read that fails midway takes the onFailure path.
                    val str_response = try { response.body?.string() ?: "" } catch (e: IOException) { onFailure(call, e); return }
                    runOnUiThread {
                        // Once the activity is finishing, the result is dropped without touching
                        // any views.
                        if (isFinishing) return@runOnUiThread
                        if(response.isSuccessful) {
                            try {
                                val js = JSONObject(str_response)
                                println("i am response this =>" + js)
                                when {
                                    // On success the list is fetched at once. If a poll is still
                                    // loading, get_data returns early and the new message appears
                                    // on the next tick.
                                    js.optBoolean("status") -> {
                                        send_bt.isEnabled=true
                                        get_data()
                                    }
                                    // On the authorization message the send button stays disabled.
                                    js.optString("message") == "Authorization 💩" -> error_other_device()
                                    else -> {
                                        onFail()
                                    }
                                }
                            } catch (e: JSONException) {
                                println("eroor encode json =" + e.message)
                                onFail()
                            }
                        }else{
                            onFail()
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    println("failedddd2 =" + e.message)
                    runOnUiThread {
                        if (isFinishing) return@runOnUiThread
                        onFail()
                    }
                }

            })
    }

    fun get_data(){
        if (is_loading) return
        is_loading=true
        // Captured when the request starts, so a list that loads between start and reply does not
        // change which error path is taken.
        val first_time= last_data==null
        val request= Request.Builder().url(URLs.support_mes_list).get().addHeader("Authorization", cach.token).build()
        client.newCall(request)
            .enqueue(object :Callback{
                override fun onResponse(call: Call, response: Response) {
                    // The body is read on the OkHttp callback thread because string() blocks.
                    // Views are touched only inside runOnUiThread. A read that fails midway takes
                    // the onFailure path.
                    val str_response = try { response.body?.string() ?: "" } catch (e: IOException) { onFailure(call, e); return }
                    runOnUiThread {
                        // Cleared before the isFinishing check so a later poll is never blocked by
                        // this request.
                        is_loading=false
                        if (isFinishing) return@runOnUiThread
                        if(response.isSuccessful) {
                            try {
                                val js = JSONObject(str_response)
                                println("i am response this =>" + js)
                                when {
                                    js.optBoolean("status") -> {
                                        // getJSONArray throws if "data" is missing or not an
                                        // array; the catch below handles that.
                                        val jarray=js.getJSONArray("data")
                                        set_data(jarray)
                                    }
                                    js.optString("message") == "Authorization 💩" -> error_other_device()
                                    // Later polls that fail with a response of this kind are
                                    // ignored; only the first load opens a dialog.
                                    first_time ->{  server_error() }
                                }
                            } catch (e: JSONException) {
                                println("eroor encode json =" + e.message)
                                if(first_time)server_error()
                            }
                        }else{
                            if(first_time)server_error()
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    println("failedddd2 =" + e.message)
                    runOnUiThread {
                        is_loading=false
                        if (isFinishing) return@runOnUiThread
                        if(first_time)server_error()
                    }
                }

            })
    }

    fun set_data(js:JSONArray){
        val js_str=js.toString()
        // An unchanged array (same serialized text) returns here without notify or scroll, so the
        // user's scroll position is kept between identical polls.
        if(js_str==last_data)return
        if(last_data==null){
            recyclerView.hideSkeleton()
            recyclerView.adapter=supportAdaptor
        }
        last_data=js_str
        chatList.clear()
        // Each element must be an object; getJSONObject throws otherwise, and the exception
        // reaches the catch in get_data.
        for (i in 0 until js.length()){
            val chat=Chat(js.getJSONObject(i))
            chatList.add(chat)
        }
        supportAdaptor.notifyDataSetChanged()
        // Scrolls to the last item after each changed list.
        if(chatList.isNotEmpty())recyclerView.scrollToPosition(chatList.size-1)
    }

    fun server_error(){
        // One at a time: polls that fail while it shows add no other.
        if (error_dialog?.isShowing == true) return
        val builder = AlertDialog.Builder(this, R.style.DarkDialog)
        builder.setMessage("برقراری ارتباط با سرور ناموفق بود لطفا درصورتیکه از vpn استفاده میکنید آن را خاموش کنید و سپس تلاش مجدد را بزنید.")
        builder.setCancelable(false)
        // Retrying goes through get_data, so while last_data is still null, another failure opens
        // this dialog again.
        builder.setPositiveButton("تلاش مجدد"){ _, _ ->
            get_data()

        }
        builder.setNegativeButton("پشتیبانی"){
                _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.telegram)))
            // After the link opens, the dialog is shown again so it stays on screen until the user
            // retries.
            error_dialog = showStyled(builder)
        }
        error_dialog = showStyled(builder)
    }

    /**
     * Stops the poll and shows a dialog that cannot be cancelled and has only the support button;
     * that button opens the link and shows the dialog again.
     */
    fun error_other_device(){
        if(auth_error_shown)return
        auth_error_shown=true
        poll_handler.removeCallbacks(poll_runnable)
        val builder = AlertDialog.Builder(this, R.style.DarkDialog)
        builder.setMessage("دیوایس دیگری در حال استفاده از حساب کاربری شماست. لطفا مجدد لاگین کنید.")
        builder.setCancelable(false)
        builder.setNegativeButton("پشتیبانی"){ _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.telegram)))
            showStyled(builder)
        }
        showStyled(builder)
    }
}
