/*
 * Drives MainActivity's speaker lists through their views. The tests cover the two pages of the
 * speakers pager, the sort and filter dialog, search, and the favourites and history tabs with
 * their undo, delete and clear actions. Rows are found and checked by the talk names held in the
 * fields, through Host.row and Host.assertShows. The helpers press a button on the latest
 * AlertDialog or switch the bottom navigation tab, then call Host.settle. Several tests also read
 * the DAO directly, to check that what the screen shows has reached the database.
 */
package com.cyredex.naspeakers

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.Spinner
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.cyredex.naspeakers.data.db.SpeakerDatabase
import com.cyredex.naspeakers.ui.activities.MainActivity
import com.cyredex.naspeakers.ui.activities.PlayerActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SpeakerListsTest {
    /**
     * These are the five duration labels, so DAO checks are not narrowed by duration.
     */
    private val all = listOf("<15", "15-30", "30-45", "45-60", "60+")
    private val anna = "Anna K - Clean and Serene"
    private val bob = "Bob M's Story"
    private val carla = "Carla D - Living the Steps"
    private val dan = "Dan R - One Day at a Time"

    @Before
    fun setUp() = Host.newProcess()

    private fun dao() = SpeakerDatabase.getInstance(RuntimeEnvironment.getApplication()).getSpeakerDao()

    private fun dialogButton(which: Int) {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        Host.settle(500)
    }

    private fun showTab(activity: MainActivity, itemId: Int) {
        // Setting selectedItemId acts like a tap on that bottom tab.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = itemId
        Host.settle(1000)
    }

    @Test
    fun bothPagesListTheTalksOfTheirSection() {
        val activity = Host.openMain().get()
        Host.assertShows(activity, R.id.recycler_view_ss, listOf(anna, bob, carla, dan))

        // Page 1 shows section bt, which also lists Carla's talk, sorted by name.
        activity.findViewById<ViewPager2>(R.id.viewpager_speakers).currentItem = 1

        Host.assertShows(activity, R.id.recycler_view_bt, listOf("Basic Text - Chapter Four", "Basic Text - Chapter One", carla))
    }

    @Test
    fun theSortAndFilterDialogAppliesResetsAndCancels() {
        val activity = Host.openMain().get()
        fun dialog(): AlertDialog = ShadowAlertDialog.getLatestDialog() as AlertDialog

        Host.tapMenu(activity, R.id.action_filter)
        // Spinner position 1 is Name Z - A, as the reopened dialog shows below. With only 30-45
        // and 45-60 ticked, Dan and Carla remain, listed in reverse name order.
        dialog().findViewById<Spinner>(R.id.sort_spinner).setSelection(1)
        dialog().findViewById<CheckBox>(R.id.checkbox3045).isChecked = true
        dialog().findViewById<CheckBox>(R.id.checkbox4560).isChecked = true
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        Host.assertShows(activity, R.id.recycler_view_ss, listOf(dan, carla))

        Host.tapMenu(activity, R.id.action_filter)
        assertEquals("Name Z - A", dialog().findViewById<Spinner>(R.id.sort_spinner).selectedItem)
        // Ticking the under-15 box and then cancelling leaves both the applied filter and the list
        // unchanged.
        dialog().findViewById<CheckBox>(R.id.checkbox15).isChecked = true
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        Host.assertShows(activity, R.id.recycler_view_ss, listOf(dan, carla))

        Host.tapMenu(activity, R.id.action_filter)
        // The neutral button resets the sort and the filters, bringing back all four talks in A to
        // Z order.
        dialogButton(DialogInterface.BUTTON_NEUTRAL)
        Host.assertShows(activity, R.id.recycler_view_ss, listOf(anna, bob, carla, dan))
    }

    @Test
    fun searchNarrowsTheListToNamesThatContainTheTextIgnoringCase() {
        val activity = Host.openMain().get()
        // The search item is reached through the activity's toolbar, which has appcompat's
        // action_bar id.
        val search = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.action_search)
        search.expandActionView()

        (search.actionView as SearchView).setQuery("dAN", false)
        Host.settle(500)

        Host.assertShows(activity, R.id.recycler_view_ss, listOf(dan))
    }

    @Test
    fun favouritesAreAddedByHeartRemovedWithUndoAndDeletedAll() = runBlocking {
        val activity = Host.openMain().get()
        for (name in listOf(anna, dan)) {
            Host.row(activity, R.id.recycler_view_ss, name).findViewById<android.view.View>(R.id.favourites_list_unchecked).performClick()
        }
        Host.settle(500)
        showTab(activity, R.id.navigation_favourites)
        Host.assertShows(activity, R.id.recycler_view_favourites, listOf(anna, dan))

        // This taps the filled heart on Anna's row in the Favourites list.
        val unheart = { Host.row(activity, R.id.recycler_view_favourites, anna).findViewById<android.view.View>(R.id.favourites_list_checked).performClick() }
        unheart()
        Host.assertShows(activity, R.id.recycler_view_favourites, listOf(dan))
        // The snackbar's Undo brings Anna back, and the database still holds both favourites.
        activity.findViewById<android.view.View>(com.google.android.material.R.id.snackbar_action).performClick()
        Host.settle(1000)
        Host.assertShows(activity, R.id.recycler_view_favourites, listOf(anna, dan))
        assertEquals(listOf(anna, dan), dao().getFavouritesName(all).map { it.name })

        unheart()
        Host.assertShows(activity, R.id.recycler_view_favourites, listOf(dan))
        // The list drops Anna at once, but the database is only checked after a 4000 wait, by
        // which time only Dan is left.
        Host.settle(4000)
        assertEquals(listOf(dan), dao().getFavouritesName(all).map { it.name })

        Host.tapMenu(activity, R.id.action_delete_all_favourites)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, dao().getFavouritesName(all).size)
        Host.settle(500)
        Host.assertShows(activity, R.id.recycler_view_favourites, emptyList<String>())
    }

    @Test
    fun talksOpenedInThePlayerShowInHistoryUntilRemovedOrCleared() = runBlocking {
        // The playback service is bound before any player opens.
        Host.bindPlaybackService()
        val main = Host.openMain()
        val activity = main.get()
        for (name in listOf(anna, bob)) {
            Host.row(activity, R.id.recycler_view_ss, name).performClick()
            Host.settle(500)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
            // Each opened player is created and then fully torn down before the next talk is
            // tapped.
            Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().pause().stop().destroy()
        }
        main.pause().resume()
        showTab(activity, R.id.navigation_history)
        // History order is not checked, so the test waits for two rows and then compares the names
        // sorted.
        Host.settle { Host.names(activity, R.id.recycler_view_history).size == 2 }
        assertEquals(listOf(anna, bob), Host.names(activity, R.id.recycler_view_history).sortedBy { it })

        Host.row(activity, R.id.recycler_view_history, anna).findViewById<android.view.View>(R.id.history_delete_button).performClick()
        Host.settle(4000)
        assertEquals(listOf(bob), dao().getHistoryName(all).map { it.name })

        // A saved position of 5000 is set by file name, so clearing history can be shown to reset
        // it to 0 for the URL whose file is BobMsStory.mp3.
        dao().updatePositionFromFileName("BobMsStory.mp3", 5000)
        Host.tapMenu(activity, R.id.action_clear_history)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, dao().getHistoryName(all).size)
        assertEquals(0L, dao().getPosition("http://127.0.0.1:8765/mp3/Bob%20M%27s%20Story.mp3"))
        Host.settle(500)
        Host.assertShows(activity, R.id.recycler_view_history, emptyList<String>())
    }
}
