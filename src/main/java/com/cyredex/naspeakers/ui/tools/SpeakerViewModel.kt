/*
 * Loads speaker lists for five category keys and exposes them to the UI as one LiveData map, and
 * passes favourite, history, playback position and file actions to SpeakerRepository on IO
 * coroutines. fetchSpeakers first lets the repository fetch and store speakers. In its completion
 * callback it reads the sort order and duration filters from shared preferences and the downloaded
 * file names, then queries each category. Only fetchSpeakers posts to speakers, so the other
 * actions show up only after the next fetch. All work runs in viewModelScope and is cancelled when
 * the ViewModel is cleared.
 */
package com.cyredex.naspeakers.ui.tools

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cyredex.naspeakers.data.db.Speaker
import com.cyredex.naspeakers.data.db.SpeakerRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpeakerViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: SpeakerRepository = SpeakerRepository(application)
    private val sharedPref: SharedPreferences =
        application.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)

    /**
     * Keys are the category codes used in fetchSpeakers; each value is that category's query
     * result.
     */
    private val _speakers = MutableLiveData<Map<String, List<Speaker>>>()
    val speakers: LiveData<Map<String, List<Speaker>>> get() = _speakers

    fun getDownloadFiles(): List<String> {
        // File.list returns null when the directory can't be read, which becomes an empty list.
        val files = File(getApplication<Application>().filesDir.path).list()?.toList() ?: emptyList()
        Log.d("SpeakerViewModel", "Downloaded files: $files")
        return files
    }

    fun fetchSpeakers() {
        viewModelScope.launch {
            repository.fetchAndStoreSpeakers {
                // The callback starts its own IO coroutine, so the preference reads, directory
                // listing and five queries run off the main thread.
                viewModelScope.launch(Dispatchers.IO) {
                    val sortBy = sharedPref.getString("sortBy", "default") ?: "Name A - Z"
                    val timeFilters = getTimeFilters()
                    val downloadFiles = getDownloadFiles()

                    val result = mapOf(
                        "ss" to repository.getSpeakers("ss", sortBy, timeFilters, null),
                        "bt" to repository.getSpeakers("bt", sortBy, timeFilters, null),
                        "fv" to repository.getSpeakers("fv", sortBy, timeFilters, null),
                        "hs" to repository.getSpeakers("hs", sortBy, timeFilters, null),
                        "dl" to repository.getSpeakers("dl", sortBy, timeFilters, downloadFiles)
                    )

                    // postValue is needed because this runs on an IO thread, not the main thread.
                    _speakers.postValue(result)
                }
            }
        }
    }

    private fun getTimeFilters(): List<String> {
        val checkboxMapping = mapOf(
            "check15" to "<15",
            "check1530" to "15-30",
            "check3045" to "30-45",
            "check4560" to "45-60",
            "check60" to "60+"
        )
        // Keeps only the ranges whose checkbox preference is true, in the mapping's order.
        val activeFilters = checkboxMapping.filterKeys { sharedPref.getBoolean(it, false) }.values
        // With no box checked, all five ranges are used, so the lists are never filtered down to
        // nothing. With only check15 and check60 set, the result is ["<15", "60+"].
        return if (activeFilters.isEmpty()) checkboxMapping.values.toList() else activeFilters.toList()
    }

    fun addToFavourites(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.addToFavourites(url)
        }
    }

    fun removeFromFavourites(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.removeFromFavourites(url)
        }
    }

    fun removeFromHistory(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.removeFromHistory(url)
        }
    }

    fun deleteFile(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val file = File(getApplication<Application>().filesDir, getFileName(url))
            // A missing file also makes delete return false; it is only logged, and the stored
            // speaker data is not changed.
            if (!file.delete()) {
                Log.d("SpeakerViewModel", "Failed to delete file: $url")
            }
        }
    }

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

    fun updatePositionFromFileName(fileName: String, position: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.updatePositionFromFileName(fileName, position)
        }
    }

    // Local file name: last URL segment with encoded characters and spaces stripped
    private fun getFileName(url: String): String {
        // For ".../My%20Talk%27s.mp3" this gives "My Talks.mp3", then "MyTalks.mp3".
        return url.substringAfterLast('/')
            .replace("%20", " ")
            .replace("%27", "")
            .replace("%26", "")
            .replace(" ", "")
    }
}
