// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
// calls. Every load answers "no fill", so the app's ad paths run with no ad on screen.
package com.google.android.gms.ads

/**
 * Load events of an [AdLoader]. The hook defaults to a no-op.
 */
abstract class AdListener {
    /** The load failed; here always with [AdRequest.ERROR_CODE_NO_FILL]. */
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
