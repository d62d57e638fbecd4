/*
 * Wraps the User Messaging Platform consent flow in a process-wide singleton. getInstance builds
 * it once from the first caller's context. gatherConsent then refreshes the consent information
 * from an activity and shows the form if one is required, after which canRequestAds reflects the
 * stored result. showPrivacyOptionsForm reopens the form so the user can change the choice.
 */
package com.cyredex.naspeakers.utils

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm.OnConsentFormDismissedListener
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * One per process: asks the User Messaging Platform for the user's consent and tells whether ads
 * may be requested.
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    /**
     * Read from the consent information on every access, so it follows a consent update at once.
     */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /**
     * Updates the consent information, shows the consent form when one is required, and then calls
     * the listener with the error that stopped it, or null.
     */
    fun gatherConsent(activity: Activity, onConsentGatheringComplete: OnConsentFormDismissedListener) {
        val params = ConsentRequestParameters.Builder().build()
        // Exactly one path reaches the listener: the success callback passes it to the form
        // loader, and the failure callback calls it with the request error.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onConsentGatheringComplete) },
            { requestConsentError -> onConsentGatheringComplete.onConsentFormDismissed(requestConsentError) }
        )
    }

    fun showPrivacyOptionsForm(activity: Activity, onConsentFormDismissed: OnConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissed)
    }

    companion object {
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * Double-checked locking on the volatile field: the second null check inside synchronized
         * stops two threads from both constructing an instance. Contexts passed after the first
         * are ignored.
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            instance ?: synchronized(this) {
                instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
            }
    }
}
