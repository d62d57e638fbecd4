// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app
// calls. Nothing is fetched or shown: a banner stays blank, and an interstitial is a blank ad.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

object MobileAds {
    fun interface OnInitializationCompleteListener {
        fun onInitializationComplete()
    }

    /**
     * The listener is never called here, while the real SDK calls it once initialization
     * completes.
     */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
    }

    @JvmStatic
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
    }

    @JvmStatic
    fun getVersion() = "stand-in"
}

class RequestConfiguration private constructor() {
    class Builder {
        fun setTestDeviceIds(testDeviceIds: List<String>) = this

        fun build() = RequestConfiguration()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize()
    }
}

/** A banner that stays blank. */
class AdView(context: Context) : View(context) {
    var adUnitId: String = ""

    fun setAdSize(adSize: AdSize) {
    }

    fun loadAd(adRequest: AdRequest) {
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}

    open fun onAdShowedFullScreenContent() {}
}
