/*
 * Implements SpeakerDao over one speakers table by routing almost every method through three
 * helpers. write and read take the SQL and name-value pairs. prepare rewrites each :name into ?
 * placeholders and binds the values in order, and the statement is stepped and closed inside a
 * Room connection block. querySpeakers steps read's statement to the end and maps each row through
 * readSpeaker, which looks columns up by name. Only the two insert methods bypass prepare and hand
 * rows to the insert adapter; nothing is shared between calls beyond the database handle and that
 * adapter.
 */
package com.cyredex.naspeakers.data.db

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * SpeakerDao for Room 2.7, as its code generator would write it: each query is the annotation's
 * SQL, with every `:name` bound as a parameter and a list parameter expanded to one placeholder
 * per element (so an empty list gives `in ()`). List queries return java.util.ArrayList.
 */
class SpeakerDao_Impl(private val __db: RoomDatabase) : SpeakerDao {
    /**
     * Created once per DAO instance and reused by both insert methods.
     */
    private val __insertAdapterOfSpeaker = SpeakerInsertAdapter()

    /**
     * The whole list goes through one adapter call inside a single write transaction, so an
     * exception part-way rolls back the rows already written in it.
     */
    override suspend fun insertAll(talks: List<Speaker>) =
        performSuspending(__db, false, true) { _connection -> __insertAdapterOfSpeaker.insert(_connection, talks) }

    /** Upsert on the primary key: the insert adapter's INSERT OR REPLACE adds or overwrites the row. */
    override suspend fun insertOrUpdate(speaker: Speaker) =
        performSuspending(__db, false, true) { _connection -> __insertAdapterOfSpeaker.insert(_connection, speaker) }

    /**
     * Removes every row, along with the favourite, read and position state stored on those rows.
     */
    override suspend fun clearAll() =
        write("DELETE FROM speakers")

    override suspend fun getAll(): List<Speaker> =
        querySpeakers("SELECT * FROM speakers")

    /**
     * Matches every row with this url, so rows sharing a url all get the position; no matching row
     * is not an error.
     */
    override suspend fun updatePosition(url: String, position: Long) =
        write("UPDATE speakers SET position = :position WHERE url = :url", "url" to url, "position" to position)

    /**
     * Same as updatePosition but keyed on the filename column, e.g. BobMsStory.mp3 rather than the
     * talk's stream url.
     */
    override suspend fun updatePositionFromFileName(filename: String, position: Long) =
        write("UPDATE speakers SET position = :position WHERE filename = :filename", "filename" to filename, "position" to position)

    /**
     * LIMIT 1 plus firstOrNull gives null when no row has this id.
     */
    override suspend fun getSpeakerById(id: Int): Speaker? =
        querySpeakers("SELECT * FROM speakers WHERE id = :id LIMIT 1", "id" to id).firstOrNull()

    /**
     * Sets the flag only on rows with this url; other rows keep the currentSpeaker value they
     * already had.
     */
    override suspend fun updateCurrentSpeaker(url: String) =
        write("UPDATE speakers SET currentSpeaker = 1 WHERE url = :url", "url" to url)

    /**
     * The ids list expands to one placeholder per element, and each element is bound as text.
     */
    override suspend fun deleteMissingSpeakers(ids: List<String>) =
        write("DELETE FROM speakers WHERE id NOT IN (:ids)", "ids" to ids)

    /**
     * Uses read directly instead of querySpeakers because the result has only the position column,
     * which readSpeaker's name lookups would reject. Returns null when no row matches or its
     * position is NULL.
     */
    override suspend fun getPosition(url: String): Long? =
        read("SELECT position FROM speakers WHERE url = :url LIMIT 1", "url" to url) { if (it.step() && !it.isNull(0)) it.getLong(0) else null }

