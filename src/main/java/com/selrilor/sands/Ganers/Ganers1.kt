/*
 * Shows a paged grid of items for the genre held in Ganer_model, fetched by POST from
 * URLs.evrything. onCreate sizes the grid and calls get_data for page 0. get_data posts the filter
 * in searchReq and, on the UI thread, passes the reply's data array to set_data or opens one of
 * two dialogs. set_data appends the items, builds the adapter on page 0 and adds a scroll listener
 * that, at the end of the list while ended is false, appends a placeholder item, increments
 * searchReq.page and calls get_data again. A last item of type "skeleton" marks a page request in
 * flight, and cancelling the error dialog takes it back out.
 */
package com.selrilor.sands.Ganers

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrilor.sands.DetailsView
import com.selrilor.sands.Food
import com.selrilor.sands.FoodAdaptor
import com.selrilor.sands.Ganer_model
import com.selrilor.sands.ModelDetails
import com.selrilor.sands.R
import com.selrilor.sands.SearchFilter
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.showStyled

import java.io.IOException
import java.util.concurrent.TimeUnit

import koleton.Koleton
import koleton.api.hideSkeleton
import koleton.skeleton.RecyclerViewSkeleton

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

public class Ganers1 : AppCompatActivity() {

    /**
     * Set by set_data when a reply holds an empty array, which stops further page requests;
     * get_data clears it when a page-0 load empties the list.
     */
    var ended = false
    private lateinit var foodList: ArrayList<Food>
    private lateinit var foodAdaptor: FoodAdaptor
    private lateinit var recyclerView: RecyclerView
    /**
     * Holds the page number and filters sent in every request; page 0 means a fresh first load,
     * and each later page is appended to foodList.
     */
    var searchReq =SearchFilter()
    /**
     * Lets onStart tell the first start, which follows onCreate, from later returns to this
     * screen.
     */
    var first_start = true
    private lateinit var label_title: TextView
    private lateinit var back_bt: ImageButton

