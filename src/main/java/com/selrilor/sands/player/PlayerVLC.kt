/*
 * Plays a single title through LibVLC in a full-screen activity, with overlay controls for play
 * and pause, seeking, playback speed, video scale, subtitle and audio track choice, and subtitle
 * styling. onCreate binds the controls and builds the LibVLC instance and MediaPlayer through
 * initVlcPlayer, then starts the subtitle fetch. onStart attaches the video layout, loads the
 * media named by Movie_data, starts playback and routes player events to handleVlcEvents. Saving
 * subtitle styles and recovering from a playback error both release the player, rebuild it with
 * initVlcPlayer and call onStart again, so onStart always needs a live mMediaPlayer. time_refresh
 * carries the position across a Save rebuild, fetchedSubtitles carries the fetched subtitles, and
 * PrefUtil keys built from the type and Movie_data.id hold the resume position across sessions.
 */
package com.selrilor.sands.player

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import com.skydoves.balloon.showAlignStart
import com.skydoves.balloon.showAsDropDown
import com.selrilor.sands.Movie_data
import com.selrilor.sands.PrefUtil
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.applyPopupFocus
import com.selrilor.sands.applyPopupStyle
import com.selrilor.sands.cach_subtitle
import com.selrilor.sands.isOnline
import com.selrilor.sands.models.subtitle
import com.selrilor.sands.sampledata.QulAdabtor
import com.selrilor.sands.sampledata.qul
import com.selrilor.sands.tryGetString
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * mLibVLC and mMediaPlayer, declared near the end of the class, are replaced whenever
 * initVlcPlayer runs, so any listener or view tied to the old player must be set up again; onStart
 * does that for the video view, the media and the event listener.
 */
class PlayerVLC() : AppCompatActivity() {
    private lateinit var bt_close: ImageButton
    private lateinit var bt_rotate: ImageButton
    private lateinit var bt_voice: ImageButton
    private lateinit var bt_setting: ImageButton
    private lateinit var bt_subtitle: ImageButton
    private lateinit var bt_resize: ImageButton
    private lateinit var bt_play: ImageButton
    private lateinit var bt_seekforward: ImageButton
    private lateinit var bt_seekback: ImageButton
    private lateinit var fast_bt: ImageButton
    private lateinit var speek_label: TextView
    private lateinit var timeStart_label: TextView
    private lateinit var seek_bar: SeekBar
    private lateinit var timeEnd_label: TextView
    /**
     * title_label, animation_view and image_logo are bound in onStart, not onCreate;
     * handleVlcEvents touches image_logo, and its listener is only installed after onStart has
     * bound them.
     */
    private lateinit var title_label: TextView
    private lateinit var animation_view: LottieAnimationView
    private lateinit var image_logo: ImageView
    private lateinit var controller_vlc: ConstraintLayout

    // Dilay highter
    private lateinit var dilay_highter: ImageButton
    /**
     * These balloon views and the ones below are bound each time open_bollon_subtitles runs, from
     * the content view of a freshly built balloon, so they point at the most recently opened
     * balloon and must not be touched before the first open.
     */
    private lateinit var dilay_lower: ImageButton
    private lateinit var dilay_label: TextView
    private lateinit var balloon: Balloon
    private lateinit var save_view: ConstraintLayout
    private lateinit var size_down: ImageButton
    private lateinit var size_up: ImageButton
    private lateinit var label_size_subtitle: TextView
    internal lateinit var label_subtitle_test: TextView

    /**
     * The six colour swatches in the styling balloon; each click sets a preview colour and a
     * colour to be saved.
     */
    private lateinit var color1: ConstraintLayout
    private lateinit var color2: ConstraintLayout
    private lateinit var color3: ConstraintLayout
    private lateinit var color4: ConstraintLayout
    private lateinit var color5: ConstraintLayout
    private lateinit var color6: ConstraintLayout
    private lateinit var seek_bar_subtitle: SeekBar
    private lateinit var balloon_list: RecyclerView
    /**
     * Rebuilt as a new list on each open of the subtitle-track or audio-track balloon, and handed
     * to a new QulAdabtor each time.
     */
    private lateinit var qulList: ArrayList<qul>
    private lateinit var qulAdabtor: QulAdabtor

    /**
     * Subtitle delay in microseconds, changed in steps of 200000 by the balloon buttons and sent
     * straight to setSpuDelay. It is a field, so it survives a player rebuild, and the Playing
     * handler reapplies it when it restores time_refresh. Example: two presses of the + button
     * give 400000, shown as 0.4 seconds.
     */
    var currentSubtitleDelay: Long = 0

    /**
     * This is the order bt_resize steps through. scaleIndex indexes into it.
     */
    val scaleTypes = listOf(
        MediaPlayer.ScaleType.SURFACE_FIT_SCREEN,
        MediaPlayer.ScaleType.SURFACE_4_3,
        MediaPlayer.ScaleType.SURFACE_5_4,
        MediaPlayer.ScaleType.SURFACE_16_10,
        MediaPlayer.ScaleType.SURFACE_16_9,
        MediaPlayer.ScaleType.SURFACE_221_1,
        MediaPlayer.ScaleType.SURFACE_235_1,
        MediaPlayer.ScaleType.SURFACE_239_1,
        MediaPlayer.ScaleType.SURFACE_BEST_FIT,
        MediaPlayer.ScaleType.SURFACE_ORIGINAL
    )
    /**
     * This counts initVlcPlayer calls. At 3, further error fallback builds are refused.
     */
    var initCount = 0

    /**
     * Index of the scale the next bt_resize press will apply, not of the scale in use.
     * initVlcPlayer resets it to 0, so after a rebuild the first press applies SURFACE_FIT_SCREEN
     * again.
     */
    var scaleIndex = 0

    /**
     * Log tag for the VLC event messages in handleVlcEvents.
     */
    val TAG = "vcl player"
    /**
     * Cleared on the first TimeChanged event, so the resume prompt from show_view_before appears
     * at most once per activity instance; rebuilds and onStart calls do not reset it.
     */
    var first_time = true

    /**
     * Playback position in milliseconds captured before a Save rebuild; 0 means nothing to
     * restore. The Playing handler seeks to it and then clears it, so the restore happens once.
     */
    var time_refresh: Long = 0
    /**
     * True while the user drags the seek bar or, in TV mode, while the seek bar has focus.
     * TimeChanged then stops writing the bar's max and progress, so the user's pending position is
     * not overwritten by playback.
     */
    var seek_enabled = false

    internal lateinit var label_margin: TextView
    private lateinit var seek_margin: SeekBar


    /**
     * Offers to resume only for "movie" and "serie" titles that have a stored position;
     * "downloaded" titles never get the prompt. Example: for a movie with id 42, a stored movie_42
     * of 0 returns at once, while 65000 shows the dialog with dialogType 0. A type other than the
     * three named ones skips both checks and shows the dialog.
     */
    fun show_view_before() {
        if (Movie_data.type == "downloaded") {
            return
        }
        if (Movie_data.type == "movie") {
            if (PrefUtil(this).getLong("movie_" + Movie_data.id, 0L) == 0L) {
                return
            }
        } else if (Movie_data.type == "serie") {
            if (PrefUtil(this).getLong("serie_" + Movie_data.id, 0L) == 0L) {
                return
            }
        }
        // The neutral button (button1) resumes through go_to_time; the positive button (button2)
        // leaves playback where it is; the negative button gets the empty label.
        showTvDialog(
            this,
            "",
            "شما قبلا این فیلم را نصفه تماشا کرده اید",
            "پخش ادامه",
            "شروع از اول",
            "",
            0
        )
    }

