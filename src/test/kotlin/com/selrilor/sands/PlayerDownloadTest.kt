/*
 * Robolectric tests for playback and downloads. They cover the offline splash's Ketch download
 * list, the VLC player's resume, speed, subtitle-style rebuild and error path, the ExoPlayer
 * screen, and the player-only tabs (streams, downloader, account menu) that open when the zone is
 * not Asia/Tehran. Player activities read the global Movie_data, so chooseMovie or the test fills
 * it before the activity's setup() runs. Helpers reach private fields such as the VLC MediaPlayer,
 * LibVLC and the Balloon menu through reflection. They also lay out lists so rows exist, press
 * dialog buttons, and idle the main looper after each tap so posted work has run before the next
 * assertion.
 */
package com.selrilor.sands

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.android.material.tabs.TabLayout
import com.ketch.Ketch
import com.selrilor.sands.TabbarGoogle.FirstFragment
import com.selrilor.sands.TabbarGoogle.PrefsHelper
import com.selrilor.sands.TabbarGoogle.SecondFragment
import com.selrilor.sands.TabbarGoogle.Tabbar2
import com.selrilor.sands.player.PlayerVCC
import com.selrilor.sands.player.PlayerVLC
import com.selrilor.sands.sampledata.qul
import com.skydoves.balloon.Balloon
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.TimeZone
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PlayerDownloadTest {
    /**
     * The shadow of the main looper is looked up on every use rather than kept in a field.
     */
    private val main get() = shadowOf(Looper.getMainLooper())
    /**
     * The URL is built from server.root on each read, so it always points at the current stub
     * server.
     */
    private val video get() = server.root + "/media/video/sample.wav"

    /**
     * Waits until the adapter has more than i items, then measures exactly 1080 by 4000 and lays
     * out, so the holder for position i exists. The `!!` fails the test if the row still is not
     * laid out.
     */
    private fun RecyclerView.row(i: Int): View {
        waitUntil { (adapter?.itemCount ?: 0) > i }
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * With the default NO_ID the view itself is clicked, otherwise the child with that id; the
     * looper is idled afterwards.
     */
    private fun View.tap(id: Int = View.NO_ID) {
        (if (id == View.NO_ID) this else findViewById(id)).performClick()
        main.idle()
    }

    /**
     * getDeclaredField sees only fields declared on the object's own runtime class, not inherited
     * ones. A wrong type T surfaces as a ClassCastException where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(o: Any, name: String): T = o.javaClass.getDeclaredField(name).run { isAccessible = true; get(o) as T }
    private fun vlc(p: PlayerVLC) = field<MediaPlayer>(p, "mMediaPlayer")
    /** The rows of the Balloon menu that [owner] opened last. */
    private fun menu(owner: Any): RecyclerView = field<Balloon>(owner, "balloon").getContentView().findViewById(R.id.cell_qulity)
    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        main.idle()
    }
    private fun clipboard(text: String) =
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", text))

    /** A download started as DetailsView starts one: tag "<title>@@@@@{id, id_f, food}", the poster as metaData. */
    private fun startDownload(url: String, fileName: String) {
        // The JSON holds the id, id_f and food object that are written into the tag after the
        // "@@@@@" separator.
        val extra = JSONObject().put("id", 1).put("id_f", 101).put("food", JSONObject().put("type", "movie").put("title", "Sand Harbor"))
        // The file goes into app.filesDir under the given name, and the poster URL travels as the
        // download's metaData.
        Ketch.builder().build(app).download(url = url, path = app.filesDir.path, fileName = fileName,
            tag = "Sand Harbor@@@@@$extra", metaData = server.root + "/media/img/poster1.png")
    }

    /** Movie_data as DetailsView.choose_player fills it for movie 1 (id_f 101) and its first source. */
    private fun chooseMovie() {
        // These globals must be set before a player activity is built, since its setup reads them.
        Movie_data.type = "movie"
        Movie_data.item = qul(JSONObject().put("id", 1).put("id_f", 101).put("quality", "1080p").put("type", "mp4").put("url_f", video))
        Movie_data.id = 1
        Movie_data.id_f = 101
    }

    /** The splash outside the Asia/Tehran zone opens the player-only mode. */
    private fun playerMode(): ActivityController<Tabbar2> {
        setUpDevice()
        // The default time zone is changed before the splash runs, so the splash sees a zone other
        // than Asia/Tehran and starts Tabbar2, which is built from the next started intent.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        return Robolectric.buildActivity(Tabbar2::class.java, nextStarted()).setup()
    }

    @Test
    fun offlineSplashOpensDownloadsWherePauseResumeCancelAndDeleteWork() {
        setUpDevice()
        // Port 0 picks a free port. The thread accepts connections and never answers, so the
        // download never gets data and stays queued while its buttons are tried.
        val hang = ServerSocket(0)
        val held = mutableListOf<Socket>()
        // Accepted sockets are kept in held so they stay referenced. Once hang is closed, accept
        // throws, and runCatching ends the loop.
        thread(isDaemon = true) { runCatching { while (true) held += hang.accept() } }
        startDownload("http://127.0.0.1:${hang.localPort}/big.mkv", "1_2.mkv")
        // Clearing the active network makes the splash take its no-internet path, whose dialog
        // offers the downloads list.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        dialogButton(DialogInterface.BUTTON_NEUTRAL) // "دانلود ها" in the no-internet dialog

        val rec = splash.findViewById<RecyclerView>(R.id.rec)
        fun status() = rec.row(0).text(R.id.status)
        // The row must show QUEUED with its pause button before pause is tried. Each later step
        // waits for the status text that the previous tap leads to.
        waitUntil { status() == "QUEUED" && rec.row(0).shown(R.id.pause_button) }
        rec.row(0).tap(R.id.pause_button)
        waitUntil { status() == "PAUSED" }
        assertTrue(rec.row(0).shown(R.id.resume_button) && rec.row(0).shown(R.id.retry_button))
        rec.row(0).tap(R.id.resume_button)
        waitUntil { status() == "QUEUED" }
        rec.row(0).tap(R.id.cancel_button)
        waitUntil { status() == "CANCELLED" }
        // After a cancel the row must offer retry and no longer offer pause.
        assertTrue(rec.row(0).shown(R.id.retry_button) && !rec.row(0).shown(R.id.pause_button))
        rec.row(0).tap(R.id.delete_button)
        waitUntil { rec.adapter!!.itemCount == 0 }
        assertTrue(splash.findViewById<View>(R.id.view_empty).visibility == View.VISIBLE)
        // Closing the listening socket ends the accept thread.
        hang.close()
    }

    @Test
    fun vlcResumesWhereItWasLeftAndRebuildsWithTheSavedSubtitleStyle() {
        enterApp()
        chooseMovie()
        var p = Robolectric.buildActivity(PlayerVLC::class.java).setup().get()
        waitUntil { vlc(p).spuTracks?.size == 2 } // "Disable" and the server's subtitle
        // Returns the last shown AlertDialog whose message is the resume offer, or null when none
        // has been shown.
        fun resumeOffer() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .lastOrNull { it.findViewById<TextView>(android.R.id.message)?.text == "شما قبلا این فیلم را نصفه تماشا کرده اید" }
        // Three seconds of the main looper clock pass with no offer, because movie_1 has no saved
        // position yet.
        main.idleFor(Duration.ofSeconds(3))
        assertEquals(null, resumeOffer()) // nothing to resume yet
        p.findViewById<View>(R.id.imageButton9).tap() // +10 s
        p.findViewById<View>(R.id.imageButton13).tap() // close
        val saved = PrefUtil(app).getLong("movie_1", 0)
        // The test expects about 13 s: roughly the three idled seconds of playback plus the 10 s
        // skip, with a second of slack either side.
        assertTrue("$saved", saved in 12_000..14_000)
        assertTrue(p.isFinishing)

        p = Robolectric.buildActivity(PlayerVLC::class.java).setup().get()
        // The second player finds movie_1 stored and offers to resume within a second.
        main.idleFor(Duration.ofSeconds(1))
        resumeOffer()!!.getButton(DialogInterface.BUTTON_NEUTRAL).tap() // "پخش ادامه"
        assertTrue(vlc(p).time >= saved)
        p.findViewById<View>(R.id.fast_next).tap()
        // One tap of fast_next moves the rate from 1x to 1.25x, both on the label and on the VLC
        // player.
        assertEquals("1.25x", p.findViewById<TextView>(R.id.speek_label).text)
        assertEquals(1.25f, vlc(p).rate)

        // The size is read before the style is changed, so the new size can be checked as this
        // value plus one.
        val size = cach_subtitle.size_text
        p.findViewById<View>(R.id.imageButton14).tap()
        val style = field<Balloon>(p, "balloon").getContentView()
        style.findViewById<View>(R.id.imageButton19).tap() // size +1
        style.findViewById<View>(R.id.color1).tap()
        // The old MediaPlayer and its time are kept to prove that saving the style built a new
        // player and went on from the same point.
        val old = vlc(p)
        val at = old.time
        style.findViewById<View>(R.id.save_bt).tap()
        assertEquals(size + 1, cach_subtitle.size_text)
        assertEquals(0x00FA6307, cach_subtitle.text_color)
        assertNotSame(old, vlc(p))
        val options = field<LibVLC>(p, "mLibVLC").options
        // The font option is 43 minus the new size: with a starting size of 10 the new size is 11
        // and the option reads 32. The colour option carries the same integer as
        // cach_subtitle.text_color, in decimal.
        assertTrue(options.contains("--freetype-rel-fontsize=${43 - size - 1}") && options.contains("--freetype-color=${0x00FA6307}"))
        assertTrue(vlc(p).isPlaying && vlc(p).time >= at)
        // The rebuilt player must still list both subtitle entries, "Disable" and the server's
        // track.
        assertEquals(2, vlc(p).spuTracks!!.size)
        // Saving again twice checks that rebuilding a player that was already rebuilt keeps it
        // playing.
        repeat(2) { // saved twice more, the rebuilt player still plays
            p.findViewById<View>(R.id.imageButton14).tap()
            field<Balloon>(p, "balloon").getContentView().findViewById<View>(R.id.save_bt).tap()
        }
        assertTrue(vlc(p).isPlaying)
    }

    @Test
    fun vlcErrorRetriesInCompatibleModeThenAsksForAnotherQuality() {
        // a finished download whose file is gone, handed over as the downloads tab does
        Movie_data.type = "downloaded"
        // The path names a file that does not exist, so opening it fails and the player's error
        // path runs.
        Movie_data.path_url = File(app.filesDir, "gone.mkv").path
        Movie_data.title_download = "Gone"
        Movie_data.subtitle_paths = JSONArray()
        val p = Robolectric.buildActivity(PlayerVLC::class.java).setup().get()
        main.idle()
        assertEquals("خطا در خواندن فرمت لطفا کیفیت دیگه ای امتحان کنید!", ShadowToast.getTextOfLatestToast())
        assertTrue(field<LibVLC>(p, "mLibVLC").options.contains("--avcodec-hw=disabled"))
        // The test expects hardware decoding to be disabled in the LibVLC options and initCount to
        // reach 3 once the retry has also failed.
        assertEquals(3, field<Int>(p, "initCount"))
    }

    @Test
    fun exoPlayerAddsServerSubtitlesFillsGoesOnAfterTheBackgroundAndCloses() {
        enterApp()
        chooseMovie()
        val c = Robolectric.buildActivity(PlayerVCC::class.java).setup()
        val p = c.get()
        val view = p.findViewById<PlayerView>(R.id.player1)
        // The wait ends once the current media item carries exactly one subtitle configuration,
        // the server's subtitle; its MIME type must be WebVTT.
        waitUntil { view.player?.currentMediaItem?.localConfiguration?.subtitleConfigurations?.size == 1 }
        assertEquals(MimeTypes.TEXT_VTT, view.player!!.currentMediaItem!!.localConfiguration!!.subtitleConfigurations[0].mimeType)
        p.findViewById<View>(R.id.imageView17).tap()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.resizeMode)
        // Pause, stop, restart and resume stand in for a trip to the background; afterwards the
        // player must be neither idle nor paused.
        c.pause().stop().restart().resume() // sent to the background and back, it plays on
        assertTrue(view.player!!.playbackState != Player.STATE_IDLE && view.player!!.playWhenReady)
        p.findViewById<View>(R.id.imageView16).tap()
        assertTrue(p.isFinishing)
    }

    @Test
    fun streamsTabAddsLinksFromClipboardAndTypedThenPlaysSharesAndRemoves() {
        val tabs = playerMode().get()
        // The streams tab is reached through its fragment tag, "streams".
        val first = tabs.supportFragmentManager.findFragmentByTag("streams") as FirstFragment
        val add = first.requireView().findViewById<View>(R.id.btn_right11)
        // The clipboard is filled before the menu opens, so "Import URL from Clipboard" adds the
        // sample video URL.
        clipboard(video)
        add.tap()
        menu(first).row(0).tap() // "Import URL from Clipboard"
        add.tap()
        menu(first).row(2).tap() // "Enter URL"
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val stack = ArrayDeque(listOf(dialog.window!!.decorView))
        while (stack.first() !is EditText) stack.removeFirst().let { v -> if (v is ViewGroup) for (i in 0 until v.childCount) stack.add(v.getChildAt(i)) }
        (stack.first() as EditText).setText("http://example.com/live.m3u8")
        dialogButton(DialogInterface.BUTTON_POSITIVE)

        val list = first.requireView().findViewById<RecyclerView>(R.id.stram_list)
        // The stored list keeps the newest entry first: the typed URL, added second, comes before
        // the clipboard one.
        assertEquals(JSONArray().put("http://example.com/live.m3u8").put(video).toString(),
            app.getSharedPreferences("my_prefs", 0).getString("myStringList", null))
        assertEquals("http://example.com/live.m3u8", list.row(0).text(R.id.itemText))
        list.row(1).tap(R.id.play_bt)
        // Tapping play on row 1 opens PlayerVLC, whose media URI must be that row's URL.
        val player = open<PlayerVLC>(nextStarted())
        assertEquals(video, vlc(player).media.uri.toString())
        // Sharing wraps an ACTION_SEND-style intent in a chooser; the inner intent's EXTRA_TEXT
        // must be the row's URL.
        list.row(0).tap(R.id.share_bt)
        val share = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("http://example.com/live.m3u8",
            share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Removing row 0 twice empties the two-item list, and the list's container is then hidden.
        list.row(0).tap(R.id.remove_st)
        list.row(0).tap(R.id.remove_st)
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.GONE, first.requireView().findViewById<View>(R.id.list_stream).visibility)
    }

    @Test
    fun streamsTabCopiesEachPickedFileToItsOwnFileOffTheMainThread() {
        val tabs = playerMode().get()
        val first = tabs.supportFragmentManager.findFragmentByTag("streams") as FirstFragment
        var readOn: Thread? = null
        // Each pick registers the stream for a content URI, opens "Play from Files" and returns
        // that URI as a RESULT_OK result.
        fun pick(name: String, open: () -> InputStream) {
            val uri = Uri.parse("content://media/video/$name")
            shadowOf(app.contentResolver).registerInputStreamSupplier(uri, open)
            first.requireView().findViewById<View>(R.id.btn_right11).tap()
            menu(first).row(1).tap() // "Play from Files"
            shadowOf(tabs).receiveResult(nextStarted(), Activity.RESULT_OK, Intent().setData(uri))
            main.idle()
        }
        // A SecurityException while reading must add no row, so the list holds one row after the
        // next pick.
        pick("revoked.mp4") { throw SecurityException("Permission Denial") } // adds nothing
        // The overridden read records which thread did the copying.
        pick("a.mp4") { object : ByteArrayInputStream("first".toByteArray()) {
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, len).also { readOn = Thread.currentThread() }
        } }
        val list = first.requireView().findViewById<RecyclerView>(R.id.stram_list)
        waitUntil { list.adapter!!.itemCount == 1 }
        pick("b.mp4") { "second".byteInputStream() }
        waitUntil { list.adapter!!.itemCount == 2 }
        // The newest pick is shown first. Each row's text is a file URI whose contents match its
        // own source, proving each pick was copied to its own file.
        assertEquals(listOf("second", "first"), (0..1).map { File(Uri.parse(list.row(it).text(R.id.itemText)).path!!).readText() })
        // The copy must not have run on the main looper's thread.
        assertNotSame(Looper.getMainLooper().thread, readOn)
    }

    @Test
    fun downloaderTabShowsProgressThenPlaysOrDeletesTheFile() {
        val tabs = playerMode().get()
        // Selecting tab 1 brings up the fragment tagged "downloads"; the looper is idled so the
        // switch completes.
        tabs.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        main.idle()
        val second = tabs.supportFragmentManager.findFragmentByTag("downloads") as SecondFragment
        assertTrue(second.isVisible)
        clipboard(video)
        second.requireView().findViewById<View>(R.id.btn_right).tap()
        menu(second).row(0).tap() // "Start Download from Clipboard"

        val list = second.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(video, list.row(0).text(R.id.downloadName))
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The shadow DownloadManager request is found by the id the fragment stored for its first
        // download.
        val request = shadowOf(manager.getRequest(second.downloadList[0].id))
        request.setTotalSize(4096)
        request.setBytesSoFar(1024)
        request.setStatus(DownloadManager.STATUS_RUNNING)
        main.idleFor(Duration.ofSeconds(1))
        // With 1024 of 4096 bytes done, the bar reads 1024 × 100 / 4096 = 25.
        assertEquals(25, list.row(0).findViewById<ProgressBar>(R.id.downloadProgress).progress)
        // A running download's action button reads "Restart"; once the status is successful it
        // reads "Play".
        assertEquals("Restart", list.row(0).text(R.id.btnRetry))
        request.setBytesSoFar(4096)
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL)
        main.idleFor(Duration.ofSeconds(1))
        assertEquals("Play", list.row(0).text(R.id.btnRetry))

        list.row(0).tap(R.id.btnRetry)
        open<PlayerVLC>(nextStarted())
        assertEquals("file://" + second.downloadList[0].filePath, Movie_data.item.url_f)
        list.row(0).findViewById<Button>(R.id.btnCancel).tap() // "Delete"
        assertEquals(0, list.adapter!!.itemCount)
        // Deleting also clears the persisted download_list, leaving an empty JSON array.
        assertEquals("[]", app.getSharedPreferences("downloads", 0).getString("download_list", null))
    }

    @Test
    fun downloaderTabSavesACancelOutlivesTheScreenAndPlaysTheCopyTheManagerRenamed() {
        var tabs = playerMode()
        // The lambda looks up the fragment from the current controller on every call, since tabs
        // is replaced after the activity is destroyed.
        val second = { tabs.get().supportFragmentManager.findFragmentByTag("downloads") as SecondFragment }
        tabs.get().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        main.idle()
        fun download(url: String) {
            clipboard(url)
            second().requireView().findViewById<View>(R.id.btn_right).tap()
            menu(second()).row(0).tap() // "Start Download from Clipboard"
        }
        val list = { second().requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        // Clipboard text that is not an http or https link is refused with a toast.
        download("just some text")
        assertEquals("Only http and https links can be downloaded", ShadowToast.getTextOfLatestToast())
        download(video)
        list().row(0).findViewById<Button>(R.id.btnCancel).tap() // "Cancel"
        // Cancelling removes the row and the persisted entry, and the list's container is hidden.
        assertEquals("[]", app.getSharedPreferences("downloads", 0).getString("download_list", null))
        assertEquals(View.GONE, second().requireView().findViewById<View>(R.id.list_stream).visibility)

        download(video)
        download(video) // the same name again: the manager writes the copy under a new one
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        val ids = second().downloadList.map { it.id }
        // The second download's destination is moved to sample-1.wav beside its planned file. This
        // stands for the manager saving the second copy of the same name under a new name.
        val copy = File(second().downloadList[1].filePath).resolveSibling("sample-1.wav")
        manager.getRequest(ids[1]).setDestinationUri(Uri.fromFile(copy))
        tabs.pause().stop().destroy() // left while both run, then they finish
        // Both requests complete only after the activity is gone.
        ids.forEach { shadowOf(manager.getRequest(it)).setStatus(DownloadManager.STATUS_SUCCESSFUL) }
        main.idleFor(Duration.ofSeconds(2))

        tabs = playerMode()
        // A fresh Tabbar2 reloads the saved list. The second row must show Play, and playing it
        // must use the renamed copy's path.
        waitUntil { list().row(1).text(R.id.btnRetry) == "Play" }
        list().row(1).tap(R.id.btnRetry)
        assertEquals("file://" + copy.path, Movie_data.item.url_f)
    }

    @Test
    fun accountMenuSignsInWithGoogleKeepingOnlyTheTokenThenSignsOut() {
        val tabs = playerMode().get()
        val first = tabs.supportFragmentManager.findFragmentByTag("streams") as FirstFragment
        val account = first.requireView().findViewById<View>(R.id.btn_left)
        account.tap()
        // While signed out, the first row of the account menu reads "Login or Register".
        assertEquals("Login or Register", menu(first).row(0).text(R.id.textView11))
        menu(first).row(0).tap()
        val signIn = nextStarted()
        assertEquals(AuthUI.ACTION_SIGN_IN, signIn.action)
        // The sign-in result carries both an email and a Google ID token; only the token is
        // expected under logined_bf.
        shadowOf(tabs).receiveResult(signIn, Activity.RESULT_OK,
            Intent().putExtra(IdpResponse.EXTRA_EMAIL, "player@example.com").putExtra(IdpResponse.EXTRA_ID_TOKEN, "google-token"))
        main.idle()
        assertEquals("google-token", app.getSharedPreferences("prefs_helper", 0).getString("logined_bf", null))

        account.tap()
        assertEquals("Logout", menu(first).row(0).text(R.id.textView11))
        // While signed in, row 0 is Logout, row 1 opens the About dialog and row 2 opens the
        // URLs.sup_telegram link.
        menu(first).row(1).tap() // About Us
        assertEquals("About SANDS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        account.tap()
        menu(first).row(2).tap() // Support
        assertEquals(URLs.sup_telegram, nextStarted().dataString)
        account.tap()
        menu(first).row(0).tap() // Logout
        // Logging out must remove the logined_bf key entirely.
        assertFalse(PrefsHelper.hasKey(app, "logined_bf"))
    }
}
