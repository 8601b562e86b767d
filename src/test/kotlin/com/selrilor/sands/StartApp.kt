/*
 * A single Robolectric test drives a first launch from SplashScreen, answers the device-type
 * dialog and reaches Login, at a fixed 360x640 dp xhdpi size with native graphics so that real
 * pixels are drawn. save renders each screen, with any dialog over it, to a PNG.
 */
package com.selrilor.sands

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper.getMainLooper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.TimeZone

/**
 * The start command (`mvn -q test -Dtest=StartApp`): the launcher, SplashScreen, built and driven
 * under Robolectric with the stand-in server running on this machine and the app's server list (the
 * last used server, as List_servers saves it) pointed at it. It runs until the first screen that
 * waits for the user, the device-type question of a first launch, saves a picture of it, answers
 * "phone/tablet" and saves the screen that follows, the login. Pictures: target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // A fixed time zone keeps any times drawn on screen the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))
        // Saving the server root under "last_url" makes the app talk to the local server from its
        // first request.
        PrefUtil(app).setString("last_url", server.root)

        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // Running posted main-looper work lets the splash screen reach its dialog before the
        // assertion.
        shadowOf(getMainLooper()).idle()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(ask.isShowing)
        assertEquals("گوشی/تبلت", ask.getButton(DialogInterface.BUTTON_POSITIVE).text)
        save(splash, "1-device-type.png", ask)

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val login = open<Login>(nextStarted())
        shadowOf(getMainLooper()).idle()
        // Choosing the positive button records "device" in URLs.type and starts Login.
        assertEquals("device", URLs.type)
        assertTrue(login.findViewById<Button>(R.id.vorod_bt).isShown)
        save(login, "2-login.png")
    }

    /** The activity's window, with [dialog] (if any) centred over it on a dimmed background, as a PNG. */
    private fun save(activity: Activity, name: String, dialog: Dialog? = null) {
        val root = activity.window.decorView
        // setup() has already laid out the decor view, so width and height are non-zero;
        // createBitmap throws on a zero size.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        root.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.drawColor(Color.argb(150, 0, 0, 0))
            // Centres the dialog: on a 720 px wide window, a 600 px wide dialog starts 60 px in.
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
        }
        // The folder is relative to the working directory and is created on demand.
        val file = File("target/screens").apply { mkdirs() }.resolve(name)
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: saved ${file.absolutePath}")
    }
}
