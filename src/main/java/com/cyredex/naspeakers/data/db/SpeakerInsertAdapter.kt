/*
 * Binds one Speaker into an INSERT OR REPLACE statement across the 22 columns of `speakers`, in
 * the form Room's EntityInsertAdapter expects. createQuery supplies the SQL text with positional
 * placeholders, and bind fills placeholder n from the field matching the nth listed column. Each
 * nullable field becomes SQL NULL when absent; strings are bound with bindText, while numbers and
 * booleans are bound with bindLong. Adding, removing or reordering a column means changing the
 * column list, the placeholder count and the bind indices together.
 */
package com.cyredex.naspeakers.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class SpeakerInsertAdapter : EntityInsertAdapter<Speaker>() {
    /**
     * OR REPLACE deletes a row with a conflicting key and inserts this one, so every column, flags
     * included, takes the entity's values; nothing is merged as in SpeakerDao.upsertAll.
     */
    override fun createQuery(): String = "INSERT OR REPLACE INTO `speakers` (`id`,`name`,`description`,`url`,`dateadded`,`section`,`seconds`,`language`,`othersection`,`event`,`yearrecorded`,`isFavourite`,`isRead`,`favouritesId`,`historyId`,`currentSpeaker`,`isNew`,`position`,`sort`,`trackDuration`,`timeFilter`,`filename`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    /**
     * Bind indices start at 1 and follow the column order in createQuery.
     */
    override fun bind(statement: SQLiteStatement, entity: Speaker) {
        val _tmpId: Int? = entity.id
        // A null id binds NULL; in the table the migration builds, id is INTEGER PRIMARY KEY, so
        // SQLite then assigns a fresh id.
        if (_tmpId == null) {
            statement.bindNull(1)
        } else {
            statement.bindLong(1, _tmpId.toLong())
        }
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
            statement.bindNull(2)
        } else {
            statement.bindText(2, _tmpName)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, _tmpDescription)
        }
        val _tmpUrl: String? = entity.url
        if (_tmpUrl == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmpUrl)
        }
        val _tmpDateadded: String? = entity.dateadded
        if (_tmpDateadded == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpDateadded)
        }
        val _tmpSection: String? = entity.section
        if (_tmpSection == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpSection)
        }
        val _tmpSeconds: Int? = entity.seconds
        if (_tmpSeconds == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, _tmpSeconds.toLong())
        }
        val _tmpLanguage: String? = entity.language
        if (_tmpLanguage == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpLanguage)
        }
        val _tmpOthersection: String? = entity.othersection
        if (_tmpOthersection == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, _tmpOthersection)
        }
        val _tmpEvent: String? = entity.event
        if (_tmpEvent == null) {
            statement.bindNull(10)
        } else {
            statement.bindText(10, _tmpEvent)
        }
        val _tmpYearrecorded: String? = entity.yearrecorded
        if (_tmpYearrecorded == null) {
            statement.bindNull(11)
        } else {
            statement.bindText(11, _tmpYearrecorded)
        }
        // Booleans are stored as 1/0 and null stays NULL. Example: true binds 1, which the DAO's
        // isFavourite = 1 queries match, while a NULL flag matches neither = 1 nor = 0.
        val _tmpIsFavourite: Int? = entity.isFavourite?.let { if (it) 1 else 0 }
        if (_tmpIsFavourite == null) {
            statement.bindNull(12)
        } else {
            statement.bindLong(12, _tmpIsFavourite.toLong())
        }
        val _tmpIsRead: Int? = entity.isRead?.let { if (it) 1 else 0 }
        if (_tmpIsRead == null) {
            statement.bindNull(13)
        } else {
            statement.bindLong(13, _tmpIsRead.toLong())
        }
        val _tmpFavouritesId: Int? = entity.favouritesId
        if (_tmpFavouritesId == null) {
            statement.bindNull(14)
        } else {
            statement.bindLong(14, _tmpFavouritesId.toLong())
        }
        val _tmpHistoryId: Int? = entity.historyId
        if (_tmpHistoryId == null) {
            statement.bindNull(15)
        } else {
            statement.bindLong(15, _tmpHistoryId.toLong())
        }
        // currentSpeaker is already an Int here, so it is bound as is rather than converted from a
        // Boolean.
        val _tmpCurrentSpeaker: Int? = entity.currentSpeaker
        if (_tmpCurrentSpeaker == null) {
            statement.bindNull(16)
        } else {
            statement.bindLong(16, _tmpCurrentSpeaker.toLong())
        }
        // isNew follows the same 1/0 mapping; removeNewFlag later resets it to false on every row.
        val _tmpIsNew: Int? = entity.isNew?.let { if (it) 1 else 0 }
        if (_tmpIsNew == null) {
            statement.bindNull(17)
        } else {
            statement.bindLong(17, _tmpIsNew.toLong())
        }
        // position is an Int here but is widened to a long for binding; the DAO writes it as Long
        // through updatePosition.
        val _tmpPosition: Int? = entity.position
        if (_tmpPosition == null) {
            statement.bindNull(18)
        } else {
            statement.bindLong(18, _tmpPosition.toLong())
        }
        val _tmpSort: String? = entity.sort
        if (_tmpSort == null) {
            statement.bindNull(19)
        } else {
            statement.bindText(19, _tmpSort)
        }
        val _tmpTrackDuration: String? = entity.trackDuration
        if (_tmpTrackDuration == null) {
            statement.bindNull(20)
        } else {
            statement.bindText(20, _tmpTrackDuration)
        }
        // The DAO list queries compare timeFilter with IN, so binding NULL here leaves the row out
        // of all of them.
        val _tmpTimeFilter: String? = entity.timeFilter
        if (_tmpTimeFilter == null) {
            statement.bindNull(21)
        } else {
            statement.bindText(21, _tmpTimeFilter)
        }
        // filename is the key for the download queries and updatePositionFromFileName, so a null
        // here keeps the row out of both.
        val _tmpFilename: String? = entity.filename
        if (_tmpFilename == null) {
            statement.bindNull(22)
        } else {
            statement.bindText(22, _tmpFilename)
        }
    }

}
