package com.raldator.icon.changernew.util.ads

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.logInstance

/**
 * Loads the shared interstitial that the launch() of the detail and preview screens show.
 */
object AdUtils {

    /**
     * Asks for an interstitial into App.interstitialAd, setting App.isAdReady when one arrives.
     * Does nothing while a load is running (App.isLoading) or while an ad is already held, so
     * repeated launches ask only once. A failed load only clears App.isLoading, so the next call
     * asks again.
     */
    fun load(activity: Activity) {
        if (App.isLoading || App.interstitialAd != null) {
            return
        }
        App.isLoading = true
        InterstitialAd.load(
            activity,
            Constant.UNIT_ID_AD_INTERSTITIAL_APP,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    App.interstitialAd = interstitialAd
                    App.isAdReady = true
                    App.isLoading = false
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    App.isLoading = false
                    logInstance.e("_______ interstitial not loaded: " + loadAdError.message)
                }
            })
    }
}
