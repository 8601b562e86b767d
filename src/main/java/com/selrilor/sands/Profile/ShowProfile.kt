/*
 * Shows another user's profile as one scrolling grid: a header card with avatar, counts, and
 * follow and bell buttons, followed by that user's favorite items. onCreate builds the header, the
 * grid and a ConcatAdapter, then calls load_profile, which posts user_id to URLs.get_info_other.
 * On success, set_profile fills the header, and a public profile starts load_favorites, which
 * pages through URLs.get_list_fav as scrolling reaches the end. Every request goes through post,
 * which hands the result back on the UI thread. Each callback compares a captured request_gen, so
 * a reload makes older replies do nothing.
 */
package com.selrilor.sands.Profile

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.selrilor.sands.DetailsView
import com.selrilor.sands.Food
import com.selrilor.sands.FoodAdaptor
import com.selrilor.sands.ModelDetails
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.data_user
import com.selrilor.sands.showStyled
import com.selrilor.sands.tryGetBool
import com.selrilor.sands.tryGetInt
import com.selrilor.sands.tryGetString
import com.selrilor.sands.tryJSONArray

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class ShowProfile : AppCompatActivity() {

    /**
     * Id of the profile being shown, copied from data_user.user_id in onCreate and sent as a form
     * field in every request.
     */
    private var user_id = 0
    // فقط آخرین درخواست‌شبکه مجاز به تغییر UI است (stale در رفتن/برگشتن سریع)
    private var request_gen = 0
    /**
     * Zero-based page index sent to get_list_fav; load_profile resets it to 0 and each successful
     * page adds one.
     */
    private var page = 0
    /**
     * Set when the server reports no has_more; it stops both check_load_more and load_favorites.
     */
    private var end = false
    /**
     * Prevents overlapping favorites requests; cleared when the reply arrives or when load_profile
     * restarts.
     */
    private var isLoading = false

    /**
     * These flags mirror server state read in set_profile; the follow and bell toggles change them
     * only after the server confirms.
     */
    private var is_following = false
    private var is_notificate = false
    private var is_public = false
    /**
     * Local copy of the follower count, so a follow toggle can adjust the shown number without
     * reloading.
     */
    private var followers = 0
    /**
     * True while a follow or bell request is in flight; they switch the spinners on and make
     * repeat clicks return early.
     */
    private var follow_loading = false
    private var bell_loading = false

    private lateinit var skeleton: View
    private lateinit var avatar: ShapeableImageView
    private lateinit var username: TextView
    private lateinit var following_count: TextView
    private lateinit var followers_count: TextView
    private lateinit var fave_count: TextView
    private lateinit var follow_bt: FrameLayout
    private lateinit var follow_title: TextView
    private lateinit var follow_progress: ProgressBar
    private lateinit var bell_bt: FrameLayout
    private lateinit var bell_progress: ProgressBar
    private lateinit var private_label: TextView
    private lateinit var header: View

    private lateinit var recyclerView: RecyclerView
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var gridLayout: GridLayoutManager
    /**
     * Backing list shared with foodAdaptor, holding real items and "skeleton" placeholders; every
     * change is paired with a matching notify call.
     */
    val foodList = ArrayList<Food>()
    lateinit var foodAdaptor: FoodAdaptor

    private lateinit var back_bt: ImageButton

    /**
     * Created on first request, with 10 s connect and write timeouts and a 15 s read timeout.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Forces fontScale to 1, so the system font size setting cannot resize this screen's text; the
     * override is applied before super.attachBaseContext, ahead of any resource use.
     */
    override fun attachBaseContext(newBase: Context?) {
        val configuration = newBase?.resources?.configuration
        val overrideConfiguration = Configuration(configuration)
        overrideConfiguration.fontScale = 1f
        applyOverrideConfiguration(overrideConfiguration)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        setContentView(R.layout.activity_show_profile)

        // Pads the root by the system bar insets, so content stays clear of the transparent bars
        // set just above.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        user_id = data_user.user_id
        back_bt = findViewById(R.id.back_bt)
        back_bt.setOnClickListener { finish() }

        // Inflated with no parent, so RecyclerView layout params are set by hand to make the
        // header a full-width list item.
        header = LayoutInflater.from(this)
            .inflate(R.layout.card_show_profile_header, null, false)
        header.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        avatar = header.findViewById(R.id.profile_avatar)
        username = header.findViewById(R.id.profile_username)
        following_count = header.findViewById(R.id.profile_following_count)
        followers_count = header.findViewById(R.id.profile_followers_count)
        fave_count = header.findViewById(R.id.profile_fave_count)
        follow_bt = header.findViewById(R.id.follow_bt)
        follow_title = header.findViewById(R.id.follow_title)
        follow_progress = header.findViewById(R.id.follow_progress)
        bell_bt = header.findViewById(R.id.bell_bt)
        bell_progress = header.findViewById(R.id.bell_progress)
        private_label = header.findViewById(R.id.profile_private_label)
        skeleton = header.findViewById(R.id.profile_skeleton)

        // باز کردن لیست Followers/Following
        header.findViewById<View>(R.id.profile_followers_box).setOnClickListener {
            FollowListView.open(this, "followers", user_id)
        }
        header.findViewById<View>(R.id.profile_following_box).setOnClickListener {
            FollowListView.open(this, "following", user_id)
        }
        follow_bt.setOnClickListener { toggle_follow() }
        bell_bt.setOnClickListener { on_bell_click() }

        foodAdaptor = FoodAdaptor(foodList, { food, _ -> open_details(food) })
            .apply { imdbTwoDecimals = true }

        // Columns are screen width in dp minus 20, divided by 108, with at least 2; e.g. 1080 px
        // at density 3 is 360 dp, and (360 - 20) / 108 = 3.1 gives 3 columns.
        val spanCount = ((resources.displayMetrics.widthPixels /
            resources.displayMetrics.density - 20) / 108).toInt().coerceAtLeast(2)
        gridLayout = GridLayoutManager(this, spanCount).apply {
            // Position 0 is the header from HeaderAdapter, so it spans the whole row; every item
            // after it takes one cell.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) =
                    if (position == 0) spanCount else 1
            }
        }
        recyclerView = findViewById(R.id.profile_collection)
        recyclerView.layoutManager = gridLayout
        // هدر داخل لیست اسکرول می‌شود و با ردیف‌های محصولات ادغام می‌گردد
        recyclerView.adapter = ConcatAdapter(HeaderAdapter(header), foodAdaptor)
        // Every scroll event asks check_load_more whether the next page is due.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = check_load_more()
        })

        refresh = findViewById(R.id.profile_refresh)
        refresh.setColorSchemeResources(R.color.orange)
        refresh.setProgressBackgroundColorSchemeResource(R.color.backg2)
        // Swipe-to-refresh is off when URLs.type is "tv"; the listener stops the spinner at once
        // because the header skeleton shows the reload instead.
        refresh.isEnabled = URLs.type != "tv"
        refresh.setOnRefreshListener { refresh.isRefreshing = false; load_profile() }

        load_profile()
    }

    private fun load_profile() {
        // Bumping request_gen invalidates replies to any earlier profile, follow, bell or
        // favorites request, and the resets make a reload start again from page 0 with no request
        // counted as running.
        val gen = ++request_gen
        page = 0
        end = false
        isLoading = false
        follow_loading = false
        bell_loading = false
        show_header_skeleton()

        // Clears old items and any skeleton rows before the new profile arrives.
        foodList.clear()
        foodAdaptor.notifyDataSetChanged()

        val body = FormBody.Builder().add("user_id", user_id.toString()).build()
        post(URLs.get_info_other, body) { json ->
            if (gen != request_gen) return@post
            if (json == null || !json.tryGetBool("status")) {
                profile_error()
                return@post
            }
            val data = json.optJSONObject("data") ?: JSONObject()
            set_profile(data)
            // Only public profiles fetch favorites; a private one shows private_label instead.
            if (is_public) load_favorites()
        }
    }

    private fun show_header_skeleton() {
        follow_bt.visibility = View.GONE
        bell_bt.visibility = View.GONE
        private_label.visibility = View.GONE
        set_header_content_visible(false)
        skeleton.visibility = View.VISIBLE
        // Cancels any running pulse and resets alpha, so a new pulse starts from full opacity.
        skeleton.animate().cancel()
        skeleton.alpha = 1f
        pulse_skeleton()
    }

    /**
     * Alternates alpha between 1 and 0.4 every 600 ms: from 1 (above 0.7) it fades to 0.4, then
     * back to 1; the chain stops once the skeleton is hidden or its animation is cancelled.
     */
    private fun pulse_skeleton() {
        if (skeleton.visibility != View.VISIBLE) return
        val next = if (skeleton.alpha > 0.7f) 0.4f else 1f
        skeleton.animate().alpha(next).setDuration(600)
            .withEndAction { pulse_skeleton() }.start()
    }

    private fun hide_header_skeleton() {
        skeleton.animate().cancel()
        skeleton.visibility = View.GONE
        set_header_content_visible(true)
    }

    /**
     * INVISIBLE, unlike GONE, keeps these views' space in the layout while the skeleton is shown.
     */
    private fun set_header_content_visible(visible: Boolean) {
        val v = if (visible) View.VISIBLE else View.INVISIBLE
        avatar.visibility = v
        username.visibility = v
        header.findViewById<View>(R.id.profile_counts).visibility = v
    }

    /**
     * A missing username or the literal text "null" shows a placeholder name; the follow button is
     * always shown here, while bell visibility is left to update_bell_ui.
     */
    fun set_profile(js: JSONObject) {
        hide_header_skeleton()
        val uname = js.tryGetString("username")
        username.text = if (uname.isEmpty() || uname == "null") "بدون نام" else uname
        fave_count.text = js.tryGetInt("fave_count").toString()
        followers = js.tryGetInt("followers_count")
        followers_count.text = followers.toString()
        following_count.text = js.tryGetInt("following_count").toString()
        is_following = js.tryGetBool("is_following")
        is_notificate = js.tryGetBool("is_notificate")
        is_public = js.tryGetBool("is_public")

        Glide.with(this).load(Uri.parse(image_url(js))).centerCrop()
            .placeholder(R.drawable.person2)
            .into(avatar)

        follow_bt.visibility = View.VISIBLE
        update_follow_ui()
        update_bell_ui()
        private_label.visibility = if (is_public) View.GONE else View.VISIBLE

        // On "tv", focus goes to the follow button when it is enabled (public profile), else to
        // back, so the remote has a starting point.
        if (URLs.type == "tv") {
            if (follow_bt.isEnabled) follow_bt.requestFocus() else back_bt.requestFocus()
        }
    }

    // زنجیره چند-فیلدی برای پیدا کردن آدرس تصویر
    private fun image_url(js: JSONObject): String {
        val full = js.tryGetString("image_full_addres")
        if (full.isNotEmpty() && full != "null") return full
        val image = js.tryGetString("image")
        if (image.isNotEmpty() && image != "null") return URLs.media_url + "/" + image
        return js.tryGetString("image_f").replace("app.example", URLs.url_replice)
    }

    /**
     * The dialog cannot be dismissed, so the user must either retry, which restarts load_profile
     * and its skeleton, or leave the screen.
     */
    fun profile_error() {
        hide_header_skeleton()
        showStyled(
            AlertDialog.Builder(this, R.style.DarkDialog)
                .setMessage("برقراری ارتباط با سرور ناموفق بود لطفا درصورتیکه از vpn استفاده میکنید آن را خاموش کنید و سپس تلاش مجدد را بزنید.")
                .setCancelable(false)
                .setPositiveButton("تلاش مجدد") { _, _ -> load_profile() }
                .setNegativeButton("بازگشت") { _, _ -> finish() }
        )
    }

    /**
     * Private takes priority over the follow state: the button is half transparent and disabled,
     * and the spinner replaces the title while follow_loading is set.
     */
    fun update_follow_ui() {
        follow_progress.visibility = if (follow_loading) View.VISIBLE else View.GONE
        follow_title.visibility = if (follow_loading) View.GONE else View.VISIBLE
        when {
            !is_public -> {
                follow_title.text = "Private"
                follow_bt.setBackgroundResource(R.drawable.bg_follow)
                follow_bt.alpha = 0.5f
                follow_bt.isEnabled = false
            }
            is_following -> {
                follow_title.text = "Following"
                follow_bt.setBackgroundResource(R.drawable.bg_following)
                follow_bt.alpha = 1f
                follow_bt.isEnabled = true
            }
            else -> {
                follow_title.text = "Follow"
                follow_bt.setBackgroundResource(R.drawable.bg_follow)
                follow_bt.alpha = 1f
                follow_bt.isEnabled = true
            }
        }
    }

    /**
     * wasFollowing is captured at click time, so the reply applies the opposite of that state; gen
     * is read without being bumped, so only a later load_profile discards this reply. On failure,
     * the flags stay as they were and the server message, or a generic one, is shown.
     */
    private fun toggle_follow() {
        if (!is_public || follow_loading) return
        follow_loading = true
        update_follow_ui()
        val wasFollowing = is_following
        val gen = request_gen
        val body = FormBody.Builder()
            .add("type", if (wasFollowing) "remove" else "add")
            .add("user_to_follow", user_id.toString())
            .build()
        post(URLs.request_follow, body) { json ->
            if (gen != request_gen) return@post // صفحه عوض شده
            follow_loading = false
            if (json != null && json.tryGetBool("status")) {
                is_following = !wasFollowing
                // Following adds one, while unfollowing subtracts one with a floor of zero; e.g. 0
                // followers after an unfollow stays 0 rather than -1.
                followers = if (!wasFollowing) followers + 1 else maxOf(0, followers - 1)
                followers_count.text = followers.toString()
                // Unfollowing also clears the local notification flag, which hides and resets the
                // bell.
                if (wasFollowing) is_notificate = false
            } else {
                val msg = json?.tryGetString("message").orEmpty()
                Toast.makeText(
                    this,
                    if (msg.isEmpty()) "خطا در ارتباط با سرور" else msg,
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Both are refreshed because the bell's visibility depends on is_following.
            update_follow_ui()
            update_bell_ui()
        }
    }

    /**
     * The bell shows only for a public profile the viewer follows.
     */
    fun update_bell_ui() {
        bell_bt.visibility = if (is_public && is_following) View.VISIBLE else View.GONE
        // بک‌گراند دکمه وضعیت را نشان می‌دهد؛ رنگ آیکن ثابت است
        bell_bt.setBackgroundResource(
            if (is_notificate) R.drawable.bg_following else R.drawable.bg_bell_off
        )
        bell_progress.visibility = if (bell_loading) View.VISIBLE else View.GONE
        header.findViewById<View>(R.id.bell_icon).visibility =
            if (bell_loading) View.GONE else View.VISIBLE
    }

    /**
     * Turning notifications off goes straight to the server, while turning them on first asks for
     * confirmation; cancelling sends nothing.
     */
    private fun on_bell_click() {
        if (!is_following) {
            Toast.makeText(this, "ابتدا فالو کنید", Toast.LENGTH_SHORT).show()
            return
        }
        if (bell_loading) return
        if (is_notificate) {
            toggle_notification(false) // خاموش‌کردن مستقیم
        } else {
            showStyled(
                AlertDialog.Builder(this, R.style.DarkDialog)
                    .setTitle("🔔 اطلاع‌رسانی")
                    .setMessage("با فعال‌سازی این گزینه، هر بار که این کاربر فیلم یا سریالی را لایک کند، به شما اطلاع داده می‌شود.")
                    .setPositiveButton("فعال‌سازی") { _, _ -> toggle_notification(true) }
                    .setNegativeButton("انصراف", null)
            )
        }
    }

    /**
     * is_notificate takes the requested value only when the server reports success; otherwise it
     * keeps its old value.
     */
    private fun toggle_notification(on: Boolean) {
        bell_loading = true
        update_bell_ui()
        val gen = request_gen
        val body = FormBody.Builder()
            .add("type", if (on) "on" else "off")
            .add("user_on_notification", user_id.toString())
            .build()
        post(URLs.toggle_notification, body) { json ->
            if (gen != request_gen) return@post
            bell_loading = false
            if (json != null && json.tryGetBool("status")) {
                is_notificate = on
            } else {
                val msg = json?.tryGetString("message").orEmpty()
                Toast.makeText(
                    this,
                    if (msg.isEmpty()) "خطا در ارتباط با سرور" else msg,
                    Toast.LENGTH_SHORT
                ).show()
            }
            update_bell_ui()
        }
    }

    /**
     * Loads when the last visible position reaches the final item; itemCount includes the header
     * and any skeleton rows, so with a header plus 12 items, a visible position of 12 triggers a
     * load.
     */
    fun check_load_more() {
        if (!is_public || end || isLoading) return
        val last = gridLayout.findLastVisibleItemPosition()
        if (last >= gridLayout.itemCount - 1) load_favorites()
    }

    /**
     * Appends three placeholder Food entries, built from empty JSON and marked "skeleton", at the
     * end of the list.
     */
    private fun add_skeletons() {
        val before = foodList.size
        repeat(3) { foodList.add(Food(JSONObject()).apply { type = "skeleton" }) }
        foodAdaptor.notifyItemRangeInserted(before, 3)
    }

    /**
     * Removes every entry from the first skeleton to the end of the list, which is where
     * add_skeletons put them.
     */
    fun remove_skeletons() {
        val start = foodList.indexOfFirst { it.type == "skeleton" }
        if (start == -1) return
        val count = foodList.size - start
        repeat(count) { foodList.removeAt(foodList.lastIndex) }
        foodAdaptor.notifyItemRangeRemoved(start, count)
    }

    /**
     * On failure, page stays the same and end stays false, so the next scroll asks for the same
     * page again.
     */
    fun load_favorites() {
        if (isLoading || end) return
        isLoading = true
        val gen = request_gen
        add_skeletons()

        val body = FormBody.Builder()
            .add("page", page.toString())
            .add("user_id", user_id.toString())
            .build()
        post(URLs.get_list_fav, body) { json ->
            if (gen != request_gen) return@post
            isLoading = false
            remove_skeletons()
            if (json == null || !json.tryGetBool("status")) {
                Toast.makeText(this, "خطا در دریافت لیست", Toast.LENGTH_SHORT).show()
                return@post
            }
            val arr = json.tryJSONArray("data")
            val before = foodList.size
            for (i in 0 until arr.length()) foodList.add(Food(arr.getJSONObject(i)))
            foodAdaptor.notifyItemRangeInserted(before, foodList.size - before)
            // page advances only after a successful reply, and end follows the server's has_more
            // flag.
            page++
            end = !json.tryGetBool("has_more")

            // اگر محتوای لود شده هنوز صفحه را پر نکرده، ادامه بده
            recyclerView.post { check_load_more() }
        }
    }

    /**
     * Skeleton rows ignore taps; the chosen item is handed to DetailsView through ModelDetails
     * fields set before the activity starts.
     */
    private fun open_details(food: Food) {
        if (food.type == "skeleton") return
        ModelDetails.idd = food.id
        ModelDetails.foodd = food
        ModelDetails.normall = true
        startActivity(Intent(this, DetailsView::class.java))
    }

    // نتیجه فقط وقتی activity هنوز از بین نرفته روی UI thread تحویل داده می‌شود
    private fun post(url: String, formBody: FormBody, onResult: (JSONObject?) -> Unit) {
        // The Authorization header carries cach.token as given.
        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .addHeader("Authorization", cach.token)
            .build()
        // enqueue runs the callbacks on an OkHttp background thread, so both callbacks switch to
        // the UI thread before calling onResult.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val json = try {
                    if (response.isSuccessful)
                        // A non-2xx status, or a body that is not valid JSON (including an empty
                        // one) or that fails midway, is reported to the caller as null.
                        JSONObject(response.body?.string().orEmpty()) else null
                } catch (e: JSONException) {
                    println("eroor encode json =${e.message}")
                    null
                } catch (e: IOException) {
                    println("failedddd2 =${e.message}")
                    null
                } finally {
                    // The response is closed on every path, including parse and read failures.
                    response.close()
                }
                // Skips the callback if the activity was destroyed while the request was running.
                runOnUiThread { if (!isDestroyed) onResult(json) }
            }

            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =${e.message}")
                runOnUiThread { if (!isDestroyed) onResult(null) }
            }
        })
    }

    // هدر به‌عنوان اولین آیتم داخل لیست حرکت می‌کند
    private class HeaderAdapter(private val v: View) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Always exactly one item: the header.
         */
        override fun getItemCount() = 1
        /**
         * The single header view may still be attached to a parent from an earlier holder; a View
         * can have only one parent, so it is detached before being wrapped again.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            (v.parent as? ViewGroup)?.removeView(v)
            return object : RecyclerView.ViewHolder(v) {}
        }

        /**
         * Nothing to bind, because the activity updates the header's views directly through its
         * fields.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }
}
