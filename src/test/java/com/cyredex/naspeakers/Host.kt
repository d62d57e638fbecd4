/*
 * Gives Robolectric tests the device-side pieces the app relies on, plus helpers that wait for it.
 * newProcess runs before each test to drop static state and make sure the local file server is up.
 * bindPlaybackService registers the service's binder so media controllers can connect. openMain,
 * row and tapMenu then drive activities through settle, which idles the main looper until a
 * condition holds. The system property is the only state kept across tests and marks the server as
 * started.
 */
package com.cyredex.naspeakers

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cyredex.naspeakers.ui.activities.MainActivity
import com.cyredex.naspeakers.ui.tools.HistoryDownloadsRecyclerViewAdapter
import com.cyredex.naspeakers.ui.tools.SpeakerRecyclerViewAdapter
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.cyredex.naspeakers.data.db.SpeakerDatabase
import com.cyredex.naspeakers.player.PlaybackService
import fi.iki.elonen.SimpleWebServer
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/**
 * The host's part, which Android itself does on a device: the speakers server on loopback, the
 * binding of PlaybackService for a SessionToken, and turns of the main looper.
 */
object Host {
    private const val BASE_URL = "http://127.0.0.1:8765/"

    /** Serves stubs/server (the speakers server's files) once per run and points the app at it. */
    fun startServer() {
        // The property serves as a once-per-JVM flag, because starting a second server on port
        // 8765 would fail to bind.
        if (System.getProperty("naspeakers.baseUrl") == null) {
            SimpleWebServer("127.0.0.1", 8765, File("stubs/server"), true).start()
            System.setProperty("naspeakers.baseUrl", BASE_URL)
        }
    }

    /**
     * A new process as Android would start it: each test gets a new application with fresh files,
     * so what the last test's process held in statics is dropped (the database, the view model
     * factory bound to the old application, the media sessions, the current talk).
     */
    fun newProcess() {
        // Reflection clears private static singletons. The old database is closed first so its
        // connection is not left open when getInstance builds a new one.
        val database = SpeakerDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (database.get(null) as SpeakerDatabase?)?.close()
        database.set(null, null)
        // Also clears the view model factory singleton and Media3's session map, so a new session
        // with the same id can be built.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        (MediaSession::class.java.getDeclaredField("SESSION_ID_TO_SESSION_MAP").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        NASpeakers.currentTrackDataModel = null
        startServer()
    }

    /** Creates PlaybackService and hands its binder to whoever binds it, as Android would. */
    fun bindPlaybackService(): ServiceController<PlaybackService> {
        val app = RuntimeEnvironment.getApplication()
        // The intent carries MediaSessionService.SERVICE_INTERFACE because that is the action for
        // which onBind returns the session binder.
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClass(app, PlaybackService::class.java)
        val service = Robolectric.buildService(PlaybackService::class.java, intent).create()
        // Registers the binder for the service's component, so bindService calls, such as those
        // from a SessionToken controller, receive it.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java), service.get().onBind(intent))
        return service
    }

    /** Turns the main looper while background work runs, until [done] or [millis] have passed. */
    fun settle(millis: Long = 5000, done: () -> Boolean = { false }) {
        // Each pass advances the looper clock by 50 ms and sleeps 20 ms of real time so background
        // threads can post results. done is checked after every pass, and the loop always runs at
        // least once against a real-time deadline.
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** Starts MainActivity as the launcher does and waits for the Single Speakers list. */
    fun openMain(): ActivityController<MainActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the Single Speakers list has rows, or gives up after five seconds without
        // failing.
        settle { names(main.get(), R.id.recycler_view_ss).isNotEmpty() }
        return main
    }

    /** The talks a list shows, by name. */
    fun names(activity: AppCompatActivity, listId: Int): List<String?> =
        when (val adapter = activity.findViewById<RecyclerView>(listId)?.adapter) {
            is SpeakerRecyclerViewAdapter -> adapter.filteredSpeakers.map { it.name }
            is HistoryDownloadsRecyclerViewAdapter -> adapter.filteredSpeakers.map { it.name }
            else -> emptyList()
        }

    /** Waits for a list to show these talks, then checks that it does. */
    fun assertShows(activity: AppCompatActivity, listId: Int, expected: List<String>) {
        settle { names(activity, listId) == expected }
        org.junit.Assert.assertEquals(expected, names(activity, listId))
    }

    /** The row of a list that shows the talk with this name. */
    fun row(activity: AppCompatActivity, listId: Int, name: String): android.view.View {
        val list = activity.findViewById<RecyclerView>(listId)
        // indexOf gives -1 for a name that is not shown, which makes the view holder lookup return
        // null and the !! throw.
        val position = names(activity, listId).indexOf(name)
        list.scrollToPosition(position)
        settle(300)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps an item of the action bar's menu. */
    fun tapMenu(activity: AppCompatActivity, itemId: Int) {
        settle(200)
        // Settling before and after lets the menu inflate and lets the action's work start.
        activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.performIdentifierAction(itemId, 0)
        settle(200)
    }
}
