/*
 * Pages through the server's follow list, appending each page to users and growing the
 * RecyclerView in place. Scrolling to the last row asks for the next page, and isLoading and
 * has_more stop overlapping or surplus requests. The adapter reads each row's state straight from
 * the JSONObjects in users, including the transient loading_follow and loading_bell keys.
 * toggle_follow and toggle_notification set those keys before a request and remove them when it
 * returns, so one notifyItemChanged redraws both the spinner and the outcome. Search replies fill
 * a separate suggestion card. Taps on rows and on suggestions both go through open_user.
 */
package com.selrilor.sands.Profile

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selrilor.sands.Adaptors.relative_time
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.data_user
import com.selrilor.sands.databinding.ActivityFollowListBinding
import com.selrilor.sands.databinding.CardFollowUserBinding
import com.selrilor.sands.post
import com.selrilor.sands.showStyled
import com.selrilor.sands.tryGetBool
import com.selrilor.sands.tryGetInt
import com.selrilor.sands.tryGetString
import com.selrilor.sands.tryJSONArray

import okhttp3.FormBody

import org.json.JSONObject

/**
 * Followers or followed users of the signed-in user (user_id 0) or of another user, paged, with a
 * search for public users on top. A row or a suggestion opens that user's ShowProfile.
 */
class FollowListView : AppCompatActivity() {

    companion object {
        /**
         * type is sent to the server unchanged. The title shows Followers only for "followers" and
         * Following for any other value.
         */
        fun open(context: Context, type: String, userId: Int = 0) {
            context.startActivity(
                Intent(context, FollowListView::class.java)
                    .putExtra("type", type)
                    .putExtra("user_id", userId)
            )
        }
    }

    private lateinit var binding: ActivityFollowListBinding
    private var type = "followers"
    private var user_id = 0
    /**
     * Rows in server order, only ever appended. The adapter and the toggles share these same
     * JSONObject instances, so a key put by a toggle is what the next bind reads.
     */
    private val users = ArrayList<JSONObject>()
    private lateinit var adaptor: FollowAdaptor
    /**
     * Zero-based index of the next page to request. It advances only after a successful reply, so
     * a failed page is requested again on the next scroll.
     */
    private var page = 0
    /**
     * Starts true so the first page is requested, then takes each reply's has_more. Once it is
     * false, load_page does nothing.
     */
    private var has_more = true
    /**
     * True from sending a page request until its reply, so scroll events in between cannot request
     * the same page twice.
     */
    private var isLoading = false
    // Only the reply to the latest search may fill the suggestions.
    private var search_gen = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        binding = ActivityFollowListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Edge-to-edge draws under the transparent bars, so the root is padded by their insets.
        // The insets are returned so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.main) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        type = intent.getStringExtra("type") ?: "followers"
        user_id = intent.getIntExtra("user_id", 0)
        binding.followTitle.text = if (type == "followers") "Followers" else "Following"
        binding.backBt.setOnClickListener { finish() }

