package com.raldator.icon.changernew.util.ads.purchase

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.ads.purchase.funtion.PurchaseCallback
import com.raldator.icon.changernew.util.logInstance

/**
 * The one-time "remove ads" purchase, through Google Play Billing. Ads count as removed once
 * Constant.KEY_IS_VIP is stored true in App.dataStore, which only a purchased result reported to
 * [onPurchasesUpdated] does. Outcomes reach the callback given to [setCallback] on the main thread.
 */
class PurchaseManager private constructor() : PurchasesUpdatedListener {

    /**
     * Held until replaced, so it outlives the screen that set it unless that screen sets another.
     */
    private var callback: PurchaseCallback? = null

    /** The connection of the purchase under way; null when none is. */
    private var billingClient: BillingClient? = null

    /** The product asked for by the last purchase; only a purchase of it removes ads. */
    private var productId: String = Constant.PRODUCT_PURCHASE

    fun isRemovedAds(context: Context): Boolean =
        App.dataStore.getBoolean(Constant.KEY_IS_VIP, false)

    fun setCallback(callback: PurchaseCallback) {
        this.callback = callback
    }

    /**
     * Connects to Play, looks up [productId] as an in-app product and opens Play's purchase screen
     * for it over [activity]. The result arrives in [onPurchasesUpdated]. Any failure on the way
     * (billing unavailable, disconnected, product unknown, screen not opened) reaches the callback
     * as purchaseFail(). A purchase already under way is dropped for this one.
     */
    fun purchase(activity: Activity, productId: String) {
        this.productId = productId
        billingClient?.endConnection()
        val client = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    launchPurchaseFlow(client, activity, productId)
                } else {
                    fail(client, "setup " + billingResult.responseCode + " " + billingResult.debugMessage)
                }
            }

            override fun onBillingServiceDisconnected() {
                fail(client, "service disconnected")
            }
        })
    }

    private fun launchPurchaseFlow(client: BillingClient, activity: Activity, productId: String) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(productId))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        client.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            val skuDetails = skuDetailsList?.firstOrNull { it.sku == productId }
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || skuDetails == null) {
                fail(client, "no product " + productId + ": " + billingResult.debugMessage)
                return@querySkuDetailsAsync
            }
            if (activity.isFinishing) {
                fail(client, "activity finishing")
                return@querySkuDetailsAsync
            }
            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            val launchResult = client.launchBillingFlow(activity, flowParams)
            if (launchResult.responseCode != BillingClient.BillingResponseCode.OK) {
                fail(client, "launch " + launchResult.responseCode + " " + launchResult.debugMessage)
            }
        }
    }

    /**
     * The billing library's answer to the purchase screen. A purchased purchase of the product
     * asked for stores Constant.KEY_IS_VIP and reports purchaseSuccess(); a pending one reports
     * nothing yet; any other answer (cancelled, error, already owned, another product) reports
     * purchaseFail().
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            logInstance.e("_______ purchase not made: " + billingResult.responseCode + " " + billingResult.debugMessage)
            onMainThread { callback?.purchaseFail() }
            return
        }
        val purchase = purchases.firstOrNull { it.skus.contains(productId) }
        when {
            purchase == null -> {
                logInstance.e("_______ purchase not made: no purchase of $productId")
                onMainThread { callback?.purchaseFail() }
            }
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED -> {
                App.dataStore.putBoolean(Constant.KEY_IS_VIP, true)
                acknowledge(purchase)
                onMainThread { callback?.purchaseSuccess() }
            }
            else -> logInstance.d("_______ purchase of $productId pending")
        }
    }

    /**
     * Play refunds a purchase left unacknowledged for three days. Without a ready connection there
     * is nothing to acknowledge through, so it is skipped.
     */
    private fun acknowledge(purchase: Purchase) {
        val client = billingClient
        if (purchase.isAcknowledged || client == null || !client.isReady) {
            return
        }
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        client.acknowledgePurchase(params) { billingResult ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                logInstance.e("_______ purchase not acknowledged: " + billingResult.debugMessage)
            }
        }
    }

    /**
     * Ends [client]'s attempt and reports purchaseFail(), once: a client that is no longer the
     * current one (replaced or already ended) reports nothing.
     */
    private fun fail(client: BillingClient, reason: String) {
        if (client !== billingClient) {
            return
        }
        billingClient = null
        client.endConnection()
        logInstance.e("_______ purchase failed: $reason")
        onMainThread { callback?.purchaseFail() }
    }

    private fun onMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            Handler(Looper.getMainLooper()).post { block() }
        }
    }

    companion object {
        @Volatile
        private var instance: PurchaseManager? = null

        fun getInstance(): PurchaseManager =
            instance ?: synchronized(this) {
                instance ?: PurchaseManager().also { instance = it }
            }
    }
}
