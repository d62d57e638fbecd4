// Stand-in for the Firebase Kotlin entry point (see ../analytics/FirebaseAnalytics.kt).
package com.google.firebase.ktx

object Firebase
