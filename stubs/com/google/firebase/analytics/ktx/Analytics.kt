// Stand-in for the Firebase Analytics Kotlin extensions (see ../FirebaseAnalytics.kt).
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val instance = FirebaseAnalytics()

/**
 * Needs no initialized default app, unlike the real getter.
 */
val Firebase.analytics: FirebaseAnalytics
    get() = instance
