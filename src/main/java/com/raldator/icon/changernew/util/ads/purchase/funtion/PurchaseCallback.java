/*
 * Listener for a purchase result; implementers must handle both success and failure.
 */
package com.raldator.icon.changernew.util.ads.purchase.funtion;

public interface PurchaseCallback {
    public void purchaseSuccess();
    public void purchaseFail();
}
