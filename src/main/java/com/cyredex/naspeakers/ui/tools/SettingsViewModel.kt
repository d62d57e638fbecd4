/*
 * Runs settings actions against SpeakerRepository: refreshing speakers and clearing favourites and
 * history launch on the IO dispatcher in viewModelScope. File deletion runs synchronously on the
 * caller's thread.
 */
package com.cyredex.naspeakers.ui.tools

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cyredex.naspeakers.data.db.SpeakerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = SpeakerRepository(application)

    /**
     * When and on which thread onComplete runs is decided by the repository.
     */
    fun refreshSpeakersManually(onComplete: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.fetchAndStoreSpeakers(true, onComplete)
        }
    }

    fun clearFavourites() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.clearFavourites()
        }
    }

    fun clearHistory() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.clearHistory()
        }
    }

    /**
     * Looks only at entries whose extension is mp3: such files are deleted, and a directory whose
     * name ends in .mp3 is recursed into. Everything else is left untouched.
     */
    fun deleteFiles(folder: File) {
        // listFiles returns null if folder is not a readable directory, and then nothing happens.
        val files = folder.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.extension == "mp3") {
                    if (file.isDirectory) {
                        deleteFiles(file)
                        continue
                    } else {
                        // A failed delete is only logged, and the loop moves on to the next entry.
                        if (!file.delete()) {
                            Log.d("LOG_SettingsActivity", "deleting failed")
                        }
                    }
                }
            }
        }
    }

}
