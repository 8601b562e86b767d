/*
 * Robolectric tests that sign a user in through SplashScreen into BASE, switch bottom-navigation
 * tabs and check the search grid, the filter popup, the title-request panel, the notification
 * list, its unread dot and the older-notifications screen. Data is seeded by posting forms
 * straight to the local server before the activity starts, because enterAs runs its callback after
 * storeLogin and before SplashScreen. The tests share state with the app through the server object
 * (codes, orders, overrides) and through static holders such as ModelDetails, data_user and
 * cach_data_filter. Asynchronous work is awaited with waitUntil polling, and rows forces a layout
 * pass so that view holders exist to be read.
 */
package com.selrilor.sands

import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrilor.sands.NotList.NotListView
import com.selrilor.sands.Profile.ShowProfile
import com.selrilor.sands.Support.Sapport_view
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import stubs.server.sendCut
import stubs.server.sendJson

/** Search tab, its filters and title request, the notifications tab, its unread dot and the older list. */
@RunWith(RobolectricTestRunner::class)
class SearchNotifTest {

    /**
     * Builds a form from the pairs and adds the Authorization header only when a token is given.
     * It runs the call synchronously on the test thread and parses the body as JSON, so an empty
     * or non-JSON reply throws and fails the test.
     */
    private fun post(path: String, token: String?, vararg f: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { f.forEach { add(it.first, it.second) } }.build()
        val req = Request.Builder().url(server.root + path).post(body).apply { token?.let { addHeader("Authorization", it) } }
        OkHttpClient().newCall(req.build()).execute().use { return JSONObject(it.body!!.string()) }
    }

    /** Another user, signed in by the test itself: (id, token). */
    private fun friend(email: String): Pair<Int, String> {
        // The sign-in request makes the server issue a code, which server.lastCode reads back so
        // that validation can return the id and token without any user step.
        post("/login_reqister_email_mobile/", null, "email" to email)
        val d = post("/check_validation_code_email/", null, "email" to email, "code" to server.lastCode(email)!!).getJSONObject("data")
        post("/set_status_public/", d.getString("token"), "type" to "1")
        return d.getInt("id") to d.getString("token")
    }

    /** For the signed-in user [me]: a follow from a friend, the friend's favourite (a title) and a paid order (support). */
    private fun makeNotifications(me: JSONObject, friendEmail: String): Int {
        // The order of the posts below sets the order of the notifications: the follow, then the
        // favourite, then the paid order. Newest first, the list reads support, friend, friend.
        val my = me.getString("token")
        val (fid, ft) = friend(friendEmail)
        post("/set_status_public/", my, "type" to "1")
        post("/request_follow/", ft, "user_to_follow" to me.getInt("id").toString())
        // A 5 ms gap keeps the timestamps distinct, so the newest-first order the tests assert
        // does not depend on ties.
        Thread.sleep(5)
        post("/request_follow/", my, "user_to_follow" to "$fid")
        // The follow back and the notification switch come before the friend's favourite of title
        // 3, which notifications_listOpenAndDeleteOnTv then expects as the middle row.
        post("/request_on_notification/", my, "user_on_notification" to "$fid", "type" to "on")
        post("/add_to_favourite/", ft, "id" to "3", "type" to "add")
        Thread.sleep(5)
        post("/buy_plan/", my, "id" to "1")
        // The paid order only becomes a notification once it is marked paid. This throws if the
        // server has recorded no order.
        server.markOrderPaid(server.latestOrderId()!!)
        return fid
    }

