/*
 * Hosts the main screen: five tab fragments share one container and are switched from a bottom
 * navigation bar. onCreate finds each fragment by tag or creates it, and loadFragment shows the
 * chosen one and hides the rest, so tabs keep their state. onResume checks for unread
 * notifications and either reloads the notifications tab or puts a dot on its item. onStart jumps
 * to the downloads tab when the global started_down flag is set. Two back presses within two
 * seconds close the activity, and on TV the bar moves to the top.
 */
package com.selrilor.sands

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.transition.TransitionManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrilor.sands.Profile.ProfileVC

class BASE : AppCompatActivity() {
    /**
     * These tags are written when a fragment is added and read by findOrCreate after recreation,
     * so the two uses must match.
     */
    companion object {
        private const val TAG_HOME = "home"
        private const val TAG_SEARCH = "search"
        private const val TAG_NOTIFICATIONS = "notifications"
        private const val TAG_DOWNLOAD = "download"
        private const val TAG_PROFILE = "profile"
    }

    private lateinit var constraintLayout: ConstraintLayout
    private var isBottomNavAtBottom = true
    private lateinit var bottomNav: BottomNavigationView

    private lateinit var homeFragment: Fragment
    private lateinit var searchFragment: Fragment
    private lateinit var favFragment: Fragment
    private lateinit var downloadFragment: Fragment
    private lateinit var profileFragment: Fragment

    /**
     * Holds the eventTime of the last back press that only showed the toast; it starts at 0.
     */
    private var lastPressedTime: Long = 0
    private val PERIOD = 2000

    /**
     * Created lazily by the first request to show the dot, then only toggled between visible and
     * gone.
     */
    private var notificationDot: View? = null

    /**
     * After a configuration change the fragment manager restores added fragments, so finding them
     * by tag first keeps a second copy from being created.
     */
    private fun findOrCreate(tag: String, create: () -> Fragment): Fragment {
        return supportFragmentManager.findFragmentByTag(tag) ?: create()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            // With a first press at eventTime 10000, a second press with downTime 11500 is 1500 ms
            // later, under PERIOD, and finishes the activity; at 12500 it shows the toast again.
            if (event.downTime - lastPressedTime < PERIOD) {
                finish()
            } else {
                showToast("یبار فایده نداره")
                lastPressedTime = event.eventTime
            }
            // Returning true consumes the back key, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // This skips the check if onCreate has not yet assigned the navigation bar.
        if (!::bottomNav.isInitialized) return
        check_unread_notifications(this) { hasUnread ->
            if (!hasUnread) {
                set_notification_dot(false)
                return@check_unread_notifications
            }
            // While the notifications tab is open, its content is reloaded instead of showing a
            // dot.
            if (bottomNav.selectedItemId == R.id.favFragment) {
                (favFragment as? NotificationsFragment)?.reload()
            } else {
                set_notification_dot(true)
            }
        }
    }

