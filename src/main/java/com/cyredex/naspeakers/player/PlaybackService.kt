/*
 * Runs the app's background audio player. onCreate builds an ExoPlayer that handles audio focus,
 * wraps it in a MediaLibrarySession whose callback is PlaybackServiceCallback, and hands that one
 * session to every controller through onGetSession. The session and the fallback notification open
 * MainActivity with a FROM_SERVICE_KEY extra. When the service is destroyed it reads the current
 * position and media id, turns the id into a file name and writes the position to the speaker
 * database in a coroutine. An intent with action STOP_SERVICE tears the service down early.
 */
package com.cyredex.naspeakers.player

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.media3.common.AudioAttributes
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession

import com.cyredex.naspeakers.R
import com.cyredex.naspeakers.data.db.SpeakerDatabase
import com.cyredex.naspeakers.ui.activities.MainActivity

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@UnstableApi // MediaSession is unstable
class PlaybackService : MediaLibraryService() {
    /**
     * Built once in onCreate and read by every other callback, so nothing here may touch it before
     * onCreate has run.
     */
    private lateinit var mediaLibrarySession: MediaLibrarySession
    /**
     * Only assigned in onDestroy, right before the value is written to the database.
     */
    private var playbackPosition: Long = 0

    /**
     * Lets the coroutine in updatePosition pass the service as a Context, where a bare this would
     * be the CoroutineScope.
     */
    val context: PlaybackService = this

    override fun onCreate() {
        super.onCreate()
        initializeSessionAndPlayer()
        setListener(MediaSessionServiceListener())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The base class still sees every intent before the custom action is checked.
        super.onStartCommand(intent, flags, startId)
        // With START_STICKY the system may restart the service with a null intent, which this
        // check skips.
        if(intent != null) {
            when (intent.action) {
                "STOP_SERVICE" -> {
                    // Removes the foreground notification before stopping, so it does not stay on
                    // screen.
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                    // release the resources
                    mediaLibrarySession.release()
                    mediaLibrarySession.player.release()
                    // for debugging.
                    Log.d("======SERVICE_LOG======","onStartCommand was called to Stop the Service")
                }
            }
        }
        return START_STICKY
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession {
        return mediaLibrarySession
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        val player: Player = mediaLibrarySession.player
        // Stop the service if playback is paused or there is nothing to play.
        if (!player.playWhenReady || player.mediaItemCount == 0) {
            // While playback is running with queued items, the service keeps going after the app's
            // task is swiped away.
            stopSelf()
        }
        Log.d("======SERVICE_LOG======","onTaskRemoved was called")
    }

    override fun onDestroy() {
        val backStackedActivity = getBackStackedActivity()
        backStackedActivity?.let {
            mediaLibrarySession.setSessionActivity(it)
        }

        mediaLibrarySession.release()

        // Position and media id must be read before the player is released below.
        playbackPosition = mediaLibrarySession.player.currentPosition
        // Empty when nothing is loaded, so updatePosition then gets an empty file name.
        val mediaId = mediaLibrarySession.player.currentMediaItem?.mediaId ?: ""
        mediaLibrarySession.player.release()

        // Update the position from the player to the database
        updatePosition(getFileName(mediaId), playbackPosition)
        clearListener()

        Log.d("======SERVICE_LOG======","service destroyed for $mediaId at position $playbackPosition")
        super.onDestroy()
    }

    private fun createLibrarySessionCallback(): MediaLibrarySession.Callback =
        PlaybackServiceCallback()

    private fun initializeSessionAndPlayer() {
        // With handleAudioFocus true, the player pauses or lowers its volume when another app
        // takes audio focus.
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true)
            .build()
        // Logs player events and state changes to logcat.
        player.addAnalyticsListener(EventLogger())

        // Create a new MediaLibrarySession.
        val mediaLibrarySessionBuilder =
            MediaLibrarySession.Builder(this, player, createLibrarySessionCallback())

        // This PendingIntent is what a tap on the media notification opens.
        val pendingIntent = getSingleTopActivity()
        pendingIntent?.let {
            mediaLibrarySessionBuilder.setSessionActivity(it)
        }
        mediaLibrarySession = mediaLibrarySessionBuilder.build()
    }

    private inner class MediaSessionServiceListener : Listener {

        /**
         * This method is only required to be implemented on Android 12 or above when an attempt is made
         * by a media controller to resume playback when the {@link MediaSessionService} is in the
         * background.
         */
        override fun onForegroundServiceStartNotAllowedException() {
            // From Android 13 posting needs the POST_NOTIFICATIONS runtime permission; without it
            // the method returns and no notification appears.
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                // Notification permission is required but not granted
                return
            }
            val notificationManagerCompat = NotificationManagerCompat.from(this@PlaybackService)
            // The channel must exist before notify on Android 8 and above, or the notification is
            // not shown.
            ensureNotificationChannel(notificationManagerCompat)

            val builder =
                NotificationCompat.Builder(
                    this@PlaybackService,
                    CHANNEL_ID
                )
                    .setSmallIcon(R.drawable.media3_notification_small_icon)
                    .setContentTitle(getString(R.string.notification_content_title))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_content_text)))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)

            val backStackedActivity = getBackStackedActivity()
            backStackedActivity?.let { builder.setContentIntent(it) }

            // A fixed id means repeated calls replace one notification rather than stacking new
            // ones.
            notificationManagerCompat.notify(NOTIFICATION_ID, builder.build())
        }
    }

    private fun ensureNotificationChannel(notificationManagerCompat: NotificationManagerCompat) {
        // Channels exist only from API 26, and a non-null lookup means the channel was already
        // created, so it is made at most once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            notificationManagerCompat.getNotificationChannel(CHANNEL_ID) != null
        ) {
            return
        }

        val channel =
            NotificationChannel(
                CHANNEL_ID,
                getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        notificationManagerCompat.createNotificationChannel(channel)
    }

    private fun getSingleTopActivity(): PendingIntent? {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; the immutable flag stops receivers from changing the intent.
        return PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java).putExtra(
            "FROM_SERVICE_KEY", true), PendingIntent.FLAG_UPDATE_CURRENT or
                IMMUTABLE_FLAG
        )
    }

    fun getBackStackedActivity(): PendingIntent? {
        // Only MainActivity is added, so the synthesized back stack holds that one activity.
        return TaskStackBuilder.create(this).run {
            addNextIntent(Intent(this@PlaybackService, MainActivity::class.java).putExtra(
                "FROM_SERVICE_KEY", true))
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or
                    IMMUTABLE_FLAG)
        }
    }

    private fun updatePosition(filename: String, position: Long){
        // GlobalScope is not cancelled when the service ends, so the database write can finish
        // after onDestroy returns.
        GlobalScope.launch {
            val database = SpeakerDatabase.getInstance(context)
            val dao = database.getSpeakerDao()
            dao.updatePositionFromFileName(filename, position)
        }
    }

    private fun getFileName(url: String): String{
        // Example: ".../My%20Song%26Co.mp3" becomes "My Song%26Co.mp3", then "My SongCo.mp3", then
        // "MySongCo.mp3"; an empty id gives an empty name.
        return url.substringAfterLast('/').replace("%20"," ").replace("%27","").replace("%26","").replace(" ","")
    }

    companion object {
        private const val CHANNEL_ID = "aa_speakers_free_session_notification_channel_id"
        private const val NOTIFICATION_ID = 87016
        private const val IMMUTABLE_FLAG = PendingIntent.FLAG_IMMUTABLE
    }
}
