// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
// calls. Every load answers "no fill", so the app's ad paths run with no ad on screen.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * Loads native ads for one unit id. A loaded ad would go to the listener given to
 * [Builder.forUnifiedNativeAd]; here every load ends in [AdListener.onAdFailedToLoad] with
 * "no fill", so that listener is never called.
 */
class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeAdLoadedListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener?,
    private val adListener: AdListener?
) {

    fun loadAd(adRequest: AdRequest) {
        MobileAds.answerNoFill(adUnitId) { error -> adListener?.onAdFailedToLoad(error) }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var nativeAdLoadedListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener): Builder {
            nativeAdLoadedListener = listener
            return this
        }

        fun withAdListener(listener: AdListener): Builder {
            adListener = listener
            return this
        }

        fun build(): AdLoader = AdLoader(adUnitId, nativeAdLoadedListener, adListener)
    }
}
