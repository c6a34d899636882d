// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
// calls. Every load answers "no fill", so the app's ad paths run with no ad on screen.
package com.google.android.gms.ads

/**
 * The error a failed load reports. Here every load fails with [AdRequest.ERROR_CODE_NO_FILL].
 */
class LoadAdError(code: Int, message: String) : AdError(code, message)
