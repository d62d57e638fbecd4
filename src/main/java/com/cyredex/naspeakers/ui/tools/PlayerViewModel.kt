/*
 * Forwards a player screen's playback and favourite state to SpeakerRepository and reads it back.
 * Write methods launch in viewModelScope on the IO dispatcher and return at once, so the caller
 * gets no result and pending work is cancelled when the view model is cleared. Read methods return
 * a fresh LiveData per call, whose block queries the repository off the main thread once observed.
 */
package com.cyredex.naspeakers.ui.tools

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.cyredex.naspeakers.data.db.SpeakerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = SpeakerRepository(application)

    /**
     * Calls are not awaited, so several quick position updates may finish in any order on the IO
     * threads.
     */
    fun updatePosition(filename: String, position: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.updatePosition(filename, position)
        }
    }

    fun removeFromFavourites(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.removeFromFavourites(url)
        }
    }

    fun addToFavourites(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.addToFavourites(url)
        }
    }

    fun updateIsRead(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.updateIsRead(url)
        }
    }

    fun updateCurrentSpeaker(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.updateCurrentSpeaker(url)
        }
    }

    fun getSeekPosition(url: String): LiveData<Long> {
        return liveData (Dispatchers.IO) {
            val positionInMillis = repository.getPosition(url)
            // A null from the repository becomes 0L, so observers always receive a non-null Long.
            if (positionInMillis == null) {
                emit(0L)
            } else {
                emit(positionInMillis)
            }
        }
    }

    /**
     * Emits one value; later favourite changes appear only through a new call.
     */
    fun getIsFavourite(url: String): LiveData<Boolean> {
        return liveData (Dispatchers.IO) {
            val isFavourite = repository.checkIfFavourite(url)
            emit(isFavourite)
        }
    }

}
