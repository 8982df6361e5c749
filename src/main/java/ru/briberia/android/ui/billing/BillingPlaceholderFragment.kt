/*
 * Placeholder billing screen whose description names the store reported by StoreProvider; the
 * toolbar's back arrow returns through Navigator.
 */
package ru.briberia.android.ui.billing

import android.os.Bundle
import android.view.View

import base.BaseFragment

import navigation.Navigator

import store.StoreProvider
import store.StoreType

import org.koin.android.ext.android.inject

import ru.briberia.app.R
import ru.briberia.app.databinding.FragmentBillingPlaceholderBinding

class BillingPlaceholderFragment :
    BaseFragment<FragmentBillingPlaceholderBinding>(
        R.layout.fragment_billing_placeholder,
        FragmentBillingPlaceholderBinding::bind
    ) {

    private val navigator by inject<Navigator>()
    private val viewModel by inject<StoreProvider>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding()) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationOnClickListener { onBackClick(it) }

        // Only the GooglePlay branch exists, and it inserts the store's display name into the
        // description string.
        when (viewModel.storeType()) {
            StoreType.GooglePlay -> {
                description.text = getString(R.string.description_status_placeholder, "Google Play")
            }
        }
    }

    private fun onBackClick(view: View) {
        navigator.back()
    }
}
