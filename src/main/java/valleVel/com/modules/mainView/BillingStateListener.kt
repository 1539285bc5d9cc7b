/*
 * Runs the in-app purchase check once the billing connection is ready. It fetches product details,
 * then the user's in-app purchases, and turns recognised purchases into flags stored through
 * MainActivity's loadSaveManager. Each step is an async callback nested in the previous one and
 * runs only when the prior result is OK, so any failure simply ends the chain after logging. The
 * activity shares its billingClient, its acknowledgement listener and the fields
 * receivedSkuDetailsList and localPurchase with this listener.
 */
package valleVel.com.modules.mainView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams

import valleVel.com.util.Utils

import net.gartavo.sharedLib.Logger

class BillingStateListener(private val mainActivity: MainActivity) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Logger.vHidden("Billing setup finished with result: $billingResult")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Five product IDs are queried. The three android.test.* IDs are the Play Billing
            // reserved test products, which return fixed purchased, canceled and unavailable
            // responses.
            val skuList = arrayListOf("travel_checklist_get_pro_version", "unlock_computerbild",
                "android.test.purchased", "android.test.canceled", "android.test.item_unavailable")

            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            mainActivity.billingClient.querySkuDetailsAsync(params.build()) {
                    responseCode, skuDetailsList ->
                Logger.dHidden("Received SKU Details ${skuDetailsList}")
                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // The details are stored before purchases are queried, so the activity has
                    // them even if the purchase query fails.
                    mainActivity.receivedSkuDetailsList = skuDetailsList
                    mainActivity.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) {
                            billingResult, purchases ->
                        Logger.iHidden("Querying existing user purchases: type: inApp, $this")
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                            for (purchase in purchases) {  // a list of all purchases
                                Logger.vHidden("Purchase  found: $purchase")

                                // Each purchase overwrites localPurchase, so after the loop it
                                // holds the last purchase in the list.
                                mainActivity.localPurchase = purchase
                                if (purchase.skus.contains("travel_checklist_get_pro_version") ||
                                    purchase.skus.contains("android.test.purchased")) {
                                    // On the first pass that sees a pro purchase, the flag is
                                    // written and Utils.restartApp is called. The acknowledgement
                                    // branch is reached only on a later pass, when the flag
                                    // already reads true.
                                    if (!mainActivity.loadSaveManager.readBoolean("STORE_IS_NEW_PRO_VERSION")) {
                                        Logger.vHidden("Identified new PRO Version user.")
                                        mainActivity.loadSaveManager.writeSetting("STORE_IS_NEW_PRO_VERSION", true)
                                        Utils.restartApp(mainActivity)
                                    } else if (!purchase.isAcknowledged) {
                                        Logger.iHidden("Found not acknowledged purchase: $purchase, calling ack…")
                                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.purchaseToken)
                                            .build()
                                        // The outcome of the acknowledgement is reported to the
                                        // activity's acknowledgePurchaseResponseListener rather
                                        // than handled here.
                                        mainActivity.billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                            mainActivity.acknowledgePurchaseResponseListener)
                                    }
                                } else if (purchase.skus.contains("unlock_computerbild")) {
                                    // This follows the same flag-then-restart pattern under its
                                    // own key. Once that key is true, this branch sends an
                                    // acknowledgement for the purchase on each pass.
                                    if (!mainActivity.loadSaveManager.readBoolean("STORE_BOUGHT_COMPUTERBILD_VERSION")) {
                                        Logger.vHidden("Identified new PRO Version user.")
                                        mainActivity.loadSaveManager.writeSetting(
                                            "STORE_BOUGHT_COMPUTERBILD_VERSION", true)
                                        Utils.restartApp(mainActivity)
                                    } else {
                                        Logger.iHidden("Found not acknowledged purchase: $purchase, calling ack…")
                                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.purchaseToken)
                                            .build()
                                        mainActivity.billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                            mainActivity.acknowledgePurchaseResponseListener)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This only logs; this listener does not reconnect the billing client.
     */
    override fun onBillingServiceDisconnected() {
        Logger.eHidden("onBillingServiceDisconnected…")
    }

}