    /**
     * All three buttons report the same dialogType to their handlers, which decide by it. The work
     * runs through runOnUiThread so the method can be called off the main thread. Appearance and
     * listeners are set before show(), because the show listener must be in place when the dialog
     * appears.
     */
    private fun showTvDialog(
        context: Context,
        title: String,
        content: String,
        button1Text: String,
        button2Text: String,
        button3Text: String,
        dialogType: Int
    ) {
        runOnUiThread {
            val dialog = AlertDialog.Builder(context, R.style.DarkDialog)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNeutralButton(button1Text) { _, _ -> handleButton1Click(dialogType) }
                .setPositiveButton(button2Text) { _, _ -> handleButton2Click(dialogType) }
                .setNegativeButton(button3Text) { _, _ -> handleButton3Click(dialogType) }
                .create()
            configureDialogAppearance(dialog)
            setupDialogListeners(dialog)
            dialog.show()
        }
    }

    /**
     * Resume path: for dialog types 0 to 2, seeks to the position stored for the current movie or
     * series. go_to_time ignores 0, so a missing entry does nothing.
     */
    private fun handleButton1Click(dialogType: Int) {
        if (dialogType == 0 || dialogType == 1 || dialogType == 2) {
            if (Movie_data.type == "movie") {
                go_to_time(PrefUtil(this).getLong("movie_" + Movie_data.id, 0L))
            } else if (Movie_data.type == "serie") {
                go_to_time(PrefUtil(this).getLong("serie_" + Movie_data.id, 0L))
            }
        }
    }

    /**
     * Only type 0 reacts, by calling isOnline; no seek is made, so playback keeps its current
     * position.
     */
    private fun handleButton2Click(dialogType: Int) {
        if (dialogType == 0) {
            isOnline(this)
        }
    }

