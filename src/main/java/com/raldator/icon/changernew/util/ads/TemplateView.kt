package com.raldator.icon.changernew.util.ads

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.ads.purchase.PurchaseManager
import com.raldator.icon.changernew.util.ads.purchase.funtion.AdCallback
import com.raldator.icon.changernew.util.logInstance

/**
 * The native ad slot of the gallery list (item_native_ads). It lays out its own views: an "Ad"
 * label, the headline, the body and the call-to-action. Nothing shows until an ad has loaded; when
 * a load fails the view hides itself (GONE), so the slot takes no room.
 */
class TemplateView : FrameLayout {

    private val density = resources.displayMetrics.density

    private val headlineView = TextView(context).apply {
        setTypeface(typeface, Typeface.BOLD)
        textSize = 16f
    }

    private val bodyView = TextView(context).apply {
        textSize = 14f
    }

    private val callToActionView = Button(context)

    private val contentView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        val padding = (12 * density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(TextView(context).apply {
            text = "Ad"
            textSize = 11f
        })
        addView(headlineView)
        addView(bodyView)
        addView(callToActionView, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.END })
        visibility = GONE
    }

    /** The ad on show, kept so a rebind shows it again instead of asking for another. */
    private var nativeAd: UnifiedNativeAd? = null
    private var isLoadingAd = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        addView(
            contentView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Unless ads are removed, asks for a native ad and shows it once it loads. An ad already
     * loaded is shown again at once, and no second request starts while one is running. With ads
     * removed, or when the load fails, the view is hidden.
     */
    fun loadAds(context: Context) {
        if (PurchaseManager.getInstance().isRemovedAds(context)) {
            hideAd()
            return
        }
        nativeAd?.let {
            showAd(it)
            return
        }
        if (isLoadingAd) {
            return
        }
        isLoadingAd = true
        requestNativeAd(context, object : AdCallback() {
            override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd) {
                isLoadingAd = false
                this@TemplateView.nativeAd = nativeAd
                showAd(nativeAd)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                isLoadingAd = false
                logInstance.e("_______ native ad not loaded: " + error.message)
                hideAd()
            }
        })
    }

    /**
     * Passes the loader's answer for Constant.UNIT_ID_AD_NATIVE_APP on to [callback].
     */
    private fun requestNativeAd(context: Context, callback: AdCallback) {
        AdLoader.Builder(context, Constant.UNIT_ID_AD_NATIVE_APP)
            .forUnifiedNativeAd { ad -> callback.onUnifiedNativeAdLoaded(ad) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    callback.onAdFailedToLoad(loadAdError)
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    private fun showAd(ad: UnifiedNativeAd) {
        headlineView.text = ad.headline
        bodyView.text = ad.body
        bodyView.visibility = if (ad.body.isNullOrEmpty()) GONE else VISIBLE
        callToActionView.text = ad.callToAction
        callToActionView.visibility = if (ad.callToAction.isNullOrEmpty()) GONE else VISIBLE
        contentView.visibility = VISIBLE
        visibility = VISIBLE
    }

    private fun hideAd() {
        contentView.visibility = GONE
        visibility = GONE
    }
}
