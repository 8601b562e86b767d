/*
 * Plays one video full screen with Media3 ExoPlayer. onCreate sets up the views, hides the system
 * bars, wires the overlay buttons and builds the player, then setupMediaItem picks a video URI
 * based on Movie_data.type and starts playback. Subtitles come from Movie_data.subtitle_paths for
 * downloaded files, or from a JSON list fetched over HTTP with OkHttp; in both cases the media
 * item is replaced by one that carries VTT subtitle tracks. The playback position is stored
 * through PrefUtil under movie_<id> or serie_<id> keys on pause, stop, close and release, and it
 * is read back once, on the first rendered frame, to offer a resume. All of these paths share the
 * player field, which becomes null in releasePlayer; after that, every player?. call does nothing.
 */
package com.selrilor.sands.player

import android.content.pm.ActivityInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.enableEdgeToEdge
import androidx.annotation.OptIn
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.selrilor.sands.Movie_data
import com.selrilor.sands.PrefUtil
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.models.subtitle
import com.selrilor.sands.showStyled
import com.selrilor.sands.tryGetString
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Reads everything it plays from Movie_data, so Movie_data must already hold the selected item
 * when onCreate runs.
 */
class PlayerVCC : AppCompatActivity() {

    private lateinit var closeButton: ImageView
    private lateinit var resizeButton: ImageView
    private lateinit var rotateButton: ImageView
    private lateinit var playerView: PlayerView
    private lateinit var progressBar: ProgressBar

