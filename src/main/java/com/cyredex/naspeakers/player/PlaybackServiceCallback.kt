/*
 * Decides which commands each controller gets on connection and makes items added by controllers
 * playable. Every added item gets its mediaId copied into its URI, so a controller must send the
 * playable URL as the media id. PlaybackService reads that same id back when it saves the playback
 * position.
 */
package com.cyredex.naspeakers.player

import android.annotation.SuppressLint

import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSession.ConnectionResult
import androidx.media3.session.SessionCommands

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

@UnstableApi
open class PlaybackServiceCallback : MediaLibraryService.MediaLibrarySession.Callback {

    // Configure commands available to the controller.
    @Suppress("DEPRECATION")
    val mediaNotificationSessionCommands: SessionCommands =
        ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS.buildUpon().build()
    /**
     * Notification, Automotive and Auto companion controllers get mediaNotificationSessionCommands
     * set explicitly; any other controller is accepted with the builder's default commands.
     */
    override fun onConnect(
        session: MediaSession, controller: MediaSession.ControllerInfo
    ): ConnectionResult {
        return if (session.isMediaNotificationController(controller) ||
                    session.isAutomotiveController(controller) ||
                    session.isAutoCompanionController(controller)
        ) {
            ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(mediaNotificationSessionCommands)
                .build()
        } else ConnectionResult.AcceptedResultBuilder(session).build()
    }

    @SuppressLint("RestrictedApi")
    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>
    ): ListenableFuture<MutableList<MediaItem>> {
        // Sized to the input so the loop adds items without resizing; the order of items is kept.
        val updatedMediaItems = ArrayList<MediaItem>(mediaItems.size)
        for (mediaItem in mediaItems) {
            updatedMediaItems.add(
                mediaItem
                    .buildUpon().setUri(mediaItem.mediaId).build()
            )
        }
        // Items are ready at once, so the future is already complete and the player needs no async
        // lookup.
        return Futures.immediateFuture(updatedMediaItems.toMutableList())
    }
}
