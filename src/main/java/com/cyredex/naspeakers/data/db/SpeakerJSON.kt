/*
 * Holds one speaker record as Gson reads it from JSON; every field is nullable, so absent keys
 * become null, and local-state columns such as isFavourite or position are absent here.
 */
package com.cyredex.naspeakers.data.db

import com.google.gson.annotations.SerializedName

data class SpeakerJSON(
    val id: Int?,
    val name: String?,
    val description: String?,
    val url: String?,
    val dateadded: String?,
    val section: String?,
    val seconds: Int?,
    val language: String?,
    val othersection: String?,
    val event: String?,
    val yearrecorded: String?,
    @SerializedName("isNew")
    val isNew: Int?,
    val sort: String?,
    val trackDuration: String?,
    val timeFilter: String?,
    val filename: String?
)