        adaptor = FollowAdaptor()
        val layoutManager = LinearLayoutManager(this)
        binding.followCollection.layoutManager = layoutManager
        binding.followCollection.adapter = adaptor
        binding.followCollection.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Fires when the last loaded row is on screen. For example, with 20 users, a last
                // visible position of 19 gives 19 >= 19 and loads. The many repeated scroll events
                // are absorbed by the guard in load_page.
                if (layoutManager.findLastVisibleItemPosition() >= users.size - 1) load_page()
            }
        })

        // Every edit runs search, including clearing the field. Because the text is trimmed,
        // spaces alone count as empty and only hide the suggestions.
        binding.followSearch.doAfterTextChanged { search(it?.toString().orEmpty().trim()) }

        load_page()
    }

    private fun load_page() {
        if (isLoading || !has_more) return
        isLoading = true
        binding.followLoading.visibility = View.VISIBLE
        val body = FormBody.Builder()
            .add("type", type)
            .add("user_id", user_id.toString())
            .add("page", page.toString())
            .build()
        post(URLs.get_follow_list, body) { json ->
            isLoading = false
            binding.followLoading.visibility = View.GONE
            // isLoading is already reset and page is not advanced, so the same page can be retried
            // by scrolling. The server's message is shown, or a fixed fallback when it is empty.
            if (json == null || !json.tryGetBool("status")) {
                val msg = json?.tryGetString("message").orEmpty()
                Toast.makeText(this, msg.ifEmpty { "خطا در ارتباط با سرور" }, Toast.LENGTH_SHORT).show()
                return@post
            }
            val arr = json.tryJSONArray("data")
            // Only the appended range is announced, so existing rows keep their state and the
            // scroll position holds. For example, 20 rows plus 15 new ones gives
            // notifyItemRangeInserted(20, 15).
            val start = users.size
            for (i in 0 until arr.length()) users.add(arr.getJSONObject(i))
            adaptor.notifyItemRangeInserted(start, users.size - start)
            page++
            has_more = json.tryGetBool("has_more")
            // Checked after every successful page, so the empty view shows only when the server
            // returned no rows at all.
            binding.followEmpty.visibility = if (users.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun search(query: String) {
        // Each call takes a new number, and a reply whose number is no longer current is dropped.
        // For example, a slow reply for "ab" arriving after "abc" was typed is ignored.
        val gen = ++search_gen
        // Suggestions are cleared before the request, so stale ones vanish at once, and for an
        // empty query nothing is sent.
        binding.followSuggestions.removeAllViews()
        binding.followSuggestionsCard.visibility = View.GONE
        if (query.isEmpty()) return
        val body = FormBody.Builder().add("search", query).build()
        post(URLs.search_public_users, body) { json ->
            if (gen != search_gen || json == null || !json.tryGetBool("status")) return@post
            val arr = json.tryJSONArray("data")
            for (i in 0 until arr.length()) {
                val u = arr.getJSONObject(i)
                val row = TextView(this)
                row.text = u.tryGetString("username")
                row.setTextColor(Color.WHITE)
                // These paddings are raw pixels.
                row.setPadding(24, 20, 24, 20)
                row.isFocusable = true
                row.setOnClickListener { open_user(u.tryGetInt("id")) }
                binding.followSuggestions.addView(row)
            }
            binding.followSuggestionsCard.visibility = if (arr.length() > 0) View.VISIBLE else View.GONE
        }
    }

    private fun open_user(id: Int) {
        // ShowProfile reads the user from data_user, not from the intent.
        data_user.user_id = id
        startActivity(Intent(this, ShowProfile::class.java))
    }

    /**
     * is_following is read before the request and flipped only on success, so a failed call leaves
     * the row as it was. row is used only for the first redraw; the last redraw finds u again in
     * users.
     */
    private fun toggle_follow(u: JSONObject, row: Int) {
        val following = u.tryGetBool("is_following")
        // The presence of the key is the flag. Bind tests it with has(), and the reply removes it
        // whatever the outcome.
        u.put("loading_follow", true)
        adaptor.notifyItemChanged(row)
        val body = FormBody.Builder()
            .add("type", if (following) "remove" else "add")
            .add("user_to_follow", u.tryGetInt("id").toString())
            .build()
        post(URLs.request_follow, body) { json ->
            u.remove("loading_follow")
            if (json != null && json.tryGetBool("status")) {
                u.put("is_following", !following)
                // The server turns the bell off on unfollow, so it is cleared here as well.
                if (following) u.put("is_notificate", false)
            } else {
                val msg = json?.tryGetString("message").orEmpty()
                Toast.makeText(this, msg.ifEmpty { "خطا در ارتباط با سرور" }, Toast.LENGTH_SHORT).show()
            }
            adaptor.notifyItemChanged(users.indexOf(u))
        }
    }

    private fun on_bell_click(u: JSONObject, row: Int) {
        // Turning notifications off is immediate; turning them on needs confirmation, as in ShowProfile.
        if (u.tryGetBool("is_notificate")) {
            toggle_notification(u, row, false)
        } else {
            // Only the positive button sends a request. Cancelling leaves the row and the server
            // state unchanged.
            showStyled(
                AlertDialog.Builder(this, R.style.DarkDialog)
                    .setTitle("🔔 اطلاع‌رسانی")
                    .setMessage("با فعال‌سازی این گزینه، هر بار که این کاربر فیلم یا سریالی را لایک کند، به شما اطلاع داده می‌شود.")
                    .setPositiveButton("فعال‌سازی") { _, _ -> toggle_notification(u, row, true) }
                    .setNegativeButton("انصراف", null)
            )
        }
    }

    /**
     * Same pattern as toggle_follow, using loading_bell. is_notificate takes the requested value
     * only when the server confirms.
     */
    private fun toggle_notification(u: JSONObject, row: Int, on: Boolean) {
        u.put("loading_bell", true)
        adaptor.notifyItemChanged(row)
        val body = FormBody.Builder()
            .add("type", if (on) "on" else "off")
            .add("user_on_notification", u.tryGetInt("id").toString())
            .build()
        post(URLs.toggle_notification, body) { json ->
            u.remove("loading_bell")
            if (json != null && json.tryGetBool("status")) {
                u.put("is_notificate", on)
            } else {
                val msg = json?.tryGetString("message").orEmpty()
                Toast.makeText(this, msg.ifEmpty { "خطا در ارتباط با سرور" }, Toast.LENGTH_SHORT).show()
            }
            adaptor.notifyItemChanged(users.indexOf(u))
        }
    }

    /**
     * The adapter holds no list of its own; it reads users of the enclosing activity.
     */
    private inner class FollowAdaptor : RecyclerView.Adapter<FollowAdaptor.Holder>() {
        inner class Holder(val b: CardFollowUserBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(CardFollowUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = users.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val u = users[position]
            val b = holder.b
            val name = u.tryGetString("username")
            // An empty name or the literal text "null" falls back to a fixed placeholder label.
            b.fuUsername.text = if (name.isEmpty() || name == "null") "بدون نام" else name
            b.fuTime.text = relative_time(u.tryGetString("created_at"))
            val device = u.tryGetString("device")
            // "tv" is shown as TV, and any other value is shown as it comes. The label is hidden
            // when the value is empty or "null".
            b.fuDevice.text = if (device == "tv") "TV" else device
            b.fuDevice.visibility = if (device.isEmpty() || device == "null") View.GONE else View.VISIBLE
            val img = u.tryGetString("image_full_addres")
            if (img.isEmpty() || img == "null") {
                b.fuAvatar.setImageResource(R.drawable.person2)
            } else {
                // The default avatar stays as the placeholder until Glide's load completes.
                Glide.with(b.fuAvatar).load(Uri.parse(img)).centerCrop()
                    .placeholder(R.drawable.person2).into(b.fuAvatar)
            }

            // Follow button: as ShowProfile's, disabled for private users not already followed.
            val isPublic = u.tryGetBool("is_public")
            val following = u.tryGetBool("is_following")
            val followLoading = u.has("loading_follow")
            b.fuFollowProgress.visibility = if (followLoading) View.VISIBLE else View.GONE
            b.fuFollowTitle.visibility = if (followLoading) View.GONE else View.VISIBLE
            // Following takes precedence, so a followed private user shows Following and can still
            // be unfollowed.
            b.fuFollowTitle.text = when {
                following -> "Following"
                !isPublic -> "Private"
                else -> "Follow"
            }
            b.fuFollow.setBackgroundResource(if (following) R.drawable.bg_following else R.drawable.bg_follow)
            // Example: private and not followed gives a disabled button at half opacity. Private
            // but followed gives an enabled button, so it can be unfollowed. A pending follow
            // request always disables it.
            b.fuFollow.isEnabled = (isPublic || following) && !followLoading
            b.fuFollow.alpha = if (isPublic || following) 1f else 0.5f
            // bindingAdapterPosition is read at click time, so it reflects where the row is now.
            b.fuFollow.setOnClickListener { toggle_follow(u, holder.bindingAdapterPosition) }

            // Bell: only for followed users.
            val bellLoading = u.has("loading_bell")
            // After a successful unfollow, is_notificate is cleared as well, so a later refollow
            // shows the bell off.
            b.fuBell.visibility = if (following) View.VISIBLE else View.GONE
            b.fuBell.setBackgroundResource(
                if (u.tryGetBool("is_notificate")) R.drawable.bg_bell_circle_on else R.drawable.bg_bell_circle_off
            )
            b.fuBell.isEnabled = !bellLoading
            b.fuBellProgress.visibility = if (bellLoading) View.VISIBLE else View.GONE
            b.fuBellIcon.visibility = if (bellLoading) View.GONE else View.VISIBLE
            b.fuBell.setOnClickListener { on_bell_click(u, holder.bindingAdapterPosition) }

            // A tap anywhere else on the row opens the profile. The follow and bell buttons have
            // their own listeners.
            holder.itemView.setOnClickListener { open_user(u.tryGetInt("id")) }
        }
    }
}
