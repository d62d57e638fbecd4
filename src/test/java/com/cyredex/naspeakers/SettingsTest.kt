/*
 * Drives the Settings screen under Robolectric the way a user reaches it. Each test opens Settings
 * from the Speakers page's menu, clicks a preference by its key through SettingsFragment, and
 * presses a button on the confirmation dialog when one opens. The effects are then read back from
 * files in filesDir, from the speaker table through the DAO, from the intents the activity started
 * and from the latest toast. Host.newProcess runs before every test, and each step is followed by
 * Host.settle before anything is checked.
 */
package com.cyredex.naspeakers

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.preference.Preference
import com.cyredex.naspeakers.data.db.SpeakerDatabase
import com.cyredex.naspeakers.ui.activities.SettingsActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are all five duration labels, passed to the favourites and history queries so that no
     * row is left out by its duration.
     */
    private val all = listOf("<15", "15-30", "30-45", "45-60", "60+")

    @Before
    fun setUp() = Host.newProcess()

    private fun dao() = SpeakerDatabase.getInstance(app).getSpeakerDao()

    /** Opens Settings from the Speakers page's menu, as a user does. */
    private fun openSettings(): SettingsActivity {
        val main = Host.openMain().get()
        Host.tapMenu(main, R.id.action_settings)
        val intent = shadowOf(main).nextStartedActivity
        // This checks that the menu item really started SettingsActivity, so the activity built
        // next receives the very intent the app sent.
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get().also { Host.settle(300) }
    }

    /**
     * The answer is a DialogInterface button constant, and null means nothing is pressed after the
     * click. The dialog is taken from ShadowAlertDialog.getLatestDialog, so it must be the one
     * this click just opened.
     */
    private fun tap(settings: SettingsActivity, key: String, answer: Int? = null) {
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment
        fragment.findPreference<Preference>(key)!!.performClick()
        Host.settle(300)
        if (answer != null) {
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
            Host.settle(500)
        }
    }

    @Test
    fun deleteDownloadsRemovesOnlyTheMp3FilesAfterYes() {
        val settings = openSettings()
        val talk = File(app.filesDir, "AnnaK.mp3").apply { writeText("mp3") }
        val other = File(app.filesDir, "notes.txt").apply { writeText("keep") }

        // Answering No first shows that cancelling leaves the file in place; the same preference
        // is then tapped again and answered Yes.
        tap(settings, "prefDelete", DialogInterface.BUTTON_NEGATIVE)
        assertTrue(talk.exists())
        tap(settings, "prefDelete", DialogInterface.BUTTON_POSITIVE)

        assertFalse(talk.exists())
        // The text file survives, so only the .mp3 download is removed.
        assertTrue(other.exists())
    }

    @Test
    fun refreshFetchesTheListAgainOnADayThatAlreadyFetched() = runBlocking {
        val settings = openSettings()
        // The table is emptied so that the count of 6 checked below can only come from the
        // refresh.
        dao().clearAll()
        // Opening the app has already fetched the list today and stored today's date under
        // LAST_JSON_DOWNLOAD, so the refresh has to force a new fetch to fill the table.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()),
            app.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE).getString("LAST_JSON_DOWNLOAD", null))

        tap(settings, "prefRefreshSpeakerList")
        // This waits until some toast has been shown and only then reads its text.
        Host.settle { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Speaker list refreshed", ShadowToast.getTextOfLatestToast())
        assertEquals(6, dao().getAll().size)
    }

    @Test
    fun deleteFavouritesAndHistoryEmptyThemAfterYes() = runBlocking {
        val settings = openSettings()
        val url = "http://127.0.0.1:8765/mp3/Anna%20K.mp3"
        dao().insertIntoFavourites(url)
        dao().updateIsRead(url)
        // A favourite, a read mark and a saved position of 9000 are set on the same talk, so each
        // delete has something to remove.
        dao().updatePosition(url, 9000)

        tap(settings, "prefDeleteFavs", DialogInterface.BUTTON_POSITIVE)
        tap(settings, "prefDeleteHistory", DialogInterface.BUTTON_POSITIVE)

        assertEquals(0, dao().getFavouritesName(all).size)
        assertEquals(0, dao().getHistoryName(all).size)
        // Clearing history also resets the saved position of the talk to 0.
        assertEquals(0L, dao().getPosition(url))
    }

    @Test
    fun linksShareVersionPrivacyOptionsAndUp() {
        val settings = openSettings()
        // Each call takes the next started intent off the queue, so the calls must follow the taps
        // in the same order.
        val started = { shadowOf(settings).nextStartedActivity }

        tap(settings, "prefPrivacyPolicy")
        assertEquals(Intent.ACTION_VIEW to settings.getString(R.string.privacy_policy_url), started().let { it.action to it.dataString })
        tap(settings, "prefRate")
        assertEquals("https://play.google.com/store/apps/details?id=com.cyredex.naspeakers", started().dataString)
        tap(settings, "prefShare")
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real send intent in EXTRA_INTENT, and that intent holds the
        // store link as its text.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "https://play.google.com/store/apps/details?id=com.cyredex.naspeakers",
            share.action to share.getStringExtra(Intent.EXTRA_TEXT))
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment
        assertEquals("6.0.6", fragment.findPreference<Preference>("prefVersion")!!.summary)
        tap(settings, "prefUpdatePrivacy")
        // The text is the message of the FormError given by the stub's showPrivacyOptionsForm,
        // which the app shows as a toast.
        assertEquals("No privacy options form is available.", ShadowToast.getTextOfLatestToast())

        // The home item is the up arrow, and selecting it finishes Settings.
        settings.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(settings.isFinishing)
    }
}
