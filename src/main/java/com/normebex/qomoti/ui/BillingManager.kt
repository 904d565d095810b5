/*
 * Connects the billing client and keeps the Pro status: the purchases the user owns are read on
 * connection, and the Pro product sets Pro when owned. A purchase started with launchPurchaseFlow
 * comes back through onPurchasesUpdated, which sets Pro (acknowledging the purchase) or shows an
 * error.
 */
package com.normebex.qomoti.ui

import android.app.Activity
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.normebex.qomoti.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Registered as its own PurchasesUpdatedListener, so results of purchase flows arrive in
 * onPurchasesUpdated.
 */
class BillingManager(private val activity: Activity) : PurchasesUpdatedListener {

    companion object {
        const val PRO_PRODUCT_ID = "pro_version"
    }

    /**
     * Kept private and mutable, while callers get it read-only through isProUser. In the code here
     * it only ever changes from false to true.
     */
    private val proUser = MutableStateFlow(false)

    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    fun isProUser(): StateFlow<Boolean> = proUser

    /**
     * Must run before purchases can be read. Owned purchases are queried only when setup returns
     * OK, so a failed setup leaves Pro false.
     */
    fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun queryPurchases() {
        // The result code is not checked; whatever list comes back goes straight to
        // handlePurchases.
        billingClient.queryPurchasesAsync { _, purchases -> handlePurchases(purchases) }
    }

    fun launchPurchaseFlow(activity: Activity) {
        val result = billingClient.launchBillingFlow(activity, PRO_PRODUCT_ID)
        // ITEM_ALREADY_OWNED shows a message and then queries again, so an owned Pro purchase
        // still turns Pro on. Any other non-OK code shows only the error message.
        if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            showToast(R.string.already_purchased)
            queryPurchases()
        } else if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            showToast(R.string.purchase_error)
        }
    }

    /**
     * A user cancellation is silent; every code other than OK and USER_CANCELED shows the purchase
     * error.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> handlePurchases(purchases.orEmpty())
            BillingClient.BillingResponseCode.USER_CANCELED -> Unit
            else -> showToast(R.string.purchase_error)
        }
    }

    /**
     * Only purchases that contain PRO_PRODUCT_ID count. An unacknowledged one is acknowledged, and
     * the empty callback ignores the outcome. Pro is set in both cases, and an empty list changes
     * nothing.
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        purchases.filter { PRO_PRODUCT_ID in it.products }.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                billingClient.acknowledgePurchase(purchase.purchaseToken) { }
            }
            proUser.value = true
        }
    }

    private fun showToast(messageRes: Int) {
        Toast.makeText(activity, activity.getString(messageRes), Toast.LENGTH_SHORT).show()
    }
}
