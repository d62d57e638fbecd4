// Stand-in for the Firebase Analytics client, which no registry here serves: a plain instance that
// records nothing.
package com.google.firebase.analytics

/**
 * Has no logEvent or other members, unlike the real class.
 */
class FirebaseAnalytics internal constructor()