    /**
     * The callback receives the JSON returned by storeLogin, so it can seed data with the user's
     * token before the app reads it. The splash screen must hand over to BASE, and BASE is then
     * built from that exact intent. Passing "tv" as the type changes which controls the app shows.
     */
    private fun enterAs(email: String, type: String = "device", before: (JSONObject) -> Unit = {}): ActivityController<BASE> {
        setUpDevice(type)
        before(storeLogin(email))
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val intent = nextStarted()
        assertEquals(BASE::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(BASE::class.java, intent).setup()
    }

    /**
     * Selecting the menu item is not enough on its own; the fragment with the given tag ("search",
     * "notifications") is created later, so the method polls until it has a view.
     */
    private fun tab(base: BASE, item: Int, tag: String): View {
        base.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = item
        waitUntil { base.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return base.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /** The texts of view [id] in every row of [rv], after a layout pass. */
    private fun rows(rv: RecyclerView, id: Int): List<String> {
        // An exact 1080x4000 pass binds every row that fits. Rows beyond 4000 px have no holder
        // and are dropped by mapNotNull, so the result can be shorter than the adapter's
        // itemCount.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString() }
    }

    private fun grid(v: View) = v.findViewById<RecyclerView>(R.id.recycleView)
    /**
     * Polls until the grid uses FoodAdaptor and its titles pass the condition. The list from the
     * last read is kept in t and returned, so callers get exactly the titles that satisfied the
     * condition.
     */
    private fun titlesWhen(v: View, cond: (List<String>) -> Boolean): List<String> {
        var t = emptyList<String>()
        waitUntil { grid(v).adapter is FoodAdaptor && rows(grid(v), R.id.textView).also { t = it }.let(cond) }
        return t
    }
    /**
     * Chip texts in layout order. Every child of filter_tags is expected to be a TextView, or the
     * cast throws.
     */
    private fun chips(v: View) = v.findViewById<LinearLayout>(R.id.filter_tags).let { l -> (0 until l.childCount).map { (l.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun search_showsSuggestionsThenResultsAndOpensDetails() {
        val base = enterAs("h8search@example.com").get()
        val v = tab(base, R.id.searchFragment, "search")
        titlesWhen(v) { it.size == 6 }
        v.findViewById<EditText>(R.id.editTextText2).setText("sa")
        // Advances the main looper's clock by 300 ms so that suggestion work posted with a delay
        // up to that length runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        val list = v.findViewById<LinearLayout>(R.id.suggestions_list)
        waitUntil { list.childCount > 0 }
        assertEquals("Sand Harbor - 2019", (list.getChildAt(0) as TextView).text.toString())
        list.getChildAt(0).performClick()
        assertEquals(View.GONE, v.findViewById<View>(R.id.suggestions_card).visibility)
        assertEquals(listOf("Sand Harbor"), titlesWhen(v) { it.size == 1 })
        grid(v).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(DetailsView::class.java.name, nextStarted().component?.className)
        // The click stores the chosen title in ModelDetails' static fields, which DetailsView then
        // relies on.
        assertEquals(1, ModelDetails.idd)
        assertEquals("Sand Harbor", ModelDetails.foodd?.title)

        storeLogin("h8search@example.com") // the same account signs in on another device
        // The search request now carries the session that the second sign-in replaced, and the
        // reply is expected to surface as the dialog below.
        v.findViewById<View>(R.id.imageButton1).performClick()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("دیوایس دیگری در حال استفاده از حساب کاربری شماست. لطفا مجدد لاگین کنید.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
    }

    /** The filter balloon's panel once it shows (a new one, not [old]). */
    private fun filterPanel(old: View?): View {
        // Robolectric keeps returning the last popup even after it closes. Requiring isShowing and
        // a panel different from the old one makes a reopened filter wait for its fresh popup.
        var panel: View? = null
        waitUntil {
            val w = shadowOf(app).latestPopupWindow
            panel = w?.contentView?.findViewById<View>(R.id.carddddd111)?.takeIf { w.isShowing && it !== old }
            panel != null
        }
        return panel!!
    }

    @Test
    fun filters_narrowShowAsChipsAndReset() {
        val base = enterAs("h8filter@example.com").get()
        val v = tab(base, R.id.searchFragment, "search")
        titlesWhen(v) { it.size == 6 }
        // The filter options arrive asynchronously; opening the popup before they land would leave
        // the spinner without the entry chosen below.
        waitUntil { cach_data_filter.filter != null }
        v.findViewById<View>(R.id.imageButton).performClick()
        val panel = filterPanel(null)
        val type = panel.findViewById<Button>(R.id.load_more)
        assertEquals("هردو", type.text.toString())
        // Each click moves the type button to its next value; a single click turns the default
        // into the movie-only choice.
        type.performClick()
        assertEquals("فیلم", type.text.toString())
        panel.findViewById<Spinner>(R.id.spinner1).setSelection(1) // اکشن: titles 2, 4 (movies) and 6 (serie)
        panel.findViewById<View>(R.id.download_bt).performClick()
        assertEquals(listOf("فیلم", "اکشن"), chips(v))
        assertEquals(setOf("Night Train East", "Iron Lantern"), titlesWhen(v) { it.size == 2 }.toSet())
        v.findViewById<LinearLayout>(R.id.filter_tags).getChildAt(0).performClick() // drops the type chip
        assertEquals(listOf("اکشن"), chips(v))
        // With only the genre left, the three titles named in the spinner comment remain.
        assertEquals(3, titlesWhen(v) { it.size == 3 }.size)
        v.findViewById<View>(R.id.imageButton).performClick()
        // button6 is in the newly opened popup, and clearing there removes every chip and restores
        // all six titles.
        filterPanel(panel).findViewById<View>(R.id.button6).performClick()
        assertEquals(emptyList<String>(), chips(v))
        titlesWhen(v) { it.size == 6 }
    }

    @Test
    fun askForTitle_emptyResultOffersRequestAndThanks() {
        val base = enterAs("h8ask@example.com").get()
        val v = tab(base, R.id.searchFragment, "search")
        titlesWhen(v) { it.size == 6 }
        v.findViewById<EditText>(R.id.editTextText2).setText("Lost Ocean")
        // A query that matches nothing reveals the request panel, prefilled with the query text.
        v.findViewById<View>(R.id.imageButton1).performClick()
        val panel = v.findViewById<View>(R.id.request)
        waitUntil { panel.visibility == View.VISIBLE }
        assertEquals("Lost Ocean", v.findViewById<EditText>(R.id.mobile_email).text.toString())
        v.findViewById<View>(R.id.vorod_bt).performClick()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val thanks = ShadowDialog.getLatestDialog() as AlertDialog
        // Dismissing the thanks dialog with its negative button clears the query, reloads the full
        // grid and hides the panel (INVISIBLE, not GONE).
        thanks.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("", v.findViewById<EditText>(R.id.editTextText2).text.toString())
        titlesWhen(v) { it.size == 6 }
        assertEquals(View.INVISIBLE, panel.visibility)
    }

    @Test
    fun notifications_listOpenAndDeleteOnTv() {
        var fid = 0
        var token = ""
        // The callback captures the token and the friend's id, which later assertions need after
        // the activity is running.
        val base = enterAs("h8notif@example.com", "tv") { token = it.getString("token"); fid = makeNotifications(it, "h8friend1@example.com") }.get()
        val v = tab(base, R.id.favFragment, "notifications")
        val rv = v.findViewById<RecyclerView>(R.id.not_collection)
        waitUntil { rows(rv, R.id.not_username).size == 3 }
        assertEquals(listOf("پشتیبانی", "h8friend1", "h8friend1"), rows(rv, R.id.not_username))
        assertEquals("Paper Moon Garden", rows(rv, R.id.movie_title)[1])
        // Each part of a row opens something different: the support row's avatar opens
        // Sapport_view, a friend's name opens ShowProfile with data_user.user_id set to that
        // friend, and the movie box opens DetailsView for title 3.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.not_avatar).performClick()
        assertEquals(Sapport_view::class.java.name, nextStarted().component?.className)
        rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.not_username).performClick()
        assertEquals(ShowProfile::class.java.name, nextStarted().component?.className)
        assertEquals(fid, data_user.user_id)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.movie_box).performClick()
        assertEquals(DetailsView::class.java.name, nextStarted().component?.className)
        assertEquals(3, ModelDetails.idd)
        val delete = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.not_delete)
        // On a "tv" device every row shows its delete button; this test only asserts that case.
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        // The row disappears from the adapter right after the confirm click. The server's count is
        // polled because the delete request finishes later.
        assertEquals(listOf("h8friend1", "h8friend1"), rows(rv, R.id.not_username))
        waitUntil { post("/list_notifications_user/", token, "page" to "1").getInt("count") == 2 }
    }

    @Test
    fun notifications_pagesOf20_nextPageOnScroll() {
        // 21 paid orders give 21 notifications, one more than a page of 20.
        val base = enterAs("h8pages@example.com") { me ->
            repeat(21) { post("/buy_plan/", me.getString("token"), "id" to "1"); server.markOrderPaid(server.latestOrderId()!!) }
        }.get()
        val rv = tab(base, R.id.favFragment, "notifications").findViewById<RecyclerView>(R.id.not_collection)
        waitUntil { rows(rv, R.id.not_username).size >= 20 }
        // Scrolling to the 20th row and then 10 px further reaches the end of the first page,
        // which should request page two.
        rv.scrollToPosition(19)
        rv.scrollBy(0, 10)
        // Both checks are needed: the second page must be appended (itemCount 21), not replace the
        // first, and all 21 rows must fit within the 4000 px layout.
        waitUntil { rows(rv, R.id.not_username).size == 21 && rv.adapter!!.itemCount == 21 }
    }

    @Test
    fun unreadDot_showsUntilListOpened_andOpenListReloads() {
        var me = JSONObject()
        val ctl = enterAs("h8dot@example.com") { me = it; makeNotifications(it, "h8friend2@example.com") }
        val base = ctl.get()
        val nav = base.findViewById<BottomNavigationView>(R.id.bottomNavigationView).findViewById<ViewGroup>(R.id.favFragment)
        // The dot is the child of the menu item whose class is exactly View; subclasses such as
        // the icon and label views are skipped.
        fun dot() = (0 until nav.childCount).map { nav.getChildAt(it) }.firstOrNull { it.javaClass == View::class.java }
        waitUntil { dot()?.visibility == View.VISIBLE }
        val rv = tab(base, R.id.favFragment, "notifications").findViewById<RecyclerView>(R.id.not_collection)
        assertEquals(View.GONE, dot()!!.visibility)
        waitUntil { rows(rv, R.id.not_username).size == 3 }
        assertEquals(false, post("/has_unread_notification/", me.getString("token")).getBoolean("has_unread"))
        // A new notification while the tab is open: coming back to the app reloads the list, no dot.
        post("/buy_plan/", me.getString("token"), "id" to "2")
        server.markOrderPaid(server.latestOrderId()!!)
        // Pausing and resuming stands in for leaving and returning to the app; the list, already
        // open, reloads to show the new fourth row instead of raising the dot.
        ctl.pause().resume()
        waitUntil { rows(rv, R.id.not_username).size == 4 }
        assertEquals(View.GONE, dot()!!.visibility)
    }

    @Test
    fun olderList_fromHomeBell_newestFirst() {
        val base = enterAs("h8older@example.com") { makeNotifications(it, "h8friend3@example.com") }.get()
        // The bell belongs to the home fragment, which appears after BASE starts.
        waitUntil { base.findViewById<View>(R.id.imageButton6) != null }
        base.findViewById<View>(R.id.imageButton6).performClick()
        val list = open<NotListView>(nextStarted())
        val rv = list.findViewById<RecyclerView>(R.id.tableview1)
        waitUntil { rv.adapter is com.selrilor.sands.Adaptors.NotAdabtor && rows(rv, R.id.textView3).size == 3 }
        val titles = rows(rv, R.id.textView3)
        // Newest first: the paid order leads and the friend's follow comes last.
        assertEquals("پرداخت موفق", titles[0])
        assertTrue(titles[2].contains("دنبال کرد"))
        // made seconds ago: read in the device's zone, the times say so
        assertTrue(rows(rv, R.id.textView64).all { it.endsWith("ثانیه قبل") || it == "لحظاتی قبل" })
    }

    @Test
    fun olderList_replyWithoutListOrCutShortAsksAgain_noDialogOnceLeft() {
        val base = enterAs("h8older2@example.com").get()
        waitUntil { base.findViewById<View>(R.id.imageButton6) != null }
        var hits = 0
        // The first reply has a status but no data list; every later reply is cut short by
        // sendCut. hits counts the requests so that the test can wait for the third one.
        server.overrides["get_all_notifications"] = { ex -> if (++hits == 1) sendJson(ex, 200, JSONObject().put("status", true)) else sendCut(ex, "{\"status\":true,\"data\":[]}") }
        try {
            base.findViewById<View>(R.id.imageButton6).performClick()
            val list = open<NotListView>(nextStarted())
            fun last() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()
            // Waits for a showing dialog that is not the previous one, so each retry is seen as a
            // new dialog.
            fun retry(old: Any?): AlertDialog {
                waitUntil { last().let { it !== old && it?.isShowing == true } }
                return last()!!
            }
            // The reply lacked its list; the retry's reply is cut short; the next retry fails after
            // the screen is left, and shows no dialog.
            val noList = retry(null).also { it.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
            // The positive button asks again; that third request is left to fail after the screen
            // is closed.
            val cut = retry(noList).also { it.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
            list.finish()
            waitUntil { hits == 3 }
            // The failure arrives off the main thread, so the sleep gives it time, and idle then
            // runs anything it posted to the main thread.
            Thread.sleep(500)
            shadowOf(getMainLooper()).idle()
            // The last dialog is still the cut-reply one: a failure after finish() shows nothing.
            assertSame(cut, last())
        } finally { server.overrides.remove("get_all_notifications") }
    }
}
