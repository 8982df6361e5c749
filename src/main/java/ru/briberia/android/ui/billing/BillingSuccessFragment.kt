/*
 * Builds a screen with two action buttons, a toolbar back arrow and a message that shows the
 * current user's formatted id. The primary and secondary buttons each hand the fragment's context
 * to a different Actions helper, and the toolbar uses the injected Navigator to go back.
 */
package ru.briberia.android.ui.billing

import android.os.Bundle
import android.view.View
import base.ViewBindingFragment
import databinding.FragmentBillingSuccessBinding
import helpers.Actions
import navigation.Navigator
import org.koin.android.ext.android.inject
import res.Layouts
import res.Strings
import user.UserManager
import utils.Formatters

class BillingSuccessFragment : ViewBindingFragment<FragmentBillingSuccessBinding>(Layouts.fragment_billing_success, FragmentBillingSuccessBinding::bind) {
    private val navigator: Navigator by inject()
    private val userManager: UserManager by inject()
    private fun onPrimaryClick(view: View) {
        Actions.openPrimaryAction(requireContext())
    }

    private fun onSecondaryClick(view: View) {
        Actions.openSecondaryAction(requireContext())
    }

    private fun onNavigationClick(view: View) {
        navigator.navigateBack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewBinding = viewBinding
        super.onViewCreated(view, savedInstanceState)
        viewBinding.primaryButton.setOnClickListener(::onPrimaryClick)
        viewBinding.secondaryButton.setOnClickListener(::onSecondaryClick)
        viewBinding.toolbar.setNavigationOnClickListener(::onNavigationClick)
        // The message is filled in only when the current user has an id; with a null id the text
        // view keeps whatever the layout set.
        val userId = userManager.currentUser().userId
        userId?.let { id ->
            viewBinding.message.text = getString(Strings.billing_success_message, Formatters.format(id))
        }
    }
}