    private fun handleButton3Click(dialogType: Int) {
        // For dialog types 0 to 2, opens the URL held in URLs.sup_telegram with an ACTION_VIEW
        // intent.
        if (dialogType == 0 || dialogType == 1 || dialogType == 2) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.sup_telegram)))
        }
    }

    /**
     * Touches outside cannot dismiss the dialog. The window is 80% of the screen width: on a
     * 1920-pixel-wide display, 1920 * 0.8 = 1536 pixels. The layout is right-to-left.
     */
    private fun configureDialogAppearance(dialog: AlertDialog) {
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        if (window != null) {
            window.setLayout(
                (resources.displayMetrics.widthPixels * 0.8).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            applyPopupStyle(window)
        }
    }

    /**
     * The buttons only exist once the dialog is shown, so their colours and focus order are set in
     * the show listener rather than before show().
     */
    private fun setupDialogListeners(dialog: AlertDialog) {
        dialog.setOnShowListener {
            configureTitleView(dialog)
            configureButtons(dialog)
        }
        dialog.setOnKeyListener { _, keyCode, event ->
            handleKeyEvents(dialog, keyCode, event)
        }
    }

    /**
     * Centres the title and makes it right-to-left by finding the appcompat alertTitle view; when
     * that view is not found, nothing changes.
     */
    private fun configureTitleView(dialog: AlertDialog) {
        val titleView = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        if (titleView != null) {
            titleView.gravity = Gravity.CENTER
            titleView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            titleView.textDirection = View.TEXT_DIRECTION_RTL
            titleView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            titleView.layoutParams = params
        }
    }

    /**
     * Builds a D-pad focus chain down from positive to negative to neutral and back up again. The
     * positive button takes the first focus. Where a neighbour is missing, a button points to its
     * own id, so focus stays put instead of leaving the dialog.
     */
    private fun configureButtons(dialog: AlertDialog) {
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        positiveButton?.setTextColor(ContextCompat.getColor(this, R.color.orange))
        negativeButton?.setTextColor(ContextCompat.getColor(this, R.color.color_light_select))
        neutralButton?.setTextColor(ContextCompat.getColor(this, R.color.select))
        for (button in listOf(positiveButton, negativeButton, neutralButton)) {
            if (button != null) {
                applyPopupFocus(button)
            }
        }
        if (positiveButton != null) {
            positiveButton.requestFocus()
            positiveButton.nextFocusDownId = negativeButton?.id ?: positiveButton.id
        }
        if (negativeButton != null) {
            negativeButton.nextFocusDownId = neutralButton?.id ?: negativeButton.id
            negativeButton.nextFocusUpId = positiveButton?.id ?: negativeButton.id
        }
        if (neutralButton != null) {
            neutralButton.nextFocusUpId = negativeButton?.id ?: neutralButton.id
        }
    }

    /**
     * DPAD_CENTER on key-down clicks whichever Button has focus and consumes the key even if
     * nothing is focused. Back is consumed on key-up, so together with setCancelable(false) the
     * remote's back key cannot close the dialog. Every other key returns false.
     */
    private fun handleKeyEvents(dialog: AlertDialog, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.action == KeyEvent.ACTION_DOWN) {
            val button = dialog.currentFocus as? Button
            button?.performClick()
            return true
        }
        return keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
    }

    /**
     * time is in milliseconds, as the values stored by write_time are. 0 is treated as "no saved
     * position" and causes no seek.
     */
    fun go_to_time(time: Long) {
        if (time != 0L) {
            mMediaPlayer?.setTime(time)
        }
    }

    /**
     * A time of 0 is not written, so leaving before playback reports any time keeps the previously
     * stored position. Only the "movie" and "serie" types are stored, under keys like "movie_42"
     * for a movie with id 42.
     */
    fun write_time(time: Long) {
        if (time != 0L) {
            if (Movie_data.type == "movie") {
                PrefUtil(this).setLong("movie_" + Movie_data.id, time)
            } else if (Movie_data.type == "serie") {
                PrefUtil(this).setLong("serie_" + Movie_data.id, time)
            }
        }
    }

    /**
     * super.onKeyDown is never called and the method returns false for every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {

                // On TV, back only toggles the control overlay and does not leave. When the
                // overlay is shown, focus goes to bt_close after 200 ms.
                if (URLs.type == "tv") {
                    if (controller_vlc.visibility == View.VISIBLE) {
                        controller_vlc.visibility = View.GONE
                        return false
                    } else {
                        controller_vlc.visibility = View.VISIBLE
                        bt_close.postDelayed({
                            bt_close.requestFocus()
                        }, 200)
                        return false
                    }
                } else {
                    // On other devices, back saves the position, stops playback and finishes, the
                    // same steps as bt_close.
                    write_time(mMediaPlayer?.getTime() ?: 0L)
                    mMediaPlayer?.stop()
                    finish()
                }


            }

            KeyEvent.KEYCODE_DPAD_CENTER -> {

                // In TV mode, D-pad left and right move the focused seek bar without seeking, and
                // the centre key commits the position. The progress is in milliseconds because
                // TimeChanged sets the bar's max to the media duration.
                if (seek_bar.isFocused) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer!!.setTime(seek_bar.progress.toLong())
                    }
                }
            }
        }



        return false
    }

    /**
     * فقط اگر فایل فونت وجود نداشته باشد، آن را یک بار در دیتای اپلیکیشن کپی می‌کند.
     */
    private fun copyFontIfNeeded() {
        // Copies the asset only when the target file is missing, so an existing copy is never
        // overwritten. copyFontToCache below rewrites its own font on every player build.
        val fontFile = File(filesDir, "fonts/regular.ttf")
        if (!fontFile.exists()) {
            fontFile.parentFile?.mkdirs()
            assets.open("fonts/regular.ttf").use { input ->
                FileOutputStream(fontFile).use { output ->
                    input.copyTo(output)
                }
            }
        }
    }


    /**
     * The order of steps matters: the layout must be set before the findViewById calls, and
     * initVlcPlayer must run before onStart, which the system calls next and which dereferences
     * mMediaPlayer with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        copyFontIfNeeded()

        if (URLs.type == "device") {
        }
        setContentView(R.layout.activity_player_vlc)


        bt_close = findViewById(R.id.imageButton13)
        bt_rotate = findViewById(R.id.imageButton16)
        bt_voice = findViewById(R.id.imageButton15)
        bt_setting = findViewById(R.id.imageButton14)
        bt_subtitle = findViewById(R.id.imageButton12)
        bt_resize = findViewById(R.id.imageButton11)
        bt_play = findViewById(R.id.imageButton8)
        bt_seekforward = findViewById(R.id.imageButton9)
        bt_seekback = findViewById(R.id.imageButton10)
        timeStart_label = findViewById(R.id.textView30)
        timeEnd_label = findViewById(R.id.end_time)
        seek_bar = findViewById(R.id.seekBar2)
        fast_bt = findViewById(R.id.fast_next)
        speek_label = findViewById(R.id.speek_label)

        // Speeds are cycled in array order, starting at 1.25. Example: presses give 1.25, 1.5, 2,
        // 1 (label cleared), 0.5, then wrap to 1.25. speedIndex is local to onCreate, so a new
        // activity instance starts the cycle again, and a rebuilt player starts at its default
        // rate while the label keeps showing the last rate.
        val speeds = arrayOf(1.25f, 1.5f, 2f, 1f, 0.5f)
        var speedIndex = 0
        fast_bt.setOnClickListener {
            val rate = speeds[speedIndex]
            mMediaPlayer?.setRate(rate)
            if (rate == 1f) {
                speek_label.text = ""
            } else {
                speek_label.text = "${rate}x"
            }
            // Wraps from the last index back to 0 instead of going past the end of speeds.
            if (speedIndex == speeds.size - 1) {
                speedIndex = 0
            } else {
                speedIndex++
            }
        }



        // TV mode: every control shows focus by switching between the tv_clear1 and tv_clear2
        // backgrounds, the rotate button is hidden, and bt_close gets the first focus.
        if (URLs.type == "tv") {
            bt_close.isFocusable = true
            bt_close.isFocusableInTouchMode = true

            bt_close.setOnFocusChangeListener { view, focus ->
                if (focus) {
                    bt_close.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    bt_close.setBackgroundResource(R.drawable.tv_clear2)
                }
            }

            bt_rotate.visibility = View.GONE


            bt_voice.setOnFocusChangeListener { view, focus ->
                if (focus) {
                    bt_voice.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    bt_voice.setBackgroundResource(R.drawable.tv_clear2)
                }
            }

            bt_setting.setOnFocusChangeListener { view, focus ->
                if (focus) {
                    bt_setting.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    bt_setting.setBackgroundResource(R.drawable.tv_clear2)
                }
            }

            bt_subtitle.setOnFocusChangeListener { view, focus ->
                if (focus) {
                    bt_subtitle.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    bt_subtitle.setBackgroundResource(R.drawable.tv_clear2)
                }
            }

            bt_seekback.setOnFocusChangeListener { view, focus ->
                if (focus) {
                    bt_seekback.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    bt_seekback.setBackgroundResource(R.drawable.tv_clear2)
                }
            }

            bt_seekforward.setOnFocusChangeListener { view, focus ->
                if (focus) {
                    bt_seekforward.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    bt_seekforward.setBackgroundResource(R.drawable.tv_clear2)
                }
            }

            bt_play.setOnFocusChangeListener { view, focus ->
                if (focus) {
                    bt_play.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    bt_play.setBackgroundResource(R.drawable.tv_clear2)
                }
            }

            bt_resize.setOnFocusChangeListener { view, focus ->
                if (focus) {
                    bt_resize.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    bt_resize.setBackgroundResource(R.drawable.tv_clear2)
                }
            }

            fast_bt.setOnFocusChangeListener { view, focus ->
                if (focus) {
                    fast_bt.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    fast_bt.setBackgroundResource(R.drawable.tv_clear2)
                }
            }



            // Focus sets seek_enabled as well as the highlight, so D-pad changes to the bar are
            // not undone by TimeChanged until focus leaves.
            seek_bar.setOnFocusChangeListener { view, focus ->
                if (focus) {
                    seek_enabled = true
                    seek_bar.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    seek_enabled = false
                    seek_bar.setBackgroundResource(R.drawable.tv_clear2)
                }
                println("salammmm sam")
            }

            // Posted with a 200 ms delay, so the focus request runs after onCreate has returned
            // instead of during it.
            bt_close.postDelayed({
                bt_close.requestFocus()
            }, 200)
        }

        // Saves the position before stopping and finishing; write_time skips 0, so a null player
        // leaves the stored position as it was.
        bt_close.setOnClickListener {
            write_time(mMediaPlayer?.getTime() ?: 0L)
            mMediaPlayer?.stop()
            finish()
        }
        // Toggles only between landscape and portrait; any requested orientation other than
        // landscape, including the initial unspecified one, switches to landscape.
        bt_rotate.setOnClickListener {

            if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }


        }
        // These two listeners are replaced further down by the ones that open the audio-track and
        // styling balloons.
        bt_voice.setOnClickListener {}
        bt_setting.setOnClickListener {}
        // Chooses by the player's current state, not by the icon; a null player counts as not
        // playing. The icon shows the action the next press will take.
        bt_play.setOnClickListener {
            val isPlaying = mMediaPlayer?.isPlaying() ?: false

            if (isPlaying) {
                mMediaPlayer?.pause()
                bt_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play)
            } else {
                mMediaPlayer?.play()
                bt_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause)
            }

        }

        // On API 30 and later, the bars are hidden through WindowInsetsController and come back
        // briefly on a swipe; older versions use the legacy flags and a listener that hides them
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            // چک کردن Null Safety برای insetsController
            if (window.insetsController != null) {
                window.insetsController?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                window.insetsController?.setSystemBarsBehavior(
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                )
            }
        } else {
            hideSystemUI()
            setupSystemUiListener()
        }


        // Builds the first player; it counts as one of the three initVlcPlayer calls checked by
        // the error fallback.
        initVlcPlayer()


        // mVideoLayout is bound here, before the system calls onStart, which attaches the player
        // to it.
        mVideoLayout = findViewById<VLCVideoLayout>(R.id.video_layout)
        controller_vlc = findViewById(R.id.controller_vlc)

        // A tap on the video shows the controls and a tap on the control layer hides them again.
        mVideoLayout?.setOnClickListener {
            controller_vlc.visibility = View.VISIBLE
        }
        controller_vlc.setOnClickListener {
            controller_vlc.visibility = View.GONE
        }
        // Seeks relative to the seek bar's progress, which TimeChanged keeps at the playback time
        // unless seek_enabled is set. Example: progress 65000 seeks to 75000 ms forward, or to
        // 55000 ms back.
        bt_seekforward.setOnClickListener {
            mMediaPlayer?.setTime(seek_bar.progress.toLong() + 10000)
        }
        bt_seekback.setOnClickListener {
            mMediaPlayer?.setTime(seek_bar.progress.toLong() - 10000)
        }

        // set main player inter face
        mVideoLayout!!.setKeepScreenOn(true)


        // Applies the scale at scaleIndex, then advances it, wrapping after SURFACE_ORIGINAL. So
        // the first press applies SURFACE_FIT_SCREEN and the tenth applies SURFACE_ORIGINAL.
        bt_resize.setOnClickListener {
            mMediaPlayer?.setVideoScale(scaleTypes[scaleIndex])
            if (scaleIndex < scaleTypes.size - 1) {
                scaleIndex = scaleIndex + 1
            } else {
                scaleIndex = 0
            }
        }

        bt_subtitle.setOnClickListener {

            open_bollon(bt_subtitle)
        }


        bt_voice.setOnClickListener {
            open_bollon_sound(bt_voice)
        }
        bt_setting.setOnClickListener {
            open_bollon_subtitles(bt_setting)
        }

        // GET SUBTITLE
        if (Movie_data.id_f != 0) {
            if (Movie_data.type == "movie") {
                get_subtitle_movie(false)
            } else if (Movie_data.type == "serie") {
                get_subtitle_movie(true)
            }
        }





        // onProgressChanged fires for programmatic changes too, so the elapsed-time label follows
        // both playback and dragging. A seek is only issued when a drag ends.
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {

                timeStart_label.text = differenceResult(progress.toLong())

                if (URLs.type == "tv") {
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seek_enabled = true

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mMediaPlayer?.setTime(seekBar.progress.toLong())

                seek_enabled = false

            }
        })

    }

    /**
     * Posts through runOnUiThread, so it can be called from network callbacks and from the error
     * path.
     */
    private fun showToast(message: String) {
        runOnUiThread {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * فونت را از assets در پوشه fonts دیتای اپلیکیشن کپی می‌کند و مسیر آن را برمی‌گرداند؛ در صورت خطا null.
     */
    fun copyFontToCache(context: Context, assetFontName: String): String? {
        // Writes the asset into filesDir/fonts on every call, overwriting any earlier copy, using
        // a 1024-byte buffer until read returns a value that is not positive. It returns the
        // absolute path, or null if opening the asset or writing fails with an IOException.
        // initVlcPlayer falls back to a system font when it gets null.
        val cacheFontsDir = File(context.filesDir, "fonts")

        if (!cacheFontsDir.exists()) {
            cacheFontsDir.mkdirs()
        }

        val outFile = File(cacheFontsDir, assetFontName)

        return try {
            context.assets.open("fonts/$assetFontName").use { inputStream ->
                FileOutputStream(outFile).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var read: Int
                    while (inputStream.read(buffer).also { read = it } > 0) {
                        outputStream.write(buffer, 0, read)
                    }
                }
            }
            outFile.absolutePath
        } catch (e: IOException) {
            Log.e("FONT", "خطا در کپی کردن فونت از assets", e)
            null
        }
    }

    /**
     * Every call counts, and that includes the call from onCreate, each subtitle save and the
     * error fallback. Once three were made, an error fallback only shows a toast and builds
     * nothing; a subtitle save, which has already released the old player, always builds one.
     */
    private fun initVlcPlayer(isFallback: Boolean = false) {
        // The check runs before the increment, so with no Saves the count goes 1 after onCreate, 2
        // after the first error and 3 after the second, and the third error is refused.
        if (isFallback && initCount >= 3) {
            showToast("خطا در خواندن فرمت لطفا کیفیت دیگه ای امتحان کنید!")
            return}
        initCount++
        val vlcOptions = ArrayList<String>()
        // The defaults apply when nothing was saved yet: font value 20, fully transparent white,
        // background alpha 0 and margin 10. subtitle_size holds the converted VLC value written by
        // Save, not the 10 to 50 size shown in the balloon.
        val defaultColor = Color.argb(0, 255, 255, 255)
        val prefs = getSharedPreferences("player_prefs", MODE_PRIVATE)
        val fontSize = prefs.getInt("subtitle_size", 20)
        val fontColor = prefs.getInt("subtitle_color", defaultColor)
        val bgAlpha = prefs.getInt("subtitle_bg_alpha", 0)
        val marginPercent = prefs.getInt("subtitle_margins", 10)

        // گزینه‌های عمومی و پایه
        vlcOptions.add("--network-caching=3000")
        vlcOptions.add("--file-caching=2000")

        // Turns off VLC's own search for subtitle files next to the media, so only the subtitles
        // added with addSlave are used.
        vlcOptions.add("--no-sub-autodetect-file")

        vlcOptions.add("--subsdec-encoding=UTF-8")

        // بخش تنظیم فونت: اولویت با فونت سفارشی، وگرنه فونت پیش‌فرض استفاده می‌شود
        val fontFileName = "IranianSans.ttf"
        // Copied on every build, so the font path handed to VLC always exists when the copy
        // succeeds.
        val fontPath = copyFontToCache(this, fontFileName)

        if (fontPath != null) {
            vlcOptions.add("--freetype-font=$fontPath")
            Log.d("VLC", "از فونت سفارشی استفاده می\u200Cشود: $fontPath")
        } else {
            vlcOptions.add("--freetype-font=/system/fonts/DroidSansFallback.ttf") // فونت پیش‌فرض سیستم
            Log.w("VLC", "از فونت پیش\u200Cفرض سیستمی استفاده می\u200Cشود")
        }

        // تنظیمات دیگر فونت (اندازه، رنگ و...)
        vlcOptions.add("--freetype-rel-fontsize=$fontSize")
        vlcOptions.add("--freetype-color=$fontColor")
        vlcOptions.add("--freetype-background-color=#000000")
        vlcOptions.add("--freetype-background-opacity=$bgAlpha")
        vlcOptions.add("--sub-margin=$marginPercent")

        // *** بخش کلیدی: مدیریت سخت‌افزار و رفع خطای کدک ***
        if (isFallback) {
            // حالت اضطراری: تمام کدک‌های سخت‌افزاری را غیرفعال کن
            vlcOptions.add("--avcodec-hw=disabled")
            // خروجی ویدیو gles2
            vlcOptions.add("--vout=gles2")
            vlcOptions.add("--audio-resampler=fast")

        } else {
            // حالت پیش‌فرض: همه کدک‌های سخت‌افزاری را مجاز کن تا VLC بهترین را انتخاب کند
            vlcOptions.add("--avcodec-hw=any")
        }

        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        if (manufacturer.equals("Xiaomi", ignoreCase = true) || brand.equals("Xiaomi", ignoreCase = true)) {
        } else if (manufacturer.equals("Redmi", ignoreCase = true)) {
        }


        // Releases any previous instances before creating new ones, so callers that rebuild must
        // then attach views and media again, which onStart does. scaleIndex is reset because the
        // new player starts at its default scale.
        try {
            // آزاد سازی منابع قبلی اگر وجود دارند
            mLibVLC?.release()
            mMediaPlayer?.release()
            scaleIndex = 0
            // ایجاد نمونه جدید LibVLC و MediaPlayer
            mLibVLC = LibVLC(this, vlcOptions)
            mMediaPlayer = MediaPlayer(mLibVLC)
        } catch (e: Exception) {
            e.printStackTrace()
            e.printStackTrace()
            println("fuck you ai =>" + Unit)

            showToast("خطا در راه\u200Cاندازی پلیر: ${e.message}")
        }
    }

    /**
     * نوارهای سیستم را مخفی و پلیر را تمام صفحه می‌کند.
     */
    private fun hideSystemUI() {


        window.decorView.setSystemUiVisibility(
            // این پرچم رفتار را تعیین می‌کند. با کشیدن از لبه صفحه، نوار موقتاً ظاهر می‌شود.
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // این پرچم به اپلیکیشن می‌گوید که در تمام صفحه اجرا و محتوا باید زیر نوارها بره.
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN

        )
    }

    /**
     * این listener برای زمانی است که کاربر از لبه صفحه کشیده و نوارها ظاهر شوند
     * تا به صورت خودکار دوباره مخفی شوند.
     */
    private fun setupSystemUiListener() {
        // Any change that clears the fullscreen bit hides the bars again. Example: a visibility of
        // 0 has the FULLSCREEN bit clear and triggers hideSystemUI.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            // اگر به هر دلیلی نوارها ظاهر شدند و دیگر در حالت تمام صفحه نیستیم،
            // آن‌ها را دوباره مخفی کن.
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                hideSystemUI()
            }
        }
    }

    /**
     * The balloon edits local copies of the cached subtitle settings, which its click and seek
     * listeners capture. Only Save writes them back to cach_subtitle and the preferences and
     * rebuilds the player. Dismissing the balloon without Save discards the style changes, but
     * delay changes are already applied through setSpuDelay.
     */
    fun open_bollon_subtitles(bt: ImageButton) {

        balloon = Balloon.Builder(this)
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(BalloonSizeSpec.WRAP)
            .setLayout(R.layout.card_subtitles)
            .setTextColorResource(R.color.background_gradient_end)
            .setTextSize(15f)
            .setIconDrawableResource(R.drawable.liked)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowSize(10)
            .setArrowPosition(0.5f)
            .setPadding(0)
            .setCornerRadius(8f)
            .setBackgroundColorResource(R.color.backg2)
            .setLifecycleOwner(this)
            .setOverlayShape(BalloonOverlayRoundRect(12f, 12f))
            .setIsVisibleOverlay(true)
            .setOverlayColorResource(R.color.transparent)
            .setOverlayPadding(0f)
            .build()

        dilay_highter = balloon.getContentView().findViewById(R.id.dilay_highter)
        dilay_lower = balloon.getContentView().findViewById(R.id.dilay_lower)
        dilay_label = balloon.getContentView().findViewById(R.id.dilay_label)
        save_view = balloon.getContentView().findViewById(R.id.save_bt)
        size_down = balloon.getContentView().findViewById(R.id.imageButton18)
        size_up = balloon.getContentView().findViewById(R.id.imageButton19)
        label_size_subtitle = balloon.getContentView().findViewById(R.id.textView32)
        seek_bar_subtitle = balloon.getContentView().findViewById(R.id.seekBar)
        label_subtitle_test = balloon.getContentView().findViewById(R.id.textView33)

        color1 = balloon.getContentView().findViewById(R.id.color1)
        color2 = balloon.getContentView().findViewById(R.id.color2)
        color3 = balloon.getContentView().findViewById(R.id.color3)
        color4 = balloon.getContentView().findViewById(R.id.color4)
        color5 = balloon.getContentView().findViewById(R.id.color5)
        color6 = balloon.getContentView().findViewById(R.id.color6)

        label_margin = balloon.getContentView().findViewById(R.id.textView36)
        seek_margin = balloon.getContentView().findViewById(R.id.seekBar3)


        // Focus highlights for D-pad use, the same tv_clear1 and tv_clear2 scheme as the main
        // controls.
        save_view.setOnFocusChangeListener { view, focus ->
            if (focus) {
                save_view.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                save_view.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        dilay_highter.setOnFocusChangeListener { view, focus ->
            if (focus) {
                dilay_highter.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                dilay_highter.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        dilay_lower.setOnFocusChangeListener { view, focus ->
            if (focus) {
                dilay_lower.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                dilay_lower.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        size_down.setOnFocusChangeListener { view, focus ->
            if (focus) {
                size_down.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                size_down.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        size_up.setOnFocusChangeListener { view, focus ->
            if (focus) {
                size_up.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                size_up.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        seek_bar_subtitle.setOnFocusChangeListener { view, focus ->
            if (focus) {
                seek_bar_subtitle.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                seek_bar_subtitle.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        seek_margin.setOnFocusChangeListener { view, focus ->
            if (focus) {
                seek_margin.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                seek_margin.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        color1.setOnFocusChangeListener { view, focus ->
            if (focus) {
                color1.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                color1.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        color2.setOnFocusChangeListener { view, focus ->
            if (focus) {
                color2.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                color2.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        color3.setOnFocusChangeListener { view, focus ->
            if (focus) {
                color3.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                color3.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        color4.setOnFocusChangeListener { view, focus ->
            if (focus) {
                color4.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                color4.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        color5.setOnFocusChangeListener { view, focus ->
            if (focus) {
                color5.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                color5.setBackgroundResource(R.drawable.tv_clear2)
            }
        }

        color6.setOnFocusChangeListener { view, focus ->
            if (focus) {
                color6.setBackgroundResource(R.drawable.tv_clear1)
            } else {
                color6.setBackgroundResource(R.drawable.tv_clear2)
            }
        }


        // Two colours are kept per swatch: hex_color is opaque and only tints the preview label,
        // while color_select is what Save stores for VLC. Example: color1 stores Color.argb(0,
        // 250, 99, 7), the int 0x00FA6307 (16409351), which initVlcPlayer passes as
        // --freetype-color.
        var hex_color = cach_subtitle.hex_color

        var color_select = cach_subtitle.text_color
        var size_text = cach_subtitle.size_text
        // The preview uses the 10 to 50 UI size in sp. VLC gets the converted value that Save
        // computes.
        label_subtitle_test.setTextSize(size_text.toFloat())
        label_size_subtitle.text = size_text.toString()

        color1.setOnClickListener {
            val alpha = 0 // شفافیت کامل
            hex_color = Color.parseColor("#FA6307")
            label_subtitle_test.setTextColor(hex_color)
            color_select = Color.argb(alpha, 250, 99, 7)
        }

        color2.setOnClickListener {
            val alpha = 0 // شفافیت کامل
            hex_color = Color.parseColor("#B620E1")
            label_subtitle_test.setTextColor(hex_color)
            color_select = Color.argb(alpha, 182, 32, 225)
        }



        color3.setOnClickListener {
            val alpha = 0 // شفافیت کامل
            hex_color = Color.parseColor("#F8B40D")
            label_subtitle_test.setTextColor(hex_color)
            color_select = Color.argb(alpha, 248, 180, 13)
        }

        color4.setOnClickListener {
            val alpha = 0 // شفافیت کامل
            hex_color = Color.parseColor("#FD5E5E")
            label_subtitle_test.setTextColor(hex_color)
            color_select = Color.argb(alpha, 253, 94, 94)
        }

        color5.setOnClickListener {
            val alpha = 0 // شفافیت کامل
            hex_color = Color.parseColor("#C22F49")
            label_subtitle_test.setTextColor(hex_color)
            color_select = Color.argb(alpha, 194, 47, 73)
        }

        color6.setOnClickListener {
            val alpha = 0 // شفافیت کامل
            hex_color = Color.parseColor("#ffffffff")
            label_subtitle_test.setTextColor(hex_color)
            color_select = Color.argb(alpha, 255, 255, 255)
        }

        label_subtitle_test.setTextColor(hex_color)


        // Decreases by one until the size equals 10; size_up increases by one until it equals 50.
        // So sizes starting in that range stay in 10 to 50, and each press also refreshes the
        // preview and the label.
        size_down.setOnClickListener {
            if (size_text != 10) {
                size_text = size_text - 1
            }
            label_subtitle_test.setTextSize(size_text.toFloat())
            label_size_subtitle.text = size_text.toString()

        }

        size_up.setOnClickListener {
            if (size_text != 50) {
                size_text = size_text + 1
            }
            label_subtitle_test.setTextSize(size_text.toFloat())
            label_size_subtitle.text = size_text.toString()

        }


        dilay_highter = balloon.getContentView().findViewById(R.id.dilay_highter)
        dilay_lower = balloon.getContentView().findViewById(R.id.dilay_lower)
        dilay_label = balloon.getContentView().findViewById(R.id.dilay_label)

        // The delay is shown in seconds by dividing microseconds by 1E6 as a Double, for example
        // 400000 shows as 0.4 and -200000 as -0.2.
        dilay_label.setText("${currentSubtitleDelay / 1E6} ثانیه")

        // کلید (+): زمان‌بندی زیرنویس را ۰.۲ ثانیه به تعویق می‌اندازد (تأخیر را زیاد می‌کند)
        dilay_highter.setOnClickListener {
            // زمان در VLC بر حسب میکروثانیه است و دلی تأخیر باید به همین واحد باشد
            val delayIncrement = 200000L // 0.2 seconds * 1,000,000 microseconds/second

            // افزایش دلی تاخیر
            currentSubtitleDelay += delayIncrement

            // ارسال به VLC
            mMediaPlayer?.setSpuDelay(currentSubtitleDelay)

            // نمایش زمان جدید
            dilay_label.setText("${currentSubtitleDelay / 1E6} ثانیه")
        }

        // Delays can go below zero; each press lowers the value by another 200000 microseconds
        // with no floor.
        dilay_lower.setOnClickListener {
            // زمان در VLC بر حسب میکروثانیه است و دلی تأخیر باید به همین واحد باشد
            val delayIncrement = 200000L // 0.2 seconds * 1,000,000 microseconds/second

            // کاهش دلی تاخیر
            currentSubtitleDelay -= delayIncrement

            // ارسال به VLC
            mMediaPlayer?.setSpuDelay(currentSubtitleDelay)

            // نمایش زمان جدید
            dilay_label.setText("${currentSubtitleDelay / 1E6} ثانیه")
        }



        // The alpha slider spans 0 to 255, the range of Color.argb's alpha, and the preview label
        // shows it as a black background at that alpha.
        seek_bar_subtitle.setMax(0)
        seek_bar_subtitle.setMax(255)

        var bgAlpha = cach_subtitle.alpha

        seek_bar_subtitle.setProgress(bgAlpha)
        label_subtitle_test.setBackgroundColor(Color.argb(bgAlpha, 0, 0, 0))

        seek_bar_subtitle.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                bgAlpha = progress
                label_subtitle_test.setBackgroundColor(Color.argb(bgAlpha, 0, 0, 0))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // The margin slider value is copied to the label as-is, and Save stores it as
        // subtitle_margins for --sub-margin.
        var margin = cach_subtitle.margins

        seek_margin.setProgress(margin)
        label_margin.text = margin.toString()
        seek_margin.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                margin = progress
                label_margin.text = margin.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        save_view = balloon.getContentView().findViewById(R.id.save_bt)
        save_view.setOnClickListener {

            // Save writes cach_subtitle and prefs first, then rebuilds the player so that
            // initVlcPlayer reads the new values.
            // اندازه نسبی فونت در VLC: عدد کوچکتر یعنی متن بزرگتر
            val vlcSize = 43 - size_text
            // Bigger UI sizes map to smaller VLC values, clamped at 9. Example: size_text 20 gives
            // 23, 10 gives 33, and 40 gives 3, which is clamped to 9, so every UI size from 34 to
            // 50 saves the same value.
            val safeVlcSize = if (vlcSize < 9) 9 else vlcSize

            // cach_subtitle keeps the UI values for the next balloon open; the preferences get the
            // VLC values. apply() updates the in-memory preferences at once, so the initVlcPlayer
            // call below already reads the new values.
            cach_subtitle.alpha = bgAlpha
            cach_subtitle.size_text = size_text
            // *** ذخیره کردن مستقیم رنگ انتخاب شده ***
            cach_subtitle.text_color = color_select // ذخیره رنگی که کاربر انتخاب کرده
            cach_subtitle.hex_color = hex_color
            // *** ذخیره کردن حاشیه زیرنویس ***
            cach_subtitle.margins = margin
            val prefs = getSharedPreferences("player_prefs", MODE_PRIVATE).edit()
            prefs.putInt("subtitle_size", safeVlcSize) // اندازه فابل تنظیم
            prefs.putInt("subtitle_color", cach_subtitle.text_color) // رنگ زیرنویس
            prefs.putInt(  // شفافیت پس زمینه
                "subtitle_bg_alpha",
                cach_subtitle.alpha // شفافیت
            )
            prefs.putInt("subtitle_margins", cach_subtitle.margins)
            prefs.apply()
            // رفرش کردن پخش کننده و اعمال فونت جدید
            // باید پلیر را با گزینه‌های جدید دوباره ایجاد کنید
            // The position must be read before release. It is restored once by the Playing handler
            // after the rebuilt player starts.
            time_refresh = mMediaPlayer!!.getTime()
            mLibVLC?.release()
            mMediaPlayer?.release()

            // The balloon is dismissed before the rebuild; initVlcPlayer(false) builds the player
            // with hardware decoding allowed and counts toward the fallback limit.
            balloon.dismiss()
            initVlcPlayer(false)

            // Calls onStart directly to attach the new player to the video layout, load the media
            // again, start playback, install the event listener and re-add any fetched subtitles.
            // The Playing event then seeks back to time_refresh.
            onStart()
        }



        bt.showAlignStart(balloon)


    }

    /**
     * Lists the player's subtitle tracks in a balloon 220 wide. It grows to a fixed height of 320
     * once there are more than five tracks, so a long list scrolls instead of growing. A null
     * player gives an empty list.
     */
    fun open_bollon(bt: ImageButton) {

        var height_balon = BalloonSizeSpec.WRAP
        var width_balon = 220
        var trackCount = mMediaPlayer?.spuTracks?.size ?: 0
        if (trackCount > 5) {
            height_balon = 320
        }



        balloon = Balloon.Builder(this)
            .setWidth(width_balon)
            .setHeight(height_balon)
            .setLayout(R.layout.qulity)
            .setTextColorResource(R.color.background_gradient_end)
            .setTextSize(15f)
            .setIconDrawableResource(R.drawable.liked)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowSize(10)
            .setArrowPosition(0.5f)
            .setPadding(12)
            .setCornerRadius(8f)
            .setBackgroundColorResource(R.color.backg2)
            .setLifecycleOwner(this)
            .setOverlayShape(BalloonOverlayRoundRect(12f, 12f))
            .setIsVisibleOverlay(true)
            .setOverlayColorResource(R.color.transparent)
            .setOverlayPadding(2f)
            .build()

        qulList = ArrayList()




        balloon_list = balloon.getContentView().findViewById(R.id.cell_qulity)
        balloon_list.setHasFixedSize(true)
        balloon_list.setLayoutManager(GridLayoutManager(this, 1))


        // Each track becomes a qul row: the current track gets a pointing-hand suffix, then a
        // fixed set of source tags and every "|" and "-" character are removed from the name.
        // Example: a name "Forced - Farsi" becomes "Forced  Farsi".
        for (track in mMediaPlayer?.spuTracks ?: emptyArray<MediaPlayer.TrackDescription>()) {

            val obj = JSONObject()
            var modified_name = track.name
            if (mMediaPlayer != null) {
                // استفاده از ?. برای جلوگیری از خطای NPE اگر mMediaPlayer در این لحظه null باشد
                if (track.id == mMediaPlayer?.spuTrack) {

                    modified_name = track.name + "  \uD83D\uDC48"
                }
            }
            modified_name = modified_name.replace("WwW.DigiMoviez.Com - ", "").replace("ZarFilm.CoM - ", "").replace("ZarFilm.CoM", "").replace("ZarFilm", "").replace("FilmKio - ", "").replace("FilmKio", "").replace("Filamingo - ", "").replace("Filamingo", "").replace(
                "فیلامینگو", ""
            ).replace("|", "").replace("-", "")
            obj.put("quality", modified_name)
            obj.put("id", track.id)
            obj.put("id_f", 25)



            val model = qul(obj)
            qulList.add(model)
        }


        // تعریف تابع OnItemClick برای ارسال به QulAdapter
        val onItemClickFunction: (qul, Int) -> Unit = { dto, position ->
            // منطق اجرایی کلیک آیتم
            mMediaPlayer?.setSpuTrack(dto.id) // استفاده از id
            balloon.dismiss()

        }


        qulAdabtor = QulAdabtor(qulList, onItemClickFunction)
        balloon_list.adapter = qulAdabtor

        bt.showAsDropDown(balloon)

        // On TV, focus moves to the first row 200 ms after the balloon is shown.
        if (URLs.type == "tv") {
            balloon_list.postDelayed({
                val holder = balloon_list.findViewHolderForLayoutPosition(0)
                holder?.itemView?.requestFocus()
            }, 200)

        }
    }

    /**
     * Same layout and flow as open_bollon, but for audio tracks. Only the tag prefixes ending in "
     * - " are stripped, so "|" and "-" characters stay in audio track names.
     */
    fun open_bollon_sound(bt: ImageButton) {

        balloon = Balloon.Builder(this)
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(BalloonSizeSpec.WRAP)
            .setLayout(R.layout.qulity)
            .setTextColorResource(R.color.background_gradient_end)
            .setTextSize(15f)
            .setIconDrawableResource(R.drawable.liked)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowSize(10)
            .setArrowPosition(0.5f)
            .setPadding(12)
            .setCornerRadius(8f)
            .setBackgroundColorResource(R.color.backg2)
            .setLifecycleOwner(this)
            .setOverlayShape(BalloonOverlayRoundRect(12f, 12f))
            .setIsVisibleOverlay(true)
            .setOverlayColorResource(R.color.transparent)
            .setOverlayPadding(2f)
            .build()

        qulList = ArrayList()




        balloon_list = balloon.getContentView().findViewById(R.id.cell_qulity)
        balloon_list.setHasFixedSize(true)
        balloon_list.setLayoutManager(GridLayoutManager(this, 1))


        for (track in mMediaPlayer?.audioTracks ?: emptyArray<MediaPlayer.TrackDescription>()) {
            val obj = JSONObject()
            var modified_name = track.name
            if (mMediaPlayer != null) {
                // استفاده از ?. برای جلوگیری از خطای NPE اگر mMediaPlayer در این لحظه null باشد
                if (track.id == mMediaPlayer?.audioTrack) {

                    modified_name = track.name + "  \uD83D\uDC48"
                }
            }
            println("i am fucking zarfilm =>" + modified_name)
            modified_name = modified_name.replace("WwW.DigiMoviez.Com - ", "").replace("ZarFilm.CoM - ", "").replace("FilmKio - ", "").replace("Filamingo - ", "")
            println("i am fucking zarfilm2 =>" + modified_name)
            obj.put("quality", modified_name)
            obj.put("id", track.id)
            obj.put("id_f", 25)



            val model = qul(obj)
            qulList.add(model)
        }


        // تعریف تابع OnItemClick برای ارسال به QulAdapter
        val onItemClickFunction: (qul, Int) -> Unit = { dto, position ->
            // منطق اجرایی کلیک آیتم
            mMediaPlayer?.setAudioTrack(dto.id) // استفاده از id
            balloon.dismiss()

        }


        qulAdabtor = QulAdabtor(qulList, onItemClickFunction)
        balloon_list.adapter = qulAdabtor

        bt.showAsDropDown(balloon)

        if (URLs.type == "tv") {
            balloon_list.postDelayed({
                val holder = balloon_list.findViewHolderForLayoutPosition(0)
                holder?.itemView?.requestFocus()
            }, 200)

        }
    }

    /**
     * Formats milliseconds as hours:minutes:seconds with no zero padding and hours taken modulo
     * 24. Example: 3725000 ms gives 62 minutes, so 1 hour, 2 and 5, and the result is "1:2:5";
     * 90000000 ms (25 hours) shows as "1:0:0".
     */
    fun differenceResult(time: Long): String {
        val differMin = (time / 1000) / 60
        val differHour = (differMin / 60) % 24
        val differDay = (differMin / 60) / 24
        return "$differHour:${differMin % 60}:${(time / 1000) % 60}"
    }


    /**
     * Releases the player before the library instance it was created from; any exception is only
     * printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mMediaPlayer?.release()
            mLibVLC?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs both when the system starts the activity and when a Save or the error fallback calls it
     * directly. onStop detached the views and stopped playback, so this attaches again and loads
     * the media from the start. After a plain stop and start, time_refresh is 0, so playback
     * restarts at the beginning without the resume prompt.
     */
    override fun onStart() {
        super.onStart()
        title_label = findViewById(R.id.textView31)
        animation_view = findViewById(R.id.animation_view)
        image_logo = findViewById(R.id.image_logo)

        animation_view.playAnimation()
        animation_view.visibility = View.VISIBLE
        image_logo.visibility = View.GONE

        if (Movie_data.type == "downloaded") {
            title_label.text = Movie_data.title_download
        } else {
            title_label.text = Movie_data.item.quality
        }

        // The two true flags turn on subtitle rendering and the texture view for the VLC video
        // layout.
        mMediaPlayer!!.attachViews(
            mVideoLayout!!, null, true, true
        )

        try {

            // Downloaded titles open Movie_data.path_url as a local path and add their local
            // subtitles; all other types open Movie_data.item.url_f as a URI. The Media is
            // released right after assignment because the player keeps its own reference.
            if (Movie_data.type == "downloaded") {
                val media = Media(mLibVLC, Movie_data.path_url)
                mMediaPlayer!!.media = media
                media.release()

                set_subtitles_local()
            } else {
                val media = Media(mLibVLC, Uri.parse(Movie_data.item.url_f))
                mMediaPlayer!!.media = media
                media.release()
            }


        } catch (e: IOException) {
            // An IOException while building the media is rethrown unchecked, which ends the
            // activity with a crash.
            throw RuntimeException("Invalid asset folder")
        }
        bt_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause)
        mMediaPlayer!!.play()
        // The listener is installed on the player built most recently, so a rebuilt player gets it
        // again through this call.
        mMediaPlayer?.setEventListener { event ->
            handleVlcEvents(event, animation_view)
        }
        // On the first start fetchedSubtitles is still null because the fetch is asynchronous. After
        // a rebuild or a restart, the stored list is added to the new player again.
        fetchedSubtitles?.let { set_subtitle_to_player(it) }


    }

    // --- توابع مدیریت رویدادهای VLC ---
    private fun handleVlcEvents(event: MediaPlayer.Event, loading: LottieAnimationView) {
        when (event.type) {
            MediaPlayer.Event.Opening -> {
                Log.d(TAG, "VLC Event Opening")
            }

            // Buffering events during a pause or before playback starts do not show the loading
            // animation.
            MediaPlayer.Event.Buffering -> {
                // فقط در صورتی لودینگ را نمایش بده که پخش فعال باشد.
                if (mMediaPlayer?.isPlaying() == true) {
                    loading.playAnimation()
                    loading.visibility = View.VISIBLE
                }

            }

            // Restores the position saved before a Save rebuild and reapplies the subtitle delay,
            // then clears time_refresh so later Playing events after a pause do not jump back.
            MediaPlayer.Event.Playing -> {
                if (time_refresh.toInt() != 0) {
                    mMediaPlayer?.setTime(time_refresh)

                    if (currentSubtitleDelay != 0L) {
                        mMediaPlayer?.setSpuDelay(currentSubtitleDelay)
                    }


                    time_refresh = 0
                }
            }

            // Pausing hides both the loading animation and the logo.
            MediaPlayer.Event.Paused -> {
                loading.pauseAnimation()
                loading.visibility = View.INVISIBLE
                image_logo.visibility = View.INVISIBLE
            }

            MediaPlayer.Event.Stopped -> {}

            MediaPlayer.Event.EndReached -> {
                Log.d(TAG, "VLC Event End Reached")
            }

            // After an error, the player is released and rebuilt with hardware decoding off. This
            // uses one of the three initVlcPlayer attempts; after them the stopped player is kept.
            MediaPlayer.Event.EncounteredError -> {
                // VLC خطا داده - احتمالاً کدک ناسازگار یا پشتیبانی نشده

                Log.e("VLC-Player", "خطای پخش آنلاین: ${event.type}")

                // 1. نمایش اعلان به کاربر
                showToast("خطا در پخش آنلاین! تغییر به حالت نرم\u200Cافزاری...")

                // refused is read before initVlcPlayer increments initCount. Example: with no
                // Saves, the first two errors rebuild with software decoding, and the third only
                // stops playback and shows a toast.
                runOnUiThread {
                    // 3. لاگ کردن خطا
                    Log.e("PlayerError", "EncounteredError: خطای پخش یا ناسازگاری کدک")

                    // 4. نمایش پیام به کاربر
                    showToast("خطا در پخش ویدیو، در حال تلاش برای حالت سازگار...")

                    try {
                        // A refused rebuild keeps the stopped player, which onStop and close use.
                        val refused = initCount >= 3
                        // 5. بستن پلیر فعلی و ساختن مجدد آن در حالت fallback
                        mMediaPlayer?.stop()
                        if (!refused) {
                            mMediaPlayer?.release()
                            mLibVLC?.release()
                        }

                        // ⭐ 6. فراخوانی مجدد تابع initVlcPlayer با پرچم fallback=true
                        initVlcPlayer(isFallback = true)
                        // As after a subtitle Save, onStart attaches the view, sets the media and
                        // plays on the rebuilt player; a refused build only shows its toast.
                        if (!refused) onStart()

                    } catch (e: Exception) {
                        Log.e("PlayerError", "خطا هنگام سوئیچ به حالت fallback", e)
                        showToast("خطای غیرمنتظره در حالت fallback: ${e.message}")
                    }
                }
            }
            // The first TimeChanged triggers the resume prompt once. Every tick hides the loading
            // animation and refreshes the duration label. Unless seek_enabled, it also sets the
            // seek bar's max to the duration and its progress to the current time, both in
            // milliseconds. Example: a duration of 5400000 shows as "1:30:0".
            MediaPlayer.Event.TimeChanged -> {
                if (first_time) {
                    first_time = false
                    show_view_before()
                }
                loading.pauseAnimation()
                loading.visibility = View.INVISIBLE
                image_logo.visibility = View.INVISIBLE
                val duration = mMediaPlayer?.getMedia()?.getDuration() ?: 0L
                timeEnd_label.text = differenceResult(duration)

                Log.d(TAG, "VLC Event Time Changed")

                if (!seek_enabled) {
                    seek_bar.max = mMediaPlayer?.getMedia()?.getDuration()?.toInt() ?: 0
                    seek_bar.progress = mMediaPlayer?.getTime()?.toInt() ?: 0

                    timeStart_label.text = differenceResult(mMediaPlayer?.getTime() ?: 0L)

                }
            }

            MediaPlayer.Event.PositionChanged -> {
                Log.d(TAG, "VLC Event Position Changed")
            }

            MediaPlayer.Event.SeekableChanged -> {
                Log.d(TAG, "VLC Event Seekable Changed")
            }

            MediaPlayer.Event.PausableChanged -> {
                Log.d(TAG, "VLC Event Pausable Changed")
            }

            MediaPlayer.Event.LengthChanged -> {
                Log.d(TAG, "VLC Event Length Changed")
            }

            MediaPlayer.Event.Vout -> {
                Log.d(TAG, "VLC Event Video Output")
            }

            MediaPlayer.Event.ESAdded -> {
                Log.d(TAG, "VLC Event Elementary Stream Added")
            }

            MediaPlayer.Event.ESDeleted -> {
                Log.d(TAG, "VLC Event Elementary Stream Deleted")
            }

            MediaPlayer.Event.ESSelected -> {
                Log.d(TAG, "VLC Event Elementary Stream Selected")
            }

            else -> {
                Log.d(TAG, "VLC Event Other: ${event.type}")
            }
        }
    }

    /**
     * Stops and detaches so onStart can attach again; both steps dereference mMediaPlayer with !!.
     */
    override fun onStop() {
        super.onStop()
        mMediaPlayer!!.stop()
        mMediaPlayer!!.detachViews()
    }

    /**
     * Set by set_subtitle_to_player and kept across rebuilds, so onStart can add the same
     * subtitles to a new player.
     */
    private var fetchedSubtitles: JSONArray? = null
    private var mLibVLC: LibVLC? = null
    private var mMediaPlayer: MediaPlayer? = null
    private var mVideoLayout: VLCVideoLayout? = null

    companion object {
        private const val ENABLE_SUBTITLES: Boolean = true
        private const val USE_TEXTURE_VIEW: Boolean = true
        private const val ASSET_FILENAME = "bbb.m4v"
        private const val url_play =
            "http://203.0.113.10:8000/api/stream/?path=media/img/move_files/movie/2012/480.mkv"
    }


    /**
     * Builds base + id_f + "/" + SECURE_KEY + "/", using URLs.subtitles2 for series and
     * URLs.subtitles for movies. The request runs on OkHttp's background thread, so the result
     * goes to the player through runOnUiThread. Failures, non-success codes and bodies that are
     * not a JSON array change nothing on screen.
     */
    fun get_subtitle_movie(is_serie: Boolean) {
        var url_sub = ""
        if (is_serie) {
            url_sub = URLs.subtitles2 + Movie_data.id_f + "/" + URLs.SECURE_KEY + "/"
        } else {
            url_sub = URLs.subtitles + Movie_data.id_f + "/" + URLs.SECURE_KEY + "/"
        }
        println("fuck you sam =>" + Movie_data.id_f)
        // Each call builds its own client with 10-second connect and write timeouts and a
        // 15-second read timeout.
        val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()




        val request = Request.Builder().url(url_sub).get()
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("Accept", "application/json").build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("failedddd2 =" + e.message)
                runOnUiThread {


                }

            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    println("failedddd =")
                    response.close()
                    runOnUiThread {

                    }
                    return
                }
                try {
                    // A null body becomes an empty string, which makes the JSONArray constructor
                    // throw JSONException; the catch below handles it.
                    val body = response.body?.string() ?: ""
                    val subtitleArray = JSONArray(body)
                    println("i am response this =>" + subtitleArray)

                    runOnUiThread {
                        set_subtitle_to_player(subtitleArray)
                    }
                } catch (e: JSONException) {
                    println("eroor encode json =" + e.message)
                    runOnUiThread {

                    }
                }
            }

        })
    }


    /**
     * Stores the array before adding the subtitles, so even when mMediaPlayer is null the list is
     * kept for the next onStart. Each element must be a JSON object and becomes a subtitle model
     * whose url is added as a subtitle slave (type 0) with select set to true.
     */
    fun set_subtitle_to_player(subtitleArray: JSONArray) {
        fetchedSubtitles = subtitleArray

        var subtitles = ArrayList<subtitle>()


        val jsonObjects =
            Array(subtitleArray.length()) { i -> subtitleArray.getJSONObject(i) } // Convert JSONArray to JSONObject[]

        val jsonArraySize = jsonObjects.size

        for (i in 0..<jsonArraySize) {
            val obj = jsonObjects[i]
            val model = subtitle(obj)


            subtitles.add(model)
            mMediaPlayer?.addSlave(0, Uri.parse(model.url), true)

        }
    }


    /**
     * Entries whose URL contains "http:" or "https:" are parsed as URIs, and all others are
     * passed as file paths. A missing "url" value fails on the !! below.
     */
    fun set_subtitles_local() {
        println("i am fucking url subtitle => " + Movie_data.subtitle_paths)
        val subtitle_paths = Movie_data.subtitle_paths
        val subtitle_urls = ArrayList<String?>()
        // Every entry's "url" is read through tryGetString; the second loop then sorts each value
        // by whether it contains a scheme.
        for (i in 0..<subtitle_paths.length()) {
            val jsonObject = subtitle_paths.getJSONObject(i)
            subtitle_urls.add(tryGetString(jsonObject, "url"))

        }

        for (sub_item in subtitle_urls) {
            // A value containing "http:" or "https:" goes through Uri.parse; anything else, such
            // as a storage path, uses the String overload of addSlave.
            if (sub_item!!.indexOf("http:") != -1 || sub_item.indexOf("https:") != -1) {
                mMediaPlayer?.addSlave(0, Uri.parse(sub_item), true)
            } else {
                mMediaPlayer?.addSlave(0, sub_item, true)
            }


        }
    }

}
