/*
 * Robolectric tests for the server list screen, reached from the splash's servers button or opened
 * directly. The long test checks the list order, runs a row's reply check against a normal and a
 * cut-off reply, adds a server through the add dialog, and saves it as the last URL. The short
 * test checks that saving with nothing chosen only shows a toast. The private helpers lay out the
 * list so a row's view holder exists, press the latest dialog's positive button, and search the
 * dialog's views for its input.
 */
package com.selrilor.sands

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.sendCut

@RunWith(RobolectricTestRunner::class)
class ListServersTest {
    /**
     * Measuring with 0 and 0 gives an unspecified size. The 1080 by 4000 layout then makes room
     * for the first rows, so their view holders exist; the `!!` fails the test if row i was not
     * laid out.
     */
    private fun row(list: RecyclerView, i: Int): RecyclerView.ViewHolder {
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(i)!!
    }

    /**
     * Idling the main looper after the click runs the work the click posted before the caller
     * asserts on its outcome.
     */
    private fun positive() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun testsAddsPicksAndSavesAServer() {
        setUpDevice()
        storeLogin("servers@example.com")
        // the splash's servers button
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        splash.findViewById<android.view.View>(R.id.servers_list).performClick()
        val screen = open<List_servers>(nextStarted())
        val list = screen.findViewById<RecyclerView>(R.id.collectionview1)
        // the last server used first, the built-in ones last
        assertEquals(server.root, screen.ServList.first().url1)
        // Only the last N entries are compared, N being the number of built-in servers, so any
        // servers placed between them and the first row are not checked.
        assertEquals(URLs.first_list_serve.toList(), screen.ServList.takeLast(URLs.first_list_serve.size).map { it.url1 })

        row(list, 0).itemView.findViewById<Switch>(R.id.switch_server).performClick()
        waitUntil { row(list, 0).itemView.findViewById<TextView>(R.id.test_result).text.startsWith("Response in") }
        server.overrides["all_Story"] = { sendCut(it, "{\"status\":true}") } // a reply cut off halfway fails the test
        // The override is removed in finally, so a timed-out wait cannot leave cut-off replies for
        // the steps and tests that follow.
        try {
            row(list, 0).itemView.findViewById<Switch>(R.id.switch_server).performClick()
            waitUntil { row(list, 0).itemView.findViewById<TextView>(R.id.test_result).text == "FAil" }
        } finally {
            server.overrides.remove("all_Story")
        }

        waitUntil { PrefUtil(app).getString("list_server") != "null" } // the splash has stored the server's list
        screen.findViewById<android.view.View>(R.id.add_btt).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog).setText("http://127.0.0.1:1/")
        positive()
        // The new server is expected at the end of the adapter, so its position is the item count
        // minus one.
        val added = list.adapter!!.itemCount - 1
        val kept = PrefUtil(app).getJSON("list_server").getJSONArray("severs")
        assertEquals("http://127.0.0.1:1", kept.getJSONObject(kept.length() - 1).getString("url"))

        row(list, added).itemView.findViewById<Switch>(R.id.switch_server).performClick()
        waitUntil { row(list, added).itemView.findViewById<TextView>(R.id.test_result).text == "FAil" }
        // On this screen the servers_list button saves the chosen row; confirming the dialog
        // stores it as last_url and finishes the screen.
        screen.findViewById<android.view.View>(R.id.servers_list).performClick()
        positive()
        assertEquals("http://127.0.0.1:1", PrefUtil(app).getString("last_url"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun savingWithNoServerChosenOnlyAsks() {
        val screen = open<List_servers>()
        screen.findViewById<android.view.View>(R.id.servers_list).performClick()
        assertEquals("ابتدا یک سرور را انتخاب کنید", ShadowToast.getTextOfLatestToast())
        // The stored last_url must still read as the string "null", showing that nothing was
        // written.
        assertEquals("null", PrefUtil(app).getString("last_url"))
    }

    /**
     * The search is breadth-first: it takes views from the front of the deque and appends their
     * children at the back. It fails with "no input" if the dialog holds no EditText.
     */
    private fun findEdit(dialog: AlertDialog): EditText {
        val stack = ArrayDeque(listOf(dialog.window!!.decorView))
        while (stack.isNotEmpty()) {
            val v = stack.removeFirst()
            if (v is EditText) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) stack.add(v.getChildAt(i))
        }
        error("no input")
    }
}
