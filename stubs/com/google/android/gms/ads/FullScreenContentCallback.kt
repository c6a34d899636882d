// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
// calls. Every load answers "no fill", so the app's ad paths run with no ad on screen.
package com.google.android.gms.ads

/**
 * Events of a full-screen ad (interstitial or app-open) once show() is called. Every hook defaults
 * to a no-op, so subclasses override only the events they handle.
 */
open class FullScreenContentCallback {
    /** The ad was closed and the app is back on screen. */
    open fun onAdDismissedFullScreenContent() {}

    /** The ad could not be shown; [adError] says why. */
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}

    /** The ad is now on screen. */
    open fun onAdShowedFullScreenContent() {}
}
