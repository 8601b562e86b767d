/*
 * Shows the signed-in user's profile header above a paged grid of their favourites, and lets them
 * switch profile visibility and delete favourites in bulk. One RecyclerView joins a one-item
 * header adapter and FoodAdaptor through ConcatAdapter, so position 0 is the header and every
 * later position is a favourite. Every network call goes through post, which gives back a parsed
 * JSONObject or null on the UI thread, and only while the fragment is added. Favourite paging
 * shares page, hasMore, isLoading and gen: reload_favorites bumps gen so replies to older requests
 * are dropped, and load_favorites shows three skeleton rows until its reply arrives.
 */
package com.selrilor.sands.Profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.selrilor.sands.DetailsView
import com.selrilor.sands.Food
import com.selrilor.sands.FoodAdaptor
import com.selrilor.sands.List_servers
import com.selrilor.sands.ModelDetails
import com.selrilor.sands.PrefUtil
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.tryGetBool
import com.selrilor.sands.tryGetInt
import com.selrilor.sands.tryGetString
import com.selrilor.sands.tryJSONArray

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ProfileVC : Fragment() {

    /**
     * Built on first use and shared by every request of this fragment; a server that stalls past
     * 10 s connecting or writing, or 15 s reading, reaches the callers as a null result.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
    /**
     * Header widgets are looked up in the separately inflated header view rather than the fragment
     * layout, because the header is shown as a list item.
     */
    private lateinit var avatar: ShapeableImageView
    private lateinit var username: TextView
    private lateinit var email: TextView
    private lateinit var subscription: TextView
    private lateinit var followingCount: TextView
    private lateinit var followersCount: TextView
    private lateinit var favoritesCount: TextView
    private lateinit var publicBt: TextView
    private lateinit var selectBt: ImageButton
    private lateinit var deleteBt: ImageButton
    private lateinit var cancelBt: ImageButton
    private lateinit var header: View

    private lateinit var emptyLabel: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var gridLayout: GridLayoutManager
    private lateinit var foodAdaptor: FoodAdaptor
    private val foodList = ArrayList<Food>()

    /**
     * Next page number to request, starting at 0 and advanced only after a successful reply.
     */
    private var page = 0
    private var isLoading = false
    private var hasMore = true
    /**
     * Generation of the favourites list; each reload increments it, and a reply whose captured
     * value differs is ignored, so a slow page from before a refresh is never appended to the new
     * list.
     */
    private var gen = 0
    /**
     * -1 means no user payload has been shown yet, so the first set_user never triggers a reload.
     */
    private var lastFaveCount = -1
    private var isPublic = false
    /**
     * While a visibility request is pending, further taps are ignored and set_user does not
     * overwrite isPublic.
     */
    private var publicLoading = false
    private var deleteLoading = false
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var infer: View

    private fun is_tv() = URLs.type == "tv"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_profile_vc, container, false)
        infer = view
        view.findViewById<View>(R.id.servers_bt).setOnClickListener {
            startActivity(Intent(requireContext(), List_servers::class.java))
        }
        view.findViewById<View>(R.id.settings_bt).setOnClickListener {
            startActivity(Intent(requireContext(), SettingsView::class.java))
        }

        // Inflated without a parent, so its root has no layout params; RecyclerView params are set
        // by hand to make it full width and as tall as its content.
        header = inflater
            .inflate(R.layout.card_my_profile_header, null, false)
            .apply { layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT) }
        avatar = header.findViewById(R.id.my_avatar)
        username = header.findViewById(R.id.my_username)
        email = header.findViewById(R.id.my_email)
        subscription = header.findViewById(R.id.my_subscription)
        followingCount = header.findViewById(R.id.my_following)
        followersCount = header.findViewById(R.id.my_followers)
        favoritesCount = header.findViewById(R.id.my_favorites)
        publicBt = header.findViewById(R.id.public_bt)
        selectBt = header.findViewById(R.id.select_bt)
        deleteBt = header.findViewById(R.id.delete_bt)
        cancelBt = header.findViewById(R.id.cancel_select_bt)

        header.findViewById<View>(R.id.my_followers_box).setOnClickListener {
            FollowListView.open(requireContext(), "followers")
        }
        header.findViewById<View>(R.id.my_following_box).setOnClickListener {
            FollowListView.open(requireContext(), "following")
        }
        publicBt.setOnClickListener { toggle_public() }

        selectBt.setOnClickListener { set_selection_mode(true) }
        cancelBt.setOnClickListener { set_selection_mode(false) }
        deleteBt.setOnClickListener { delete_selected() }

        emptyLabel = header.findViewById(R.id.my_empty)

        // The position argument is unused; clicks are resolved by the Food object itself.
        foodAdaptor = FoodAdaptor(foodList) { f, pos -> on_food_click(f) }
        foodAdaptor.imdbTwoDecimals = true
        // Long-press starts selection mode with the pressed item selected
        foodAdaptor.onLongClick = { f ->
            if (!foodAdaptor.selectionMode) {
                set_selection_mode(true)
                toggle_selected(f)
            }
        }

        // At least two columns, roughly 108dp each
        val numCols = maxOf(2, ((resources.displayMetrics.widthPixels / resources.displayMetrics.density - 20) / 108).toInt())

        // Example: a screen 1080 px wide at density 3 is 360 dp, and (360 - 20) / 108 = 3.1,
        // giving 3 columns; a 240 dp screen gives 2.03, so 2.
        gridLayout = GridLayoutManager(context, numCols)
        gridLayout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Position 0 is the header, so it spans the whole row while each favourite takes one
            // cell.
            override fun getSpanSize(position: Int) = if (position == 0) numCols else 1
        }
        recyclerView = view.findViewById(R.id.profile_collection)
        recyclerView.layoutManager = gridLayout
        recyclerView.adapter = ConcatAdapter(
            HeaderAdapter(header),
            foodAdaptor,
        )
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll step; check_load_more itself drops calls while a page is
                // loading or when no pages remain.
                check_load_more()
            }
        })

        refresh = view.findViewById(R.id.profile_refresh)
        refresh.setColorSchemeResources(R.color.orange)
        refresh.setProgressBackgroundColorSchemeResource(R.color.backg2)
        refresh.isEnabled = !is_tv()
        refresh.setOnRefreshListener {
            // The swipe spinner is dismissed at once; loading progress is shown by skeleton rows
            // in the list instead.
            refresh.isRefreshing = false
            refresh_user()
            reload_favorites()
        }

        // Paint instantly from the cache, then fresh data replaces it
        saved_user(requireActivity())?.let { set_user(it) }
        reload_favorites()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Skipped while hidden, because onHiddenChanged refreshes when the tab is shown again.
        if (!isHidden) refresh_user()
    }

    // Refresh when the tab is shown again
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh_user()
    }

    private fun refresh_user() {
        // The fetched user is applied only when it is non-null and the fragment is still added
        // when the reply comes back.
        val act = activity ?: return
        fetch_user(act) { u ->
            if (u != null && isAdded) set_user(u)
        }
    }

    private fun set_user(u: JSONObject) {
        // Both an empty string and the literal text "null" count as missing here, for the name,
        // contact and avatar fields alike.
        val name = tryGetString(u, "username")
        username.text = name.ifEmpty { "بدون نام" }.let { if (it == "null") "بدون نام" else it }

        val mail = tryGetString(u, "email").takeIf { it.isNotEmpty() && it != "null" }
        val mobile = tryGetString(u, "mobile").takeIf { it.isNotEmpty() && it != "null" }
        // Email is preferred, mobile is the fallback, and the field is hidden when neither is
        // present.
        email.text = mail ?: mobile ?: ""
        email.visibility = if (email.text.isNotEmpty()) View.VISIBLE else View.GONE

        subscription.text = subscription_text(u)
        followingCount.text = tryGetInt(u, "following_count").toString()
        followersCount.text = tryGetInt(u, "followers_count").toString()
        val faves = tryGetInt(u, "fave_count")
        favoritesCount.text = faves.toString()
        // Reload the list when the favourites count changed elsewhere
        if (lastFaveCount != -1 && faves != lastFaveCount && !foodAdaptor.selectionMode) {
            // Example: lastFaveCount is 12 and the fresh payload says 13, so the grid reloads;
            // during selection the reload is skipped so the user's selection is not wiped.
            reload_favorites()
        }
        // Stored even when the reload was skipped, so that change will not trigger a reload later.
        lastFaveCount = faves
        // Keep the pending state while a toggle request is running
        if (!publicLoading) {
            isPublic = tryGetBool(u, "is_public")
            update_public_button()
        }

        val img = tryGetString(u, "image_full_addres")
        if (img.isEmpty() || img == "null") {
            avatar.setImageResource(R.drawable.person2)
        } else {
            // Glide is bound to this fragment, so the load follows the fragment's lifecycle; the
            // placeholder shows until the image arrives.
            Glide.with(this).load(Uri.parse(img)).centerCrop()
                .placeholder(R.drawable.person2)
                .into(avatar)
        }
    }

    private fun update_public_button() {
        // Orange background when public, backg when private, and 0.6 alpha while a toggle request
        // is pending.
        publicBt.text = if (isPublic) "Public" else "Private"
        publicBt.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            if (isPublic) R.color.orange else R.color.backg,
        )
        publicBt.alpha = if (publicLoading) 0.6f else 1f
    }

    private fun toggle_public() {
        if (publicLoading) return
        // The opposite state is sent, but isPublic flips only after the server confirms with
        // status true; on failure it keeps its old value and the button is redrawn unchanged.
        val next = !isPublic
        publicLoading = true
        update_public_button()
        val body = FormBody.Builder()
            .add("type", if (next) "true" else "false")
            .build()
        post(URLs.set_status_public, body) { res ->
            publicLoading = false
            if (res != null && tryGetBool(res, "status")) {
                isPublic = next
                // Update the cached user as well
                cach.user?.let {
                    // The cached user and its stored copy under the key "user" are updated too, so
                    // they agree with the new visibility.
                    it.put("is_public", next)
                    PrefUtil(requireContext()).setJSON("user", it)
                }
                Toast.makeText(
                    requireContext(),
                    if (next) "پروفایل شما برای سایر کاربران نمایش داده می‌شود"
                    else "پروفایل شما برای سایر کاربران نمایش داده نمی‌شود",
                    Toast.LENGTH_SHORT,
                ).show()
            } else {
                Toast.makeText(requireContext(), "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show()
            }
            update_public_button()
        }
    }

    private fun reload_favorites() {
        // Paging restarts at page 0 with an empty list; isLoading is forced false so a request
        // still running from the old generation cannot block this load, and its reply is discarded
        // by the gen check.
        gen++
        page = 0
        hasMore = true
        isLoading = false
        foodList.clear()
        // The whole list was cleared, so a full refresh is used rather than a range notification.
        foodAdaptor.notifyDataSetChanged()
        emptyLabel.visibility = View.GONE
        load_favorites()
    }

    private fun check_load_more() {
        if (!hasMore || isLoading) return
        // itemCount includes the header: with the header and 20 favourites it is 21, so a load
        // starts once position 20, the last row, is on screen.
        if (gridLayout.findLastVisibleItemPosition() >= gridLayout.itemCount - 1) {
            load_favorites()
        }
    }

    private fun add_skeletons() {
        // Three placeholder Food rows marked with type "skeleton" are appended; on_food_click
        // ignores them and remove_skeletons finds them by that type.
        val start = foodList.size
        repeat(3) {
            foodList.add(Food(JSONObject()).apply { type = "skeleton" })
        }
        foodAdaptor.notifyItemRangeInserted(start, 3)
    }

    private fun remove_skeletons() {
        // Skeletons are always the tail of the list, so everything from the first one to the end
        // is removed: with 10 favourites and 3 skeletons, idx is 10 and count is 3.
        val idx = foodList.indexOfFirst { it.type == "skeleton" }
        if (idx == -1) return
        val count = foodList.size - idx
        repeat(count) { foodList.removeAt(foodList.lastIndex) }
        foodAdaptor.notifyItemRangeRemoved(idx, count)
    }

    private fun load_favorites() {
        if (isLoading || !hasMore) return
        isLoading = true
        // The generation and page are captured now; page moves to requestPage + 1 only on success,
        // so a failed page keeps hasMore true and the same page is retried by a later scroll.
        val my_gen = gen
        val requestPage = page
        add_skeletons()
        val body = FormBody.Builder()
            .add("page", requestPage.toString())
            .build()
        post(URLs.favourite_list_counter, body) { res ->
            if (my_gen != gen) return@post
            isLoading = false
            remove_skeletons()
            if (res == null || !tryGetBool(res, "status")) {
                Toast.makeText(requireContext(), "خطا در دریافت علاقه‌مندی‌ها", Toast.LENGTH_SHORT).show()
                return@post
            }
            val data = tryJSONArray(res, "data")
            val start = foodList.size
            for (i in 0 until data.length()) {
                foodList.add(Food(data.getJSONObject(i)))
            }
            // Counted from the size before insertion, so an empty page inserts zero rows.
            foodAdaptor.notifyItemRangeInserted(start, foodList.size - start)
            page = requestPage + 1
            hasMore = tryGetBool(res, "has_more")
            emptyLabel.visibility = if (foodList.isEmpty()) View.VISIBLE else View.GONE
            // The page may end before its items fill the viewport, so keep loading
            recyclerView.post { check_load_more() }
        }
    }

    private fun on_food_click(f: Food) {
        // Skeleton placeholders aren't clickable
        if (f.type == "skeleton") return
        if (foodAdaptor.selectionMode) {
            toggle_selected(f)
            return
        }
        // The chosen item is handed over by setting ModelDetails fields rather than Intent extras,
        // so they are assigned before the activity starts.
        ModelDetails.idd = f.id
        ModelDetails.foodd = f
        ModelDetails.normall = true
        startActivity(Intent(requireContext(), DetailsView::class.java))
    }

    /**
     * Switching the mode either way clears selectedIds and redraws every favourite row so each
     * shows or hides its selection state; the header swaps the select button for delete and
     * cancel.
     */
    private fun set_selection_mode(on: Boolean) {
        foodAdaptor.selectionMode = on
        foodAdaptor.selectedIds.clear()
        // Positions are FoodAdaptor's own; ConcatAdapter shifts them past the header.
        foodAdaptor.notifyItemRangeChanged(0, foodList.size)
        selectBt.visibility = if (on) View.GONE else View.VISIBLE
        deleteBt.visibility = if (on) View.VISIBLE else View.GONE
        cancelBt.visibility = if (on) View.VISIBLE else View.GONE
        // Pull-to-refresh is off while selecting and on TV
        refresh.isEnabled = !on && !is_tv()
        update_delete_button()
        // On TV, move focus to the cancel button
        if (on && is_tv()) cancelBt.requestFocus()
    }

    private fun toggle_selected(f: Food) {
        // remove returns false when the id was absent, so one call toggles: tapping the same item
        // twice adds and then removes its id.
        if (!foodAdaptor.selectedIds.remove(f.id)) foodAdaptor.selectedIds.add(f.id)
        val idx = foodList.indexOf(f)
        // -1 means the item is no longer in the list, so there is no row to redraw.
        if (idx != -1) foodAdaptor.notifyItemChanged(idx)
        update_delete_button()
    }

    private fun update_delete_button() {
        // Delete is enabled only with at least one selected item and no delete request in flight.
        deleteBt.isEnabled = foodAdaptor.selectedIds.isNotEmpty() && !deleteLoading
        deleteBt.alpha = if (deleteBt.isEnabled) 1f else 0.5f
    }

    private fun delete_selected() {
        // The ids are copied before the request, so selection changes during the call do not alter
        // which rows are removed locally.
        val ids = foodAdaptor.selectedIds.toList()
        if (ids.isEmpty() || deleteLoading) return
        deleteLoading = true
        update_delete_button()
        // Sent as a JSON body with type "remove" and the id array, unlike the form bodies of the
        // other requests.
        val body = JSONObject()
            .put("type", "remove")
            .put("movie_ids", JSONArray(ids))
            .toString()
            .toRequestBody("application/json".toMediaType())
        post(URLs.favourite_multi, body) { res ->
            deleteLoading = false
            if (res != null && tryGetBool(res, "status")) {
                val removed = ids.toSet()
                // Walk the list from the end and remove each selected item from the adapter
                var i = foodList.size - 1
                while (i >= 0) {
                    // Walking backwards keeps the indices of unvisited items valid after each
                    // removeAt.
                    if (foodList[i].id in removed) {
                        foodList.removeAt(i)
                        foodAdaptor.notifyItemRemoved(i)
                    }
                    i--
                }
                // Decreased by the number of ids sent, not rows found, and floored at zero: 12
                // favourites with 3 deleted shows 9.
                lastFaveCount = (lastFaveCount - removed.size).coerceAtLeast(0)
                favoritesCount.text = lastFaveCount.toString()
                // The empty label appears only when no pages remain; otherwise the reload below
                // refills the list.
                emptyLabel.visibility = if (foodList.isEmpty() && !hasMore) View.VISIBLE else View.GONE
                // Also clears selectedIds, hides delete and cancel, and re-enables pull-to-refresh
                // unless on TV.
                set_selection_mode(false)
                Toast.makeText(requireContext(), "با موفقیت حذف شد", Toast.LENGTH_SHORT).show()
                // The pages not loaded yet moved up by the removed items, so with pages left the
                // list is paged again from the first one.
                if (hasMore) reload_favorites()
            } else {
                // The server's message is shown when present, else a generic connection error.
                val msg = if (res != null) tryGetString(res, "message") else ""
                Toast.makeText(
                    requireContext(),
                    msg.ifEmpty { "خطا در ارتباط با سرور" },
                    Toast.LENGTH_SHORT,
                ).show()
                // The selection is kept on failure, and delete is enabled again so the user can
                // retry.
                update_delete_button()
            }
        }
    }

    /**
     * Every request carries cach.token as the Authorization header. A non-2xx status, an
     * unparsable body and a network failure all yield null, so callers cannot tell them apart. The
     * callback runs on the UI thread only when the activity exists and the fragment is added.
     */
    private fun post(url: String, body: RequestBody, onResult: (JSONObject?) -> Unit) {
        val request = Request.Builder()
            .url(url).post(body)
            .addHeader("Authorization", cach.token).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val result = response.use { r ->
                    try {
                        // An empty or missing body becomes an empty string, which JSONObject
                        // rejects with JSONException, so the result is null.
                        if (r.isSuccessful) JSONObject(r.body?.string() ?: "") else null
                    } catch (_: JSONException) { null } catch (_: IOException) { null }
                }
                activity?.runOnUiThread { if (isAdded) onResult(result) }
            }
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread { if (isAdded) onResult(null) }
            }
        })
    }

    // Shows the profile header as the first item of the list
    private class HeaderAdapter(private val view: View) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Always exactly one item, the header.
         */
        override fun getItemCount() = 1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Detach the header from a previous parent before reusing it
            (view.parent as? ViewGroup)?.removeView(view)
            // Each holder wraps the same header view instance, which is why any previous parent is
            // detached first.
            return object : RecyclerView.ViewHolder(view) {}
        }
        /**
         * Nothing to bind; the header's contents are written directly by set_user.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
    }

}
