/*
 * Billing screen where buttons open the store listing, contact support or go back, and the restore
 * button runs the purchase flow. startPurchase shows an info dialog with the expiration date when
 * the current license is active, and otherwise asks BillingApi to start a purchase, whose events
 * reach handleEvent. A purchased item is verified through BillingRepository on an IO coroutine. On
 * success the license is marked purchased and a restart dialog appears; on failure a snackbar is
 * shown. Verification results switch to the main thread before touching views.
 */
package ru.briberia.android.ui.billing

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import base.BaseFragment

import extensions.openPlayStore
import extensions.openSupport
import extensions.showSnackbar

import license.BillingService

import navigation.Navigator

import payments.BillingApi

import purchase.ProductsState
import purchase.Purchase
import purchase.PurchaseEvent
import purchase.PurchaseState

import repository.BillingRepository

import utils.Logger
import utils.humanDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

import ru.briberia.app.R
import ru.briberia.app.databinding.FragmentBillingBinding

class BillingFragment :
    BaseFragment<FragmentBillingBinding>(
        R.layout.fragment_billing,
        FragmentBillingBinding::bind
    ) {

    private val billingApi by inject<BillingApi>()
    private val navigator by inject<Navigator>()
    private val billingService by inject<BillingService>()
    private val billingRepository by inject<BillingRepository>()
    /**
     * Holds the collector of billingApi.intentState so it can be cancelled when the view is
     * created again.
     */
    private var collectJob: Job? = null
    /**
     * The current verification coroutine; each new Purchased event cancels the earlier one before
     * starting another.
     */
    private var purchaseJob: Job? = null

    private fun openStore(view: View) {
        requireContext().openPlayStore()
    }

    private fun openSupport(view: View) {
        requireContext().openSupport()
    }

    private fun onNavigateBack(view: View) {
        navigator.back()
    }

    private fun onRestoreClick(view: View) {
        startPurchase()
    }

    /**
     * Dismisses the restart dialog, then recreates the host activity. The dialog is not
     * cancelable, so this button is its only way out.
     */
    private fun restartActivity(di: DialogInterface, i: Int) {
        di.dismiss()
        requireActivity().recreate()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding()) {
        super.onViewCreated(view, savedInstanceState)
        btnStoreInfo.setOnClickListener { openStore(it) }
        btnContactSupport.setOnClickListener { openSupport(it) }
        toolbar.setNavigationOnClickListener { onNavigateBack(it) }
        btnRestorePurchase.setOnClickListener { onRestoreClick(it) }
        // Cancelling first stops a re-created view from leaving an older collector running
        // alongside the new one.
        collectJob?.cancel()
        collectJob = CoroutineScope(Dispatchers.IO).launch {
            billingApi.intentState.collect { renderProductsState(it) }
        }
    }

    private fun renderProductsState(productsState: ProductsState) = with(binding()) {
        // none of the products states is handled here
        throw NoWhenBranchMatchedException()
    }

    private fun showRestartDialog() {
        AlertDialog.Builder(requireContext(), R.style.BaseAlertDialog)
            .setTitle(getString(R.string.alert_purchase_success_restart_title))
            .setMessage(getString(R.string.alert_purchase_success_restart_message))
            .setCancelable(false)
            .setPositiveButton(R.string.alert_purchase_success_restart_action) { di, i ->
                restartActivity(di, i)
            }
            .show()
    }


    fun startPurchase() {
        // An active license short-circuits the flow: the user sees the expiration date and no
        // purchase is started.
        if (billingService.license().isActive()) {
            val expirationDate =
                billingService.license().expirationDate()
            val expirationDateText = getString(R.string.error_license_already_bought, expirationDate.humanDate())
            AlertDialog.Builder(requireContext(), R.style.BaseAlertDialog)
                .setTitle(R.string.dialog_title_info)
                .setMessage(expirationDateText)
                .setCancelable(true)
                .setPositiveButton(R.string.button_dialog_ok, null)
                .show()
            return
        }

        // The purchase call runs on an IO coroutine, and every PurchaseEvent it reports is passed
        // to handleEvent.
        CoroutineScope(Dispatchers.IO).launch {
            billingApi.startPurchase { handleEvent(it) }
        }
    }



    /**
     * Cancelled and Error show a snackbar, Idle is ignored, and Purchased forwards its purchase
     * list.
     */
    private fun handleEvent(event: PurchaseEvent) {
        when (event) {
            PurchaseEvent.Cancelled -> {
                requireContext().showSnackbar(binding().root, getString(R.string.baseActionCancelled))
            }

            PurchaseEvent.Idle -> {}
            is PurchaseEvent.Error -> {
                requireContext().showSnackbar(binding().root, event.message)
            }
            is PurchaseEvent.Purchased -> handlePurchases(event.purchases)
        }
    }

    private fun handlePurchases(purchases: List<Purchase>) {
        // An empty list does nothing. Only the first purchase is looked at, so if an event carries
        // two purchases, only the first is verified.
        if (purchases.isNotEmpty()) {
            val purchase = purchases.first()
            when (purchase.state) {
                // Unspecified and Pending purchases are not verified; they only show an
                // unsupported message.
                PurchaseState.Unspecified, PurchaseState.Pending -> requireContext().showSnackbar(binding().root, getString(R.string.baseActionUnsupported))
                PurchaseState.Purchased -> {
                    purchaseJob?.cancel()
                    purchaseJob = CoroutineScope(Dispatchers.IO).launch {
                        // verifyPurchase yields a Result. On success the purchased flag is set
                        // before the restart dialog; on failure the error is shown. Both UI calls
                        // go through Main because this coroutine runs on IO.
                        billingRepository.verifyPurchase(purchase.productId, purchase.purchaseToken).fold(
                            onSuccess = {
                                billingService.setPurchased(true)
                                withContext(Dispatchers.Main) { showRestartDialog() }
                            },
                            onFailure = { error ->
                                withContext(Dispatchers.Main) { showPurchaseError(error) }
                            }
                        )
                    }
                }
            }
        }
    }

    private fun showPurchaseError(error: Throwable) {
        // context is null once the fragment is detached, and then the error is dropped. An error
        // without a message falls back to the generic purchase error text.
        context?.let { context ->
            context.showSnackbar(binding().root, error.message ?: getString(R.string.alert_purchase_error_message))
        }
    }

    companion object {
        val TAG: String = Logger.tag(BillingFragment::class.java)
    }

}
