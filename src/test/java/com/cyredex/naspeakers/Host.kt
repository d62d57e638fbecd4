package com.cyredex.naspeakers

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import com.cyredex.naspeakers.player.PlaybackService
import fi.iki.elonen.SimpleWebServer
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The host's part, which Android itself does on a device: the speakers server on loopback, the
 * binding of PlaybackService for a SessionToken, and turns of the main looper.
 */
object Host {
    private const val BASE_URL = "http://127.0.0.1:8765/"

    /** Serves stubs/server (the speakers server's files) once per run and points the app at it. */
    fun startServer() {
        if (System.getProperty("naspeakers.baseUrl") == null) {
            SimpleWebServer("127.0.0.1", 8765, File("stubs/server"), true).start()
            System.setProperty("naspeakers.baseUrl", BASE_URL)
        }
    }

    /** Creates PlaybackService and hands its binder to whoever binds it, as Android would. */
    fun bindPlaybackService(): ServiceController<PlaybackService> {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClass(app, PlaybackService::class.java)
        val service = Robolectric.buildService(PlaybackService::class.java, intent).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java), service.get().onBind(intent))
        return service
    }

    /** Turns the main looper while background work runs, until [done] or [millis] have passed. */
    fun settle(millis: Long = 5000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }
}
