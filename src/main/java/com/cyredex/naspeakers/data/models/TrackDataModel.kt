package com.cyredex.naspeakers.data.models

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Data model with parcelable
 */

// @Parcelize generates the CREATOR field, writeToParcel() and describeContents()
@Parcelize
data class TrackDataModel (
    val id: Long, // Number ID of song
    val name: String, // Name of song to display in view
    val description: String, // Item description if supplied/available
    var url: String, // Path to file e.g. https://files.example/folder/filename.mp3
    val isFavourite: Boolean = false
) : Parcelable
