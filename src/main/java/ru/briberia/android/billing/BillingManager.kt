/*
 * Wraps a Play Billing client for one activity. Construction starts the connection, and a
 * successful setup notifies the listener and then queries owned purchases. querySkuDetailsAsync
 * chains the subscription and one-time queries and caches the details by SKU. initiatePurchaseFlow
 * launches only for an SKU in that cache, so details must be queried first. Purchases, whether
 * queried or pushed by the store, reach the listener only in the PURCHASED state.
 */
package ru.briberia.android.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import ru.briberia.android.utils.Log

/**
 * Connects to the store's billing service for the VIP products: the two subscriptions and the
 * one-time yearly product. Everything it learns goes to the listener; the server checks each
 * purchase before VIP is granted.
 */
class BillingManager(
    private val activity: Activity,
    private val updatesListener: BillingUpdatesListener
) : PurchasesUpdatedListener {

    /**
     * onObtainSkuDetails, onConsumeFinished and queried purchases are posted to the UI thread.
     * onBillingClientSetupFinished and purchases from the store's own update callback are called
     * straight from their billing callbacks.
     */
    interface BillingUpdatesListener {
        fun onBillingClientSetupFinished()
        fun onConsumeFinished(token: String, result: Int)
        fun onPurchasesUpdated(purchases: List<Purchase>)
        fun onObtainSkuDetails(responseCode: Int, skuDetailsList: Set<SkuDetails>)
    }

    companion object {
        private val TAG = Log.getNormalizedTag(BillingManager::class.java)
        /**
         * Subscription ids are queried as SUBS and the product id as INAPP, and the cache and
         * purchase flow key on these strings.
         */
        private val SUBSCRIPTIONS = listOf("briberia.vip.month", "briberia.vip.half_year")
        private val PRODUCTS = listOf("briberia.vip.year")

        /**
         * Whether a store app offers the billing service on this device.
         */
        fun isIabServiceAvailable(context: Context): Boolean {
            val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending")
            // True when at least one service in the store package answers the bind action.
            return context.packageManager.queryIntentServices(intent, 0).isNotEmpty()
        }
    }

    /**
     * Declared above init so the client, the response code and the cache exist before
     * startConnection's callbacks can write to them.
     */
    private val billingClient: BillingClient =
        BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build()

    /**
     * Stays SERVICE_DISCONNECTED until setup reports, then mirrors the last setup result or
     * disconnect.
     */
    var billingClientResponseCode = BillingResponseCode.SERVICE_DISCONNECTED
        private set

    private val skuDetails = mutableMapOf<String, SkuDetails>()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                Log.d(TAG, "Setup finished. Response code: ${result.responseCode}")
                billingClientResponseCode = result.responseCode
                if (result.responseCode == BillingResponseCode.OK) {
                    updatesListener.onBillingClientSetupFinished()
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                billingClientResponseCode = BillingResponseCode.SERVICE_DISCONNECTED
            }
        })
    }

    /**
     * Asks for the details of the subscriptions, then of the product, and reports both together.
     */
    fun querySkuDetailsAsync() {
        val found = mutableSetOf<SkuDetails>()
        querySkuDetails(SkuType.SUBS, SUBSCRIPTIONS) { subsCode, subs ->
            found.addAll(subs)
            querySkuDetails(SkuType.INAPP, PRODUCTS) { productsCode, products ->
                found.addAll(products)
                // The cache is filled before the listener runs, so the listener may call
                // initiatePurchaseFlow at once.
                found.forEach { skuDetails[it.sku] = it }
                // The subscription error wins: subs SERVICE_UNAVAILABLE with products OK reports
                // SERVICE_UNAVAILABLE, while subs OK reports the products code. found keeps
                // whatever both queries returned either way.
                val code = if (subsCode != BillingResponseCode.OK) subsCode else productsCode
                activity.runOnUiThread { updatesListener.onObtainSkuDetails(code, found) }
            }
        }
    }

    private fun querySkuDetails(type: String, skus: List<String>, onResult: (Int, List<SkuDetails>) -> Unit) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
        // A null list from the library becomes empty, so the chain always continues to the next
        // step.
        billingClient.querySkuDetailsAsync(params) { result, list -> onResult(result.responseCode, list.orEmpty()) }
    }

    /**
     * Reports the purchased subscriptions and products the store knows for this account.
     */
    fun queryPurchases() {
        // Both response codes are ignored, and only PURCHASED entries pass the filter, so pending
        // purchases are left out.
        billingClient.queryPurchasesAsync(SkuType.SUBS) { _, subs ->
            billingClient.queryPurchasesAsync(SkuType.INAPP) { _, products ->
                val purchases = (subs + products).filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                activity.runOnUiThread { updatesListener.onPurchasesUpdated(purchases) }
            }
        }
    }

    fun consumeAsync(purchaseToken: String) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        // The token handed back by the library is passed on with the response code, so the
        // listener can match it to the purchase it consumed.
        billingClient.consumeAsync(params) { result, token ->
            activity.runOnUiThread { updatesListener.onConsumeFinished(token, result.responseCode) }
        }
    }

    /**
     * Opens the store's purchase screen for a product whose details were queried before.
     */
    fun initiatePurchaseFlow(sku: String) {
        // Without cached details nothing is launched and only an error is logged, so the listener
        // hears nothing.
        val details = skuDetails[sku] ?: run {
            Log.e(TAG, "Can't buy $sku. Reason: no details")
            return
        }
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(TAG, "Purchases updated. Response code: ${result.responseCode}")
        // Results other than OK, such as a cancelled purchase, produce no listener call.
        if (result.responseCode == BillingResponseCode.OK && purchases != null) {
            updatesListener.onPurchasesUpdated(purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED })
        }
    }

    fun destroy() {
        if (billingClient.isReady) billingClient.endConnection()
    }
}
