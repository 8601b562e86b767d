/*
 * Shows the user's notifications in a paged list, requesting PAGE_SIZE items per page through
 * notif_post and appending each page to items, which the adapter displays. reload resets the
 * paging state and bumps gen, so that responses to requests made before it are dropped. load_page
 * runs from reload, from scrolling near the end, and again after each page arrives, until nextPage
 * passes totalPages. A deletion removes the row locally first and then posts the removal without
 * waiting for the reply. On tv, swipe-to-delete and pull-to-refresh are off, and focus moves to a
 * nearby delete button after a removal.
 */
package com.selrilor.sands

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selrilor.sands.Profile.ShowProfile
import com.selrilor.sands.Support.Sapport_view

import okhttp3.FormBody

class NotificationsFragment : Fragment() {

    /**
     * Given to the adapter, so every change here is followed by the matching adapter notify call.
     */
    private val items = ArrayList<UserNotification>()
    private lateinit var adapter: NotificationAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var empty: TextView

    /**
     * Incremented by each reload; a page response is applied only if gen still equals the value
     * captured when its request was sent.
     */
    private var gen = 0
    /**
     * Set by the first successful page and never cleared; until then, showing the fragment again
     * does not trigger an unread check.
     */
    private var loadedOnce = false
    private var nextPage = 1
    /**
     * Starts at 1 so the first page is always requested; paging stops once nextPage exceeds it,
     * e.g. after page 3 of 3 nextPage becomes 4.
     */
    private var totalPages = 1
    /**
     * Allows at most one page request in flight.
     */
    private var isLoading = false

