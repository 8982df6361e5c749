/*
 * Shows a placeholder in place of locked content, in one of three variants taken from the
 * navigation arguments: messages locked, underside locked, or underside daily limit reached.
 * onViewCreated first wires the FAQ and billing buttons. It then removes the screen from the back
 * stack if the current user already has the matching access, and fills texts, margins and
 * visibility through setLayout. For the messages variant, the pin view model shared with the
 * activity is consulted in setLayout, and its CHAT_LIST state is reset in onDestroyView. A
 * successful billing result reported through onActivityResult switches to the chat list and shows
 * a confirmation dialog.
 */
package ru.briberia.android.ui.chats

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import androidx.navigation.fragment.findNavController
import ru.briberia.android.managers.UserManager
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.dialogs.DialogManager
import ru.briberia.android.ui.faq.FAQFragment
import ru.briberia.android.ui.other.PinCodeFragment
import ru.briberia.android.ui.other.PinCodeViewModel
import ru.briberia.android.utils.extensions.addUpButton
import ru.briberia.android.utils.extensions.showPinCode
import ru.briberia.android.R

class ContentPlaceholderFragment: BaseFragment() {

    private val args: ContentPlaceholderFragmentArgs by navArgs()
    private val pinCodeVm: PinCodeViewModel by activityViewModels()

