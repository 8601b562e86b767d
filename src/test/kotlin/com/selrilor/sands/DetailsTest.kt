/*
 * Robolectric tests that drive the details screen the way a user reaches it. The app starts with a
 * stored login, a poster is tapped in a home section, and the activity that tap starts is opened
 * as DetailsView. Each test then taps views found by id, lets the main looper run after each tap,
 * and checks several things: what the screen shows, what was written to shared objects such as
 * ModelDetails and Movie_data, and which activity the app started next. Some tests also check what
 * the server at server.root stored, read back with the signed-in user's token. Rows of a
 * RecyclerView have views only after a measure and layout pass, so every row lookup first waits
 * for enough items and then lays the list out.
 */
package com.selrilor.sands

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.player.PlayerVCC
import com.selrilor.sands.player.PlayerVLC
import com.selrilor.sands.StoryDetailsV.All_Slider_VIew
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.videolan.libvlc.MediaPlayer
import java.io.File

/**
 * Robolectric's runner supplies the Android framework and the shadows used below (main looper,
 * dialogs, toasts) on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    /** The signed-in user's own request to the stand-in server, to see what it stored. */
    private fun api(path: String, vararg form: Pair<String, String>, token: String = cach.token): JSONObject {
        // Each pair becomes one form field, in order; with no pairs the body is an empty form, so
        // every call is still a POST.
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        // The address is root, then path, then a trailing slash; the token goes into the
        // Authorization header exactly as given, and by default it is cach.token, so the call acts
        // as the user the app signed in.
        val req = Request.Builder().url("${server.root}/$path/").post(body).addHeader("Authorization", token).build()
        // use closes the response; a missing body fails on !!, and a reply that is not a JSON
        // object throws from the JSONObject constructor, failing the test.
        return OkHttpClient().newCall(req).execute().use { JSONObject(it.body!!.string()) }
    }

    /**
     * Returns the item view at adapter position pos. Only laid-out rows have view holders, so it
     * first waits until the adapter holds more than pos items. It then measures the list at
     * exactly width pixels with unbounded height, so every row of a vertical list gets laid out;
     * horizontal lists are given a width large enough for all their items.
     */
    private fun row(list: RecyclerView, pos: Int, width: Int = 1080): View {
        waitUntil { (list.adapter?.itemCount ?: 0) > pos }
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, width, list.measuredHeight)
        // When pos still has no view holder, for instance in a horizontal list narrower than its
        // items, findViewHolderForAdapterPosition returns null and !! fails.
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Clicks v itself when no id is given, otherwise its descendant with that id; an id absent
     * from v gives null and the click throws.
     */
    private fun tap(v: View, id: Int = View.NO_ID) {
        (if (id == View.NO_ID) v else v.findViewById(id)).performClick()
        // Idling the main looper runs the work the click posted, such as showing a dialog or
        // starting an activity, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The rows of the quality list the screen showed last. */
    private fun qualities(): RecyclerView {
        // Depth-first search: the view itself when it is a RecyclerView, otherwise the first match
        // among a group's children in child order, and null for a leaf view.
        fun find(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Only the newest dialog's window is searched, so this must come right after the tap that
        // showed the quality dialog; a dialog without a list fails on !!.
        return find(ShadowDialog.getLatestDialog().window!!.decorView)!!
    }

    /** The app's start, then a tap on [title] in the first home section, as the user opens a title. */
    private fun fromHome(title: String, base: BASE = enterApp()): DetailsView {
        val big = base.findViewById<RecyclerView>(R.id.big_data)
        // Rows 1 to 3 of the home list are tried in turn, and the first one holding a collection
        // list is used; firstNotNullOf throws NoSuchElementException when none does.
        val section = (1 until 4).firstNotNullOf { row(big, it).findViewById<RecyclerView>(R.id.collection) }
        val n = section.adapter!!.itemCount
        // The section is laid out at 400 px per card, for example 2400 px for six cards, so that
        // every card has a view; the first card whose title equals title is taken, and no match
        // throws.
        val card = (0 until n).map { row(section, it, 400 * n) }.first { it.findViewById<TextView?>(R.id.textView)?.text == title }
        tap(card, R.id.MainView)
        // The card's MainView tap must have started an activity; its intent is passed to open,
        // whose activity type comes from the return type DetailsView.
        return open(nextStarted())
    }

    private fun text(a: DetailsView, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun list(a: DetailsView, id: Int) = a.findViewById<RecyclerView>(id)

    /**
     * Opening Sand Harbor must show its title at once, set ModelDetails.foodd to id 1 and append
     * id 1 as the last entry of the foods array under last_seen in preferences. The first tag row
     * shows the genre label, and the actors list holds two items. After the story list has items,
     * tapping the first trailer row must start PlayerVCC with Movie_data.type set to triller.
     */
    @Test
    fun aListShowsTheTitleAtOnceStoresItInLastSeenAndPlaysATrailer() {
        val d = fromHome("Sand Harbor")
        assertEquals("Sand Harbor", text(d, R.id.textView12))
        assertEquals(1, ModelDetails.foodd!!.id)
        val last = PrefUtil(d).getJSON("last_seen").getJSONArray("foods")
        assertEquals(1, last.getJSONObject(last.length() - 1).getInt("id"))
        assertEquals("درام", row(list(d, R.id.tag_Collection), 0).findViewById<TextView>(R.id.textView11).text)
        assertEquals(2, list(d, R.id.actors_collection).adapter!!.itemCount)
        waitUntil { (list(d, R.id.story_collection).adapter?.itemCount ?: 0) > 0 }
        tap(row(list(d, R.id.rec), 0), R.id.MainView2)
        assertEquals("com.selrilor.sands.player.PlayerVCC", nextStarted().component!!.className)
        assertEquals("triller", Movie_data.type)
    }

    /**
     * bt1 opens the quality dialog. Position 1 with vlc_click must start PlayerVLC and fill
     * Movie_data with the movie in 720p, id 1 and id_f 101. Position 0 with exo_click plays in
     * PlayerVCC, and closing it must save the playback position under movie_1.
     */
    @Test
    fun aMoviePlaysInTheChosenQualityAndPlayer() {
        val d = fromHome("Sand Harbor")
        tap(d.findViewById(R.id.bt1))
        tap(row(qualities(), 1))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.vlc_click))
        assertEquals("com.selrilor.sands.player.PlayerVLC", nextStarted().component!!.className)
        assertEquals("movie", Movie_data.type)
        assertEquals("720p", Movie_data.item.quality)
        assertEquals(listOf(1, 101), listOf(Movie_data.id, Movie_data.id_f))

        tap(d.findViewById(R.id.bt1))
        tap(row(qualities(), 0))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.exo_click))
        val exo = open<PlayerVCC>(nextStarted())
        val player = exo.findViewById<PlayerView>(R.id.player1).player!!
        // currentPosition is in milliseconds; waiting past 500 gives the saved value something the
        // later check can tell apart from the default 0.
        waitUntil { player.currentPosition > 500 }
        tap(exo.findViewById(R.id.imageView16)) // close
        // 0 is the default that getLong returns when movie_1 was never written, so the check fails
        // if the close did not save.
        assertTrue(PrefUtil(app).getLong("movie_1", 0) > 500)
    }

    /**
     * A slide starts DetailsView with only an id, so the test waits until the loaded title
     * appears. ModelDetails then holds title 6, and bt1, which opened the movie quality dialog, is
     * hidden for this series.
     */
    @Test
    fun aSlideLoadsItsSeriesByIdAndAnEpisodePlays() {
        enterApp()
        val slides = open<All_Slider_VIew>().findViewById<RecyclerView>(R.id.slider)
        tap(row(slides, 0), R.id.MainView2)
        val d = open<DetailsView>(nextStarted())
        waitUntil { text(d, R.id.textView12) == "Quiet Streets" }
        assertEquals(6, ModelDetails.foodd!!.id)
        assertEquals(View.GONE, d.findViewById<View>(R.id.bt1).visibility)
        // Season 0 is tapped first; the episode row at position 1 is then the second episode of
        // that season, the same entry read from ModelDetails below.
        tap(row(list(d, R.id.sesion_collection), 0))
        tap(row(list(d, R.id.episode_collection), 1), R.id.imageButton5)
        tap(row(qualities(), 0))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.exo_click))
        assertEquals("com.selrilor.sands.player.PlayerVCC", nextStarted().component!!.className)
        // The expected ids are read from the loaded JSON rather than written here, so the check
        // follows whatever ids the server gives that episode.
        val episode = ModelDetails.foodd!!.list_seasons.getJSONObject(0).getJSONArray("episodes").getJSONObject(1)
        assertEquals("serie", Movie_data.type)
        assertEquals(listOf(episode.getInt("id"), episode.getInt("id_f")), listOf(Movie_data.id, Movie_data.id_f))
    }

    /**
     * Two rounds on one screen: the first bt3 tap must put title 3 into the server's favourite
     * list and the second must take it out. acrion_on_fav is cleared before each tap, and the list
     * is read only after the flag is set again.
     */
    @Test
    fun theFavouriteButtonAddsAndRemovesTheTitle() {
        val d = fromHome("Paper Moon Garden")
        // Asks the server for the list with the signed-in user's token and returns the ids in
        // reply order.
        fun favs() = api("favourite_list").getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("id") } }
        for (added in listOf(true, false)) {
            acrion_on_fav = false
            tap(d.findViewById(R.id.bt3))
            waitUntil { acrion_on_fav }
            assertEquals(added, 3 in favs())
        }
    }

    /**
     * Sand Harbor starts with three comments. A new comment marked as a spoiler is stored first,
     * and row 0 shows the spoiler notice instead of its text. A like on row 1 must reach the
     * server, a report shows a toast, and a delete brings the count back to three. The author's
     * name on row 0 opens ShowProfile for that user.
     */
    @Test
    fun commentsAreWrittenLikedReportedAndDeletedAndOpenTheirAuthor() {
        val d = fromHome("Sand Harbor")
        val comments = list(d, R.id.comment_collection)
        waitUntil { comments.adapter!!.itemCount == 3 }
        tap(d.findViewById(R.id.bt_comment))
        val box = ShadowDialog.getLatestDialog()
        box.findViewById<EditText>(R.id.editTextText4).setText("It was a dream")
        box.findViewById<CheckBox>(R.id.switch1).isChecked = true
        tap(box.findViewById(R.id.bt4))
        // Four items means the new comment reached the adapter; the checks below assume the stored
        // list and the rows share one order, new comment first.
        waitUntil { comments.adapter!!.itemCount == 4 }
        fun stored() = api("list_comment", "id" to "1").getJSONArray("data")
        assertTrue(stored().getJSONObject(0).getBoolean("is_spoiler"))
        assertEquals("⚠️ این کامنت حاوی اسپویل است، برای تماشا کلیک کنید", row(comments, 0).findViewById<TextView>(R.id.label_mes).text)

        tap(row(comments, 1), R.id.bt_like)
        // Row 1 and stored index 1 are the same comment because the two lists share their order.
        waitUntil { stored().getJSONObject(1).getBoolean("is_liked") }
        tap(row(comments, 0), R.id.bt_more)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_report))
        waitUntil { ShadowToast.getTextOfLatestToast() == "گزارش شما ثبت شد" }
        // Row 0 is the comment this user just wrote, so its menu offers the delete button.
        tap(row(comments, 0), R.id.bt_more)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_delete_comment))
        waitUntil { comments.adapter!!.itemCount == 3 }
        assertEquals(3, stored().length())

        tap(row(comments, 0), R.id.label_username)
        assertEquals("com.selrilor.sands.Profile.ShowProfile", nextStarted().component!!.className)
        // data_user.user_id must be the author of the first stored comment, the one whose name was
        // tapped.
        assertEquals(stored().getJSONObject(0).getInt("id_user"), data_user.user_id)
    }

    @Test
    fun commentsPageWhenTheScreenIsScrolledToTheirEnd() {
        // A second account writes 21 comments on title 2 with its own token, one more than the 20
        // the first page shows, so exactly one comment is left for the next page.
        val other = storeLogin("pager@example.com").getString("token")
        repeat(21) { api("insert_comment", "id" to "2", "comment" to "note $it", token = other) }
        val d = fromHome("Night Train East")
        val comments = list(d, R.id.comment_collection)
        waitUntil { comments.adapter!!.itemCount == 20 }
        val scroll = d.findViewById<NestedScrollView>(R.id.details_scroll)
        // Scrolling by the child's full height reaches the end of the scroll view, which is what
        // asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        // while the page loads, its loading row is the 21st
        waitUntil { comments.adapter!!.itemCount == 21 && row(comments, 20).findViewById<TextView?>(R.id.label_mes) != null }
        // Rows run newest first, so the 21st row, the single one on page two, is note 0, the first
        // one written.
        assertEquals("note 0", row(comments, 20).findViewById<TextView>(R.id.label_mes).text)
    }

    /**
     * BASE is built through a held controller rather than enterApp, so the test can stop it while
     * the details screen is in front and restart it afterwards, as when the user leaves home and
     * comes back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    fun aDownloadOpensTheDownloadsTabWhereItFetchesSubtitlesAndPlaysInVlc() {
        setUpDevice()
        storeLogin()
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val base = Robolectric.buildActivity(BASE::class.java, nextStarted()).setup()
        val d = fromHome("Sand Harbor", base.get())
        base.pause().stop()
        tap(d.findViewById(R.id.bt2))
        tap(row(qualities(), 0))
        // Choosing a quality for download must finish the details screen.
        assertTrue(d.isFinishing)
        base.restart().start().resume()
        // After BASE resumes, rec is the downloads list, and its row 0 is the download just
        // started.
        val rec = base.get().findViewById<RecyclerView>(R.id.rec)
        fun text(id: Int) = row(rec, 0).findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.status) == "SUCCESS" }
        // The file is named 1_1.mp4 and is shown with its title once the status reads SUCCESS.
        assertEquals(listOf("Sand Harbor", "1_1.mp4"), listOf(text(R.id.content_movie), text(R.id.file_name)))
        // at phone width each button that the finished row shows is whole
        val strip = row(rec, 0, 360).findViewById<View>(R.id.play_button).parent as ViewGroup
        val shown = (0 until strip.childCount).map { strip.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
        assertTrue(strip.right <= (strip.parent as View).width && shown.all { it.left >= 0 && it.right <= strip.width })
        tap(row(rec, 0), R.id.subtitle_button)
        // The toast reports how many subtitles were saved, here one.
        waitUntil { ShadowToast.getTextOfLatestToast() == "1 زیرنویس ذخیره شد" }
        tap(row(rec, 0), R.id.play_button)
        val player = open<PlayerVLC>(nextStarted())
        assertEquals("Sand Harbor", player.findViewById<TextView>(R.id.textView31).text)
        // The player's MediaPlayer is read by reflection from the private field mMediaPlayer.
        val vlc = PlayerVLC::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }.get(player) as MediaPlayer
        // The media path must be the downloaded file in the app's files directory, the name the
        // row showed.
        assertEquals(File(app.filesDir, "1_1.mp4").path, vlc.media.uri.path)
        assertTrue(vlc.isPlaying)
        // the saved subtitle file is the selected track
        assertEquals("1011.vtt", vlc.spuTracks!!.first { it.id == vlc.spuTrack }.name)

        // a new download held back by the stand-in; the finished row deleted, the new row (paused on
        // the finished row's views) shows none of its buttons but its size
        base.pause().stop()
        val next = fromHome("Night Train East", base.get())
        tap(next.findViewById(R.id.bt2))
        // Everything that needs the second download unfinished runs while server.store is locked:
        // the quality tap, the restart, the delete and the pause.
        synchronized(server.store) {
            tap(row(qualities(), 0))
            base.restart().start().resume()
            // Two rows: the finished download and the new one.
            waitUntil { rec.adapter!!.itemCount == 2 }
            tap(row(rec, 0), R.id.delete_button)
            // After the finished row is deleted, position 0 holds the new download, which is why
            // its title is read there.
            waitUntil { text(R.id.content_movie) == "Night Train East" }
            tap(row(rec, 0), R.id.pause_button)
            waitUntil { text(R.id.status) == "PAUSED" }
            val shown = listOf(R.id.play_button, R.id.subtitle_button, R.id.shear_button, R.id.size).map { row(rec, 0).findViewById<View>(it).visibility }
            assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE), shown)
        }
    }
}
