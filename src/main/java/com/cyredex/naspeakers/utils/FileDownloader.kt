/*
 * Streams an HTTP response body into a file on the subscribing thread and reports progress as
 * percentages through an RxJava Observable.
 */
package com.cyredex.naspeakers.utils

import io.reactivex.Observable
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a url into a file. The Observable emits the percent of Content-Length written so far,
 * then completes; an HTTP error status ends in onError before the file is created.
 */
class FileDownloader(private val okHttpClient: OkHttpClient) {

    /**
     * The request runs synchronously through execute() on subscription, and any exception thrown
     * inside create reaches onError.
     */
    fun download(url: String, file: File): Observable<Int> = Observable.create { emitter ->
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Download failed: HTTP ${response.code}")
            val body = response.body ?: throw IOException("Download failed: empty response")
            val length = body.contentLength()
            var written = 0L
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        written += read
                        // Skipped when Content-Length is unknown (-1) or zero, so no progress is
                        // emitted; e.g. 4096 of 8192 bytes written emits 50.
                        if (length > 0) emitter.onNext((written * 100 / length).toInt())
                    }
                }
            }
            emitter.onComplete()
        }
    }
}
