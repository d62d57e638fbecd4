/*
 * Defines the Room entity stored in the speakers table; every column is nullable with a null
 * default, so a Speaker can be built with any subset of its fields.
 */
package com.cyredex.naspeakers.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "speakers")
data class Speaker(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var name: String? = null,
    var description: String? = null,
    var url: String? = null,
    var dateadded: String? = null,
    var section: String? = null,
    var seconds: Int? = null,
    var language: String? = null,
    var othersection: String? = null,
    var event: String? = null,
    var yearrecorded: String? = null,
    var isFavourite: Boolean? = null,
    var isRead: Boolean? = null,
    var favouritesId: Int? = null,
    var historyId: Int? = null,
    var currentSpeaker: Int? = null,
    var isNew: Boolean? = null,
    var position: Int? = null,
    val sort: String? = null,
    val trackDuration: String? = null,
    val timeFilter: String? = null,
    val filename: String? = null
)
