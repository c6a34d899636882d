/*
 * Abstract listener for ad events whose hooks all have empty bodies, so a subclass overrides only
 * the events it needs.
 */
package com.raldator.icon.changernew.util.ads.purchase.funtion;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public abstract class AdCallback {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdImpression() {}

    public void onAdLeftApplication() {}

    /**
     * Failure comes through two overloads, and overriding one leaves the other a no-op.
     */
    public void onAdFailedToLoad(int errorCode) {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {}
}