    override fun onStart() {
        super.onStart()
        if (first_start){
            first_start =false
        }else{

            // On a return from another screen, this screen closes itself if
            // cach.start_new_download is set.
            if (cach.start_new_download){
                finish()
            }

        }
        if (URLs.type == "device") {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT), navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))

        setContentView(R.layout.activity_ganers1)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }



        label_title = findViewById(R.id.textView15)
        // The title and the genre_id sent in each request both come from Ganer_model, so it must
        // be filled before this screen starts.
        label_title.text =Ganer_model.name



        back_bt = findViewById(R.id.imageButton2)
        back_bt.setOnClickListener {
            finish()
        }
        // On TV the back button swaps between two border drawables as focus moves, since there is
        // no touch feedback.
        if (URLs.type=="tv"){
            back_bt.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus){
                    back_bt.setBackgroundResource(R.drawable.border_tv)
                }else{
                    back_bt.setBackgroundResource(R.drawable.border_tv2)
                }
            }
        }



        recyclerView = findViewById(R.id.recycleView)
        recyclerView.setHasFixedSize(true)

        // one grid column per 108dp of usable screen width
        var width = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        width -=20
        println("width width width width is =>"+width)
        // Worked example: 1080 px at density 2.625 gives about 411.4 dp, minus 20 is 391.4, and
        // 391.4 / 108 truncates to 3 columns.
        var span_count = (width /108).toInt()
        println("pluse pluse pluse pluse is =>"+span_count)

        recyclerView.layoutManager = GridLayoutManager(this,span_count )

        foodList = ArrayList()
        // Page starts at 0, so the first get_data clears nothing and shows the skeleton loader.
        searchReq = SearchFilter()

        get_data()


    }

     fun get_data() {

        // foodList can only be non-empty here after set_data has run on page 0, which creates
        // foodAdaptor, so the adapter is initialized before this notify.
        if (searchReq.page==0){
            if (foodList.isNotEmpty()){
                ended=false
                val size = foodList.size
                foodList =ArrayList()
                foodAdaptor.notifyItemRangeRemoved(0,size)

            }

            // Six placeholder cells in the each_item layout cover the grid until set_data calls
            // hideSkeleton.
            Koleton.skeletonLoader(recyclerView.context)
                .load(RecyclerViewSkeleton.Builder(recyclerView.context,R.layout.each_item)
                    .target(recyclerView).apply{color(R.color.backg2)}.itemCount(6).build())
        }


        val url = URLs.evrything
        // Each call builds its own client with a 10 s connect and write timeout and a 15 s read
        // timeout.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        val MEDIA_TYPE: MediaType? = "application/json".toMediaType()

        // The JSON body is assembled by concatenation, with every filter value except page placed
        // in quotes as a string.
        val body_json = "{\n" +
                "    \"page\":"+searchReq.page+",\n    \"search\":\""+searchReq.search+"\",\n    \"type\":\""+searchReq.type+"\",\n    " +
                "\"genre_id\":\""+ Ganer_model.id+"\",\n    " +
                "\"country_id\":\""+searchReq.country_id+"\",\n    " +
                "\"dubbed\":\""+searchReq.dubbed+"\",\n    " +
                "\"year_min\":\""+searchReq.year_min+"\",\n    " +
                "\"year_max\":\""+searchReq.year_max+"\",\n    \"sort\":\""+searchReq.sort+"\",\n    " +
                "\"rate_min\":\""+searchReq.rate_min+"\",\n    " +
                "\"rate_max\":\""+searchReq.rate_max+"\"\n" +
                "}"

        val default_filter = SearchFilter()

        val body = body_json.toRequestBody(MEDIA_TYPE)

        println("i am fucking body1 =>$default_filter")

        // The cached token goes in the Authorization header unchanged.
        val request = Request.Builder()
            .url(url)
            .post(body)
            .addHeader("Authorization", cach.token)
            .build()


        // OkHttp runs these callbacks off the main thread, so every UI change goes through
        // runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =${e.message}")
                runOnUiThread {
                    server_error()
                }

            }
            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status is handled like a network failure: the response is closed and
                // the retry dialog opens.
                if (!response.isSuccessful) {
                    println("failedddd =")
                    response.close()
                    runOnUiThread {
                        server_error()
                    }
                } else {
                    try {
                        val body_text = response.body?.string() ?: ""
                        val json = JSONObject(body_text)
                        // A reply missing a boolean "status" throws JSONException here and ends in
                        // the outer catch.
                        val status = json.getBoolean("status")
                        println("i am response this =>$json")
                        runOnUiThread {
                            // A reply lacking "data" or "message", or with an item that is not an
                            // object, ends in server_error here too.
                            try {
                                if (status) {
                                    val data = json.getJSONArray("data")
                                    set_data(data)
                                }else {
                                    // Only this exact message opens the other-device dialog; any
                                    // other failure message opens the retry dialog.
                                    if (json.getString("message")=="Authorization 💩"){
                                        error_other_device()
                                    }else{
                                        server_error()
                                    }
                                }
                            } catch (e: org.json.JSONException) {
                                println("eroor encode json =" + e.message)
                                server_error()
                            }

                        }


                    } catch (e: org.json.JSONException) {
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

    /**
     * Called on the UI thread with one page of results.
     */
    fun set_data(js: JSONArray){

        if (foodList.isNotEmpty()){
            // The placeholder added by the scroll listener is dropped before the real items
            // arrive; after removeAt, lastIndex + 1 is the index it had.
            if (foodList.last().type=="skeleton"){
                foodList.removeAt(foodList.lastIndex )
                foodAdaptor.notifyItemRemoved(foodList.lastIndex+1)
            }
        }

        // All array entries are read as objects first, so a non-object entry throws before any
        // item is added to the list.
        val myObjects = arrayOfNulls<JSONObject>(js.length())
        for (i in myObjects.indices) {
            myObjects[i] = js.getJSONObject(i)

        }



        // An empty page marks the end; a later scroll then adds no placeholder and sends no
        // request.
        ended = js.length()==0
        for (i in myObjects.indices) {
            val data: JSONObject = myObjects[i]!!



            val food =Food(data)
            foodList.add(food)

        }

        // Page 0 builds a fresh adapter over the new list, while later pages only notify the
        // inserted range.
        if (searchReq.page==0){

            recyclerView.hideSkeleton()
            foodAdaptor = FoodAdaptor(foodList) { item, position ->
                open_Slider(item, position)
                Log.e("MyActivity", "Clicked on item  $item at position $position")
            }
            recyclerView.adapter = foodAdaptor
        }else{
            // Worked example: with 20 items shown, the placeholder is removed and 20 more are
            // added, so size is 40 and the range inserted starts at 40 - 20 = 20 with a count of
            // 20.
            foodAdaptor.notifyItemRangeInserted(foodList.size-js.length(),js.length())
        }



        // on reaching the end, a skeleton item is appended and the next page is requested
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(v: RecyclerView, dx: Int, dy: Int) {

                super.onScrolled(v, dx, dy)

                // On TV, any downward scroll starts the next page, not only reaching the bottom.
                if (URLs.type=="tv"&&dy>0){
                    // Sends no request while the list is empty or a placeholder already marks one
                    // in flight.
                    if (foodList.isEmpty() || foodList.last().type=="skeleton"){

                    }else{
                        if (!ended){

                            // The placeholder is a copy of this page's first item, retyped as
                            // "skeleton" so the guards and set_data can recognise it.
                            val first_item = js.getJSONObject(0);
                            val food =Food(first_item)
                            food.type="skeleton"
                            foodList.add(food)
                            foodAdaptor.notifyItemInserted(foodList.lastIndex)

                            searchReq.page +=1

                            get_data()
                        }
                    }
                }

            }
            override fun onScrollStateChanged(v: RecyclerView, newState: Int) {
                super.onScrollStateChanged(v, newState)
                // canScrollVertically(1) is false once no more content lies below, and the check
                // waits for the scroll to come to rest.
                val reachedEnd: Boolean = !v.canScrollVertically(1)
                if (reachedEnd && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("tag", "scrolled to end")

                    if (foodList.isEmpty() || foodList.last().type=="skeleton"){

                    }else{
                        if (!ended){

                            val first_item = js.getJSONObject(0);
                            val food =Food(first_item)
                            food.type="skeleton"
                            foodList.add(food)
                            foodAdaptor.notifyItemInserted(foodList.lastIndex)

                            searchReq.page +=1

                            get_data()
                        }
                    }

                }
            }
        })

    }

    /**
     * The chosen item goes to DetailsView through the static fields of ModelDetails, not through
     * intent extras, so they must be set before startActivity.
     */
    fun open_Slider(food: Food, index: Int){
        val intent = Intent(this, DetailsView::class.java)

        ModelDetails.idd = food.id

        ModelDetails.foodd = food
        ModelDetails.normall =true
        startActivity(intent);



    }

    /**
     * The dialog cannot be cancelled, so its only action is the button.
     */
    fun error_other_device(){
        // A screen already left shows no dialog.
        if (isFinishing) return

        val alertBuilder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.DarkDialog)
        alertBuilder.setMessage("\u062f\u06cc\u0648\u0627\u06cc\u0633 \u062f\u06cc\u06af\u0631\u06cc \u062f\u0631 \u062d\u0627\u0644 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f \u0644\u0627\u06af\u06cc\u0646 \u06a9\u0646\u06cc\u062f.")

        alertBuilder.setCancelable(false)
        // An AlertDialog closes when a button is clicked, so after opening URLs.telegram with
        // ACTION_VIEW the same builder is passed to showStyled again.
        alertBuilder.setNegativeButton("\u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc"){
                dialog: DialogInterface?, which: Int ->  startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse(URLs.telegram)))
            alertBuilder.showStyled()
        }
        alertBuilder.showStyled()

    }
    fun server_error(){
        // A screen already left shows no dialog.
        if (isFinishing) return

        val alertBuilder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.DarkDialog)
        alertBuilder.setMessage("\u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0633\u0631\u0648\u0631 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f \u0644\u0637\u0641\u0627 \u062f\u0631\u0635\u0648\u0631\u062a\u06cc\u06a9\u0647 \u0627\u0632 vpn \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0645\u06cc\u06a9\u0646\u06cc\u062f \u0622\u0646 \u0631\u0627 \u062e\u0627\u0645\u0648\u0634 \u06a9\u0646\u06cc\u062f \u0648 \u0633\u067e\u0633 \u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f \u0631\u0627 \u0628\u0632\u0646\u06cc\u062f.")

        alertBuilder.setCancelable(true)
        // Closing it without a retry drops a later page's placeholder and steps back, so the next
        // scroll to the end asks for that page again.
        alertBuilder.setOnCancelListener {
            // After a failed page-0 load the list is empty and the page stays at 0; only a later
            // page's placeholder causes this rewind.
            if (foodList.isNotEmpty() && foodList.last().type=="skeleton") {
                foodList.removeAt(foodList.lastIndex)
                foodAdaptor.notifyItemRemoved(foodList.size)
                searchReq.page -= 1
            }
        }
        // The positive button asks for the same page again.
        alertBuilder.setPositiveButton("\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f"){
                dialog: DialogInterface?, which: Int ->
            get_data()
        }
        // As in error_other_device, this opens URLs.telegram and then passes the builder to
        // showStyled again, since the click has closed the dialog.
        alertBuilder.setNegativeButton("\u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc"){
                dialog: DialogInterface?, which: Int ->  startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse(URLs.telegram)))
            alertBuilder.showStyled()
        }
        alertBuilder.showStyled()

    }

}
