/*
 * Shows a plan-purchase screen: it loads plans and the list_dargah array from the server, lets the
 * user pick a plan and optionally apply a discount code, then asks the server for a link and opens
 * it in a browser. Every server call goes through post, which sends a form with the session token
 * and returns parsed JSON on the UI thread, or calls a failure callback. set_data stores the
 * loaded plans, and the accepted code and darsad live in fields that set_data, apply_discount and
 * pay read later. The chosen plan is kept in select_plan, which pay reads when it builds its
 * request.
 */
package com.selrilor.sands.Popup

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrilor.sands.Adaptors.PlanAdaptor
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.models.plan
import com.selrilor.sands.select_plan
import com.selrilor.sands.setProgressDialog
import com.selrilor.sands.showStyled
import com.selrilor.sands.tryGetString

import java.io.IOException
import java.util.concurrent.TimeUnit

import koleton.api.hideSkeleton
import koleton.api.loadSkeleton

import kotlin.math.min

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PayView : AppCompatActivity() {
    /**
     * Progress dialog shown while a discount check or link request is pending; it is created in
     * onCreate, so nothing may call show or hide before that.
     */
    lateinit var dialog: AlertDialog
    private lateinit var recyclerView: RecyclerView
    private lateinit var pay_bt: Button
    private lateinit var conrennnt: TextView
    private lateinit var offer_code: Button
    private lateinit var offer_code_input: EditText

    /**
     * choose_dargah can offer only the list_dargah entries whose "content" is in this list; pay
     * gives "idpay" its own endpoint and sends every other value to the second one.
     */
    private val supported_dargah = listOf("idpay", "zeep")

    private lateinit var planAdaptor: PlanAdaptor

    private var planList = ArrayList<plan>()

    /**
     * Replaced by set_data on each successful load and empty until then, so choose_dargah finds
     * nothing before the plans arrive.
     */
    private var list_dargah2 = JSONArray()
    /**
     * Taken from the server reply when a code is accepted; apply_discount removes darsad
     * hundredths of each old price.
     */
    var darsad = 0

    /**
     * Holds the accepted code and is set only by a successful check_offer_code. When it is
     * non-empty, set_data applies the discount again and pay sends it as "code".
     */
    var code_check_shdeo = ""

    // OkHttp client; results are delivered on the UI thread
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /** POST a form to `url` (with the session Authorization header). Runs `onSuccess` on the UI
     *  thread with the parsed JSON body when the request succeeds and the body is valid JSON;
     *  otherwise runs `onFail`. Handles request failure, non-2xx responses, the
     *  "logged into another device" case, and JSONException. */
    private fun post(url: String, body: FormBody, onFail: () -> Unit, onSuccess: (JSONObject) -> Unit) {
        val request = Request.Builder()
            .url(url)
            .post(body)
            .addHeader("Authorization", cach.token)
            .build()

        // enqueue delivers callbacks on OkHttp's own threads, so each branch below switches to the
        // UI thread before it touches views or dialogs.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =${e.message}")
                // Neither callback runs once the activity is finishing, so finished screens never
                // get dialogs or toasts.
                runOnUiThread { if (!isFinishing) onFail() }
            }
            override fun onResponse(call: Call, response: Response) {
                // The body is read on the OkHttp thread before switching to the UI thread. A
                // missing body, or one cut off while read, becomes "", which fails JSON parsing
                // and ends in onFail.
                val respons2 = try { response.body?.string().orEmpty() } catch (e: IOException) { "" }
                runOnUiThread {
                    if (isFinishing) return@runOnUiThread
                    // A non-2xx status goes to onFail without being parsed, even when the body
                    // holds JSON.
                    if (!response.isSuccessful) { onFail(); return@runOnUiThread }
                    try {
                        val content = JSONObject(respons2)
                        println("i am response this =>${content}")
                        // A reply with status false and exactly this message is handled here: the
                        // progress dialog is hidden, the other-device dialog is shown, and neither
                        // callback runs. So a caller's own cleanup, such as get_data hiding its
                        // skeleton, is skipped.
                        if (!content.optBoolean("status") && content.optString("message") == "Authorization 💩") {
                            dialog.hide()
                            error_other_device()
                        } else {
                            // onSuccess runs inside the try block, so a JSONException thrown by
                            // the caller's handler, for example getJSONArray on a missing key,
                            // also ends in onFail.
                            onSuccess(content)
                        }
                    } catch (e: JSONException) {
                        println("eroor encode json =" + e.message)
                        onFail()
                    }
                }
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        enableEdgeToEdge(navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        setContentView(R.layout.activity_pay_view)

        // Not cancelable, so the user cannot dismiss it while a request is still pending.
        dialog=setProgressDialog(this, " لطفا منتظر بمانید ...")
        dialog.setCancelable(false)

        //default va ebteda
        offer_code=findViewById(R.id.offer_code)
        offer_code_input=findViewById(R.id.offer_code_input)

        // The button works in two steps: the first tap reveals the input and relabels the button,
        // and a tap while the input is visible checks the code.
        offer_code.setOnClickListener {
            if (offer_code_input.visibility==View.VISIBLE){
                check_offer_code()
            }else{
                offer_code_input.visibility=View.VISIBLE
                offer_code.text="بررسی"
                offer_code_input.requestFocus()
            }
        }
        pay_bt=findViewById(R.id.button3)
        conrennnt=findViewById(R.id.textView26)

        recyclerView=findViewById(R.id.recycleView11)

        recyclerView.setHasFixedSize(true)
        // Plans are laid out as a two-column grid.
        val layoutManager: RecyclerView.LayoutManager =GridLayoutManager(this@PayView,2)
        recyclerView.layoutManager=layoutManager


        // pay_bt is disabled by get_data until set_data has at least one plan, so choose_dargah
        // runs only after list_dargah2 and select_plan.plan are set.
        pay_bt.setOnClickListener {
            choose_dargah()
        }





        get_data()



        // On TV builds the focused button gets tv_clear1 and the unfocused one tv_clear2, so the
        // user can see which control the remote is on.
        if (URLs.type=="tv"){
            pay_bt.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus){
                    pay_bt.setBackgroundResource(R.drawable.tv_clear1)
                }else{
                    pay_bt.setBackgroundResource(R.drawable.tv_clear2)
                }
            }
            offer_code.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus){
                    offer_code.setBackgroundResource(R.drawable.tv_clear1)
                }else{
                    offer_code.setBackgroundResource(R.drawable.tv_clear2)
                }
            }

        }



    }

    /**
     * Disables payment and shows four card_plan placeholders while it fetches plans. A failure
     * hides them and offers a retry that calls get_data again. A status of false shows the
     * server's message and leaves payment disabled.
     */
    fun get_data(){
        pay_bt.isEnabled=false


        recyclerView.loadSkeleton(R.layout.card_plan) {
            color(R.color.backg)
            itemCount(4)
        }

        val body=FormBody.Builder()
            .add("app_type", "normal")
            .build()

        post(URLs.get_plans, body, onFail = {
            recyclerView.hideSkeleton()
            server_error { get_data() }
        }) { content ->
            if (content.optBoolean("status")) {
                val list=content.getJSONArray("data")
                // A missing list_dargah becomes an empty array, and choose_dargah then reports
                // that none was found.
                var list2=content.optJSONArray("list_dargah") ?: JSONArray()
                set_data(list,list2)
            } else {
                recyclerView.hideSkeleton()
                Toast.makeText(
                    this@PayView,
                    content.optString("message", "خطا در دریافت پلن‌ها"),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    }
    fun set_data(data: JSONArray, list_dargah:JSONArray){
        list_dargah2=list_dargah
        // A fresh list replaces the old one, so a reload or retry never duplicates plans.
        planList= ArrayList()
        for (i in 0 until data.length()) {
            planList.add(plan(data.getJSONObject(i)))
        }

        // Applies the discount again when a code was accepted before these plans loaded.
        if (code_check_shdeo!=""){
            apply_discount()
        }

        recyclerView.hideSkeleton()


        if(planList.isEmpty()){
            pay_bt.isEnabled=false
        }else{
            // The default pick is the third plan, or the last one when there are fewer: 5 plans →
            // index 2, 2 plans → index 1, 1 plan → index 0. An empty list is skipped because min
            // would give -1.
            select_plan.selected=min(2,planList.size-1)
            select_plan.plan=planList[select_plan.selected]
            pay_bt.isEnabled=true
        }



        // Each load builds a new adaptor; a click stores the plan and its index in select_plan,
        // then rebinds every row.
        planAdaptor = PlanAdaptor(planList) { itemDto, i ->
            select_plan.plan=itemDto
            select_plan.selected=i
            planAdaptor.notifyDataSetChanged()
        }

        recyclerView.adapter = planAdaptor
    }

    fun check_offer_code(){
        val code=offer_code_input.text.toString().trim()

        // After trimming, an empty code or one longer than 15 characters is rejected before any
        // request is sent.
        if (code.isEmpty() || code.length>15){
            Toast.makeText(this@PayView, "کد تخفیف نامعتبر است!", Toast.LENGTH_SHORT).show()
            return
        }

        dialog.show()
        val body=FormBody.Builder()
            .add("code", code)
            .build()

        post(URLs.check_offer_code, body, onFail = {
            dialog.hide()
            reset_offer_code()
            Toast.makeText(this@PayView, "برقراری ارتباط با سرور ناموفق بود", Toast.LENGTH_SHORT).show()
        }) { content ->
            dialog.hide()
            if (content.optBoolean("status")){
                // getJSONObject throws when "data" is missing; post catches that and runs onFail,
                // which resets the input.
                val data=content.getJSONObject("data")

                darsad=data.optInt("darsad")
                code_check_shdeo=code

                val message=data.optString("title")+" اعمال شد"
                offer_code.text=message
                offer_code.isEnabled=false
                offer_code_input.visibility=View.GONE

                // If the plans have not loaded yet, planList is empty here and set_data applies
                // the discount when they arrive; that is why the adaptor is refreshed only if it
                // exists.
                apply_discount()

                if (::planAdaptor.isInitialized){
                    planAdaptor.notifyDataSetChanged()
                }
                Toast.makeText(this@PayView, message, Toast.LENGTH_SHORT).show()
            }else{
                reset_offer_code()
                Toast.makeText(
                    this@PayView,
                    content.optString("message"),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Puts the button back in its first step and clears the input. It runs only on a failed check,
     * so darsad and code_check_shdeo are left as they were.
     */
    private fun reset_offer_code() {
        offer_code.text="کد تخفیف دارید؟"
        offer_code.isEnabled=true
        offer_code_input.visibility=View.GONE
        offer_code_input.setText("")
    }
    /**
     * old_price is filled from price only once, and the discount is always computed from
     * old_price, so repeated calls do not stack. Example: old 100000 with darsad 20 → 100000 −
     * 2000000/100 = 80000. Long division truncates: old 99 with darsad 15 → 99 − 1485/100 = 99 −
     * 14 = 85. A non-numeric old price leaves price unchanged.
     */
    private fun apply_discount() {
        for (item in planList) {
            if (item.old_price.isEmpty()) {
                item.old_price = item.price
            }
            val oldPrice = item.old_price.trim().toLongOrNull()
            if (oldPrice != null) {
                item.price = (oldPrice - ((darsad * oldPrice) / 100)).toString()
            }
        }
    }

    fun choose_dargah(){
        // Only entries whose "content" is supported are kept, and the index chosen in the dialog
        // maps back into this same filtered list.
        val dargah_list=(0 until list_dargah2.length()).map { list_dargah2.getJSONObject(it) }.filter {
            supported_dargah.contains(it.optString("content"))
        }


        // No usable entry shows a toast, exactly one goes straight to pay, and several open a
        // chooser listing their titles.
        when(dargah_list.size){
            0 ->{
                Toast.makeText(this@PayView, "درگاه یافت نشد!!", Toast.LENGTH_SHORT).show()
            }

            1 ->{
                val dargah=dargah_list[0].optString("content")
                pay(dargah)
            }

            else -> {
                androidx.appcompat.app.AlertDialog.Builder(this, R.style.DarkDialog).setTitle("انتخاب درگاه پرداخت").setItems(
                    dargah_list.map{it.optString("title")}.toTypedArray<CharSequence>()
                ) {dialog,which->
                    pay(dargah_list[which].optString("content"))
                }.setNegativeButton("انصراف",null).showStyled()            }
        }
    }

    /**
     * The plan id comes from select_plan.plan, so a plan must have been chosen or defaulted by
     * set_data first.
     */
    fun pay(dargah: String){
        val is_idpay=dargah=="idpay"
        val url=if (is_idpay)URLs.set_payment else URLs.payment_PayStar

        val body=FormBody.Builder()
            .add("id", select_plan.plan.id.toString())
            .add("callback", URLs.callback)


        // The code is sent only after the server has accepted it.
        if(code_check_shdeo!=""){
            body.add("code",code_check_shdeo)
        }





        dialog.show()

        post(url, body.build(), onFail = {
            dialog.hide()
            server_error { pay(dargah) }
        }) { content ->
            dialog.hide()
            if(content.optBoolean("status")){
                // The link sits in a different place for each endpoint: data.link for "idpay" and
                // the top-level "url" otherwise. A missing data object yields "".
                val link=if(is_idpay){
                    content.optJSONObject("data")?.tryGetString("link") ?: ""
                }else{
                    content.tryGetString("url")
                }
                // A successful status with no link is treated as a server error; its retry repeats
                // the whole pay call with the same value.
                if (link.isEmpty()) {
                    server_error { pay(dargah) }
                } else {
                    open_web(link)
                }
            }else{
                Toast.makeText(
                    this@PayView,
                    content.optString("message", "خطا در ایجاد لینک پرداخت"),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }




    fun open_web(url: String){
        // If no activity can handle the browsable intent, startActivity throws
        // ActivityNotFoundException and the no-browser dialog is shown instead.
        val intent = Intent(Intent.ACTION_VIEW, url.toUri()).addCategory(Intent.CATEGORY_BROWSABLE)

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            no_browser_error()
        }
    }

    fun no_browser_error(){
        val builder = androidx.appcompat.app.AlertDialog.Builder(this,R.style.DarkDialog)
        builder.setMessage("مرورگری روی این دستگاه پیدا نشد. لطفا یک مرورگر نصب کنید یا خرید اشتراک را از طریق اپلیکیشن گوشی انجام دهید. اشتراک خریداری شده روی همین حساب کاربری در تلویزیون هم فعال می‌شود.")

        builder.setPositiveButton("متوجه شدم", null)




        // Dialog Box Show
        builder.showStyled()
    }


    /**
     * Not cancelable, so the user must choose retry or support; retry runs the callback the caller
     * passed in, which repeats the failed operation.
     */
    fun server_error(retry: ()->Unit){
        val builder = androidx.appcompat.app.AlertDialog.Builder(this,R.style.DarkDialog)
        builder.setMessage("برقراری ارتباط با سرور ناموفق بود لطفا درصورتیکه از vpn استفاده میکنید آن را خاموش کنید و سپس تلاش مجدد را بزنید.")
        builder.setCancelable(false)


        builder.setPositiveButton("تلاش مجدد") { _, _ ->

            retry()

        }

        // After the support link is opened, showStyled is called again on the same builder, so the
        // error dialog appears once more.
        builder.setNegativeButton("پشتیبانی") { _, _ ->
            val intent = Intent(Intent.ACTION_VIEW, URLs.telegram.toUri())

            try { startActivity(intent) } catch (e: ActivityNotFoundException) { no_browser_error() }

            // Dialog Box Show
            builder.showStyled()
        }

        // Dialog Box Show
        builder.showStyled()
    }
    /**
     * Not cancelable and has only a support button, which opens the link and then shows this
     * dialog again from the same builder.
     */
    fun error_other_device(){
        val builder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.DarkDialog)
        builder.setMessage("دیوایس دیگری در حال استفاده از حساب کاربری شماست. لطفا مجدد لاگین کنید.")
        builder.setCancelable(false)
        builder.setNegativeButton("پشتیبانی") { _, _ ->
            val intent = Intent(Intent.ACTION_VIEW, URLs.telegram.toUri())
            try { startActivity(intent) } catch (e: ActivityNotFoundException) { no_browser_error() }
            builder.showStyled()
        }
        builder.showStyled()
    }


    override fun onDestroy() {
        // dismiss, not hide, removes the dialog's window before the activity is destroyed.
        dialog.dismiss()
        super.onDestroy()
    }


}
