/*
 * Shows a list of gallery items for one of three detail kinds, and decides on each open request
 * whether an interstitial ad comes first. Callers go through launch, which opens the screen at
 * once when ads are removed; otherwise it routes through the app-wide ad state (interstitialAd,
 * isShowSession, isAdReady) and the flag and counter kept in dataStore. Once open, onCreate picks
 * a request from the intent's detail kind, asks the view model for details and feeds each observed
 * list to the adapter. onResume starts an ad load when none is held, and item taps open the
 * preview screen.
 */
package com.raldator.icon.changernew.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.raldator.icon.changernew.App.Companion.dataStore
import com.raldator.icon.changernew.App.Companion.interstitialAd
import com.raldator.icon.changernew.App.Companion.isAdReady
import com.raldator.icon.changernew.App.Companion.isShowSession
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.data.request.DetailRequest
import com.raldator.icon.changernew.ui.adapter.GalleryAdapter
import com.raldator.icon.changernew.ui.base.BaseActivity
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.interfaces.OnClickGalleryListener
import com.raldator.icon.changernew.ui.viewmodel.MainViewModel
import com.raldator.icon.changernew.ui.widget.ProgressHUD
import com.raldator.icon.changernew.ui.widget.ScollLinearLayoutManager
import com.raldator.icon.changernew.util.logInstance
import com.raldator.icon.changernew.util.MainThreadExecutor
import com.raldator.icon.changernew.util.ads.AdUtils
import com.raldator.icon.changernew.util.ads.purchase.PurchaseManager

