/*
 * Shows the user's favourite foods in a grid loaded from the server. onCreateView inflates the
 * views, sizes the grid and shows a loading skeleton; onStart then calls get_data on each start.
 * get_data sends an authorised GET whose callback runs off the main thread, so results go through
 * runOnUiThread to set_data or to an error dialog. The retry button calls get_data again. A tapped
 * item is handed to DetailsView through the shared ModelDetails fields, and the global
 * acrion_on_fav flag decides whether onStart shows the skeleton again.
 */
package com.selrilor.sands

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import java.io.IOException
import java.util.concurrent.TimeUnit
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

class FavFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Root view, returned from onCreateView and used as the context for the error dialogs.
     */
    private lateinit var infer: View
    private lateinit var foodAdaptor: FoodAdaptor
    /**
     * Rebuilt from scratch on every set_data call, so reloading replaces the list rather than
     * appending to it.
     */
    private lateinit var foodList: ArrayList<Food>
    private lateinit var empty_labe: TextView
    private lateinit var animated: LottieAnimationView
    override fun onStart() {
        super.onStart()

        println("onStartonStartonStartonStartonStartonStart")
        // onCreateView already shows the skeleton on first creation, so a later start shows it
        // again only when this global flag is set.
        if (acrion_on_fav == true){
            recyclerView.loadSkeleton(R.layout.each_item) {
                color(R.color.backg2)
                itemCount(6)

            }
        }
        get_data()
        // Shows the grid area while loading so the skeleton is visible instead of the empty
        // animation.
        switch_mode(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        println("i a am onCreateView")
        val rootView = inflater.inflate(R.layout.fragment_fav, container, false)
        infer = rootView

        animated = rootView.findViewById(R.id.animation_view1)
        empty_labe = rootView.findViewById(R.id.empty_labe)
        animated.playAnimation()

        recyclerView = rootView.findViewById(R.id.recycleView)
        recyclerView.setHasFixedSize(true)

        // width of your layout in dps
        val layoutWidthInDp = rootView.getResources().getDisplayMetrics().widthPixels / rootView.getResources().getDisplayMetrics().density  - 20;
        println("width width width width is =>$layoutWidthInDp")
        // width of one item in dps
        val itemWidthInDp = 108

        // Truncating division, for example 340 / 108 ≈ 3.15 becomes 3 columns.
        val spanCount = ((layoutWidthInDp) / itemWidthInDp).toInt();
        println("pluse pluse pluse pluse is =>$spanCount")
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)


        recyclerView.loadSkeleton(R.layout.each_item) {
            color(R.color.backg2)
            itemCount(6)
        }

        return infer
    }

    private fun addDataToList() {

    }

    /**
     * false shows the grid and hides and pauses the empty-state animation and label, true does the
     * reverse and plays the animation.
     */
    fun switch_mode(show_empty: Boolean) {
        if (show_empty == false) {
            recyclerView.visibility = View.VISIBLE
            animated.visibility = View.INVISIBLE
            empty_labe.visibility = View.INVISIBLE
            animated.pauseAnimation()
        } else {
            recyclerView.visibility = View.INVISIBLE
            animated.visibility = View.VISIBLE
            empty_labe.visibility = View.VISIBLE
            animated.playAnimation()
        }

    }

    fun get_data() {
        val url = URLs.favourite_list
        // A new client is built on every call, with 10 s connect and write timeouts and a 15 s
        // read timeout.
        val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
        val request = Request.Builder().url(url).get().addHeader("Authorization", cach.token).build()

        // enqueue runs the callback on an OkHttp worker thread, so every view or dialog change is
        // posted through runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message);
                runOnUiThread(this@FavFragment) {
                    server_error()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    println("failedddd =");
                    response.close()
                    runOnUiThread(this@FavFragment) {
                        server_error()
                    }
                } else {
                    try {
                        // A missing body becomes an empty string, which JSONObject rejects, so it
                        // ends in the JSONException branch below.
                        val jsonData = response.body?.string() ?: ""
                        val json = JSONObject(jsonData)

                        // A missing or non-boolean "status" throws JSONException before anything
                        // is posted to the UI.
                        val status_server = json.getBoolean("status")

                        println("i am response this =>$json")

                        runOnUiThread(this@FavFragment) {
                            // A reply lacking "data" or "message", or with an item that is not an
                            // object, ends in server_error here too.
                            try {
                                if (status_server) {
                                    val data = json.getJSONArray("data")

                                    set_data(data)
                                } else {
                                    val message: String = json.getString("message")

                                    // Only this exact message opens the other-device dialog, and
                                    // any other false-status message goes to the retry dialog.
                                    if (message == "Authorization 💩") {
                                        error_other_device()
                                    } else {
                                        server_error()
                                    }
                                }
                            } catch (e: JSONException) {
                                println("eroor encode json =" + e.message);
                                server_error()
                            }
                        }
                    } catch (e: JSONException) {
                        println("eroor encode json =" + e.message);
                        runOnUiThread(this@FavFragment) {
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
    fun set_data(js: JSONArray) {

        foodList = ArrayList()
        // getJSONObject throws if an element is not an object, and that exception reaches the
        // caller's catch.
        val jsonObjects = Array(js.length()) { js.getJSONObject(it) }
        for (jsonObject in jsonObjects) {
            val food = Food(jsonObject)
            foodList.add(food)

        }


        // The skeleton is removed before the mode switch, so the real adapter or the empty state
        // replaces it.
        recyclerView.hideSkeleton()
        if (foodList.size == 0) {
            switch_mode(true)

        } else {
            switch_mode(false)
        }

        // Reversed after the emptiness check, so server order [a, b, c] is displayed as c, b, a.
        foodList.reverse()

        // on item list clicked
        foodAdaptor =
            FoodAdaptor(foodList) { itemDto, position ->
                open_Slider(itemDto, position)
                Log.e("MyActivity", "Clicked on item  $itemDto at position $position")
            }

        recyclerView.adapter = foodAdaptor
        recyclerView.refreshDrawableState()

    }

    /**
     * DetailsView receives the item through ModelDetails static fields rather than intent extras,
     * so they must be set before startActivity.
     */
    fun open_Slider(food: Food, index: Int) {
        var intent = Intent(context, DetailsView::class.java)
        ModelDetails.idd = food.id
        ModelDetails.foodd = food
        ModelDetails.normall = true
        startActivity(intent)


    }


    /**
     * The dialog cannot be dismissed, so the user must either retry, which calls get_data again
     * and may raise this dialog once more, or open support.
     */
    fun server_error() {
        var alert = AlertDialog.Builder(infer.context, R.style.DarkDialog)
        alert.setMessage("برقراری ارتباط با سرور ناموفق بود لطفا درصورتیکه از vpn استفاده میکنید آن را خاموش کنید و سپس تلاش مجدد را بزنید.")
        alert.setCancelable(false)
        alert.setPositiveButton(
            "تلاش مجدد"
        ) { dialog, whichButton -> get_data() }
        alert.setNegativeButton("پشتیبانی") { dialog, whichButton ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.telegram)))
            // After the support link opens, the same dialog is shown again so the screen stays
            // blocked until a retry.
            showStyled(alert)
        }
        showStyled(alert)
    }

    /**
     * Drops the action when the fragment is null, detached or has no activity, because a late
     * network callback could otherwise touch views or show dialogs with no host.
     */
    fun runOnUiThread(fragment: Fragment?, action: () -> Unit) {
        if (fragment == null) return
        if (!fragment.isAdded) return
        val activity = fragment.activity ?: return
        activity.runOnUiThread { action() }
    }


    /**
     * Unlike server_error, this dialog offers only the support button and has no retry.
     */
    fun error_other_device() {
        var alert = AlertDialog.Builder(infer.context, R.style.DarkDialog)
        alert.setMessage("دیوایس دیگری در حال استفاده از حساب کاربری شماست. لطفا مجدد لاگین کنید.")
        alert.setCancelable(false)
        alert.setNegativeButton("پشتیبانی") { dialog, whichButton ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.telegram)))
            showStyled(alert)
        }
        showStyled(alert)
    }
}
