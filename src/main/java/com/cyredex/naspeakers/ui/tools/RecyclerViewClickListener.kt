/*
 * Click callback for list items; seekToPosition is nullable and defaults to 0.
 */
package com.cyredex.naspeakers.ui.tools

import android.view.View
import com.cyredex.naspeakers.data.models.TrackDataModel

interface RecyclerViewClickListener {
    fun onRecyclerViewItemClick(view: View, trackDataModel: TrackDataModel, seekToPosition: Long? = 0)
}
