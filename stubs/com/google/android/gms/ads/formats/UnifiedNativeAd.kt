// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
// calls. Every load answers "no fill", so the app's ad paths run with no ad on screen.
package com.google.android.gms.ads.formats

/**
 * A loaded native ad: the texts the app lays out itself. Any of them may be missing.
 */
abstract class UnifiedNativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?

    /**
     * Told when a native ad has loaded.
     */
    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd)
    }
}