    /**
     * Built in setupExoPlayer and set to null by releasePlayer, so each later access goes through
     * a null-safe call.
     */
    private var player: ExoPlayer? = null
    /**
     * Holds the last position read by savePlaybackPosition, in milliseconds; 0 means nothing is
     * written.
     */
    private var videoWatchedTime: Long = 0
    /**
     * Lets showResumeDialog run only for the first rendered frame of this activity instance, even
     * though each subtitle rebuild renders a new first frame.
     */
    private var firstTime: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_player_vcc)

        // Pads the root view by the system bar insets and returns the insets unconsumed, so child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        initializeViews()
        setupFullscreen()
        setupButtonListeners()
        setupExoPlayer()
    }

    private fun initializeViews() {
        closeButton = findViewById(R.id.imageView16)
        resizeButton = findViewById(R.id.imageView17)
        rotateButton = findViewById(R.id.imageView18)
        playerView = findViewById(R.id.player1)
        progressBar = findViewById(R.id.progress_bar)
    }

    private fun setupFullscreen() {
        // On API 30 and above the window insets controller hides both bar types; older versions
        // use the deprecated immersive-sticky and hide-navigation flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                // A swipe brings the bars back for a short time only, and they hide again without
                // any code here.
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    @OptIn(UnstableApi::class)
    private fun setupButtonListeners() {
        // The position is saved before release, so the stored value is the one shown on screen at
        // the time of the tap.
        closeButton.setOnClickListener {
            savePlaybackPosition()
            releasePlayer()
            finish()
        }

        rotateButton.setOnClickListener {
            // Any orientation other than landscape, including the unspecified value at start,
            // switches to landscape; only landscape switches back to portrait.
            requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }

        // Cycled in this order by the resize button, starting after FIXED_WIDTH
        val resizeModes = listOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        )
        // This index is local to the listener closure. Starting at 1, the first tap moves it to 2
        // (RESIZE_MODE_FILL), the next to 3 and then 4, and a tap at index 4 wraps to 0
        // (FIXED_WIDTH).
        var selectedResizeMode = 1
        resizeButton.setOnClickListener {
            selectedResizeMode = if (selectedResizeMode < resizeModes.size - 1) selectedResizeMode + 1 else 0
            playerView.resizeMode = resizeModes[selectedResizeMode]
        }

        // The overlay buttons hide on their own 8 seconds after the screen opens.
        closeButton.postDelayed({ toggleButtonVisibility(false) }, 8000)

        // A tap on the video shows the three buttons again and schedules another hide 9 seconds
        // later.
        playerView.setOnClickListener {
            toggleButtonVisibility(true)
            closeButton.postDelayed({ toggleButtonVisibility(false) }, 9000)
        }
    }

    private fun toggleButtonVisibility(show: Boolean) {
        closeButton.visibility = if (show) View.VISIBLE else View.GONE
        rotateButton.visibility = if (show) View.VISIBLE else View.GONE
        resizeButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    @OptIn(UnstableApi::class)
    private fun setupExoPlayer() {
        // The result only decides which line is printed; the renderer setup below is the same
        // whether or not a hardware HEVC decoder was found.
        if (!isH265SupportedForFormat(1280, 536, "hvc1.2.4", "L93.90")) {
            println("دستگاه از H.265 در رزولوشن 1280 x 536 پشتیبانی سخت‌افزاری نمی‌کند. استفاده از دیکدر نرم‌افزاری.")
        } else {
            println("دستگاه از H.265 در رزولوشن 1280 x 536 پشتیبانی سخت‌افزاری دارد.")
        }

        // With extension renderers off, only the platform MediaCodec decoders are used; decoder
        // fallback lets the player try a lower-priority decoder when the first one fails to
        // initialise.
        val renderersFactory = DefaultRenderersFactory(this)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
            .setEnableDecoderFallback(true)

        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
        val mediaSourceFactory = DefaultMediaSourceFactory(httpDataSourceFactory)

        player = ExoPlayer.Builder(this)
            .setRenderersFactory(renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        playerView.player = player
        playerView.setShowSubtitleButton(true)
        // Shows the buffering spinner even while paused, on top of the separate progressBar.
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
        playerView.keepScreenOn = true

        player?.addListener(object : Player.Listener {
            // Every branch ends in showErrorDialog, whose button closes the activity, so any
            // playback error ends the screen.
            override fun onPlayerError(error: PlaybackException) {
                val cause = error.cause
                println("Player error: ${error.message}, Cause: ${cause?.message}")
                if (cause is HttpDataSource.HttpDataSourceException) {
                    // InvalidResponseCodeException is a subtype of HttpDataSourceException, so it
                    // must be matched before the general else branch.
                    when (cause) {
                        is HttpDataSource.InvalidResponseCodeException -> {
                            println("HTTP error: ${cause.responseCode}")
                            showErrorDialog("اتصال به سرور ویدیو برقرار نشد. لطفاً اینترنت خود را بررسی کنید و دوباره امتحان کنید.")
                        }
                        else -> showErrorDialog("مشکل در اتصال به سرور ویدیو. لطفاً اینترنت خود را بررسی کنید یا بعداً امتحان کنید.")
                    }
                } else {
                    showErrorDialog(". مشکل در پخش ویدیو لطفاً دوباره امتحان کنید یا با پلیر VLC امتحان کنید.این مشکل میتواند به علت کیفیت H265 باشد!")
                }
            }

            override fun onRenderedFirstFrame() {
                progressBar.visibility = View.GONE
            }

            override fun onEvents(player: Player, events: Player.Events) {
                // Both conditions are needed: the event can come again after a media item is
                // replaced, but the resume offer is made only once.
                if (events.contains(Player.EVENT_RENDERED_FIRST_FRAME) && firstTime) {
                    firstTime = false
                    showResumeDialog()
                }
            }
        })

        setupMediaItem()
    }

    /**
     * Walks every non-encoder codec and checks each HEVC MIME type it lists; a single decoder that
     * accepts the size is enough to return true, and with no such decoder it returns false.
     */
    private fun isH265SupportedForFormat(width: Int, height: Int, profile: String, level: String): Boolean {
        val codecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        var isSupported = false

        for (codecInfo in codecList.codecInfos) {
            if (codecInfo.isEncoder) continue
            for (type in codecInfo.supportedTypes) {
                if (!type.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, ignoreCase = true)) continue
                val videoCaps = codecInfo.getCapabilitiesForType(type).videoCapabilities
                println("Codec: ${codecInfo.name}")
                println("Supported resolutions: ${videoCaps.supportedWidths}, ${videoCaps.supportedHeights}")
                println("Supported bitrates: ${videoCaps.bitrateRange}")
                // For example, a call with 1280 by 536 succeeds if this decoder's width and height
                // ranges and alignment accept that exact size.
                if (videoCaps.isSizeSupported(width, height)) {
                    println("Codec supports resolution: $width x $height")
                    isSupported = true
                } else {
                    println("Codec does not support resolution: $width x $height")
                }
            }
        }

        if (!isSupported) {
            println("No HEVC codec supports H.265 at $width x $height. Using software decoding.")
        }
        return isSupported
    }

    @OptIn(UnstableApi::class)
    private fun setupMediaItem() {
        val mediaItemBuilder = MediaItem.Builder()

        when (Movie_data.type) {
            "triller" -> {
                // full_address_video is used only if it is non-empty and not the literal text
                // "null"; otherwise the URI is media_url + "/" + video, so a video of "a.mp4"
                // gives "<media_url>/a.mp4".
                val videoUri = Movie_data.item_triller.full_address_video?.takeIf { it.isNotEmpty() && it != "null" }?.let {
                    Uri.parse(it)
                } ?: Uri.parse("${URLs.media_url}/${Movie_data.item_triller.video}")
                mediaItemBuilder.setUri(videoUri).setMimeType(MimeTypes.VIDEO_H265)
            }
            "downloaded" -> {
                mediaItemBuilder.setUri(Uri.parse(Movie_data.path_url)).setMimeType(MimeTypes.VIDEO_H265)
            }
            else -> {
                // Every type other than triller and downloaded, movie and serie included, streams
                // url_f.
                mediaItemBuilder.setUri(Movie_data.item.url_f).setMimeType(MimeTypes.VIDEO_H265)
                // An id_f of 0 skips the subtitle request; type "serie" selects the subtitles2
                // endpoint instead of subtitles.
                if (Movie_data.id_f != 0) {
                    fetchSubtitles(Movie_data.type == "serie")
                }
            }
        }

        val mediaItem = mediaItemBuilder.build()
        // Playback starts at once with this plain item; a subtitle item set later replaces it.
        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.play()
        // Set after the plain item, so the item with the local subtitles is the one that stays.
        if (Movie_data.type == "downloaded") setLocalSubtitles()
        progressBar.visibility = View.GONE
        playerView.hideController()
    }

    private fun showResumeDialog() {
        // Trailers and downloaded files never store a position, so they never offer a resume.
        if (Movie_data.type in listOf("triller", "downloaded")) return

        val lastTime = when (Movie_data.type) {
            "movie" -> PrefUtil(this).getLong("movie_${Movie_data.id}", 0)
            "serie" -> PrefUtil(this).getLong("serie_${Movie_data.id}", 0)
            else -> 0L
        }

        // 0 is both the default when no key exists and a value savePlaybackPosition never writes,
        // so it means no saved progress.
        if (lastTime == 0L) return

        val dialogBuilder = AlertDialog.Builder(this, R.style.DarkDialog)
            .setMessage("این ویدیو را قبلاً تا نیمه تماشا کرده‌اید. می‌خواهید از ادامه پخش کنید؟")
            .setCancelable(true)
            .setNeutralButton("شروع از اول") { _, _ -> }
            .setPositiveButton("ادامه پخش") { _, _ -> player?.seekTo(lastTime) }

        dialogBuilder.showStyled()
    }

    /**
     * Stores under the same keys showResumeDialog reads: a movie with id 42 at 125000 ms stores
     * movie_42 = 125000.
     */
    private fun savePlaybackPosition() {
        videoWatchedTime = player?.currentPosition ?: 0
        // A zero position, including the one returned after release when player is null, returns
        // early so an earlier saved value is kept.
        if (videoWatchedTime == 0L) return

        when (Movie_data.type) {
            "movie" -> PrefUtil(this).setLong("movie_${Movie_data.id}", videoWatchedTime)
            "serie" -> PrefUtil(this).setLong("serie_${Movie_data.id}", videoWatchedTime)
        }
    }

    private fun showErrorDialog(message: String) {
        // Also called from OkHttp callbacks on a background thread, so the dialog is always built
        // on the main thread.
        runOnUiThread {
            val dialogBuilder = AlertDialog.Builder(this, R.style.DarkDialog)
                .setMessage(message)
                .setPositiveButton("باشه") { _, _ -> finish() }
            dialogBuilder.showStyled()
        }
    }

    @OptIn(UnstableApi::class)
    private fun setLocalSubtitles() {
        val subtitleConfigurations = mutableListOf<MediaItem.SubtitleConfiguration>()
        val jsonArray = Movie_data.subtitle_paths
        // Each entry's "url" becomes one VTT track with an empty language label.
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val url = jsonObject.tryGetString("url")
            println("Subtitle URL: $url")

            subtitleConfigurations.add(
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(url))
                    .setMimeType(MimeTypes.TEXT_VTT)
                    .setLanguage("")
                    .build()
            )
        }
        // An empty list leaves the item set in setupMediaItem playing unchanged.
        if (subtitleConfigurations.isNotEmpty()) {
            val newMediaItem = MediaItem.Builder()
                .setUri(Movie_data.path_url)
                .setMimeType(MimeTypes.VIDEO_H265)
                .setSubtitleConfigurations(subtitleConfigurations)
                .build()
            player?.setMediaItem(newMediaItem)
            player?.prepare()
            player?.play()
        }
    }

    private fun fetchSubtitles(isSerie: Boolean) {
        // The URL is the endpoint base, then id_f, a slash, SECURE_KEY and a trailing slash; for
        // example, id_f 7 gives subtitles + "7/" + SECURE_KEY + "/".
        val url = if (isSerie) {
            URLs.subtitles2 + Movie_data.id_f.toString() + "/" + URLs.SECURE_KEY + "/"
        } else {
            URLs.subtitles + Movie_data.id_f.toString() + "/" + URLs.SECURE_KEY + "/"
        }
        // A new client is built for each request, with 10-second connect and write limits and a
        // 15-second read limit.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder().url(url)
            .get()
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("Accept", "application/json")
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status closes the response and shows a dialog, which ends the activity
                // as well.
                if (!response.isSuccessful) {
                    println("Subtitle request failed: ${response.code}")
                    response.close()
                    showErrorDialog("نمی‌توانیم زیرنویس را بارگذاری کنیم. لطفاً اینترنت خود را بررسی کنید یا بعداً امتحان کنید.")
                    return
                }
                try {
                    // A missing body becomes an empty string, which JSONArray rejects with a
                    // JSONException and so leads to the parse-error dialog.
                    val responseData = response.body?.string() ?: ""
                    val subtitleArray = JSONArray(responseData)
                    println("Subtitle response: $subtitleArray")
                    // The player must be used on the thread it was built on, so the tracks are
                    // applied on the main thread and not in this OkHttp callback.
                    runOnUiThread { setSubtitlesToPlayer(subtitleArray) }
                } catch (e: JSONException) {
                    println("JSON parse error: ${e.message}")
                    showErrorDialog("مشکلی در بارگذاری زیرنویس پیش آمد. لطفاً دوباره امتحان کنید.")
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                println("Subtitle request failed: ${e.message}")
                showErrorDialog("اتصال به سرور زیرنویس برقرار نشد. لطفاً اینترنت خود را بررسی کنید.")
            }
        })
    }

    @OptIn(UnstableApi::class)
    private fun setSubtitlesToPlayer(jsonArray: JSONArray) {
        val subtitleConfigurations = mutableListOf<MediaItem.SubtitleConfiguration>()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            // The subtitle model supplies the url and the title; the title is passed as the
            // track's language label.
            val sub = subtitle(jsonObject)
            println("Subtitle URL: ${sub.url}")
            val uri = Uri.parse(sub.url)
            subtitleConfigurations.add(
                MediaItem.SubtitleConfiguration.Builder(uri)
                    .setLanguage(sub.title)
                    .setMimeType(MimeTypes.TEXT_VTT)
                    .build()
            )
        }
        if (subtitleConfigurations.isNotEmpty()) {
            // This rebuilds the item with the same video URI plus the subtitle tracks, set at the
            // current position, so a resume already chosen in the dialog is kept.
            val newMediaItem = MediaItem.Builder()
                .setUri(Movie_data.item.url_f)
                .setMimeType(MimeTypes.VIDEO_H265)
                .setSubtitleConfigurations(subtitleConfigurations)
                .build()
            player?.setMediaItem(newMediaItem, player?.currentPosition ?: 0)
            player?.prepare()
            player?.play()
        }
    }

    /**
     * Doing nothing when player is already null makes repeat calls from the close button, the back
     * key and onDestroy harmless.
     */
    private fun releasePlayer() {
        player?.also {
            // Saves before stop(), while currentPosition still reflects the playback point.
            savePlaybackPosition()
            it.stop()
            it.release()
            player = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back releases the player and finishes the activity directly, and returns true so the
        // default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releasePlayer()
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The player that onStop stopped is prepared again and goes on where it was.
     */
    override fun onStart() {
        super.onStart()
        player?.prepare()
        player?.play()
    }

    /**
     * Saving here as well as in onStop keeps the position when the activity is only partly hidden.
     */
    override fun onPause() {
        super.onPause()
        savePlaybackPosition()
        player?.pause()
    }

    /**
     * stop() frees the player's loading resources while hidden. The position has already been
     * saved, and onStart prepares the player again.
     */
    override fun onStop() {
        super.onStop()
        savePlaybackPosition()
        player?.stop()
    }

    /**
     * After a close or back press, player is already null here, so this call does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }
}
