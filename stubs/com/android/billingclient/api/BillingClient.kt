/*
 * Stand-in for the Play billing client library, which no reachable registry serves; only the
 * members BillingManager calls. It connects at once, reports no owned purchases and answers every
 * purchase as not bought. ownedProducts is empty; only test code fills it, to act as a paid user.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int)

class Purchase(val products: List<String>, val purchaseToken: String, val isAcknowledged: Boolean)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
    }

    class Builder {
        private var listener = PurchasesUpdatedListener { _, _ -> }
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    companion object {
        val ownedProducts = mutableSetOf<String>()
        fun newBuilder(context: Context) = Builder()
    }

    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun queryPurchasesAsync(onResult: (BillingResult, List<Purchase>) -> Unit) {
        onResult(BillingResult(BillingResponseCode.OK), ownedProducts.map { Purchase(listOf(it), "token-$it", true) })
    }

    fun launchBillingFlow(activity: Activity, productId: String): BillingResult {
        if (productId in ownedProducts) return BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED)
        listener.onPurchasesUpdated(BillingResult(BillingResponseCode.ERROR), null)
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(purchaseToken: String, onResult: (BillingResult) -> Unit) {
        onResult(BillingResult(BillingResponseCode.OK))
    }
}
