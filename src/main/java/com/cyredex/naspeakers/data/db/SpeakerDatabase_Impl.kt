/*
 * Defines the concrete speakers database: it creates, drops and validates a single `speakers`
 * table, feeds table changes to an invalidation tracker, and hands out one shared DAO. On open the
 * schema check in onValidateSchema compares the live table with the expected columns, and a
 * mismatch fails validation with both descriptions. Hooks run in the order the open delegate's
 * caller chooses, but onOpen must start the tracker before observers can see writes. No foreign
 * keys, indices, views, auto-migrations or shadow tables are declared, so every related collection
 * is empty.
 */
package com.cyredex.naspeakers.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class SpeakerDatabase_Impl : SpeakerDatabase() {
  /**
   * Built on the first getSpeakerDao call and reused afterwards; Kotlin's default lazy is
   * synchronized, so concurrent first calls still share one instance.
   */
  private val _speakerDao: Lazy<SpeakerDao> = lazy {
    SpeakerDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 4 is the schema version; the first hash is the same string written to
    // room_master_table in createAllTables, so the two must change together.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "d4a149b999f140b2f7870a7aec3fbfb3", "da7b0683d3dee52c94ab4dd95db4b8e3") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // No column is NOT NULL, so every field may be stored as null; flags such as isFavourite
        // and isRead are plain INTEGER values, and AUTOINCREMENT assigns a fresh id when none is
        // given.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `speakers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `description` TEXT, `url` TEXT, `dateadded` TEXT, `section` TEXT, `seconds` INTEGER, `language` TEXT, `othersection` TEXT, `event` TEXT, `yearrecorded` TEXT, `isFavourite` INTEGER, `isRead` INTEGER, `favouritesId` INTEGER, `historyId` INTEGER, `currentSpeaker` INTEGER, `isNew` INTEGER, `position` INTEGER, `sort` TEXT, `trackDuration` TEXT, `timeFilter` TEXT, `filename` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single identity row even if this runs more than
        // once.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd4a149b999f140b2f7870a7aec3fbfb3')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the speakers table is dropped; room_master_table is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `speakers`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Without this, the invalidation tracker never learns of writes to speakers, so observers
        // would not be notified.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsSpeakers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, type, notNull, primary key position, default and origin; id is the
        // only column with position 1, and each later column uses 0.
        _columnsSpeakers.put("id", TableInfo.Column("id", "INTEGER", false, 1, null, 1))
        _columnsSpeakers.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsSpeakers.put("description", TableInfo.Column("description", "TEXT", false, 0, null,
            1))
        _columnsSpeakers.put("url", TableInfo.Column("url", "TEXT", false, 0, null, 1))
        _columnsSpeakers.put("dateadded", TableInfo.Column("dateadded", "TEXT", false, 0, null, 1))
        _columnsSpeakers.put("section", TableInfo.Column("section", "TEXT", false, 0, null, 1))
        _columnsSpeakers.put("seconds", TableInfo.Column("seconds", "INTEGER", false, 0, null, 1))
        _columnsSpeakers.put("language", TableInfo.Column("language", "TEXT", false, 0, null, 1))
        _columnsSpeakers.put("othersection", TableInfo.Column("othersection", "TEXT", false, 0,
            null, 1))
        _columnsSpeakers.put("event", TableInfo.Column("event", "TEXT", false, 0, null, 1))
        _columnsSpeakers.put("yearrecorded", TableInfo.Column("yearrecorded", "TEXT", false, 0,
            null, 1))
        _columnsSpeakers.put("isFavourite", TableInfo.Column("isFavourite", "INTEGER", false, 0,
            null, 1))
        _columnsSpeakers.put("isRead", TableInfo.Column("isRead", "INTEGER", false, 0, null, 1))
        _columnsSpeakers.put("favouritesId", TableInfo.Column("favouritesId", "INTEGER", false, 0,
            null, 1))
        _columnsSpeakers.put("historyId", TableInfo.Column("historyId", "INTEGER", false, 0, null,
            1))
        _columnsSpeakers.put("currentSpeaker", TableInfo.Column("currentSpeaker", "INTEGER", false,
            0, null, 1))
        _columnsSpeakers.put("isNew", TableInfo.Column("isNew", "INTEGER", false, 0, null, 1))
        _columnsSpeakers.put("position", TableInfo.Column("position", "INTEGER", false, 0, null, 1))
        _columnsSpeakers.put("sort", TableInfo.Column("sort", "TEXT", false, 0, null, 1))
        _columnsSpeakers.put("trackDuration", TableInfo.Column("trackDuration", "TEXT", false, 0,
            null, 1))
        _columnsSpeakers.put("timeFilter", TableInfo.Column("timeFilter", "TEXT", false, 0, null, 1))
        _columnsSpeakers.put("filename", TableInfo.Column("filename", "TEXT", false, 0, null, 1))
        val _foreignKeysSpeakers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSpeakers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSpeakers: TableInfo = TableInfo("speakers", _columnsSpeakers, _foreignKeysSpeakers,
            _indicesSpeakers)
        // Reads the table as it actually exists on disk; equality covers columns, foreign keys and
        // indices, so a missing `filename` column or a changed type makes the check fail.
        val _existingSpeakers: TableInfo = read(connection, "speakers")
        if (!_infoSpeakers.equals(_existingSpeakers)) {
          // The message prints the expected description followed by the found one, so the
          // differing column can be spotted side by side.
          return ValidationResult(false, """
              |speakers(com.cyredex.naspeakers.data.db.Speaker).
              | Expected:
              |""".trimMargin() + _infoSpeakers + """
              |
              | Found:
              |""".trimMargin() + _existingSpeakers)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // Only speakers is tracked; the empty maps mean no FTS shadow tables or views depend on it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "speakers")
  }

  public override fun clearAllTables() {
    // The false flag matches the empty foreign key set declared in the schema check.
    super.performClear(false, "speakers")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The converters the DAO needs are listed under its class, so the database can check they were
    // supplied.
    _typeConvertersMap.put(SpeakerDao::class, SpeakerDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // Empty set: this database declares no auto-migration specs, and createAutoMigrations likewise
    // returns none.
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the single lazily built DAO instance.
   */
  public override fun getSpeakerDao(): SpeakerDao = _speakerDao.value
}
