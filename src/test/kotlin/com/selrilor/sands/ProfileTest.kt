/*
 * Robolectric tests for the profile tab and the screens it opens: favourites and the public
 * switch, follow lists, other users' profiles, edit profile, settings, plans and payment, payment
 * history and support chat. Each test prepares server state with direct OkHttp form posts through
 * call and user. It then signs in through enterAs, which runs the splash and opens BASE, drives
 * the UI, and checks both the views and what the server stored. Some tests swap a route for a
 * cut-off reply through server.overrides and remove it in finally, so later requests and tests get
 * normal replies. The helpers lay out lists at an exact size so view holders exist, and read
 * texts, the latest dialogs and toasts.
 */
package com.selrilor.sands

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrilor.sands.History.History_payment
import com.selrilor.sands.Popup.PayView
import com.selrilor.sands.Popup.PaymentCallback
import com.selrilor.sands.Profile.EditProfile
import com.selrilor.sands.Profile.FollowListView
import com.selrilor.sands.Profile.SettingsView
import com.selrilor.sands.Profile.ShowProfile
import com.selrilor.sands.Support.Sapport_view
import com.selrilor.sands.last_seen.last_seen_view
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.sendJson
import java.io.File
import java.time.Duration
import stubs.server.sendCut

/** The profile tab and what it opens: follow lists, other profiles, edit, settings, plans and payment, history, support. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * The form body is built from the pairs in order. The Authorization header is added only when
     * a token is given. The call runs synchronously, use closes the response, and the body must
     * parse as a JSONObject or the test fails.
     */
    private fun call(path: String, token: String?, vararg f: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { f.forEach { add(it.first, it.second) } }.build()
        val req = Request.Builder().url(server.root + path).post(body).apply { token?.let { addHeader("Authorization", it) } }
        OkHttpClient().newCall(req.build()).execute().use { return JSONObject(it.body!!.string()) }
    }

    /** Another user, signed in by the test's own call: {id, token, ...}. */
    private fun user(email: String, public: Boolean): JSONObject {
        // Asking for a login sends a code; server.lastCode returns the code the stub server issued
        // for that email, which the check exchanges for the user's data and token.
        call("/login_reqister_email_mobile/", null, "email" to email)
        val d = call("/check_validation_code_email/", null, "email" to email, "code" to server.lastCode(email)!!).getJSONObject("data")
        // The account is made public only when asked; otherwise it stays private.
        if (public) call("/set_status_public/", d.getString("token"), "type" to "true")
        return d
    }

    private fun JSONObject.token() = getString("token")
    private fun JSONObject.id() = getInt("id").toString()
    /**
     * Reads the user as the server has stored it, so UI changes can be checked against the server.
     */
    private fun stored(me: JSONObject) = call("/user_info/", me.token()).getJSONObject("data")

    /**
     * The before hook runs after the login is stored but before the splash starts, so data it
     * seeds is already on the server when the first screen loads.
     */
    private fun enterAs(email: String, before: (JSONObject) -> Unit = {}): Pair<BASE, JSONObject> {
        setUpDevice()
        val me = storeLogin(email)
        before(me)
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        return open<BASE>(nextStarted()) to me
    }

    /**
     * Exact measure specs give the list a fixed 1080-wide, h-tall box; 5000 is tall enough for
     * every row these tests read.
     */
    private fun lay(rv: RecyclerView, h: Int = 5000) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, h)
    }

    /** The profile tab of BASE, its grid laid out so that the header row is in the view tree. */
    private fun profile(base: BASE): View {
        // Selecting the bottom navigation item builds the profile fragment; the wait ends once its
        // view exists.
        base.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.prooof
        waitUntil { base.supportFragmentManager.findFragmentByTag("profile")?.view != null }
        val v = base.supportFragmentManager.findFragmentByTag("profile")!!.requireView()
        lay(v.findViewById(R.id.profile_collection))
        return v
    }

    private fun settings(base: BASE): SettingsView {
        profile(base).findViewById<View>(R.id.settings_bt).performClick()
        return open(nextStarted())
    }

    /**
     * Row i is the i-th child of the settings list. The tests use 0 for edit profile, 1 for
     * notifications, 2 to 5 for plans, last seen, history and support, 6 for the password row, 7
     * for the device type and 8 for logout.
     */
    private fun row(s: SettingsView, i: Int): View = s.findViewById<LinearLayout>(R.id.settings_list).getChildAt(i)
    /**
     * The list must have been laid out first, or the `!!` fails.
     */
    private fun item(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Unlike dialog(), this returns null when no AlertDialog has been shown, instead of failing a
     * cast.
     */
    private fun lastAlert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun myProfile_headerPublicSwitchAfterServer_removeSeveralFavourites_andButtons() {
        // Favourites 1 to 3 are added before the splash, so the tab loads them on its first
        // request.
        val (base, me) = enterAs("prof1@example.com") { me ->
            listOf(1, 2, 3).forEach { call("/add_to_favourite/", me.token(), "id" to "$it", "type" to "add") }
        }
        val v = profile(base)
        val rv = v.findViewById<RecyclerView>(R.id.profile_collection)
        // Four items are one header row plus the three favourites.
        waitUntil { rv.adapter!!.itemCount == 4 && v.text(R.id.my_favorites) == "3" }
        assertEquals("prof1", v.text(R.id.my_username))
        assertEquals("prof1@example.com", v.text(R.id.my_email))
        assertEquals("اشتراک: بدون اشتراک", v.text(R.id.my_subscription))

        // The switch shows the new state only once the server has stored it.
        val pub = v.findViewById<TextView>(R.id.public_bt)
        assertEquals("Private", pub.text.toString())
        pub.performClick()
        // Right after the click the label still reads Private; it changes only when the server's
        // reply arrives.
        assertEquals("Private", pub.text.toString())
        waitUntil { pub.text.toString() == "Public" }
        assertTrue(stored(me).getBoolean("is_public"))

        // Select two of the three favourites (newest first: 3, 2) and remove them.
        v.findViewById<View>(R.id.select_bt).performClick()
        lay(rv)
        // Position 0 is the header, so positions 1 and 2 are the two newest favourites, 3 and 2.
        item(rv, 1).performClick()
        item(rv, 2).performClick()
        v.findViewById<View>(R.id.delete_bt).performClick()
        waitUntil { rv.adapter!!.itemCount == 2 }
        assertEquals("1", v.text(R.id.my_favorites))
        // The server must agree that one favourite is left.
        assertEquals(1, call("/favourite_list_counter/", me.token(), "page" to "0").getInt("count"))

        v.findViewById<View>(R.id.servers_bt).performClick()
        assertEquals(List_servers::class.java.name, nextStarted().component?.className)
        v.findViewById<View>(R.id.settings_bt).performClick()
        assertEquals(SettingsView::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun followList_myFollowers_followAndBellOnRow_searchOpensProfile() {
        // lateinit lets the before hook assign users that the test body reads later.
        lateinit var a: JSONObject
        lateinit var b: JSONObject
        val (base, me) = enterAs("fl1@example.com") { me ->
            call("/set_status_public/", me.token(), "type" to "true")
            a = user("fla@example.com", true)
            call("/request_follow/", a.token(), "type" to "add", "user_to_follow" to me.id())
            b = user("flb@example.com", true)
        }
        profile(base).findViewById<View>(R.id.my_followers_box).performClick()
        val f = open<FollowListView>(nextStarted())
        assertEquals("Followers", f.findViewById<TextView>(R.id.follow_title).text.toString())
        val rv = f.findViewById<RecyclerView>(R.id.follow_collection)
        waitUntil { rv.adapter!!.itemCount == 1 }
        lay(rv)
        val r = item(rv, 0)
        assertEquals("fla", r.text(R.id.fu_username))
        // The row offers Follow because me does not follow a back yet.
        assertEquals("Follow", r.text(R.id.fu_follow_title))

        r.findViewById<View>(R.id.fu_follow).performClick()
        // The list is laid out again on each poll, since the row is rebound when the follow state
        // changes.
        waitUntil { lay(rv); item(rv, 0).text(R.id.fu_follow_title) == "Following" }
        item(rv, 0).findViewById<View>(R.id.fu_bell).performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { call("/Get_info_other/", me.token(), "user_id" to a.id()).getJSONObject("data").getBoolean("is_notificate") }
        assertTrue(call("/Get_info_other/", me.token(), "user_id" to a.id()).getJSONObject("data").getBoolean("is_following"))

        f.findViewById<EditText>(R.id.follow_search).setText("flb")
        val sugg = f.findViewById<LinearLayout>(R.id.follow_suggestions)
        waitUntil { sugg.childCount == 1 && f.findViewById<View>(R.id.follow_suggestions_card).visibility == View.VISIBLE }
        sugg.getChildAt(0).performClick()
        assertEquals(ShowProfile::class.java.name, nextStarted().component?.className)
        // Opening a suggestion sets data_user.user_id to that user's id before ShowProfile starts.
        assertEquals(b.getInt("id"), data_user.user_id)
    }

    @Test
    fun otherProfile_fromFollowList_publicFavouritesFollowBell_privateShowsLabelOnly() {
        lateinit var a: JSONObject
        val (base, me) = enterAs("sp1@example.com") { me ->
            call("/set_status_public/", me.token(), "type" to "true")
            a = user("spa@example.com", true)
            listOf(1, 2).forEach { call("/add_to_favourite/", a.token(), "id" to "$it", "type" to "add") }
            call("/request_follow/", a.token(), "type" to "add", "user_to_follow" to me.id())
            // A private user p also follows me, so the followers list holds two rows.
            val p = user("spp@example.com", false)
            call("/request_follow/", p.token(), "type" to "add", "user_to_follow" to me.id())
        }
        profile(base).findViewById<View>(R.id.my_followers_box).performClick()
        val f = open<FollowListView>(nextStarted())
        val list = f.findViewById<RecyclerView>(R.id.follow_collection)
        waitUntil { list.adapter!!.itemCount == 2 }
        lay(list)
        // Rows are picked by username, so the test does not depend on their order.
        fun openRow(name: String): ShowProfile {
            (0..1).map { item(list, it) }.first { it.text(R.id.fu_username) == name }.performClick()
            return open(nextStarted())
        }

        // The first favourites reply is cut short: the toast that says so.
        server.overrides["get_list_fav"] = { server.overrides.remove("get_list_fav"); sendCut(it, "{\"status\":true,\"data\":[]}") }
        try { openRow("spa").also { waitUntil { toast() == "خطا در دریافت لیست" } }.finish() } finally { server.overrides.remove("get_list_fav") }
        val s = openRow("spa")
        val rv = s.findViewById<RecyclerView>(R.id.profile_collection)
        // Three items are the header row plus spa's two favourites.
        waitUntil { rv.adapter!!.itemCount == 3 }
        lay(rv)
        assertEquals("spa", s.text(R.id.profile_username))
        assertEquals("2", s.text(R.id.profile_fave_count))
        s.findViewById<View>(R.id.follow_bt).performClick()
        waitUntil { s.text(R.id.follow_title) == "Following" }
        // After following, spa's follower count reads 1.
        assertEquals("1", s.text(R.id.profile_followers_count))
        s.findViewById<View>(R.id.bell_bt).performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { call("/Get_info_other/", me.token(), "user_id" to a.id()).getJSONObject("data").getBoolean("is_notificate") }
        // Unfollowing hides the bell; the server drops the bell with the follow.
        s.findViewById<View>(R.id.follow_bt).performClick()
        waitUntil { s.text(R.id.follow_title) == "Follow" }
        assertEquals(View.GONE, s.findViewById<View>(R.id.bell_bt).visibility)
        assertFalse(call("/Get_info_other/", me.token(), "user_id" to a.id()).getJSONObject("data").getBoolean("is_notificate"))

        val p = openRow("spp")
        val prv = p.findViewById<RecyclerView>(R.id.profile_collection)
        lay(prv)
        // A private profile shows its label and a disabled Private button, and its list holds only
        // the header row.
        waitUntil { p.findViewById<View>(R.id.profile_private_label).visibility == View.VISIBLE }
        assertEquals("Private", p.text(R.id.follow_title))
        assertFalse(p.findViewById<View>(R.id.follow_bt).isEnabled)
        assertEquals(1, prv.adapter!!.itemCount)
    }

    @Test
    fun editProfile_usernameLengthRule_rename_uploadAndRemoveAvatar() {
        val (base, me) = enterAs("ed1@example.com")
        val s = settings(base)
        row(s, 0).performClick()
        val e = open<EditProfile>(nextStarted())
        val name = e.findViewById<EditText>(R.id.username_f)
        assertEquals("ed1", name.text.toString())

        // "ab" has two letters, under the three-letter minimum, so saving only shows a toast.
        name.setText("ab")
        e.findViewById<View>(R.id.save_bt).performClick()
        assertEquals("نام کاربری باید دارای حداقل ۳ حرف باشد!", toast())
        name.setText("ed1_renamed")
        // A reply cut short: the wait dialog goes and the error dialog shows.
        server.overrides["update_username"] = { sendCut(it, "{\"status\":true}") }
        // The wait ends when the wait dialog has closed and a different dialog, the error dialog,
        // is now the latest.
        try { e.findViewById<View>(R.id.save_bt).performClick(); waitUntil { !e.dialog.isShowing && ShadowDialog.getLatestDialog() !== e.dialog } } finally { server.overrides.remove("update_username") }
        e.findViewById<View>(R.id.save_bt).performClick()
        // The retried save must update the cached user as well as the server.
        waitUntil { toast() == "نام کاربری شما تغییر کرد!" && cach.user?.optString("username") == "ed1_renamed" }
        assertEquals("ed1_renamed", stored(me).getString("username"))

        val png = File(app.cacheDir, "avatar.png")
        // A 40 by 30 PNG is written to the cache directory so the picker result can point at a
        // real file.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        e.findViewById<View>(R.id.add_image_bt).performClick()
        // The picker intent is answered with the PNG's file URI.
        val pick = shadowOf(e).nextStartedActivityForResult
        shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        val remove = e.findViewById<Button>(R.id.remove_bt)
        // The upload counts as done once the remove button shows and the cached image address is
        // an http URL.
        waitUntil { remove.visibility == View.VISIBLE && cach.user?.optString("image_full_addres")?.startsWith("http") == true }
        assertTrue(stored(me).optString("image_full_addres").startsWith("http"))

        remove.performClick()
        waitUntil { remove.visibility == View.GONE }
        // After removal the server's image field reads back as "null".
        assertEquals("null", stored(me).optString("image_full_addres"))
    }

    @Test
    fun settings_notificationsWithToken_rowsOpenScreens_deviceTypeRestarts_logoutClears() {
        val (base, me) = enterAs("st1@example.com")
        val s = settings(base)
        assertEquals("تعیین پسورد", row(s, 6).text(R.id.textView3))

        // The permission is granted and a token delivered first, so the notifications switch has a
        // token to send when turned on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        MyFirebaseMessagingService().onNewToken("fcm-st1")
        val sw = row(s, 1).findViewById<Switch>(R.id.switch1)
        assertFalse(sw.isChecked)
        row(s, 1).performClick()
        // The first click sends the token and shows the success toast; the switch and the cached
        // user follow.
        waitUntil { stored(me).getString("fb_token") == "fcm-st1" && toast() == "نوتیفیکیشن فعال شد!" }
        waitUntil { sw.isChecked && cach.user?.optString("fb_token") == "fcm-st1" }
        row(s, 1).performClick()
        // The second click turns notifications off, which stores "no_fc_token" on the server and
        // in the cache.
        waitUntil { stored(me).getString("fb_token") == "no_fc_token" && cach.user?.optString("fb_token") == "no_fc_token" }
        assertFalse(sw.isChecked)

        listOf(2 to PayView::class.java, 3 to last_seen_view::class.java, 4 to History_payment::class.java, 5 to Sapport_view::class.java)
            .forEach { (i, c) -> row(s, i).performClick(); assertEquals(c.name, nextStarted().component?.className) }

        // The neutral choice sets device_type to "tv" and restarts the splash with
        // FLAG_ACTIVITY_CLEAR_TASK.
        row(s, 7).performClick()
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        val restart = nextStarted()
        assertEquals(SplashScreen::class.java.name, restart.component?.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("tv", app.getSharedPreferences("app_prefs", 0).getString("device_type", ""))

        // Logging out clears the start flag, the stored user and cach.user, then opens the splash.
        row(s, 8).performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(SplashScreen::class.java.name, nextStarted().component?.className)
        assertFalse(PrefUtil(app).getBool("start"))
        assertEquals("null", PrefUtil(app).getString("user"))
        assertNull(cach.user)
    }

    @Test
    fun payView_offerCodeLowersPrices_payOpensLink_callbackFailsUntilPaidThenRestarts() {
        val (base, me) = enterAs("pay1@example.com")
        row(settings(base), 2).performClick()
        val p = open<PayView>(nextStarted())
        val rv = p.findViewById<RecyclerView>(R.id.recycleView11)
        waitUntil { rv.adapter is com.selrilor.sands.Adaptors.PlanAdaptor }
        assertEquals(3, rv.adapter!!.itemCount)
        // Three plans load, with index 2 selected by default; tapping row 0 selects plan id 1.
        assertEquals(2, select_plan.selected)
        lay(rv)
        item(rv, 0).performClick()
        assertEquals(1, select_plan.plan.id)

        val offer = p.findViewById<Button>(R.id.offer_code)
        // The offer button is pressed once before the code is typed and once after. The padded "
        // HALF " must still be accepted.
        offer.performClick()
        p.findViewById<EditText>(R.id.offer_code_input).setText(" HALF ")
        offer.performClick()
        waitUntil { offer.text.endsWith("اعمال شد") }
        lay(rv)
        // Plan 1 costs 150,000; after the code the row shows 75,000 and still shows the old price.
        assertEquals("75,000", item(rv, 0).text(R.id.textView27))
        assertTrue(item(rv, 0).text(R.id.textView28).contains("150,000"))

        // Two gateways: the chooser; the first (idpay) answers with the link the app opens.
        p.findViewById<View>(R.id.button3).performClick()
        // Choosing the first gateway in the chooser makes the app open the link the server
        // returns.
        dialog().listView.performItemClick(null, 0, 0)
        val web = nextStarted()
        assertEquals(Intent.ACTION_VIEW, web.action)
        val link = web.dataString!!
        // The order is recorded at the discounted 75000 and is not yet paid.
        val order = call("/history_orders/", me.token()).getJSONArray("data").getJSONObject(0)
        assertEquals("75000", order.getString("price"))
        assertFalse(order.getBoolean("is_pay_status"))

        // The gateway page sends the browser back to URLs.callback, which the manifest routes to PaymentCallback.
        fun returnFromGateway(): PaymentCallback {
            // Redirects are not followed, so the Location header can be turned into a browsable
            // VIEW intent. That intent is resolved through the package manager to the activity the
            // manifest routes it to.
            val res = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(link).build()).execute()
            val back = Intent(Intent.ACTION_VIEW, Uri.parse(res.use { it.header("Location")!! })).addCategory(Intent.CATEGORY_BROWSABLE)
            val target = app.packageManager.resolveActivity(back, 0)!!.activityInfo.name
            return open(back.setClassName(app, target))
        }
        returnFromGateway()
        assertEquals("پرداخت ناموفق بود", toast())
        // A failed payment shows a toast and starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)

        // The order id is the link's last path segment.
        assertTrue(server.markOrderPaid(link.substringAfterLast("/").toInt()))
        returnFromGateway()
        assertEquals("پرداخت با موفقیت انجام شد", toast())
        val splash = nextStarted()
        assertEquals(SplashScreen::class.java.name, splash.component?.className)
        assertTrue(splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // After the restart the splash is run with the returned intent; the profile must then show
        // a subscription counted in days.
        Robolectric.buildActivity(SplashScreen::class.java, splash).setup()
        val v = profile(open(nextStarted()))
        waitUntil { v.text(R.id.my_subscription).contains("روز") }
    }

    @Test
    fun payView_supportWithNoAppForTheLink_showsTheNoBrowserNotice() {
        val (base, _) = enterAs("pay2@example.com")
        // The plans reply is cut off, so PayView shows its connection error dialog.
        server.overrides["get_plans"] = { sendCut(it, JSONObject().put("status", true)) } // cut off halfway
        // With activity checking on, starting an intent that no app handles fails. The support
        // link from the dialog therefore leads to the no-browser notice.
        shadowOf(app).checkActivities(true)
        try {
            row(settings(base), 2).performClick()
            open<PayView>(nextStarted())
            // Counts shown dialogs whose message begins with the given prefix, so repeated dialogs
            // can be told apart.
            fun shown(text: String) = ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(android.R.id.message)?.text?.startsWith(text) == true }
            waitUntil { shown("برقراری ارتباط") == 1 }
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // support, then the dialog again
            waitUntil { shown("مرورگری") == 1 }
            // The next plans reply is a well-formed failure with a message, which leads to a
            // different dialog.
            server.overrides["get_plans"] = { sendJson(it, 200, JSONObject().put("status", false).put("message", "Authorization 💩")) }
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { shown("دیوایس دیگری") == 1 }
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            waitUntil { shown("مرورگری") == 2 }
        } finally {
            // Activity checking and the override are reset even if a wait fails.
            shadowOf(app).checkActivities(false)
            server.overrides.remove("get_plans")
        }
    }

    @Test
    fun paymentHistory_pagesPaidAndUnpaid() {
        val (base, _) = enterAs("hi1@example.com") { me ->
            val ids = (1..11).map { call("/buy_plan/", me.token(), "id" to "1").getJSONObject("data").getInt("order_id") }
            server.markOrderPaid(ids.first())
        }
        row(settings(base), 4).performClick()
        // The first reply is cut short: the retry dialog, whose retry loads the page.
        server.overrides["history_orders"] = { sendCut(it, "{\"status\":true,\"data\":[]}") }
        // Every history reply is cut off until the override is removed. The retry button pressed
        // afterwards then loads the real first page.
        val h = try { open<History_payment>(nextStarted()).also { waitUntil { lastAlert()?.isShowing == true } } } finally { server.overrides.remove("history_orders") }
        lastAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val rv = h.findViewById<RecyclerView>(R.id.collection)
        waitUntil { rv.adapter is com.selrilor.sands.Adaptors.HistoryAdabtor }
        // The first page holds ten orders. Laying out the list reaches its end, which the test
        // expects to load the eleventh.
        assertEquals(10, rv.adapter!!.itemCount)
        lay(rv)
        waitUntil { rv.adapter!!.itemCount == 11 }
        lay(rv)
        // The newest order comes first: unpaid, with red status text. The oldest, at position 10,
        // is paid and green.
        val newest = item(rv, 0)
        assertEquals("یک ماهه", newest.text(R.id.textView43))
        assertEquals("150,000 تومان", newest.text(R.id.textView44))
        assertEquals("ناموفق", newest.text(R.id.textView46))
        val (title, status) = listOf(R.id.textView43, R.id.textView46).map { newest.findViewById<View>(it) }
        assertTrue(title.right < status.left || status.right < title.left) // apart, not run together
        assertEquals(Color.RED, newest.findViewById<TextView>(R.id.textView46).currentTextColor)
        val oldest = item(rv, 10).findViewById<TextView>(R.id.textView46)
        assertEquals("موفق", oldest.text.toString())
        assertEquals(Color.GREEN, oldest.currentTextColor)
        assertEquals(View.GONE, h.findViewById<View>(R.id.empty_label).visibility)
    }

    @Test
    fun support_sendShowsMessage_andListRefreshesEveryTenSeconds() {
        val (base, me) = enterAs("su1@example.com")
        row(settings(base), 5).performClick()
        val s = open<Sapport_view>(nextStarted())
        val rv = s.findViewById<RecyclerView>(R.id.coll1)
        waitUntil { rv.adapter is com.selrilor.sands.Adaptors.SupportAdaptor }
        assertEquals(0, rv.adapter!!.itemCount)

        // The spaces around the message are trimmed before it is shown.
        s.findViewById<EditText>(R.id.editTextText3).setText("  سلام  ")
        s.findViewById<View>(R.id.button6).performClick()
        waitUntil { rv.adapter!!.itemCount == 1 }
        lay(rv)
        assertEquals("سلام", item(rv, 0).text(R.id.textView45))
        // The user's own message hides the admin marker.
        assertEquals(View.GONE, item(rv, 0).findViewById<View>(R.id.adminnn).visibility)

        // A message sent outside the screen appears only after ten seconds of the main looper
        // clock pass, when the list is refreshed.
        call("/send_support_mes/", me.token(), "mes" to "from another device")
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitUntil { rv.adapter!!.itemCount == 2 }
    }

    @Test
    fun support_listCutShortBeforeAnyArrived_oneRetryDialogForAllPolls() {
        val (base, _) = enterAs("su2@example.com")
        row(settings(base), 5).performClick()
        var polls = 0
        // Every poll is counted and gets a cut-off reply.
        server.overrides["support_mes_list"] = { polls++; sendCut(it, "{\"status\":true,\"data\":[]}") }
        try {
            open<Sapport_view>(nextStarted())
            // A third poll goes out only once the second has failed.
            waitUntil { shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10)); polls >= 3 }
        } finally { server.overrides.remove("support_mes_list") }
        // At least three failed polls must still leave exactly one retry dialog showing.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is AlertDialog && it.isShowing })
    }
}
