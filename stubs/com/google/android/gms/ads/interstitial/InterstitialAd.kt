// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
// calls. Every load answers "no fill", so the app's ad paths run with no ad on screen.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds

/**
 * A loaded full-screen ad, shown once. [load] never produces one here, so the only instances are
 * a test's own subclasses, which decide what [show] does and when to tell
 * [fullScreenContentCallback]. The app sets that callback right after calling show().
 */
abstract class InterstitialAd {

    /** Told when the ad is shown, fails to show, or is dismissed. */
    open var fullScreenContentCallback: FullScreenContentCallback? = null

    /** Shows the ad over [activity]. */
    abstract fun show(activity: Activity)

    companion object {
        /**
         * Asks for an interstitial of [adUnitId]. The answer arrives on the main looper: here it is
         * always [InterstitialAdLoadCallback.onAdFailedToLoad] with "no fill".
         */
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            adRequest: AdRequest,
            loadCallback: InterstitialAdLoadCallback
        ) {
            MobileAds.answerNoFill(adUnitId) { error -> loadCallback.onAdFailedToLoad(error) }
        }
    }
}
