/*
 * Tests the speaker data layer. It covers SpeakerRepository's fetch of the served talk list, the
 * DAO's upsert, filtered queries and deletes, the routing of sort labels and categories,
 * SpeakerViewModel's duration filter, and the upgrade of older database files. The fetch helper
 * starts fetchAndStoreSpeakers with a completion callback and holds the test until that callback
 * runs. Ids are compared as ordered lists, so every assertion also checks the order a query
 * returns.
 */
package com.cyredex.naspeakers

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.Observer
import com.cyredex.naspeakers.data.db.Speaker
import com.cyredex.naspeakers.data.db.SpeakerDatabase
import com.cyredex.naspeakers.data.db.SpeakerRepository
import com.cyredex.naspeakers.ui.tools.SpeakerViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpeakerDataTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Passing all five labels means the queries drop no talk for its duration.
     */
    private val all = listOf("<15", "15-30", "30-45", "45-60", "60+")

    @Before
    fun setUp() = Host.newProcess()

    private fun dao() = SpeakerDatabase.getInstance(app).getSpeakerDao()

    private fun fetch(repository: SpeakerRepository, force: Boolean) {
        var done = false
        // The callback only sets the flag, and Host.settle waits on it; without that wait the
        // assertions would read the table before the fetch has stored anything.
        repository.fetchAndStoreSpeakers(force) { done = true }
        Host.settle { done }
    }

    private fun ids(speakers: List<Speaker>) = speakers.map { it.id }

    @Test
    fun fetchStoresTheListKeepsFavouritesAndDropsTalksNoLongerListed() = runBlocking {
        val repository = SpeakerRepository(app)
        fetch(repository, false)
        assertEquals(listOf(1, 2, 3, 4, 5, 6), ids(dao().getAll()))
        repository.addToFavourites("http://127.0.0.1:8765/mp3/Bob%20M%27s%20Story.mp3")
        // Id 99 is written straight into the table and is not in the served list, so the forced
        // fetch has to remove it.
        dao().insertAll(listOf(Speaker(id = 99, name = "Withdrawn talk", section = "ss", timeFilter = "<15")))

        fetch(repository, true)

        assertEquals(listOf(1, 2, 3, 4, 5, 6), ids(dao().getAll()))
        // Talk 2 stays a favourite after the re-fetch even though the fetched rows carry no
        // favourite flag.
        assertEquals(listOf(2), ids(dao().getFavouritesName(all)))
        // The URL decodes to Bob M's Story.mp3, and the stored filename drops the spaces and the
        // apostrophe to give BobMsStory.mp3.
        assertEquals("BobMsStory.mp3", dao().getSpeakerById(2)!!.filename)
    }

    @Test
    fun aFetchIsSkippedTheSameDayUnlessForced() = runBlocking {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val prefs = app.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)
        // commit writes the date at once, before the repository is created and fetches.
        prefs.edit().putString("LAST_JSON_DOWNLOAD", today).commit()
        val repository = SpeakerRepository(app)

        fetch(repository, false)
        // An unforced fetch on a day already recorded stores nothing, while the forced fetch below
        // ignores the date and stores all 6 talks.
        assertEquals(0, dao().getAll().size)
        fetch(repository, true)
        assertEquals(6, dao().getAll().size)
    }

    @Test
    fun upsertInsertsNewTalksAndKeepsTheStoredFavouriteAndReadState() = runBlocking {
        dao().insertAll(listOf(Speaker(id = 1, name = "Old name", isFavourite = true, isRead = true, favouritesId = 7, historyId = 8)))

        // The incoming rows carry default flags and ids, so the upsert must take the new name but
        // keep the stored isFavourite, isRead, favouritesId 7 and historyId 8.
        dao().upsertAll(listOf(Speaker(id = 1, name = "New name"), Speaker(id = 2, name = "New talk")))

        val kept = dao().getSpeakerById(1)!!
        assertEquals(listOf("New name", true, true, 7, 8), listOf(kept.name, kept.isFavourite, kept.isRead, kept.favouritesId, kept.historyId))
        assertEquals("New talk", dao().getSpeakerById(2)!!.name)
    }

    @Test
    fun listQueriesFilterBySectionAndDurationAndDeleteOnlyTheUnlistedIds() = runBlocking {
        fetch(SpeakerRepository(app), false)

        // Section bt holds talks 6, 5 and 3 in this order; only talk 6 falls in 60+, and an empty
        // duration list matches no talk at all.
        assertEquals(listOf(6, 5, 3), ids(dao().getSpeakersName("bt", all)))
        assertEquals(listOf(6), ids(dao().getSpeakersName("bt", listOf("60+"))))
        assertEquals(emptyList<Int>(), ids(dao().getSpeakersName("ss", emptyList())))
        // The returned list is a java.util.ArrayList.
        assertTrue(dao().getSpeakersName("ss", all) is java.util.ArrayList)

        // Ids are passed as strings, and every row whose id is not in the list is deleted, leaving
        // talks 1 and 2.
        dao().deleteMissingSpeakers(listOf("1", "2"))
        assertEquals(listOf(1, 2), ids(dao().getAll()))
    }

    @Test
    fun labelsRouteToTheQueriesOfEachCategory() = runBlocking {
        val repository = SpeakerRepository(app)
        fetch(repository, false)
        repository.addToFavourites("http://127.0.0.1:8765/mp3/Dan%20R.mp3")
        repository.updateIsRead("http://127.0.0.1:8765/mp3/Anna%20K.mp3")

        // Section ss holds talks 1 to 4. An unknown sort label still returns the whole section, in
        // the same 1, 2, 3, 4 order as Duration Short - Long.
        assertEquals(listOf(4, 3, 2, 1), ids(repository.getSpeakers("ss", "Name Z - A", all)))
        assertEquals(listOf(1, 2, 3, 4), ids(repository.getSpeakers("ss", "no such label", all)))
        assertEquals(listOf(1, 2, 3, 4), ids(repository.getSpeakers("ss", "Duration Short - Long", all)))
        assertEquals(listOf(2, 4, 1, 3), ids(repository.getSpeakers("ss", "Date Added New - Old", all)))
        assertEquals(listOf(3, 1, 2, 4), ids(repository.getSpeakers("ss", "Year Recorded Old - New", all)))
        // fv lists favourites only (Dan, id 4), and hs lists only the talk marked read (Anna, id
        // 1).
        assertEquals(listOf(4), ids(repository.getSpeakers("fv", "Name A - Z", all)))
        assertEquals(listOf(1), ids(repository.getSpeakers("hs", "Name A - Z", all)))
        // dl keeps the talks whose filenames are passed, here talks 5 and 2 from two different
        // sections. With no filenames it returns nothing, and the unknown category xx also returns
        // nothing.
        assertEquals(listOf(5, 2), ids(repository.getSpeakers("dl", "Name Z - A", all, listOf("BobMsStory.mp3", "ChapterOne.mp3"))))
        assertEquals(emptyList<Int>(), ids(repository.getSpeakers("dl", "Name A - Z", all)))
        assertEquals(emptyList<Int>(), ids(repository.getSpeakers("xx", "Name A - Z", all)))
    }

    @Test
    fun checkIfFavouriteTellsAFavouriteFromTheRest() = runBlocking {
        val repository = SpeakerRepository(app)
        fetch(repository, false)
        repository.addToFavourites("http://127.0.0.1:8765/mp3/Dan%20R.mp3")

        assertTrue(repository.checkIfFavourite("http://127.0.0.1:8765/mp3/Dan%20R.mp3"))
        assertFalse(repository.checkIfFavourite("http://127.0.0.1:8765/mp3/Anna%20K.mp3"))
        repository.removeFromFavourites("http://127.0.0.1:8765/mp3/Dan%20R.mp3")
        assertFalse(repository.checkIfFavourite("http://127.0.0.1:8765/mp3/Dan%20R.mp3"))
    }

    @Test
    fun theTimeFilterTakesEveryDurationWhenNoBoxIsTicked() {
        val prefs = app.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)
        // With check15 unticked, no duration box is ticked and all four ss talks come back; with
        // it ticked, only talk 1 is under 15 minutes.
        for ((ticked, expected) in listOf(false to listOf(1, 2, 3, 4), true to listOf(1))) {
            prefs.edit().putBoolean("check15", ticked).commit()
            val viewModel = SpeakerViewModel(app)
            var lists: Map<String, List<Speaker>>? = null
            val observer = Observer<Map<String, List<Speaker>>> { lists = it }
            // observeForever needs no lifecycle owner, and the observer is removed again so that
            // the next round's view model is read on its own.
            viewModel.speakers.observeForever(observer)
            viewModel.fetchSpeakers()
            Host.settle { lists != null }
            viewModel.speakers.removeObserver(observer)
            assertEquals(expected, ids(lists!!.getValue("ss")))
        }
    }

    @Test
    fun migrationsFromVersions3And2CarryTheOldRowsOver() = runBlocking {
        for (version in listOf(3, 2)) {
            // Each round calls Host.newProcess again before its database file is deleted and
            // rebuilt by hand.
            Host.newProcess()
            app.deleteDatabase("dbNA.db")
            // openOrCreateDatabase does not create missing folders, so the databases folder is
            // made first.
            SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("dbNA.db").apply { parentFile!!.mkdirs() }, null).use { db ->
                db.execSQL("CREATE TABLE speakerTable (id INTEGER PRIMARY KEY, name TEXT, description TEXT, url TEXT, dateadded TEXT, section TEXT, seconds INTEGER, language TEXT, othersection TEXT, event TEXT, yearrecorded TEXT, isFavourite INTEGER, isRead INTEGER, favouritesId INTEGER, historyId INTEGER, currentSpeaker INTEGER, position INTEGER)")
                db.execSQL("CREATE VIEW Speaker AS SELECT * FROM speakerTable")
                db.execSQL("INSERT INTO speakerTable (id, name, url, section, isFavourite, isRead, position) VALUES (40, 'Old talk', 'http://old/a.mp3', 'ss', 1, 1, 1234)")
                // This sets SQLite's user_version, which Room reads as the stored schema version
                // when the DAO first opens the file, and from which it upgrades.
                db.version = version
            }

            val rows = dao().getAll()

            assertEquals(listOf("Old talk"), rows.map { it.name })
            // The favourite flag, the read flag and position 1234 survive the upgrade, and isNew
            // comes out false for the old row.
            assertEquals(listOf(true, true, 1234, false), rows.single().let { listOf(it.isFavourite, it.isRead, it.position, it.isNew) })
        }
    }
}