    /**
     * The navigation bar colour is adjusted only when the screen was pushed, not shown as a
     * bottom-menu tab; lazy so the arguments are read on first use rather than at construction.
     */
    override val adjustNavBarColor: Boolean by lazy {
        !args.isOpenedFromBottomMenu
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        initRootView {
            inflater.inflate(R.layout.fragment_content_placeholder, container, false)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The FAQ buttons all go to the same destination and differ only in the article string;
        // each also passes the shared help string.
        requireView().findViewById<Button>(R.id.howToGetRatingBtn).setOnClickListener {
            navigateTo(R.id.action_main_to_faq,
                FAQFragment.getFAQBundle(
                    getString(R.string.faq_how_to_make_rating),
                    getString(R.string.help)))
        }

        requireView().findViewById<Button>(R.id.aboutLevelsBtn).setOnClickListener {
            navigateTo(R.id.action_main_to_faq,
                FAQFragment.getFAQBundle(
                    getString(R.string.faq_levels),
                    getString(R.string.help)))
        }

        requireView().findViewById<Button>(R.id.aboutUndersideBtn).setOnClickListener {
            navigateTo(R.id.action_main_to_faq,
                FAQFragment.getFAQBundle(
                    getString(R.string.faq_iznanka),
                    getString(R.string.help)))
        }

        // This is the only button that leads to billing rather than the FAQ.
        requireView().findViewById<Button>(R.id.button_account_card_buy).setOnClickListener {
            navigateTo(R.id.action_main_to_billing)
        }

        requireView().findViewById<Button>(R.id.button_account_card_details).setOnClickListener {
            navigateTo(R.id.action_main_to_faq,
                FAQFragment.getFAQBundle(
                    getString(R.string.faq_advanced_account),
                    getString(R.string.help)))
        }

       // To open the screen only if not blocked
        when (args.layout) {
            // Each flag is true when the user already has access, which removes the placeholder;
            // for example undersideSecretsToday of 3 gives true and pops, while 0 keeps the limit
            // screen.
            PlaceholderLayout.MessagesLocked -> popBackStackIfNecessary(UserManager.me().chatActivated)
            PlaceholderLayout.UndersideLocked -> popBackStackIfNecessary(UserManager.me().undersideAvailable)
            PlaceholderLayout.UndersideLimitReached -> popBackStackIfNecessary(UserManager.me().undersideSecretsToday > 0)
        }

        setLayout(args.layout)

        // A pushed screen gets an up button, while a bottom-menu tab has its navigation icon
        // cleared so nothing leads back.
        if (args.isOpenedFromBottomMenu.not()) {
            addUpButton(requireContext(), requireView().findViewById<Toolbar>(R.id.toolbar))
        } else {
            requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        }
        sendScreenName("Welcome Regular")
    }

    /**
     * Pops the current destination inclusively, so the placeholder itself leaves the stack;
     * nothing happens when the flag is false or there is no current destination.
     */
    private fun popBackStackIfNecessary(shouldPopBackStack: Boolean) {
        val destinationId = findNavController().currentDestination?.id
        if (shouldPopBackStack && destinationId != null) {
            findNavController().popBackStack(destinationId, true)
        }
    }

    /**
     * Each branch that runs to its end sets the title, both limit texts, the top margin of
     * limitTitle and the visibility of the underside button and advanced-account card, so no value
     * is left from another variant.
     */
    private fun setLayout(layout: PlaceholderLayout) {
        when (layout) {
            PlaceholderLayout.MessagesLocked -> {
                // The action carries the same CHAT_LIST pin type that is checked on the next
                // lines.
                val actionCode = ChatsListFragmentDirections.actionChatsToPinCode(PinCodeFragment.CHAT_LIST)
                // The pin type must match the type reset in onDestroyView. While a pin is still
                // required, the texts below keep their layout defaults.
                showPinCode(pinCodeVm, PinCodeFragment.CHAT_LIST, actionCode)
                if(pinCodeVm.isPinRequired(PinCodeFragment.CHAT_LIST)) return
                requireView().findViewById<TextView>(R.id.title).setText(R.string.messages)
                requireView().findViewById<TextView>(R.id.limitTitle).let { lt ->
                    val layoutParams = lt.layoutParams as ViewGroup.MarginLayoutParams
                    // The new margin takes effect only because the params object is assigned back
                    // to the view, which makes it lay out again; locked variants use 54.
                    layoutParams.topMargin = 54
                    lt.layoutParams = layoutParams
                }
                requireView().findViewById<TextView>(R.id.limitTitle).setText(R.string.chats_access_disabled_title)
                requireView().findViewById<TextView>(R.id.limitText).setText(R.string.chats_access_disabled_text)
                requireView().findViewById<Button>(R.id.aboutUndersideBtn).visibility = View.GONE
                // The messages variant offers the advanced-account card instead of the underside
                // FAQ button.
                requireView().findViewById<ConstraintLayout>(R.id.constraintlayout_card_advanced_account).visibility = View.VISIBLE
            }
            PlaceholderLayout.UndersideLocked -> {
                requireView().findViewById<TextView>(R.id.title).setText(R.string.iznanka)
                requireView().findViewById<TextView>(R.id.limitTitle).let { lt ->
                    val layoutParams = lt.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.topMargin = 54
                    lt.layoutParams = layoutParams
                }
                requireView().findViewById<TextView>(R.id.limitTitle).setText(R.string.iznanka_access)
                requireView().findViewById<TextView>(R.id.limitText).setText(R.string.iznanka_faq)
                // Only the underside-locked variant shows the underside FAQ button.
                requireView().findViewById<Button>(R.id.aboutUndersideBtn).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.constraintlayout_card_advanced_account).visibility = View.GONE
            }
            PlaceholderLayout.UndersideLimitReached -> {
                requireView().findViewById<TextView>(R.id.title).setText(R.string.iznanka)
                requireView().findViewById<TextView>(R.id.limitTitle).let { lt ->
                    val layoutParams = lt.layoutParams as ViewGroup.MarginLayoutParams
                    // The daily-limit variant pushes the limit title further down than the locked
                    // variants do.
                    layoutParams.topMargin = 96
                    lt.layoutParams = layoutParams
                }
                requireView().findViewById<TextView>(R.id.limitTitle).setText(R.string.iznanka_day_limit)
                requireView().findViewById<TextView>(R.id.limitText).setText(R.string.iznanka_h2)
                requireView().findViewById<Button>(R.id.aboutUndersideBtn).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintlayout_card_advanced_account).visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the CHAT_LIST pin state that setLayout checks, once the view goes away.
        pinCodeVm.resetPin(PinCodeFragment.CHAT_LIST)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 245 with an OK result and non-null data is handled here; every other
        // result goes to the superclass.
        if (requestCode == 245 && resultCode == Activity.RESULT_OK && data != null) {
            // The chat list replaces the placeholder before the dialog is shown; the period extra
            // is passed to the dialog factory as read, even when it is null.
            showFragment(ChatsListFragment())
            val successBillingDialog = DialogManager.getSuccessBillingDialog(data.getStringExtra("key_period"))
            successBillingDialog.show(fragmentManager!!, DialogManager.TAG)
        } else super.onActivityResult(requestCode, resultCode, data)
    }
}
