/*
 * Robolectric tests of the home tab in BASE and the screens it opens, each test entering under its
 * own e-mail account. HomeFragment is found by its tag, and its homeList is laid out by hand at
 * 1080 px wide before rows are read. Row 0 is the header holding the story, slider, genre and
 * last-seen lists, rows from 1 are sections with poster lists, and the final row is not a section.
 * Tests that change replies put handlers into server.overrides by path and remove them in finally
 * blocks, so a failed check does not leave later tests with altered replies.
 */
package com.selrilor.sands

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrilor.sands.Ganers.Ganers1
import com.selrilor.sands.StoryDetailsV.All_Slider_VIew
import com.selrilor.sands.StoryDetailsV.All_Story_View
import com.selrilor.sands.last_seen.last_seen_view
import com.selrilor.sands.player.PlayerVCC
import com.sun.net.httpserver.HttpExchange
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.sendCut
import stubs.server.sendJson

/** The home tab and what it opens: sections, paging, slider, stories, genre lists, last seen, header buttons. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Section titles in the order they must appear, newest first; the header's story list also
     * starts with the newest label.
     */
    private val newest = "تازه‌ها"
    private val sections = listOf(newest, "اکشن", "درام", "کمدی", "علمی تخیلی")

    /**
     * before acts on the stored login's JSON, for example buying a plan with its token, after the
     * login is stored but before the splash starts, so the splash reads the changed user. The
     * controller is returned so a test can recreate, pause or restart BASE.
     */
    private fun enterAs(email: String, before: (JSONObject) -> Unit = {}): ActivityController<BASE> {
        setUpDevice()
        before(storeLogin(email))
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        return Robolectric.buildActivity(BASE::class.java, nextStarted()).setup()
    }

    /** Lays [rv] out at 1080 x [h] px and returns its item count. */
    private fun lay(rv: RecyclerView, h: Int = 2400): Int {
        // With an exact height only rows that fit within h pixels get view holders, and item then
        // fails on !! for rows beyond that.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, h)
        // 0 while no adapter is set, so conditions built on it stay false until the adapter
        // exists.
        return rv.adapter?.itemCount ?: 0
    }

    private fun item(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Lays rv out at its own height, at least 400 px, and reads one text per item; any item beyond
     * that height fails in item.
     */
    private fun texts(rv: RecyclerView, id: Int) =
        (0 until lay(rv, rv.height.coerceAtLeast(400))).map { item(rv, it).findViewById<TextView>(id).text.toString() }

    private fun home(base: BASE): HomeFragment {
        // The cast fails if the home tab was not added under the tag home.
        val f = base.supportFragmentManager.findFragmentByTag("home") as HomeFragment
        // Home counts as ready once its view exists, the list has more than three rows and the
        // story JSON list is filled.
        waitUntil { f.view != null && lay(f.homeList) > 3 && f.jsonList_story.isNotEmpty() }
        return f
    }
    /** Row [i] of the home list (0 is the header), after a layout pass. */
    private fun row(f: HomeFragment, i: Int): View = item(f.homeList.also { lay(it) }, i)
    private fun header(f: HomeFragment, id: Int): RecyclerView = row(f, 0).findViewById(id)
    private fun shownSections(f: HomeFragment) =
        (1 until lay(f.homeList) - 1).map { item(f.homeList, it).findViewById<TextView>(R.id.textView12).text.toString() }
    private fun posters(f: HomeFragment, section: Int): RecyclerView = row(f, section + 1).findViewById(R.id.collection)

    /** Idles and lays the home list out for a while, so that any page a bug would fetch lands. */
    private fun settle(f: HomeFragment) = repeat(5) { lay(f.homeList); shadowOf(getMainLooper()).idle(); Thread.sleep(200) }

    /**
     * Checks that the last started activity is DetailsView and what ModelDetails received: the id,
     * foodd's title (null when foodd is not filled) and the normall flag.
     */
    private fun detailsOpened(id: Int, title: String?, normal: Boolean) {
        assertEquals(DetailsView::class.java.name, nextStarted().component?.className)
        assertEquals(id, ModelDetails.idd)
        assertEquals(title, ModelDetails.foodd?.title)
        assertEquals(normal, ModelDetails.normall)
    }

    /** The alert dialog now showing (the set-password sheet of a new user may show too). */
    private fun alert(): AlertDialog {
        var d: AlertDialog? = null
        // Only AlertDialogs still showing count, and the last of them is taken; other kinds of
        // dialog and dismissed ones are skipped.
        waitUntil { d = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }; d != null }
        return d!!
    }

    /**
     * The header holds four story items with show-more last, three slides and the four genres in
     * reverse of the section order, and the last-seen row is hidden for a new account. The second
     * poster of the second section opens Iron Lantern, id 4.
     */
    @Test
    fun home_showsHeaderAndSections_posterOpensDetails() {
        val f = home(enterAs("h6home@example.com").get())
        waitUntil { lay(f.homeList); header(f, R.id.story).adapter?.itemCount == 4 }
        assertEquals(listOf(newest, "پیشنهاد", "اطلاعیه", "نمایش بیشتر"), texts(header(f, R.id.story), R.id.textView11))
        assertEquals(3, header(f, R.id.slider).adapter!!.itemCount)
        assertEquals(listOf("علمی تخیلی", "کمدی", "درام", "اکشن"), texts(header(f, R.id.ganers), R.id.textView11))
        assertEquals(View.GONE, header(f, R.id.triller).visibility)
        // Only the first two sections are checked, since later ones may still be paging in.
        assertEquals(sections.take(2), shownSections(f).take(2))
        assertEquals(listOf("Quiet Streets", "Blue Valley", "Iron Lantern", "Paper Moon Garden", "Night Train East", "Sand Harbor"),
            texts(posters(f, 0), R.id.textView))
        item(posters(f, 1), 1).performClick()
        detailsOpened(4, "Iron Lantern", true)
    }

    /**
     * A free account shows its name and no subscription. The paid account buys plan 1 with its own
     * token and has the order marked paid before the splash runs, so the header shows days and
     * hours left.
     */
    @Test
    fun header_showsTheUsersNameAndSubscription() {
        fun labels(f: HomeFragment) = listOf(R.id.textView6, R.id.textView7).map { row(f, 0).findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("h6free", "اشتراک: بدون اشتراک"), labels(home(enterAs("h6free@example.com").get())))
        val paid = labels(home(enterAs("h6paid@example.com") { me ->
            val buy = Request.Builder().url(server.root + "/buy_plan/").post(FormBody.Builder().add("id", "1").build())
            OkHttpClient().newCall(buy.addHeader("Authorization", me.getString("token")).build()).execute().close()
            server.markOrderPaid(server.latestOrderId()!!)
        }.get()))
        assertEquals("h6paid", paid[0])
        // Only the format is checked, since the time left depends on the clock.
        assertTrue(paid[1], Regex("اشتراک : \\d+ روز \\d+ ساعت").matches(paid[1]))
    }

    /**
     * All five sections must appear once each and stay unduplicated after settling. After recreate
     * they must come back without any shown page being fetched again. A refresh must store a new
     * cach.home and page from the start.
     */
    @Test
    fun paging_loadsToTheLastPage_rebuiltViewShowsEachOnce_pullToRefreshStartsOver() {
        val ctl = enterAs("h6pages@example.com")
        var f = home(ctl.get())
        waitUntil { shownSections(f) == sections }
        settle(f)
        assertEquals(sections, shownSections(f))
        // The activity is rebuilt: home comes back from the cache, and no page already shown is fetched again.
        ctl.recreate()
        f = home(ctl.get())
        waitUntil { shownSections(f) == sections }
        settle(f)
        assertEquals(sections, shownSections(f))
        // Pull to refresh: the home is asked for again and paged from its first page.
        val old = cach.home
        val swipe = f.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_home)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // !== checks that a different home object was stored, not merely an equal one.
        waitUntil { cach.home !== old && !swipe.isRefreshing && shownSections(f) == sections }
        settle(f)
        assertEquals(sections, shownSections(f))
    }

    /**
     * Slide 0 is a link and must start an ACTION_VIEW intent on its address, while slide 1 opens
     * title 4.
     */
    @Test
    fun slider_linkSlideOpensLink_moveSlideOpensItsTitle() {
        val f = home(enterAs("h6slide@example.com").get())
        val slider = header(f, R.id.slider)
        waitUntil { lay(f.homeList); slider.adapter?.itemCount == 3 }
        item(slider, 0).performClick()
        val link = nextStarted()
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://example.com/", link.dataString)
        item(slider, 1).performClick()
        detailsOpened(4, "Iron Lantern", true)
    }

    /**
     * The viewer is laid out at 1080 by 1920 so its progress bar and lists can be read. The first
     * item's collection1 card opens details with id 1 and normall false. right_bt moves to Blue
     * Valley, whose collection2 card plays trailer 4 in PlayerVCC. left_bt goes back, a tap on the
     * right of tap_zone moves forward again, and close_bt finishes the viewer.
     */
    @Test
    fun stories_viewerStepsThroughItems_showMoreListsStoriesThenSliders() {
        val f = home(enterAs("h6story@example.com").get())
        val stories = header(f, R.id.story)
        waitUntil { lay(f.homeList); stories.adapter?.itemCount == 4 }
        item(stories, 0).performClick()
        val v = open<DetailsStory>(nextStarted())
        val root = v.findViewById<View>(R.id.main)
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        fun text(id: Int) = v.findViewById<TextView>(id).text.toString()
        fun shown(id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE
        fun filled() = v.findViewById<RecyclerView>(R.id.progresss).let { p ->
            (0 until lay(p, 40)).map { (item(p, it).findViewById<View>(R.id.view).background as ColorDrawable).color == ContextCompat.getColor(v, R.color.orange) } }
        assertEquals(newest, text(R.id.textView20))
        assertEquals("Sand Harbor", text(R.id.textView22))
        assertEquals(listOf(true, false), filled())
        assertTrue(shown(R.id.collection1) && !shown(R.id.collection2) && !shown(R.id.link_bt))
        v.findViewById<RecyclerView>(R.id.collection1).also { lay(it, 400) }.let { item(it, 0) }.performClick()
        detailsOpened(1, null, false)
        v.findViewById<View>(R.id.right_bt).performClick()
        assertEquals("Blue Valley", text(R.id.textView22))
        assertEquals(listOf(true, true), filled())
        assertTrue(shown(R.id.collection2) && !shown(R.id.collection1))
        v.findViewById<RecyclerView>(R.id.collection2).also { lay(it, 400) }.let { item(it, 0) }.performClick()
        assertEquals(PlayerVCC::class.java.name, nextStarted().component?.className)
        assertEquals("triller", Movie_data.type)
        assertEquals(4, Movie_data.item_triller.id)
        v.findViewById<View>(R.id.left_bt).performClick()
        assertEquals("Sand Harbor", text(R.id.textView22))
        val zone = v.findViewById<View>(R.id.tap_zone)
        val t = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at three quarters of the width, a short tap on the right
        // side of the zone.
        zone.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, zone.width * 0.75f, 10f, 0))
        zone.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, zone.width * 0.75f, 10f, 0))
        assertEquals("Blue Valley", text(R.id.textView22))
        v.findViewById<View>(R.id.close_bt).performClick()
        assertTrue(v.isFinishing)
        // "Show more": every story, and from there every slide.
        item(stories, 3).performClick()
        val all = open<All_Story_View>(nextStarted())
        val grid = all.findViewById<RecyclerView>(R.id.story)
        waitUntil { lay(grid) == 4 }
        item(grid, 3).performClick()
        val slides = open<All_Slider_VIew>(nextStarted()).findViewById<RecyclerView>(R.id.slider)
        waitUntil { lay(slides) == 3 }
    }

    /**
     * A cut reply to all_Story on entry shows the connection error, and its retry, with the normal
     * reply back, loads home. A cut reply when a story opens shows the same error, and dismissing
     * it leaves f.dialog closed. A link story on a device without a browser shows a toast, and so
     * does the negative button of the error each list screen shows for a status-false reply.
     */
    @Test
    fun stories_cutOrIncompleteRepliesShowTheError_linksWithoutABrowserShowAToast() {
        // Waits for a showing alert whose message starts with text, so only the start of each
        // message is fixed here.
        fun error(text: String) = alert().also { assertTrue(it.findViewById<TextView>(android.R.id.message)!!.text.startsWith(text)) }
        val noApp = "برنامه‌ای برای باز کردن این لینک روی دستگاه شما پیدا نشد"
        // cut hands a status-true body to sendCut; bare is a complete 200 reply whose status is
        // false and which has no data.
        val cut: (HttpExchange) -> Unit = { ex -> sendCut(ex, JSONObject().put("status", true).put("data", JSONArray())) }
        val bare: (HttpExchange) -> Unit = { ex -> sendJson(ex, 200, JSONObject().put("status", false)) }
        var imageAsked = false
        server.overrides.putAll(mapOf("all_Story" to cut, "one_Story" to cut, "all_Slider" to bare, "paging_Story" to bare,
            "media/img/story9.png" to { ex -> imageAsked = true; sendJson(ex, 404, JSONObject()) }))
        try {
            val base = enterAs("h6cut@example.com").get()
            val retry = error("ارتباط با سرور")
            server.overrides.remove("all_Story")
            retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val f = home(base)
            item(header(f, R.id.story), 0).performClick()
            error("ارتباط با سرور").dismiss()
            assertFalse(f.dialog.isShowing)
            // A link story whose image is a full address on the old host, on a device without a browser.
            val site = JSONObject("""{"id":9,"title":"Site","content":"","video":"","full_address_imgage":null,
                "image":"http://images.site.example/media/img/story9.png","full_address_video":"","Dislike_count":"0",
                "like_count":"0","type":"url","link":"https://example.com/","created_at":"","movie":[],"trailer":[]}""")
            server.overrides["one_Story"] = { ex -> sendJson(ex, 200, JSONObject().put("status", true).put("data", JSONArray().put(site))) }
            // With checkActivities(true) Robolectric throws ActivityNotFoundException when no
            // activity matches an intent, as on a device without a browser.
            shadowOf(app).checkActivities(true)
            item(header(f, R.id.story), 0).performClick()
            val v = open<DetailsStory>(nextStarted())
            waitUntil { imageAsked }
            v.findViewById<View>(R.id.link_bt).performClick()
            assertEquals(noApp, ShadowToast.getTextOfLatestToast())
            for (screen in listOf(All_Slider_VIew::class.java, All_Story_View::class.java)) {
                Robolectric.buildActivity(screen).setup()
                // Clearing the toasts first means only the toast this screen's button shows can
                // satisfy the wait.
                ShadowToast.reset()
                error("برقراری ارتباط").getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
                waitUntil { ShadowToast.getTextOfLatestToast() == noApp }
            }
        } finally {
            listOf("all_Story", "one_Story", "all_Slider", "paging_Story", "media/img/story9.png").forEach { server.overrides.remove(it) }
        }
    }

    /** Drags [rv] slowly upwards and lets go, as a user pulling at the end of a list. */
    private fun drag(rv: RecyclerView) {
        val t = SystemClock.uptimeMillis()
        // Down at y 800, move to 700 after 5 s and up at 600 after 10 s, all at x 500: a 200 px
        // upward drag.
        listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_MOVE to 5_000L, MotionEvent.ACTION_UP to 10_000L).forEachIndexed { i, (a, dt) ->
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, a, 500f, 800f - i * 100f, 0))
        }
    }

    @Test
    fun genres_chipAndSeeAllOpenPagedGrids_aFailedPageIsAskedAgain() {
        val f = home(enterAs("h6genre@example.com").get())
        // Home is paged to its end first, so the page requests that follow come only from the
        // genre screens.
        waitUntil { lay(f.homeList); !f.hasNextPage }
        // A first page that fails after the screen was left shows no dialog.
        val left = java.util.concurrent.CountDownLatch(1)
        val failed = java.util.concurrent.atomic.AtomicBoolean()
        // The latch holds the first page's reply until the genre screen is finished; only then are
        // the cut reply sent and failed set, so the failure arrives after the screen is gone.
        server.overrides["get_list_everything"] = { left.await(); sendCut(it, "{}"); failed.set(true) }
        item(header(f, R.id.ganers), 0).performClick()
        fun alerts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().size
        val shown = alerts()
        // countDown also runs in finally, so the reply handler is not left waiting if opening or
        // finishing throws; the sleep gives the failed reply time to be posted.
        try { open<Ganers1>(nextStarted()).finish(); left.countDown(); waitUntil { failed.get() }; Thread.sleep(300) } finally { left.countDown(); server.overrides.remove("get_list_everything") }
        shadowOf(getMainLooper()).idle()
        // An unchanged alert count means the finished screen showed no dialog.
        assertEquals(shown, alerts())
        // A first page that lacks its list: the error dialog, whose retry loads the page.
        server.overrides["get_list_everything"] = { sendJson(it, 200, JSONObject().put("status", true)) }
        item(header(f, R.id.ganers), 0).performClick()
        val g = try { open<Ganers1>(nextStarted()).also { alert() } } finally { server.overrides.remove("get_list_everything") }
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("علمی تخیلی", g.findViewById<TextView>(R.id.textView15).text.toString())
        val grid = g.findViewById<RecyclerView>(R.id.recycleView)
        // The first genre chip lists two titles, and the second of them opens Iron Lantern, id 4.
        waitUntil { grid.adapter is FoodAdaptor && texts(grid, R.id.textView) == listOf("Quiet Streets", "Iron Lantern") }
        item(grid, 1).performClick()
        detailsOpened(4, "Iron Lantern", true)
        // A section's "see all": its id is the genre id (0, the newest: no genre filter).
        row(f, 1).findViewById<View>(R.id.load_more).performClick()
        val all = open<Ganers1>(nextStarted())
        assertEquals(newest, all.findViewById<TextView>(R.id.textView15).text.toString())
        val grid2 = all.findViewById<RecyclerView>(R.id.recycleView)
        waitUntil { grid2.adapter is FoodAdaptor && lay(grid2) == 6 }
        // The next page fails: the error dialog's retry asks for it again, and its placeholder goes.
        val port = server.port
        // The server is stopped so the drag's page request fails, and it restarts on the same
        // port, so the address the app holds stays valid for the retry.
        server.stop()
        drag(grid2)
        // Seven items while the request is pending or failed: the six titles and the placeholder
        // row.
        assertEquals(7, grid2.adapter!!.itemCount)
        val dialog = alert()
        server.start(port)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { lay(grid2) == 6 }
        // Settling after the retry must leave six items, so neither a second page nor the
        // placeholder came back.
        settle(f)
        assertEquals(6, lay(grid2))
    }

    /**
     * Two posters of the newest section are opened while BASE is stopped, and after the restart
     * the header's last-seen row shows them. Removing one asks through an alert, and the settings
     * screen's last_seen_view lists what is left, whose tap opens Quiet Streets, id 6.
     */
    @Test
    fun lastSeen_rowShowsWhatDetailsStored_removeAsks_settingsListShowsIt() {
        val ctl = enterAs("h6seen@example.com")
        val f = home(ctl.get())
        // BASE is stopped while the details screens are opened and restarted afterwards, as when
        // the user comes back to home.
        ctl.pause().stop()
        for (i in 0..1) {
            item(posters(f, 0), i).performClick()
            open<DetailsView>(nextStarted())
        }
        ctl.restart().start().resume()
        val row = header(f, R.id.triller)
        waitUntil { lay(f.homeList); row.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, row(f, 0).findViewById<View>(R.id.textView13).visibility)
        // Posters 0 and 1, Quiet Streets and Blue Valley, were opened in that order, so the row
        // lists the later one first.
        assertEquals(listOf("Blue Valley", "Quiet Streets"), texts(row, R.id.textView11))
        item(row, 0).findViewById<View>(R.id.remove_bt_last).performClick()
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { lay(f.homeList); row.adapter?.itemCount == 1 }
        assertEquals(listOf("Quiet Streets"), texts(row, R.id.textView11))
        // The settings screen's list of the same titles.
        val grid = open<last_seen_view>().findViewById<RecyclerView>(R.id.collectiom1)
        assertEquals(listOf("Quiet Streets"), texts(grid, R.id.textView))
        item(grid, 0).performClick()
        detailsOpened(6, "Quiet Streets", true)
    }

    /**
     * The header's profile button must switch BASE to the fragment tagged profile, select prooof
     * in the bottom bar and hide home.
     */
    @Test
    fun headerProfileButton_showsTheProfileTab() {
        val base = enterAs("h6head@example.com").get()
        val f = home(base)
        row(f, 0).findViewById<View>(R.id.imageButton7).performClick()
        waitUntil { base.supportFragmentManager.findFragmentByTag("profile")?.isVisible == true }
        assertEquals(R.id.prooof, base.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
        assertFalse(f.isVisible)
    }
}