    private fun set_notification_dot(show: Boolean) {
        // The item view for the notifications tab is looked up by its menu id; if it is missing,
        // nothing happens.
        val navView = bottomNav.findViewById<ViewGroup>(R.id.favFragment) ?: return
        // A request to hide before any dot exists does nothing, because the dot is built only when
        // show is true.
        if (notificationDot == null && show) {
            // The dot is 8dp square, placed 6dp from the top and 12dp from the left of the item;
            // at density 3 that is 24px with margins of 18px and 36px.
            val sizePx = (8 * resources.displayMetrics.density).toInt()
            val dot = View(this).apply {
                setBackgroundResource(R.drawable.badge_dot)
                layoutParams = FrameLayout.LayoutParams(sizePx, sizePx).apply {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    topMargin = (6 * resources.displayMetrics.density).toInt()
                    leftMargin = (12 * resources.displayMetrics.density).toInt()
                }
            }
            notificationDot = dot
            navView.addView(dot)
        }
        notificationDot?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()
        if (started_down) {
            started_down = false
            // The screens above BASE have closed by now, so the flag they watch is cleared too.
            cach.start_new_download = false
            // Setting the selected item fires the item listener, which loads the downloads
            // fragment.
            bottomNav.selectedItemId = R.id.downloadFragment
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        val config = Configuration(newBase?.resources?.configuration)
        // Fixing fontScale at 1.0 keeps the user's system font size from changing the layout's
        // text size.
        config.fontScale = 1.0f
        applyOverrideConfiguration(config)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate so the window is right-to-left before any view is
        // inflated.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT), navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        setContentView(R.layout.activity_base)

        homeFragment = findOrCreate(TAG_HOME) { HomeFragment() }
        searchFragment = findOrCreate(TAG_SEARCH) { SearchFragment() }
        favFragment = findOrCreate(TAG_NOTIFICATIONS) { NotificationsFragment() }
        downloadFragment = findOrCreate(TAG_DOWNLOAD) { DownloadFragment() }
        profileFragment = findOrCreate(TAG_PROFILE) { ProfileVC() }
        // On recreation the fragment manager restores which fragments were shown or hidden, so the
        // home tab is loaded only on a fresh start.
        if (savedInstanceState == null) {
            loadFragment(homeFragment)
        }
        bottomNav = findViewById(R.id.bottomNavigationView)
        constraintLayout = findViewById(R.id.main)
        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.homeFragment -> loadFragment(homeFragment)
                R.id.searchFragment -> loadFragment(searchFragment)
                R.id.favFragment -> {
                    set_notification_dot(false)
                    loadFragment(favFragment)
                }
                R.id.downloadFragment -> loadFragment(downloadFragment)
                R.id.prooof -> loadFragment(profileFragment)
                else -> loadFragment(homeFragment)
            }
            // Returning true marks the tapped item as selected.
            true
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Bottom padding stays 0 so the navigation bar reaches the screen's bottom edge behind
            // the system bar.
            view.updatePadding(left = systemBars.left, top = systemBars.top, right = systemBars.right, bottom = 0)
            insets
        }
        toggleBottomNavPosition(URLs.type == "tv")
    }

    // Moves the bottom navigation to the top of the screen (TV) or back to the bottom
    private fun toggleBottomNavPosition(up: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        if (up) {
            // The bar is pinned to the top, the fragment container stretches to the bottom, and a
            // 77dp top margin keeps the container below the bar.
            constraintSet.clear(R.id.bottomNavigationView, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.activity_main_nav_host, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.bottomNavigationView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            constraintSet.setMargin(R.id.activity_main_nav_host, ConstraintSet.TOP, dpToPx(77,this))
        }else{
            // This is the reverse layout: the bar sits at the bottom, the container ends at the
            // bar's top, and the top margin returns to 0.
            constraintSet.clear(R.id.bottomNavigationView, ConstraintSet.TOP)
            constraintSet.connect(R.id.activity_main_nav_host, ConstraintSet.BOTTOM, R.id.bottomNavigationView, ConstraintSet.TOP)
            constraintSet.connect(R.id.bottomNavigationView, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.setMargin(R.id.activity_main_nav_host, ConstraintSet.TOP, dpToPxAlt(0, this))
        }
        // Starting a delayed transition before applying the constraints animates the move.
        TransitionManager.beginDelayedTransition(constraintLayout)
        constraintSet.applyTo(constraintLayout)
        isBottomNavAtBottom = !isBottomNavAtBottom
    }
    private fun dpToPx(dp: Int, context: Context): Int {
        val density = context.resources.displayMetrics.density
        // The result is truncated, so at density 2.75, 77dp gives 211.75 and returns 211.
        return (dp * density).toInt()
    }
    private fun dpToPxAlt(dp: Int, context: Context): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }
    private fun loadFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()

        // An added fragment is only shown again, which keeps its views and state; a new one is
        // added under its tag so findOrCreate can find it later.
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.activity_main_nav_host, fragment, tagOf(fragment))
        }

        // Hiding every other added fragment leaves only the chosen tab visible in the shared
        // container.
        supportFragmentManager.fragments.forEach { other ->
            if (other != fragment && other.isAdded) {
                transaction.hide(other)
            }
        }

        transaction.commit()
    }
    /**
     * Any fragment that is not one of the first four gets the profile tag.
     */
    private fun tagOf(fragment: Fragment): String = when (fragment) {
        homeFragment -> TAG_HOME
        searchFragment -> TAG_SEARCH
        favFragment -> TAG_NOTIFICATIONS
        downloadFragment -> TAG_DOWNLOAD
        else -> TAG_PROFILE
    }
    private fun showToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }
}
