/*
 * Drives playback end to end under Robolectric. List taps open PlayerActivity, which connects to
 * the PlaybackService bound in setUp, and results are read back from the player view, the
 * service's sessions and the DAO. Each test starts from a fresh process and the local server from
 * Host, so database rows come from that server's data. Started activities are only recorded, not
 * launched, so tests build each one from the recorded intent.
 */
package com.cyredex.naspeakers

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.media3.ui.PlayerView
import com.cyredex.naspeakers.data.db.SpeakerDatabase
import com.cyredex.naspeakers.data.models.TrackDataModel
import com.cyredex.naspeakers.player.PlaybackService
import com.cyredex.naspeakers.ui.activities.MainActivity
import com.cyredex.naspeakers.ui.activities.PlayerActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = "http://127.0.0.1:8765/mp3/"
    /**
     * Percent-encoded stream url of the talk Bob M's Story, with %20 for the space and %27 for the
     * apostrophe.
     */
    private val bobUrl = server + "Bob%20M%27s%20Story.mp3"

    private lateinit var service: ServiceController<PlaybackService>

    @Before
    fun setUp() {
        Host.newProcess()
        // Bound before any activity starts, so a controller built from a SessionToken can connect.
        service = Host.bindPlaybackService()
    }

    private fun dao() = SpeakerDatabase.getInstance(app).getSpeakerDao()

    /** Taps a talk on the Single Speakers page and starts the player it asks for. */
    private fun openFromList(main: MainActivity, name: String): PlayerActivity {
        Host.row(main, R.id.recycler_view_ss, name).performClick()
        Host.settle(500)
        // Robolectric records the intent the tap started, and building the activity from it does
        // what Android would do on a device.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The player is ready once the player view's controller has a current media item.
        Host.settle { sessionItem(player) != null }
        return player
    }

    private fun sessionItem(player: PlayerActivity) =
        player.findViewById<PlayerView>(R.id.player_view).player?.currentMediaItem?.mediaId

    private fun sessionPosition(player: PlayerActivity) =
        player.findViewById<PlayerView>(R.id.player_view).player!!.currentPosition

    @Test
    fun tappingATalkOpensThePlayerOnItsStreamAtTheSavedPosition() = runBlocking {
        val main = Host.openMain().get()
        // Sets the saved position by file name before opening, so the player must seek to at least
        // 3000 ms.
        dao().updatePositionFromFileName("BobMsStory.mp3", 3000)
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_speakers
        Host.settle(500)

        val player = openFromList(main, "Bob M's Story")

        assertEquals("Bob M's Story", player.supportActionBar!!.title)
        assertEquals("How the steps met a sceptic.", player.findViewById<TextView>(R.id.description_text).text.toString())
        // Opening the talk shows exactly one dialog, marks it read and current in the database,
        // and places a banner whose ad unit id is checked on the container's first child.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size)
        assertEquals(bobUrl, sessionItem(player))
        assertTrue(sessionPosition(player) >= 3000)
        assertEquals(true, dao().getSpeakerFromUrl(bobUrl)!!.isRead)
        assertEquals(1, dao().getSpeakerFromUrl(bobUrl)!!.currentSpeaker)
        Host.settle(200)
        assertEquals("banner-speaker", (player.findViewById<View>(R.id.ad_view_container) as android.view.ViewGroup).getChildAt(0).let { (it as AdView).adUnitId })

        // Opening a second talk shows no further dialog and leaves Bob's saved position at 3000 ms
        // or more.
        openFromList(main, "Anna K - Clean and Serene")
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size)
        Host.settle(300)
        assertTrue(dao().getPosition(bobUrl)!! >= 3000)
    }

    @Test
    fun everyTapOpensThePlayerWhetherOrNotAnInterstitialShowsFirst() {
        val main = Host.openMain().get()
        // nextStartedActivity consumes the recorded intent, so each of the 20 taps must record a
        // fresh PlayerActivity start.
        repeat(20) {
            Host.row(main, R.id.recycler_view_ss, "Dan R - One Day at a Time").performClick()
            Host.settle { shadowOf(main).peekNextStartedActivity() != null }
            assertEquals(PlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun theDownloadActionSavesTheMp3WhichTheDownloadsTabListsPlaysAndDeletes() {
        val main = Host.openMain().get()
        val player = openFromList(main, "Bob M's Story")
        val file = File(app.filesDir, "BobMsStory.mp3")

        Host.tapMenu(player, R.id.action_download)
        // The download counts as finished when the file exists and the progress bar is back to
        // INVISIBLE.
        Host.settle { file.exists() && player.findViewById<View>(R.id.progressBar).visibility == View.INVISIBLE }

        // The saved file must match the length of the served file, whose name on disk has spaces
        // and an apostrophe.
        assertEquals(File("stubs/server/mp3/Bob M's Story.mp3").length(), file.length())
        // After the download, the first action bar item is disabled and shows the check icon.
        val download = player.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.getItem(0)
        assertFalse(download.isEnabled)
        assertEquals(R.drawable.ic_baseline_check_24, shadowOf(download.icon).createdFromResId)

        openFromList(main, "Anna K - Clean and Serene")
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_downloads
        Host.assertShows(main, R.id.recycler_view_downloads, listOf("Bob M's Story"))
        Host.row(main, R.id.recycler_view_downloads, "Bob M's Story").performClick()
        Host.settle(500)
        val restarted = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val again = restarted.get()
        // Playing from the Downloads tab uses the local file path as the media id instead of the
        // url.
        Host.settle { sessionItem(again) == file.path }
        assertEquals(file.path, sessionItem(again))
        val playing = service.get().sessions.single().player.currentMediaItem
        // Stopping and restarting the player activity must keep the same media item object in the
        // single session rather than reloading it.
        restarted.pause().stop().restart().resume()
        Host.settle(500)
        assertSame(playing, service.get().sessions.single().player.currentMediaItem)

        // Deleting through the row's button must remove the file within four seconds.
        Host.row(main, R.id.recycler_view_downloads, "Bob M's Story").findViewById<View>(R.id.history_delete_button).performClick()
        Host.settle(4000)
        assertFalse(file.exists())
    }

    @Test
    fun aTalkTheServerDoesNotHaveShowsTheErrorAndDownloadsNothing() {
        // A hand-built track whose url the server does not serve, opened straight from an intent
        // without the list.
        val track = TrackDataModel(9, "Missing talk", "Not on the server", server + "Missing.mp3")
        val player = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(app, PlayerActivity::class.java).putExtra("parcelable_track_key", track)).setup().get()

        Host.tapMenu(player, R.id.action_download)
        Host.settle { ShadowToast.getLatestToast() != null }

        // The toast text carries the 404 status, and no file is left behind.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"))
        assertFalse(File(app.filesDir, "Missing.mp3").exists())
    }

    @Test
    fun theFavouriteActionTogglesTheStoredFavouriteBothWays() = runBlocking {
        val main = Host.openMain().get()
        val player = openFromList(main, "Dan R - One Day at a Time")
        val url = server + "Dan%20R.mp3"

        Host.tapMenu(player, R.id.action_favourites)
        assertEquals(true, dao().getSpeakerFromUrl(url)!!.isFavourite)
        Host.tapMenu(player, R.id.action_favourites)
        assertEquals(false, dao().getSpeakerFromUrl(url)!!.isFavourite)
    }

    @Test
    fun theNowPlayingCardReopensThePlayerAndItsCloseStopsPlaybackAndSavesThePosition() = runBlocking {
        val main = Host.openMain()
        val player = openFromList(main.get(), "Bob M's Story")
        player.findViewById<PlayerView>(R.id.player_view).player!!.seekTo(2500)
        // Two stop and restart cycles must leave the same number of connected controllers, so
        // returning to the activity does not add another connection.
        main.pause().stop().restart().resume()
        Host.settle(1000)
        val connected = service.get().sessions.single().connectedControllers.size
        main.pause().stop().restart().resume()
        Host.settle(1000)
        assertEquals(connected, service.get().sessions.single().connectedControllers.size)
        val card = main.get().findViewById<View>(R.id.now_playing_card)
        // While a talk plays, the card is visible and shows its name.
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Bob M's Story", main.get().findViewById<TextView>(R.id.now_playing_name_text).text.toString())

        card.performClick()
        val reopened = shadowOf(main.get()).nextStartedActivity
        // Tapping the card starts the player with the same track's url.
        assertEquals(bobUrl, reopened.getParcelableExtra("parcelable_track_key", TrackDataModel::class.java)!!.url)

        main.get().findViewById<View>(R.id.now_playing_close_button).performClick()
        Host.settle(500)
        // generateSequence drains every recorded service start until none is left. Closing must
        // send STOP_SERVICE, hide the card, clear the current track and save the seeked position
        // of at least 2500 ms.
        assertTrue("STOP_SERVICE" in generateSequence { shadowOf(app).nextStartedService }.map { it.action }.toList())
        assertEquals(View.GONE, card.visibility)
        assertNull(NASpeakers.currentTrackDataModel)
        assertTrue(dao().getPosition(bobUrl)!! >= 2500)
    }

    @Test
    fun closingTheCardBeforeItsControllerConnectsHidesIt() {
        // Sets a current track before the activity exists and closes the card after only create
        // and start, before any controller connection has completed.
        NASpeakers.currentTrackDataModel = TrackDataModel(2, "Bob M's Story", "", bobUrl)
        val main = Robolectric.buildActivity(MainActivity::class.java).create().start().get()
        main.findViewById<View>(R.id.now_playing_close_button).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.now_playing_card).visibility)
    }

    @Test
    fun theServiceReleasesTheSessionOnStopAndSavesThePositionWhenDestroyed() = runBlocking {
        // A controller connects to the service through a SessionToken before MainActivity opens,
        // then prepares Bob's talk at 1500 ms.
        val token = SessionToken(app, ComponentName(app, PlaybackService::class.java))
        val future = MediaController.Builder(app, token).buildAsync()
        Host.settle { future.isDone }
        val controller = future.get()
        Host.openMain()
        controller.setMediaItem(MediaItem.Builder().setMediaId(bobUrl).build(), 1500)
        controller.prepare()
        Host.settle(500)

        // Destroying the service must save the position of at least 1500 ms.
        service.destroy()
        Host.settle(500)
        assertTrue(dao().getPosition(bobUrl)!! >= 1500)

        // A second bound service then receives STOP_SERVICE, after which its controller must
        // disconnect and the service must stop itself.
        val stopped = Host.bindPlaybackService()
        val other = MediaController.Builder(app, token).buildAsync()
        Host.settle { other.isDone }
        stopped.withIntent(Intent(app, PlaybackService::class.java).setAction("STOP_SERVICE")).startCommand(0, 1)
        Host.settle { !other.get().isConnected }
        assertFalse(other.get().isConnected)
        assertTrue(shadowOf(stopped.get()).isStoppedBySelf)
    }
}
