// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
// calls. Every load answers "no fill", so the app's ad paths run with no ad on screen.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

/**
 * A loaded app-open ad, shown once when the app comes to the front. [load] never produces one
 * here, so the only instances are a test's own subclasses.
 */
abstract class AppOpenAd {

    /** Told when the ad is shown, fails to show, or is dismissed. */
    open var fullScreenContentCallback: FullScreenContentCallback? = null

    /** Shows the ad over [activity]. */
    abstract fun show(activity: Activity)

    /**
     * The answer to [load]: exactly one of the two hooks is called, on the main thread.
     */
    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(appOpenAd: AppOpenAd) {}

        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        /**
         * Asks for an app-open ad of [adUnitId]. The answer arrives on the main looper: here it is
         * always [AppOpenAdLoadCallback.onAdFailedToLoad] with "no fill".
         */
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            adRequest: AdRequest,
            loadCallback: AppOpenAdLoadCallback
        ) {
            MobileAds.answerNoFill(adUnitId) { error -> loadCallback.onAdFailedToLoad(error) }
        }
    }
}
