/*
 * Checks what MainActivity shows on a fresh first launch: four bottom tabs, two speaker pages, a
 * hidden title, a hidden now-playing card and a launch counter of 1.
 */
package com.cyredex.naspeakers

import android.content.Context
import android.view.View
import com.cyredex.naspeakers.ui.activities.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = Host.newProcess()

    @Test
    fun startShowsTheFourTabsAndTheTwoSpeakerPages() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Half a second of looper turns lets startup work finish before the views are checked.
        Host.settle(500)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.nav_view).menu
        assertEquals(listOf("Speakers", "Favourites", "Downloads", "History"),
            (0 until navigation.size()).map { navigation.getItem(it).title.toString() })
        val tabs = activity.findViewById<TabLayout>(R.id.tabs_speakers)
        assertEquals(listOf("Single Speakers", "Basic Text 5th Ed"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Tests only the DISPLAY_SHOW_TITLE bit, so the title must be hidden whatever other
        // display options are set.
        assertEquals(false, activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_SHOW_TITLE != 0)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.now_playing_card).visibility)
        // One launch must leave LAUNCH_TIMES_SINCE_UPDATE at 1, and 0 is the default if the value
        // was never written.
        assertEquals(1, activity.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)
            .getInt("LAUNCH_TIMES_SINCE_UPDATE", 0))
    }
}
