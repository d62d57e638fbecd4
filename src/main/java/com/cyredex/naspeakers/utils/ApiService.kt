/*
 * Declares the single Retrofit call that fetches the speakers list as JSON records from
 * speakers.json.
 */
package com.cyredex.naspeakers.utils

import com.cyredex.naspeakers.data.db.SpeakerJSON
import retrofit2.Call
import retrofit2.http.GET

/**
 * The speakers server's API, relative to SpeakerRepository's base URL.
 */
interface ApiService {
    @GET("speakers.json")
    fun getSpeakers(): Call<List<SpeakerJSON>>
}
