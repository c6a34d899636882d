package com.raldator.icon.changernew.util.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.ads.purchase.PurchaseManager
import com.raldator.icon.changernew.util.logInstance

/**
 * Shows an app-open ad each time the app comes to the front, unless ads are removed. Constructing
 * it registers it with the process lifecycle and with [app]'s activity callbacks, so it must be
 * built on the main thread (App.onCreate does).
 *
 * When no ad is held at that moment, one is asked for, to be shown the next time the app comes to
 * the front. A failed load only clears the loading flag.
 */
class AppOpenManager(private val app: App) : LifecycleObserver,
    Application.ActivityLifecycleCallbacks {

    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false
    private var isShowingAd = false

    /**
     * The activity on screen, which the ad is shown over. Cleared when that activity is destroyed.
     */
    private var currentActivity: Activity? = null

    init {
        app.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Called by the process lifecycle when the app's first activity starts, i.e. on each return to
     * the front.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        showAdIfAvailable()
    }

    private fun isRemovedAds(): Boolean = PurchaseManager.getInstance().isRemovedAds(app)

    private fun showAdIfAvailable() {
        if (isShowingAd || isRemovedAds()) {
            return
        }
        val ad = appOpenAd
        val activity = currentActivity
        if (ad == null || activity == null) {
            fetchAd()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // An ad is shown once, so a fresh one is asked for the next return.
                appOpenAd = null
                isShowingAd = false
                fetchAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                isShowingAd = false
                fetchAd()
            }

            override fun onAdShowedFullScreenContent() {
                isShowingAd = true
            }
        }
        ad.show(activity)
    }

    private fun fetchAd() {
        if (isLoadingAd || appOpenAd != null || isRemovedAds()) {
            return
        }
        isLoadingAd = true
        AppOpenAd.load(
            app,
            Constant.UNIT_ID_AD_OPEN_APP,
            AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    this@AppOpenManager.appOpenAd = appOpenAd
                    isLoadingAd = false
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    isLoadingAd = false
                    logInstance.e("_______ app open ad not loaded: " + loadAdError.message)
                }
            })
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the activity being held is dropped, so a later screen stays the target.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }
}
