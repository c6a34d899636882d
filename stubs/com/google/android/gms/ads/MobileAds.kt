// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
// calls. Every load answers "no fill", so the app's ad paths run with no ad on screen.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Collections

/**
 * Entry point of the ad stand-in. It keeps the unit id of every load in [requests], so a test can
 * see that an ad was asked for.
 */
object MobileAds {

    /**
     * Unit ids of the loads asked for, oldest first, one entry per load. A test may clear it.
     */
    @JvmField
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    /**
     * Nothing needs setting up here, so [listener] is told at once, on the caller's thread.
     */
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) {
        listener()
    }

    /**
     * Records a load of [adUnitId] and answers it with a "no fill" error, posted on the main
     * looper as the SDK's results would be.
     */
    internal fun answerNoFill(adUnitId: String, onFailed: (LoadAdError) -> Unit) {
        requests.add(adUnitId)
        Handler(Looper.getMainLooper()).post {
            onFailed(LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."))
        }
    }
}
