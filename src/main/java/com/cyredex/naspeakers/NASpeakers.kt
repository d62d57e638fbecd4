/*
 * Holds the running Application instance and a process-wide current track model in
 * companion-object state.
 */
package com.cyredex.naspeakers

import android.app.Application

import com.cyredex.naspeakers.data.models.TrackDataModel

class NASpeakers : Application() {
    init {
        instance = this
    }
    companion object {
        private var instance: NASpeakers? = null
        var currentTrackDataModel: TrackDataModel? = null

    }
}
