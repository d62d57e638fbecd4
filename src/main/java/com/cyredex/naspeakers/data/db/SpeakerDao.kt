/*
 * Room data access for the single `speakers` table. It loads and replaces the catalog in bulk,
 * updates playback position and flags for rows found by url or filename, and offers many list
 * queries that differ only in their filter (section, favourites, history, downloaded filenames)
 * and their sort column. upsertAll is the only method with a body: for each incoming row it reads
 * the stored row by id, merges the stored user state into it, and writes the result through
 * insertOrUpdate. Every list query also keeps only rows whose timeFilter is in the caller's list,
 * so an empty list returns no rows and a row with a NULL timeFilter is never returned.
 */
package com.cyredex.naspeakers.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface SpeakerDao {

    /**
     * REPLACE deletes any row with a clashing key and writes the incoming object as it is, so
     * stored favourite, read and position values in that row are lost; upsertAll is the path that
     * keeps them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(talks: List<Speaker>)

    /**
     * Rows are matched by primary key. When no row has the speaker's id, the speaker is inserted;
     * otherwise the stored row is updated.
     */
    @Upsert(entity = Speaker::class)
    suspend fun insertOrUpdate(speaker: Speaker)

    suspend fun upsertAll(speakers: List<Speaker>) {
        // A speaker with a null id is looked up under id 0, and is written unchanged if no row has
        // that id.
        speakers.forEach { speaker ->
            val existing = getSpeakerById(speaker.id ?: 0)

            // Example: the stored row has isFavourite=true and isRead=true, and the incoming one
            // has false for both; the written row keeps true/true and takes name, url and every
            // other field from the incoming object. position and currentSpeaker are not in the
            // preserved list, so the incoming values replace them.
            val updated = if (existing != null) {
                //preserve DB-only fields
                speaker.copy(
                    isFavourite = existing.isFavourite,
                    isRead = existing.isRead,
                    favouritesId = existing.favouritesId,
                    historyId = existing.historyId
                )
            } else {
                // A speaker with no stored row keeps whatever flag values the caller set.
                speaker
            }

            // insertOrUpdate matches on the primary key, which is the same id used for the lookup
            // above, so the merged row overwrites exactly the row it was read from.
            insertOrUpdate(updated)
        }
    }

    /**
     * Removes every row, together with all favourite, read and position state.
     */
    @Query("DELETE FROM speakers")
    suspend fun clearAll()

    @Query("SELECT * FROM speakers")
    suspend fun getAll(): List<Speaker>

    @Query(
        """
        UPDATE speakers
        SET position = :position
        WHERE url = :url
    """
    )
    /**
     * Every row with this url is updated; when no row matches, nothing happens and no error is
     * raised.
     */
    suspend fun updatePosition(url: String, position: Long)

    @Query(
        """
        UPDATE speakers
        SET position = :position
        WHERE filename = :filename
    """
    )
    /**
     * Same as updatePosition, but the row is matched by the stored filename instead of the url.
     */
    suspend fun updatePositionFromFileName(filename: String, position: Long)

    @Query(
        """
        SELECT * FROM speakers
        WHERE id = :id
        LIMIT 1
    """
    )
    /**
     * Returns null when no row has the id; LIMIT 1 makes the single-object return unambiguous.
     */
    suspend fun getSpeakerById(id: Int): Speaker?

    @Query(
        """
        UPDATE speakers
        SET currentSpeaker = 1
        WHERE url = :url
        """
    )
    /**
     * Only rows with this url get the flag set to 1; no other row's currentSpeaker value is
     * changed here.
     */
    suspend fun updateCurrentSpeaker(url: String)

    @Query(
        """
        DELETE FROM speakers
        WHERE id NOT IN (:ids)
    """
    )
    /**
     * Deletes every row whose id is not in the list. An empty list matches every row, so it
     * empties the table.
     */
    suspend fun deleteMissingSpeakers(ids: List<String>)

    /**
     * Returns null when no row has the url; resetPositions makes existing rows return 0 instead.
     */
    @Query("SELECT position FROM speakers WHERE url = :url LIMIT 1")
    suspend fun getPosition(url: String): Long?

    @Query(
        """
        SELECT * FROM speakers 
        WHERE 
            (section in (:section) or othersection in (:section)) 
            and timeFilter in (:timeFilter)
        ORDER BY name 
        """
    )
    /**
     * The single section string is bound into IN, so it behaves as an equality test against either
     * column. Example: "A" returns rows with section "A" or with othersection "A".
     */
    suspend fun getSpeakersName(section: String, timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers 
        WHERE 
            (section in (:section) or othersection in (:section)) 
            and timeFilter in (:timeFilter)
        ORDER BY sort 
        """
    )
    /**
     * Sorts by the sort column, not yearrecorded. The section queries below differ from this pair
     * only in their ORDER BY column and direction.
     */
    suspend fun getSpeakersYearRecorded(section: String, timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers 
        WHERE 
            (section in (:section) or othersection in (:section)) 
            and timeFilter in (:timeFilter)
        ORDER BY dateadded  
        """
    )
    /**
     * dateadded is a text column, so rows are ordered by string comparison rather than by any date
     * parsing.
     */
    suspend fun getSpeakersDateAdded(section: String, timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers
        WHERE
            (section in (:section) or othersection in (:section))
            and timeFilter in (:timeFilter)
        ORDER BY trackDuration
        """
    )
    /**
     * trackDuration is bound as text, so ordering is by string comparison; for example "10" sorts
     * before "9".
     */
    suspend fun getSpeakersDuration(section: String, timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers 
        WHERE 
            (section in (:section) or othersection in (:section)) 
            and timeFilter in (:timeFilter)
        ORDER BY name DESC 
        """
    )
    /**
     * Descending name order; rows with equal names come back in no defined order.
     */
    suspend fun getSpeakersNameDesc(section: String, timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers 
        WHERE 
            (section in (:section) or othersection in (:section)) 
            and timeFilter in (:timeFilter)
        ORDER BY sort DESC 
        """
    )
    suspend fun getSpeakersYearRecordedDesc(section: String, timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers 
        WHERE
            (section in (:section) or othersection in (:section)) 
            and timeFilter in (:timeFilter)
        ORDER BY dateadded DESC 
        """
    )
    suspend fun getSpeakersDateAddedDesc(section: String, timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers
        WHERE
            (section in (:section) or othersection in (:section))
            and timeFilter in (:timeFilter)
        ORDER BY trackDuration DESC
        """
    )
    suspend fun getSpeakersDurationDesc(section: String, timeFilter: List<String>): List<Speaker>

    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite scans them.
     */
    @Query("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter)")
    suspend fun getFavouritesDefault(timeFilter: List<String>): List<Speaker>

    /**
     * The favourites queries mirror the section queries, with isFavourite = 1 taking the place of
     * the section test.
     */
    @Query("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY name")
    suspend fun getFavouritesName(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY sort")
    suspend fun getFavouritesYearRecorded(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY dateadded")
    suspend fun getFavouritesDateAdded(timeFilter: List<String>): List<Speaker>

    @Query( "SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY trackDuration")
    suspend fun getFavouritesDuration(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY name DESC")
    suspend fun getFavouritesNameDesc(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY sort DESC")
    suspend fun getFavouritesYearRecordedDesc(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY dateadded DESC")
    suspend fun getFavouritesDateAddedDesc(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY trackDuration DESC")
    suspend fun getFavouritesDurationDesc(timeFilter: List<String>): List<Speaker>

    /**
     * Ascending isRead puts unread favourites (0) before read ones (1).
     */
    @Query("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY isRead")
    suspend fun getFavouritesDefaultDesc(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isFavourite = 0 AND url = :url")
    suspend fun checkIfFavourite(url: String): Boolean

    @Query("SELECT * FROM speakers WHERE isRead = 0 AND url = :url")
    suspend fun checkIfRead(url: String): Int

    /**
     * Setting isRead to 1 is what places a speaker in the getHistory* lists; markUnread takes it
     * out again.
     */
    @Query("UPDATE speakers SET isRead = 1 WHERE url = :url")
    suspend fun updateIsRead(url: String)

    /**
     * Both adding and removing a favourite clear favouritesId, so these queries never assign it a
     * value.
     */
    @Query("UPDATE speakers SET isFavourite = 1, favouritesId = null WHERE url = :url")
    suspend fun insertIntoFavourites(url: String)

    @Query("UPDATE speakers SET isFavourite = 0, favouritesId = null WHERE url = :url")
    suspend fun removeFromFavourites(url: String)

    /**
     * Clears the favourite flag on every row in a single statement.
     */
    @Query("UPDATE speakers SET isFavourite = 0, favouritesId = null")
    suspend fun removeAllFavourites()

    /**
     * If more than one row has the flag set, Room returns the first row the query yields.
     */
    @Query("SELECT * FROM speakers WHERE currentSpeaker = 1")
    suspend fun getCurrentSpeaker(): Speaker?

    @Query("SELECT * FROM speakers WHERE url = :url")
    suspend fun getSpeakerFromUrl(url: String): Speaker?

    // History queries (history AND timeFilter)
    @Query("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter)")
    suspend fun getHistoryDefault(timeFilter: List<String>): List<Speaker>

    /**
     * The history lists are the rows with isRead = 1, sorted the same way as the favourites lists.
     */
    @Query("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY name")
    suspend fun getHistoryName(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY sort")
    suspend fun getHistoryYearRecorded(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY dateadded")
    suspend fun getHistoryDateAdded(timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers 
        WHERE isRead = 1 and timeFilter in (:timeFilter)
        ORDER BY trackDuration
        """
    )
    suspend fun getHistoryDuration(timeFilter: List<String>): List<Speaker>


    @Query("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY name DESC")
    suspend fun getHistoryNameDesc(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY sort DESC")
    suspend fun getHistoryYearRecordedDesc(timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY dateadded DESC")
    suspend fun getHistoryDateAddedDesc(timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers
        WHERE isRead = 1 and timeFilter in (:timeFilter)
        ORDER BY trackDuration DESC
        """
    )
    suspend fun getHistoryDurationDesc(timeFilter: List<String>): List<Speaker>


    @Query("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY isRead DESC")
    suspend fun getHistoryDefaultDesc(timeFilter: List<String>): List<Speaker>

    // Downloads queries
    @Query("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY filename")
    suspend fun getDownloadsName(downloads: List<String>, timeFilter: List<String>): List<Speaker>

    /**
     * Download lists filter on the caller's list of filenames, so a row with a NULL filename never
     * appears.
     */
    @Query("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY sort")
    suspend fun getDownloadsYearRecorded(downloads: List<String>, timeFilter: List<String>): List<Speaker>

    /**
     * The name-labelled download queries order by filename, not by name.
     */
    @Query("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY filename DESC")
    suspend fun getDownloadsNameDesc(downloads: List<String>, timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY sort DESC")
    suspend fun getDownloadsYearRecordedDesc(downloads: List<String>, timeFilter: List<String>): List<Speaker>

    @Query("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY dateadded")
    suspend fun getDownloadsDateAdded(downloads: List<String>, timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers 
        WHERE filename in (:downloads) and timeFilter in (:timeFilter) 
        ORDER BY trackDuration
        """
    )
    suspend fun getDownloadsDuration(downloads: List<String>, timeFilter: List<String>): List<Speaker>

    /**
     * Newest-added first among downloaded rows, again by string comparison of dateadded.
     */
    @Query("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter)  ORDER BY dateadded DESC")
    suspend fun getDownloadsDateAddedDesc(downloads: List<String>, timeFilter: List<String>): List<Speaker>

    @Query(
        """
        SELECT * FROM speakers 
        WHERE filename in (:downloads) and timeFilter in (:timeFilter) 
        ORDER BY trackDuration DESC
        """
    )
    /**
     * Longest-first order by string comparison of trackDuration.
     */
    suspend fun getDownloadsDurationDesc(downloads: List<String>, timeFilter: List<String>): List<Speaker>

    @Query("UPDATE speakers SET isRead = 0 WHERE url = :url")
    suspend fun markUnread(url: String)

    /**
     * Empties every history list at once by clearing isRead on every row.
     */
    @Query("UPDATE speakers SET isRead = 0")
    suspend fun markAllUnread()

    /**
     * Clears isNew on every row; the version-4 migration also starts every copied row at 0.
     */
    @Query("UPDATE speakers SET isNew = false")
    suspend fun removeNewFlag()

    /**
     * Sets every row's position to 0, so getPosition returns 0 rather than null for any url that
     * exists.
     */
    @Query("UPDATE speakers SET position = 0")
    suspend fun resetPositions()

}
