/*
 * Declares the track actions the adapter reports by url; each default body only logs, so
 * implementers override just the ones they need.
 */
package com.cyredex.naspeakers.ui.tools

import android.util.Log

interface OnSpeakerActionListener {
     fun onAddToFavourites(url: String) {
          Log.d("OnSpeakerActionListener", "onAddToFavourites run")
     }
     fun onRemoveFromFavourites(url: String) {
          Log.d("OnSpeakerActionListener", "onRemoveFromFavourites run")
     }
     fun onRemoveFromHistory(url: String) {
          Log.d("OnSpeakerActionListener", "onRemoveFromHistory run")
     }

     fun onDeleteFile(url: String) {
          Log.d("OnSpeakerActionListener", "onDeleteFile run")
     }
}