    /**
     * The eight section queries share one filter and differ only in ORDER BY. The single section
     * string is bound at both :section sites, so with section SS and timeFilter [a, b] the SQL
     * becomes (section in (?) or othersection in (?)) and timeFilter in (?,?), with SS, SS, a, b
     * bound at indices 1 to 4.
     */
    override suspend fun getSpeakersName(section: String, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE (section in (:section) or othersection in (:section)) and timeFilter in (:timeFilter) ORDER BY name", "section" to section, "timeFilter" to timeFilter)

    override suspend fun getSpeakersYearRecorded(section: String, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE (section in (:section) or othersection in (:section)) and timeFilter in (:timeFilter) ORDER BY sort", "section" to section, "timeFilter" to timeFilter)

    override suspend fun getSpeakersDateAdded(section: String, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE (section in (:section) or othersection in (:section)) and timeFilter in (:timeFilter) ORDER BY dateadded", "section" to section, "timeFilter" to timeFilter)

    override suspend fun getSpeakersDuration(section: String, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE (section in (:section) or othersection in (:section)) and timeFilter in (:timeFilter) ORDER BY trackDuration", "section" to section, "timeFilter" to timeFilter)

    override suspend fun getSpeakersNameDesc(section: String, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE (section in (:section) or othersection in (:section)) and timeFilter in (:timeFilter) ORDER BY name DESC", "section" to section, "timeFilter" to timeFilter)

    override suspend fun getSpeakersYearRecordedDesc(section: String, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE (section in (:section) or othersection in (:section)) and timeFilter in (:timeFilter) ORDER BY sort DESC", "section" to section, "timeFilter" to timeFilter)

    override suspend fun getSpeakersDateAddedDesc(section: String, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE (section in (:section) or othersection in (:section)) and timeFilter in (:timeFilter) ORDER BY dateadded DESC", "section" to section, "timeFilter" to timeFilter)

    override suspend fun getSpeakersDurationDesc(section: String, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE (section in (:section) or othersection in (:section)) and timeFilter in (:timeFilter) ORDER BY trackDuration DESC", "section" to section, "timeFilter" to timeFilter)

    /**
     * Favourites queries filter on isFavourite = 1 and the time filter; this Default variant has
     * no ORDER BY, so rows come back in whatever order SQLite steps them.
     */
    override suspend fun getFavouritesDefault(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter)", "timeFilter" to timeFilter)

    override suspend fun getFavouritesName(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY name", "timeFilter" to timeFilter)

    override suspend fun getFavouritesYearRecorded(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY sort", "timeFilter" to timeFilter)

    override suspend fun getFavouritesDateAdded(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY dateadded", "timeFilter" to timeFilter)

    override suspend fun getFavouritesDuration(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY trackDuration", "timeFilter" to timeFilter)

    override suspend fun getFavouritesNameDesc(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY name DESC", "timeFilter" to timeFilter)

    override suspend fun getFavouritesYearRecordedDesc(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY sort DESC", "timeFilter" to timeFilter)

    override suspend fun getFavouritesDateAddedDesc(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY dateadded DESC", "timeFilter" to timeFilter)

    override suspend fun getFavouritesDurationDesc(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY trackDuration DESC", "timeFilter" to timeFilter)

    override suspend fun getFavouritesDefaultDesc(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isFavourite = 1 and timeFilter in (:timeFilter) ORDER BY isRead", "timeFilter" to timeFilter)

    override suspend fun checkIfFavourite(url: String): Boolean =
        read("SELECT * FROM speakers WHERE isFavourite = 0 AND url = :url", "url" to url) { it.step() && it.getLong(0) != 0L }

    override suspend fun checkIfRead(url: String): Int =
        read("SELECT * FROM speakers WHERE isRead = 0 AND url = :url", "url" to url) { if (it.step()) it.getLong(0).toInt() else 0 }

    override suspend fun updateIsRead(url: String) =
        write("UPDATE speakers SET isRead = 1 WHERE url = :url", "url" to url)

    /**
     * Both favourite toggles clear favouritesId along with the flag.
     */
    override suspend fun insertIntoFavourites(url: String) =
        write("UPDATE speakers SET isFavourite = 1, favouritesId = null WHERE url = :url", "url" to url)

    override suspend fun removeFromFavourites(url: String) =
        write("UPDATE speakers SET isFavourite = 0, favouritesId = null WHERE url = :url", "url" to url)

    override suspend fun removeAllFavourites() =
        write("UPDATE speakers SET isFavourite = 0, favouritesId = null")

    /**
     * Returns the first flagged row stepped, or null when no row is flagged.
     */
    override suspend fun getCurrentSpeaker(): Speaker? =
        querySpeakers("SELECT * FROM speakers WHERE currentSpeaker = 1").firstOrNull()

    override suspend fun getSpeakerFromUrl(url: String): Speaker? =
        querySpeakers("SELECT * FROM speakers WHERE url = :url", "url" to url).firstOrNull()

    /**
     * History is every row with isRead = 1 that matches the time filter; the variants below differ
     * only in ordering.
     */
    override suspend fun getHistoryDefault(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter)", "timeFilter" to timeFilter)

    override suspend fun getHistoryName(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY name", "timeFilter" to timeFilter)

    override suspend fun getHistoryYearRecorded(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY sort", "timeFilter" to timeFilter)

    override suspend fun getHistoryDateAdded(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY dateadded", "timeFilter" to timeFilter)

    override suspend fun getHistoryDuration(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY trackDuration", "timeFilter" to timeFilter)

    override suspend fun getHistoryNameDesc(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY name DESC", "timeFilter" to timeFilter)

    override suspend fun getHistoryYearRecordedDesc(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY sort DESC", "timeFilter" to timeFilter)

    override suspend fun getHistoryDateAddedDesc(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY dateadded DESC", "timeFilter" to timeFilter)

    override suspend fun getHistoryDurationDesc(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY trackDuration DESC", "timeFilter" to timeFilter)

    override suspend fun getHistoryDefaultDesc(timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE isRead = 1 and timeFilter in (:timeFilter) ORDER BY isRead DESC", "timeFilter" to timeFilter)

    /**
     * Downloads are the rows whose filename is in the given list, and an empty downloads or
     * timeFilter list matches nothing. The Name variants sort by filename rather than by the name
     * column.
     */
    override suspend fun getDownloadsName(downloads: List<String>, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY filename", "downloads" to downloads, "timeFilter" to timeFilter)

    override suspend fun getDownloadsYearRecorded(downloads: List<String>, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY sort", "downloads" to downloads, "timeFilter" to timeFilter)

    override suspend fun getDownloadsNameDesc(downloads: List<String>, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY filename DESC", "downloads" to downloads, "timeFilter" to timeFilter)

    override suspend fun getDownloadsYearRecordedDesc(downloads: List<String>, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY sort DESC", "downloads" to downloads, "timeFilter" to timeFilter)

    override suspend fun getDownloadsDateAdded(downloads: List<String>, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY dateadded", "downloads" to downloads, "timeFilter" to timeFilter)

    override suspend fun getDownloadsDuration(downloads: List<String>, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY trackDuration", "downloads" to downloads, "timeFilter" to timeFilter)

    override suspend fun getDownloadsDateAddedDesc(downloads: List<String>, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY dateadded DESC", "downloads" to downloads, "timeFilter" to timeFilter)

    override suspend fun getDownloadsDurationDesc(downloads: List<String>, timeFilter: List<String>): List<Speaker> =
        querySpeakers("SELECT * FROM speakers WHERE filename in (:downloads) and timeFilter in (:timeFilter) ORDER BY trackDuration DESC", "downloads" to downloads, "timeFilter" to timeFilter)

    override suspend fun markUnread(url: String) =
        write("UPDATE speakers SET isRead = 0 WHERE url = :url", "url" to url)

    /**
     * Clears read state on every row in one statement.
     */
    override suspend fun markAllUnread() =
        write("UPDATE speakers SET isRead = 0")

    override suspend fun removeNewFlag() =
        write("UPDATE speakers SET isNew = false")

    override suspend fun resetPositions() =
        write("UPDATE speakers SET position = 0")

    /**
     * Turns named parameters into positional ones in one left-to-right pass, so bound order
     * matches placeholder order even when a name repeats. A name that is absent from args makes
     * getValue throw NoSuchElementException before anything is prepared.
     */
    private fun prepare(connection: SQLiteConnection, sql: String, args: Array<out Pair<String, Any>>): SQLiteStatement {
        // If the same name is passed twice, toMap keeps the last value.
        val values = args.toMap()
        val bound = ArrayList<Any?>()
        val expanded = Regex(":(\\w+)").replace(sql) { match ->
            val value = values.getValue(match.groupValues[1])
            // A list contributes one ? per element: [a, b, c] becomes ?,?,? and adds three values
            // to bound.
            if (value is List<*>) {
                bound.addAll(value)
                List(value.size) { "?" }.joinToString(",")
            } else {
                bound.add(value)
                "?"
            }
        }
        val statement = connection.prepare(expanded)
        // SQLite parameter indices start at 1. Strings bind as text, and any Number is converted
        // to a long, so Int id 7 binds as 7L and a Double is truncated. Every other type binds as
        // NULL.
        bound.forEachIndexed { index, value ->
            when (value) {
                is String -> statement.bindText(index + 1, value)
                is Number -> statement.bindLong(index + 1, value.toLong())
                else -> statement.bindNull(index + 1)
            }
        }
        return statement
    }

    /**
     * Runs on a read-only connection without a transaction. use closes the statement when block
     * returns or throws, so block must finish reading before it returns.
     */
    private suspend fun <T> read(sql: String, vararg args: Pair<String, Any>, block: (SQLiteStatement) -> T): T =
        performSuspending(__db, true, false) { _connection -> prepare(_connection, sql, args).use(block) }

    /**
     * Runs on a writable connection inside a transaction; a single step runs an UPDATE or DELETE
     * to completion.
     */
    private suspend fun write(sql: String, vararg args: Pair<String, Any>) {
        performSuspending(__db, false, true) { _connection -> prepare(_connection, sql, args).use { it.step() } }
    }

    /**
     * Always returns a list, which is empty when no row matches.
     */
    private suspend fun querySpeakers(sql: String, vararg args: Pair<String, Any>): ArrayList<Speaker> =
        read(sql, *args) { _stmt ->
            val _result = ArrayList<Speaker>()
            while (_stmt.step()) {
                _result.add(readSpeaker(_stmt))
            }
            _result
        }

    /**
     * Column indices are looked up by name on every row, so the query must select every column
     * named here; getColumnIndexOrThrow throws otherwise. A NULL column becomes null.
     */
    private fun readSpeaker(_stmt: SQLiteStatement): Speaker {
        fun text(column: String) = getColumnIndexOrThrow(_stmt, column).let { if (_stmt.isNull(it)) null else _stmt.getText(it) }
        // Integers are read as long and narrowed with toInt, so values beyond the Int range wrap.
        fun int(column: String) = getColumnIndexOrThrow(_stmt, column).let { if (_stmt.isNull(it)) null else _stmt.getLong(it).toInt() }
        // Null stays null, 0 gives false and any other value gives true.
        fun bool(column: String) = int(column)?.let { it != 0 }
        return Speaker(
            id = int("id"),
            name = text("name"),
            description = text("description"),
            url = text("url"),
            dateadded = text("dateadded"),
            section = text("section"),
            seconds = int("seconds"),
            language = text("language"),
            othersection = text("othersection"),
            event = text("event"),
            yearrecorded = text("yearrecorded"),
            isFavourite = bool("isFavourite"),
            isRead = bool("isRead"),
            favouritesId = int("favouritesId"),
            historyId = int("historyId"),
            currentSpeaker = int("currentSpeaker"),
            isNew = bool("isNew"),
            position = int("position"),
            sort = text("sort"),
            trackDuration = text("trackDuration"),
            timeFilter = text("timeFilter"),
            filename = text("filename")
        )
    }

    /**
     * Reports that no type converters are needed, since every Speaker field is read as plain text
     * or integer.
     */
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