    private val isTv: Boolean get() = URLs.type == "tv"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)
        refresh = view.findViewById(R.id.not_refresh)
        recyclerView = view.findViewById(R.id.not_collection)
        empty = view.findViewById(R.id.not_empty)

        adapter = NotificationAdapter(
            items,
            isTv,
            { open_user(it) },
            { open_movie(it) },
            { confirm_delete(it) }
        )
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                check_load_more()
            }
        })

        if (!isTv) attach_swipe_to_delete()

        refresh.setColorSchemeResources(R.color.orange)
        refresh.setProgressBackgroundColorSchemeResource(R.color.backg2)
        refresh.isEnabled = !isTv
        // The spinner is stopped at once; loading is signalled through adapter.showSkeleton
        // instead.
        refresh.setOnRefreshListener {
            refresh.isRefreshing = false
            reload()
        }

        reload()
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && loadedOnce) {
            check_and_refresh()
        }
    }

    fun check_and_refresh() {
        activity ?: return
        // The callback can arrive after the fragment is detached, hence the isAdded check before
        // reloading.
        check_unread_notifications(requireActivity()) { has_new ->
            if (has_new && isAdded) reload()
        }
    }

    fun reload() {
        // Resetting isLoading lets the new first page start even while an older request is
        // pending; that request's answer is then ignored because gen changed.
        gen++
        nextPage = 1
        totalPages = 1
        isLoading = false
        items.clear()
        adapter.showSkeleton = false
        adapter.notifyDataSetChanged()
        empty.visibility = View.GONE
        load_page()
    }

    private fun check_load_more() {
        if (isLoading || nextPage > totalPages) return
        // After a reload the list is empty and reload itself requests page 1, so scrolling adds
        // nothing. After a failed first page only a reload retries.
        if (items.isEmpty()) return
        val last = layoutManager.findLastVisibleItemPosition()
        // Loads ahead when one of the last two rows is visible, e.g. with 20 rows once position 18
        // shows.
        if (last >= adapter.itemCount - 2) load_page()
    }

    private fun load_page() {
        if (isLoading || nextPage > totalPages) return
        isLoading = true
        val my_gen = gen
        val page = nextPage
        adapter.showSkeleton = true

        val body = FormBody.Builder()
            .add("page", page.toString())
            .add("page_size", PAGE_SIZE.toString())
            .build()

        notif_post(URLs.list_notifications_user, body) { json ->
            activity?.runOnUiThread {
                // Drop responses that belong to an earlier reload
                if (!isAdded || my_gen != gen) return@runOnUiThread
                isLoading = false
                adapter.showSkeleton = false
                // On failure nextPage is left unchanged, so the next check_load_more retries the
                // same page.
                if (json != null && tryGetBool(json, "ok")) {
                    loadedOnce = true
                    val arr = tryJSONArray(json, "results")
                    val start = items.size
                    for (i in 0 until arr.length()) {
                        arr.optJSONObject(i)?.let { items.add(UserNotification(it)) }
                    }
                    adapter.notifyItemRangeInserted(start, items.size - start)
                    // A total_pages of 0 becomes 1, so nextPage 2 ends paging after the first
                    // page.
                    totalPages = tryGetInt(json, "total_pages").coerceAtLeast(1)
                    nextPage = page + 1
                    empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                    // Runs after layout so that a page too short to fill the screen pulls in the
                    // next one.
                    recyclerView.post { check_load_more() }
                } else {
                    Toast.makeText(requireContext(), "خطا در دریافت اعلان‌ها", Toast.LENGTH_SHORT).show()
                    empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
    }

    private fun delete_item(item: UserNotification) {
        val pos = items.indexOf(item)
        // -1 when the item was already removed, e.g. by a second confirm or swipe.
        if (pos == -1) return
        items.removeAt(pos)
        adapter.notifyItemRemoved(pos)
        empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        // The reply is ignored. The row stays removed locally even if the server call fails.
        notif_post(
            URLs.remove_notifications_user,
            FormBody.Builder().add("not_id", item.id.toString()).build()
        ) { _ -> }

        if (isTv) recyclerView.post {
            if (items.isEmpty()) return@post
            // Focus goes to the row that took the deleted one's place, or to the new last row:
            // deleting position 5 with 5 rows left focuses position 4.
            val idx = pos.coerceAtMost(items.size - 1)
            layoutManager.findViewByPosition(idx)
                ?.findViewById<View>(R.id.not_delete)
                ?.requestFocus()
        }
    }

    private fun confirm_delete(item: UserNotification) {
        val dialog = AlertDialog.Builder(requireContext(), R.style.DarkDialog)
            .setMessage("این اعلان حذف شود؟")
            .setPositiveButton("حذف") { _, _ -> delete_item(item) }
            .setNegativeButton("انصراف", null)
        showStyled(dialog)
    }

    private fun attach_swipe_to_delete() {
        val bg = ColorDrawable(ContextCompat.getColor(requireContext(), R.color.red))
        val icon = ContextCompat.getDrawable(requireContext(), R.drawable.delete1)?.mutate()
            ?.apply { setTint(Color.WHITE) }

        val callback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false
            override fun getSwipeDirs(rv: RecyclerView, vh: RecyclerView.ViewHolder): Int =
                if (vh is NotificationAdapter.ItemHolder) super.getSwipeDirs(rv, vh) else 0

            override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
                val pos = vh.bindingAdapterPosition
                // Guards against NO_POSITION when the holder is no longer bound.
                if (pos in items.indices) delete_item(items[pos])
            }

            override fun onChildDraw(
                c: Canvas, rv: RecyclerView, vh: RecyclerView.ViewHolder,
                dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
            ) {
                val item = vh.itemView
                if (dX < 0) {
                    // The red background grows from the right edge by the swipe distance.
                    bg.setBounds(item.right + dX.toInt(), item.top, item.right, item.bottom)
                    bg.draw(c)
                    icon?.let {
                        // The icon is 24dp, set one icon width in from the right edge. With
                        // density 2, size is 48 and the icon spans right-96 to right-48. It is
                        // drawn only after the swipe passes 96px.
                        val size = (24 * resources.displayMetrics.density).toInt()
                        val top = item.top + (item.height - size) / 2
                        val right = item.right - size
                        it.setBounds(right - size, top, right, top + size)
                        if (-dX > size * 2) it.draw(c)
                    }
                }
                super.onChildDraw(c, rv, vh, dX, dY, actionState, isCurrentlyActive)
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
    }

    private fun open_user(item: UserNotification) {
        val c = context ?: return
        // A user_id of 0 opens the support screen instead of a profile.
        if (item.user_id == 0) {
            startActivity(Intent(c, Sapport_view::class.java))
        } else {
            // ShowProfile gets its target through data_user.user_id, so it must be set before
            // starting the activity.
            data_user.user_id = item.user_id
            startActivity(Intent(c, ShowProfile::class.java))
        }
    }

    private fun open_movie(item: UserNotification) {
        // Notifications with no movie do nothing on tap.
        val movie = item.movie ?: return
        val id = tryGetInt(movie, "id")
        val activity = activity ?: return
        load_and_open_details(activity, id)
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
