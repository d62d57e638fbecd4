/*
 * Room database for the Speaker entity, handed out as one lazily built instance per process. It
 * carries two migrations to version 4, and both run the same five statements: they rebuild the old
 * speakerTable as `speakers` and copy its rows across. getInstance is the only way the code shown
 * obtains the database and its SpeakerDao.
 */
package com.cyredex.naspeakers.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [Speaker::class],
    views = [],
    version = 4,
    exportSchema = false
)
abstract class SpeakerDatabase : RoomDatabase() {
    abstract fun getSpeakerDao(): SpeakerDao

    companion object {
        @Volatile
        private var instance: SpeakerDatabase? = null

        fun getInstance(context: Context): SpeakerDatabase {
            // The first read skips the lock. The synchronized recheck means two threads racing on
            // the first call build only one database, and @Volatile makes the assignment visible
            // to other threads.
            return instance ?: synchronized(this) {
                // Using the application context keeps the singleton from holding onto an Activity.
                val i = instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    SpeakerDatabase::class.java,
                    "dbNA.db"
                )
                    .addMigrations(MIGRATION_3_4, MIGRATION_2_4)
                    .build()
                instance = i
                i
            }
        }

        private const val DROP_TEMP_TABLE = "DROP TABLE IF EXISTS speakerTemp;"
        /**
         * The id is not copied, so migrated rows get fresh ids. isNew starts at 0, while sort,
         * trackDuration, timeFilter and filename start as NULL, so copied rows match none of the
         * DAO's timeFilter queries until they are rewritten.
         */
        private const val INSERT_DATA = "\n            INSERT INTO speakers (\n                name, description, url, dateadded, section, seconds, language,\n                othersection, event, yearrecorded, isFavourite, isRead, favouritesId,\n                historyId, currentSpeaker, isNew, position, sort, trackDuration, timeFilter, filename\n            )\n            SELECT\n                name, description, url, dateadded, section, seconds, language,\n                othersection, event, yearrecorded, isFavourite, isRead, favouritesId,\n                historyId, currentSpeaker, 0, position, null, null, null, null\n            FROM speakerTemp;\n        "
        private const val DROP_VIEW = "DROP VIEW IF EXISTS Speaker;"
        /**
         * The old table must be named speakerTable; if it is missing, this statement throws and
         * the migration fails.
         */
        private const val CREATE_TEMP_TABLE = "ALTER TABLE speakerTable RENAME TO speakerTemp;"
        private const val CREATE_TABLE = "\n            CREATE TABLE IF NOT EXISTS speakers (\n                id INTEGER PRIMARY KEY AUTOINCREMENT,\n                name TEXT,\n                description TEXT,\n                url TEXT,\n                dateadded TEXT,\n                section TEXT,\n                seconds INTEGER,\n                language TEXT,\n                othersection TEXT,\n                event TEXT,\n                yearrecorded TEXT,\n                isFavourite INTEGER DEFAULT 0,\n                isRead INTEGER DEFAULT 0,\n                favouritesId INTEGER,\n                historyId INTEGER,\n                currentSpeaker INTEGER,\n                isNew INTEGER DEFAULT 0,\n                position INTEGER DEFAULT 0,\n                sort TEXT,\n                trackDuration TEXT,\n                timeFilter TEXT,\n                filename TEXT\n            );\n        "

        /**
         * The statements must run in this order: the rename frees the `speakers` name's source,
         * the new table must exist before the copy, and speakerTemp is dropped only after its rows
         * are copied.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(DROP_VIEW)
                db.execSQL(CREATE_TEMP_TABLE)
                db.execSQL(CREATE_TABLE)
                db.execSQL(INSERT_DATA)
                db.execSQL(DROP_TEMP_TABLE)
            }
        }

        /**
         * A version-2 file is taken straight to 4 with the same steps as from 3; no migration
         * starts at 1.
         */
        private val MIGRATION_2_4 = object : Migration(2, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(DROP_VIEW)
                db.execSQL(CREATE_TEMP_TABLE)
                db.execSQL(CREATE_TABLE)
                db.execSQL(INSERT_DATA)
                db.execSQL(DROP_TEMP_TABLE)
            }
        }
    }

}
