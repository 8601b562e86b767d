/*
 * Both fragments are added once to the same container under tags, and tabs switch them with show
 * and hide instead of replace. After recreation the fragment manager restores them itself, so the
 * add is skipped and they are found again by tag.
 */
package com.selrilor.sands.TabbarGoogle

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.selrilor.sands.R

/**
 * The player-only mode that SplashScreen opens outside the Asia/Tehran time zone: the streams tab
 * (FirstFragment) and the downloader tab (SecondFragment). Both stay alive while the other shows,
 * so a running download keeps its progress.
 */
class Tabbar2 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tabbar2)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, FirstFragment(), "streams")
                .add(R.id.fragmentContainer, SecondFragment(), "downloads")
                .commitNow()
        }
        val pages = listOf<Fragment>(
            supportFragmentManager.findFragmentByTag("streams")!!,
            supportFragmentManager.findFragmentByTag("downloads")!!
        )
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.addTab(tabLayout.newTab().setText("Streams"))
        tabLayout.addTab(tabLayout.newTab().setText("Downloader"))
        // Shows the page at index and hides all the others in one transaction.
        val show = { index: Int ->
            val transaction = supportFragmentManager.beginTransaction()
            pages.forEachIndexed { i, page -> if (i == index) transaction.show(page) else transaction.hide(page) }
            transaction.commit()
        }
        // Runs on every creation, so after recreation the Streams page shows, matching the first
        // tab, which TabLayout selects on its own.
        show(0)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                show(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }
}
