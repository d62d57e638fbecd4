/*
 * Keeps a local speaker database in step with a remote list and answers the app's list, favourite,
 * history and playback-position queries from that database. The fetch path goes from a network
 * check and a once-per-day check, through a Retrofit call, into an upsert of all rows and a
 * removal pass, then back to the caller through a callback. The read path picks one DAO query from
 * the category code and the sort label. The single-row helpers pass a url or file name straight to
 * the DAO.
 */
package com.cyredex.naspeakers.data.db

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.core.content.edit
import com.cyredex.naspeakers.utils.ApiService
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds its DAO, preferences and Retrofit client from the given context at construction, so one
 * instance can serve both the fetch and the queries.
 */
class SpeakerRepository(context: Context) {

    private val db = SpeakerDatabase.getInstance(context).getSpeakerDao()
    private val api: ApiService
    private val ctx = context
    /**
     * Holds only the day of the last scheduled download, under the key LAST_JSON_DOWNLOAD.
     */
    private val prefs = context.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)
    /**
     * The base URL comes from the naspeakers.baseUrl system property when it is set, and from the
     * built-in default otherwise.
     */
    init {
        api = Retrofit.Builder()
            .baseUrl(System.getProperty("naspeakers.baseUrl", "https://speakers.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(ApiService::class.java)
    }

    /**
     * Every path ends by calling onComplete, including no network, already updated today, an HTTP
     * error, a null body and a failed request. On the success path it runs on a Dispatchers.IO
     * thread after the database work, so callers must not assume which thread it runs on.
     */
    fun fetchAndStoreSpeakers(forceRefresh: Boolean = false, onComplete: () -> Unit) {
        if (!isNetworkAvailable()) {
            onComplete()
            return
        }

        // A forced refresh bypasses the daily check and also leaves the stored date as it is.
        if (!forceRefresh) {
            // The date is a local calendar day. A download at 23:59 followed by one at 00:01
            // therefore counts as two different days.
            val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(Date())
            val lastDownload = prefs.getString("LAST_JSON_DOWNLOAD", null)

            if (lastDownload == today) {
                Log.d("SpeakerRepository", "Skipping download, already updated today")
                onComplete()
                return
            }
        }

        api.getSpeakers().enqueue(object : Callback<List<SpeakerJSON>> {
            override fun onResponse(
                call: Call<List<SpeakerJSON>>,
                response: Response<List<SpeakerJSON>>
            ) {
                if (response.isSuccessful) {
                    // The database work is moved off Retrofit's callback thread, because the DAO
                    // methods are suspend functions.
                    response.body()?.let { speakerJsonList ->
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                // isNew arrives as a number and is turned into a Boolean by
                                // toEntity.
                                val entities = speakerJsonList.map { json -> json.toEntity() }
                                db.upsertAll(entities)
                                // Rows without an id are skipped here, and ids are compared as
                                // strings. For example, ids 3 and 7 become the strings "3" and
                                // "7".
                                val ids = entities.mapNotNull { it.id?.toString() }
                                // The guard means an empty server list, or one whose entries all
                                // lack ids, never reaches deleteMissingSpeakers.
                                if (ids.isNotEmpty())
                                {
                                    db.deleteMissingSpeakers(ids)
                                }
                                // The day is stored only after the upsert and the removal succeed.
                                // A failed attempt therefore lets another unforced fetch run the
                                // same day.
                                if(!forceRefresh) {
                                    val today = java.text.SimpleDateFormat(
                                        "yyyy-MM-dd",
                                        java.util.Locale.getDefault()
                                    ).format(Date())
                                    prefs.edit { putString("LAST_JSON_DOWNLOAD", today) }
                                }
                                onComplete()
                            } catch (e: Exception) {
                                // Log error but still call onComplete
                                Log.e(
                                    "SpeakerRepository",
                                    "Error processing speakers: ${e.message}",
                                    e
                                )
                                // The stored date is not written on this path, so the next
                                // unforced call tries the download again.
                                onComplete()
                            }
                        }
                    } ?: onComplete()
                } else {
                    // Response not successful
                    onComplete()
                }
            }

            // A network or parsing failure leaves the database and the stored date unchanged.
            override fun onFailure(call: Call<List<SpeakerJSON>>, t: Throwable) {
                t.printStackTrace()
                Log.e("SpeakerRepository", "Error fetching speakers: ${t.message}")
                onComplete()
            }
        })
    }
    /**
     * The category code selects the list. An unknown code gives an empty list, and a null files
     * list is treated as empty for the downloads list.
     */
    suspend fun getSpeakers(category: String, sortBy: String, timeFilter: List<String>, files: List<String>? = null): List<Speaker> {
        return when (category) {
            "bt", "ss" -> getRegularSpeakers(category, sortBy, timeFilter)
            "hs" -> getHistorySpeakers(sortBy, timeFilter)
            "fv" -> getFavouriteSpeakers(sortBy, timeFilter)
            "dl" -> getDownloadSpeakers(sortBy, timeFilter, files ?: emptyList())
            else -> emptyList()
        }
    }

    /**
     * sortBy must match one of these labels exactly. Any other value, such as "name a - z", falls
     * back to ascending name order.
     */
    private suspend fun getRegularSpeakers(category: String, sortBy: String, timeFilter: List<String>): List<Speaker> {
        return when (sortBy) {
            "Name A - Z" -> db.getSpeakersName(category, timeFilter)
            "Name Z - A" -> db.getSpeakersNameDesc(category, timeFilter)
            "Date Added Old - New" -> db.getSpeakersDateAdded(category, timeFilter)
            "Date Added New - Old" -> db.getSpeakersDateAddedDesc(category, timeFilter)
            "Duration Short - Long" -> db.getSpeakersDuration(category, timeFilter)
            "Duration Long - Short" -> db.getSpeakersDurationDesc(category, timeFilter)
            "Year Recorded New - Old" -> db.getSpeakersYearRecordedDesc(category, timeFilter)
            "Year Recorded Old - New" -> db.getSpeakersYearRecorded(category, timeFilter)
            else -> db.getSpeakersName(category, timeFilter)
        }
    }
    /**
     * This list adds its own default order labels, and any label it does not know falls back to
     * the order of being added to history.
     */
    private suspend fun getHistorySpeakers(sortBy: String, timeFilter: List<String>): List<Speaker> {
        return when (sortBy) {
            "Date added to history" -> db.getHistoryDefault(timeFilter)
            "Date added to history - reverse" -> db.getHistoryDefaultDesc(timeFilter)
            "Name A - Z" -> db.getHistoryName(timeFilter)
            "Name Z - A" -> db.getHistoryNameDesc(timeFilter)
            "Date Added Old - New" -> db.getHistoryDateAdded(timeFilter)
            "Date Added New - Old" -> db.getHistoryDateAddedDesc(timeFilter)
            "Duration Short - Long" -> db.getHistoryDuration(timeFilter)
            "Duration Long - Short" -> db.getHistoryDurationDesc(timeFilter)
            "Year Recorded New - Old" -> db.getHistoryYearRecordedDesc(timeFilter)
            "Year Recorded Old - New" -> db.getHistoryYearRecorded(timeFilter)
            else -> db.getHistoryDefault(timeFilter)
        }
    }
    /**
     * This list works like the history one, and an unknown label falls back to the order of being
     * added to favourites.
     */
    private suspend fun getFavouriteSpeakers(sortBy: String, timeFilter: List<String>): List<Speaker> {
        return when (sortBy) {
            "Date added to favourites" -> db.getFavouritesDefault(timeFilter)
            "Date added to favourites - reverse" -> db.getFavouritesDefaultDesc(timeFilter)
            "Name A - Z" -> db.getFavouritesName(timeFilter)
            "Name Z - A" -> db.getFavouritesNameDesc(timeFilter)
            "Date Added Old - New" -> db.getFavouritesDateAdded(timeFilter)
            "Date Added New - Old" -> db.getFavouritesDateAddedDesc(timeFilter)
            "Duration Short - Long" -> db.getFavouritesDuration(timeFilter)
            "Duration Long - Short" -> db.getFavouritesDurationDesc(timeFilter)
            "Year Recorded New - Old" -> db.getFavouritesYearRecordedDesc(timeFilter)
            "Year Recorded Old - New" -> db.getFavouritesYearRecorded(timeFilter)
            else -> db.getFavouritesDefault(timeFilter)
        }
    }
    /**
     * Only the rows picked by the given file names are returned. With an empty files list, the
     * result depends on how the DAO treats an empty list.
     */
    private suspend fun getDownloadSpeakers(sortBy: String, timeFilter: List<String>, files: List<String>): List<Speaker>
    {
        return when (sortBy) {
            "Name A - Z" -> db.getDownloadsName(files, timeFilter)
            "Name Z - A" -> db.getDownloadsNameDesc(files, timeFilter)
            "Date Added Old - New" -> db.getDownloadsDateAdded(files, timeFilter)
            "Date Added New - Old" -> db.getDownloadsDateAddedDesc(files, timeFilter)
            "Duration Short - Long" -> db.getDownloadsDuration(files, timeFilter)
            "Duration Long - Short" -> db.getDownloadsDurationDesc(files, timeFilter)
            "Year Recorded New - Old" -> db.getDownloadsYearRecordedDesc(files, timeFilter)
            "Year Recorded Old - New" -> db.getDownloadsYearRecorded(files, timeFilter)
            else -> db.getDownloadsName(files, timeFilter)
        }
    }

    suspend fun addToFavourites(url: String) {
        db.insertIntoFavourites(url)
    }

    suspend fun removeFromFavourites(url: String) {
        db.removeFromFavourites(url)
    }

    suspend fun removeFromHistory(url: String){
        db.markUnread(url)
    }

    suspend fun clearFavourites(){
        db.removeAllFavourites()
    }

    /**
     * History is cleared in two steps: the read flags first, then the saved positions.
     */
    suspend fun clearHistory(){
        db.markAllUnread()
        db.resetPositions()
    }

    /**
     * This method and updatePositionFromFileName below make the same DAO call with the same
     * arguments.
     */
    suspend fun updatePosition(filename: String, position: Long){
        db.updatePositionFromFileName(filename, position)
    }

    suspend fun updatePositionFromFileName(filename: String, position: Long)
    {
        db.updatePositionFromFileName(filename, position)
    }

    suspend fun updateIsRead(url: String) {
        db.updateIsRead(url)
    }

    suspend fun updateCurrentSpeaker(url: String)
    {
        db.updateCurrentSpeaker(url)
    }

    /**
     * The result is null when the DAO finds no position for the url.
     */
    suspend fun getPosition(url: String): Long?{
        return db.getPosition(url)
    }

    /**
     * An unknown url gives false, as does a stored flag that is null or false.
     */
    suspend fun checkIfFavourite(url: String): Boolean{
        // The DAO's checkIfFavourite matches rows that are NOT favourites (and misses the NULL flag
        // of a freshly stored row), so the stored flag itself is read instead.
        return db.getSpeakerFromUrl(url)?.isFavourite == true
    }



    /**
     * isNew is mapped so that 1 becomes true, any other number becomes false, and null stays null.
     * Every other field is copied across unchanged.
     */
    private fun SpeakerJSON.toEntity(): Speaker =
        Speaker(
            id = id,
            name = name,
            description = description,
            url = url,
            dateadded = dateadded,
            section = section,
            seconds = seconds,
            language = language,
            othersection = othersection,
            event = event,
            yearrecorded = yearrecorded,
            isNew = isNew?.let { it == 1 },
            sort = sort,
            trackDuration = trackDuration,
            timeFilter = timeFilter,
            filename = filename
        )

    /**
     * Only Wi-Fi and cellular transports count as online. An active network that has neither, such
     * as Ethernet alone, returns false, and the fetch is skipped.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When there is no active network, or its capabilities cannot be read, the result is false
        // without checking any transport.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }
}