import kotlinx.android.synthetic.main.activity_gallery_detail.*

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class GalleryDetailActivity : BaseActivity(), OnClickGalleryListener {

    /**
     * Read once, on first access. It is null when the extra is absent, and then no branch of the
     * when in onCreate matches.
     */
    private val typeDetail: String? by lazy { intent.getStringExtra(TYPE_OF_DETAIL) }
    private lateinit var executor: MainThreadExecutor
    var detailRequest: DetailRequest? = null
    /**
     * Built directly rather than through a provider, so each activity instance gets its own view
     * model and onCreate fetches again after recreation.
     */
    private var liveViewModel: MainViewModel = MainViewModel()
    var mLayoutManager: ScollLinearLayoutManager? = null
    var adapter: GalleryAdapter? = null

    companion object {
        private const val TYPE_OF_DETAIL = "type_of_detail"
        private var count = 1
        /**
         * When ads are not removed, the ad paths cast context to Activity, so the caller must pass
         * one. While an ad is showing, the screen opens only from the ad callbacks, after the ad
         * closes or fails.
         */
        fun launch(context: Context, item: String) {
            if (PurchaseManager.getInstance().isRemovedAds(context)) {
                val intent = Intent(context, GalleryDetailActivity::class.java)
                intent.putExtra(TYPE_OF_DETAIL, item)
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                // The first-open flag defaults to true. Only dismissing an ad (or failing to show
                // it) clears it, so until then every call takes this branch.
                if (dataStore.getBoolean(Constant.KEY_FIRST_OPEN_MAIN, true)) {
                    // interstitialAd is shared across the app, and only a loaded, non-null one is
                    // shown.
                    if (interstitialAd != null) {
                        logInstance.e("_______ QC ko null")
                        // isShowSession stays false while the ad is on screen and is set back to
                        // true once it is dismissed or fails to show.
                        isShowSession = false
                        interstitialAd?.show(context as Activity)
                        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                interstitialAd = null
                                isShowSession = true
                                dataStore.putBoolean(Constant.KEY_FIRST_OPEN_MAIN, false)
                                val intent = Intent(context, GalleryDetailActivity::class.java)
                                intent.putExtra(TYPE_OF_DETAIL, item)
                                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }

                            override fun onAdShowedFullScreenContent() {
                                isAdReady = false
                                interstitialAd = null
                            }

                            // An ad that can't be shown opens the screen as a closed one does.
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                onAdDismissedFullScreenContent()
                            }
                        }
                    } else {
                        logInstance.e("_______ QC null")
                        // With no ad loaded, the screen opens at once and a load is started for
                        // later calls.
                        AdUtils.load(context as Activity)
                        val intent = Intent(context, GalleryDetailActivity::class.java)
                        intent.putExtra(TYPE_OF_DETAIL, item)
                        context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                } else {
                    // The count is reloaded from dataStore on each call, so the companion field
                    // only carries it between this read and the write below. Trace from a reset: 1
                    // opens the screen and stores 2, 2 opens it and stores 3, and 3 with an ad
                    // loaded shows the ad and resets to 1. So the ad comes every third open. With
                    // no ad at 3, the count keeps rising until an ad is loaded.
                    count = dataStore.getInt(Constant.OPEN_MAIN_COUNT, 1)
                    if (count > 2 && interstitialAd != null) {
                        isShowSession = false
                        interstitialAd?.show(context as Activity)
                        interstitialAd?.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    interstitialAd = null
                                    isShowSession = true
                                    // Resetting to 1 restarts the three-open cycle.
                                    dataStore.putInt(Constant.OPEN_MAIN_COUNT, 1)
                                    val intent = Intent(context, GalleryDetailActivity::class.java)
                                    intent.putExtra(TYPE_OF_DETAIL, item)
                                    context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                }

                                override fun onAdShowedFullScreenContent() {
                                    isAdReady = false
                                    interstitialAd = null
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    onAdDismissedFullScreenContent()
                                }
                            }
                    } else {
                        count += 1
                        dataStore.putInt(Constant.OPEN_MAIN_COUNT, count)
                        val intent = Intent(context, GalleryDetailActivity::class.java)
                        intent.putExtra(TYPE_OF_DETAIL, item)
                        context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
            }

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_detail)
        executor = MainThreadExecutor()
        adapter = GalleryAdapter(this, this)
        mLayoutManager = ScollLinearLayoutManager(this)
        rcvDetail.layoutManager = mLayoutManager
        OverScrollDecoratorHelper.setUpOverScroll(rcvDetail, OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
        rcvDetail.adapter = adapter
        // Shown before the request is made, and dismissed only from the observer below.
        val progressHUD = ProgressHUD.show(this)
        // Each known kind picks a request and a toolbar title. The first DetailRequest argument is
        // 0, 1 or 2 by kind, and the second is 1 for all three. Any other kind, or a null one,
        // leaves detailRequest null, so nothing is fetched or observed.
        when (typeDetail) {
            Constant.TYPE_DISCOVER_DETAIL -> {
            detailRequest = DetailRequest(0, 1)
            setUpToolbarDetail(Constant.KEY_DISCOVER_DETAIL)
        }
            Constant.TYPE_DOWNLOAD_DETAIL -> {
            detailRequest = DetailRequest(1, 1)
            setUpToolbarDetail(Constant.KEY_TOP_DOWNLOAD_DETAIL)
        }
            Constant.TYPE_NEWEST_DETAIL -> {
            detailRequest = DetailRequest(2, 1)
            setUpToolbarDetail(Constant.KEY_NEWEST_DETAIL)
        }
    }
    detailRequest?.let {
        liveViewModel.getDetails(it, executor)
        // Each emitted list replaces the adapter's contents. The dismiss is posted to the main
        // looper, so it runs after this callback returns, and a later emission calls dismiss
        // again.
        liveViewModel.detailLiveData.observe(this) {
            adapter?.submitList(it)
            Handler(Looper.getMainLooper()).post {
                progressHUD.dismiss()
            }
        }
    }

}

/**
 * Runs on every return to the screen, not only the first.
 */
override fun onResume() {
    super.onResume()
    liveViewModel.getMainContent()
    // When ads are not removed and no interstitial is held, a load starts so that one may be ready
    // for the next launch.
    if (PurchaseManager.getInstance().isRemovedAds(this)) {}
    else {
        if (interstitialAd == null) {
            AdUtils.load(this)
        }
    }
}

/**
 * The adapter was built with this activity as its listener, so a tapped item arrives here and
 * opens its preview.
 */
override fun onItemClick(item: ChildContent) {
    PreviewThemeActivity.launch(this, item)
}
}
