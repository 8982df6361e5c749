/*
 * Builds the settings screen in code as a toolbar above a RecyclerView, whose rows are
 * SettingsItemModel entries picked by whether the user is authorized, followed by a fixed group of
 * general rows. The inner adapter binds each row's title, optional text, status, arrow and
 * night-mode switch, and sends each click by the row's title resource. Most clicks navigate; one
 * opens a single-choice dialog for the default comment order, one opens a PIN bottom sheet, and
 * others start share, rating or email actions. The chosen comment order is kept both in
 * defaultCommentsPosition and in the "default_comments_position" preference; the dialog writes
 * both, then refreshes that row by a fixed index. Toggling night mode saves the new mode, applies
 * it and recreates the activity.
 */
package ru.briberia.android.ui.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rey.material.widget.Switch
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.ui.MainViewModel
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.ui.dialogs.DialogManager
import ru.briberia.android.ui.faq.FAQFragment
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.ui.other.PinCodeFragment
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.Text
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.extensions.openPrivacyPolicy
import ru.briberia.android.utils.extensions.openUserAgreement

class SettingsFragment : BaseFragment() {
    /**
     * Scoped to the activity, so the wasNightModeToggled flag set before recreate() is held by a
     * ViewModel that outlives that recreation.
     */
    private val mainVm by activityViewModels<MainViewModel>()

    /**
     * Assigned in onCreateView and used in onViewCreated, so it must not be touched before the
     * view is created.
     */
    private lateinit var recycler: RecyclerView
    /**
     * The stored preference is an index into this array, so reordering it would change what every
     * saved choice means.
     */
    private val commentTypes: IntArray = intArrayOf(R.string.new_, R.string.old, R.string.best)
    /**
     * Read once, when the fragment is created. It indexes commentTypes, so the stored value must
     * be 0, 1 or 2. The dialog's OK button then overwrites it with the checked choice.
     */
    private var defaultCommentsPosition: Int = PrefsManager.getInt("default_comments_position")

    /**
     * Child order sets the layout: the toolbar is added first, so it sits above the list in the
     * vertical LinearLayout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recycler = RecyclerView(requireContext()).apply {
            // With clipping off, rows scroll through the 13dp top and bottom padding instead of
            // being cut off at its edge.
            clipToPadding = false
            setPadding(0, MainUtil.dp(13), 0, MainUtil.dp(13))
            layoutManager = LinearLayoutManager(context)
        }
        return LinearLayout(context).also {
            it.orientation = LinearLayout.VERTICAL
            val toolbar = Toolbar(it.context).apply {
                setTitle(R.string.settings)
                setBackgroundResource(R.color.main)
                elevation = MainUtil.dp(3).toFloat()
                setTitleTextColor(ContextCompat.getColor(context, R.color.regular))
                setTitleTextAppearance(context, R.style.ToolbarTitle)
                setNavigationIcon(R.drawable.back_primary)
                contentInsetStartWithNavigation = 0
                // The back icon pops the navigation back stack rather than finishing the activity.
                setNavigationOnClickListener { findNavController().popBackStack() }
            }
            it.addView(toolbar)
            it.addView(recycler)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Authorized users get nine rows and others five. The default comments row lands at index
        // 3 (account, advanced, feed, default) or at index 2 (account, advanced, default), and
        // updateCommentsType depends on those exact indexes.
        val settings = if (BribeRiaApp.app().isAuthorized) {
            val pinCode = PrefsManager.getString("pin_code")
            // Both forms share the same ending and differ only in their prefix: one when no PIN is
            // stored (empty string), the other when one is.
            val status = (if (pinCode.isEmpty()) "Не у" else "У") + "становлен"
            arrayOf(
                    SettingsItemModel(title = R.string.account, status = getString(R.string.created)),
                    SettingsItemModel(title = R.string.advanced_account, hasArrow = true),
                    SettingsItemModel(title = R.string.feed_settings, hasArrow = true),
                    SettingsItemModel(title = R.string.default_comments,
                            status = getString(commentTypes[defaultCommentsPosition])),
                    SettingsItemModel(title = R.string.black_list, hasArrow = true),
                    SettingsItemModel(title = R.string.notifications_settings, hasArrow = true),
                    SettingsItemModel(title = R.string.text_settings, hasArrow = true),
                    SettingsItemModel(title = R.string.night_theme, hasSwitch = true),
                    SettingsItemModel(title = R.string.pin_code,
                            status = status,
                            text = getString(R.string.pin_code_info))
            )
        } else {
            arrayOf(
                    SettingsItemModel(title = R.string.account, status = getString(R.string.not_created)),
                    SettingsItemModel(title = R.string.advanced_account, hasArrow = true),
                    SettingsItemModel(title = R.string.default_comments,
                            status = getString(commentTypes[defaultCommentsPosition])),
                    SettingsItemModel(title = R.string.text_settings, hasArrow = true),
                    SettingsItemModel(title = R.string.night_theme, hasSwitch = true)
            )
        }
        // Appended after either group, so these rows shift position with authorization; clicks
        // still work because they are matched by title, not position.
        val other = arrayOf(
                SettingsItemModel(title = R.string.share_with_friends),
                SettingsItemModel(title = R.string.rate),
                SettingsItemModel(title = R.string.help, hasArrow = true),
                SettingsItemModel(title = R.string.write_to_dev_title, text = getString(R.string.dev_email)),
                SettingsItemModel(title = R.string.agreement_title, hasArrow = true),
                SettingsItemModel(title = R.string.privacy_policy_title, hasArrow = true)
        )

        // The adapter keeps these same model objects, so a status changed later in
        // updateCommentsType shows up when the row is rebound.
        recycler.adapter = SettingsAdapter(settings + other)

        sendScreenName("Settings")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 245 with RESULT_OK (-1) and non-null data shows the billing success
        // dialog, which gets the "key_period" extra; every other result is ignored.
        if (requestCode == 245 && resultCode == -1 && data != null) {
            DialogManager.getSuccessBillingDialog(data.getStringExtra("key_period"))
                    .show(parentFragmentManager, DialogManager.TAG)
        }
    }

    /**
     * An inner class so it can read the fragment's commentTypes and defaultCommentsPosition and
     * call getString and navigation helpers directly.
     */
    private inner class SettingsAdapter(private val items: Array<SettingsItemModel>)
        : RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {

        /**
         * Rewrites the status of the default comments row from the current defaultCommentsPosition
         * and asks the list to redraw that single row.
         */
        private fun updateCommentsType() {
            // Location of comment type option depends on user authorization
            val commentsTypePosition = if (BribeRiaApp.app().isAuthorized) 3 else 2
            val item = items[commentsTypePosition]
            item.status = getString(commentTypes[defaultCommentsPosition])
            // Rebinds only this row, so the new choice appears without rebuilding the whole list.
            notifyItemChanged(commentsTypePosition)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
            return SettingsViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_settings, parent, false))
        }

        override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        /**
         * Nested inner so click handling can reach both the adapter's items and the fragment's
         * members.
         */
        private inner class SettingsViewHolder(itemView: View) : BaseViewHolder(itemView) {

            /**
             * Set in bind before the row is on screen; the click listener reads it when clicked,
             * so a recycled holder acts for the row it currently shows.
             */
            private lateinit var settingsItem: SettingsItemModel

            private val titleView: TextView = findViewById(R.id.title)
            private val statusView: TextView = findViewById(R.id.status)
            private val arrowView: ImageView = findViewById(R.id.arrow)
            private val textView: TextView = findViewById(R.id.text)
            private val dividerView: View = findViewById(R.id.divider)
            private val switchView: Switch = findViewById(R.id.settings_switch)

            /**
             * One listener per holder, created once; it checks settingsItem only at click time,
             * which is why bind must always run first.
             */
            init {
                itemView.setOnClickListener {
                    when (settingsItem.title) {
                        // The account, advanced account and feed settings rows send unauthorized
                        // users to the auth screen instead of their target.
                        R.string.account -> if (BribeRiaApp.app().isAuthorized) {
                            navigateTo(R.id.action_settings_to_account_links)
                        } else {
                            navigateTo(SettingsFragmentDirections.actionSettingsToAuth())
                        }
                        R.string.advanced_account -> if (BribeRiaApp.app().isAuthorized) {
                            navigateTo(R.id.action_main_to_faq, FAQFragment.getVIPBundle(requireContext()))
                        } else {
                            navigateTo(SettingsFragmentDirections.actionSettingsToAuth())
                        }
                        R.string.feed_settings -> if (BribeRiaApp.app().isAuthorized) {
                            navigateTo(R.id.action_settings_to_feed_settings)
                        } else {
                            navigateTo(SettingsFragmentDirections.actionSettingsToAuth())
                        }
                        R.string.default_comments -> {
                            // The three dialog entries are rebuilt on each click from
                            // commentTypes, styled with the regular color.
                            val items = Array<CharSequence?>(3) {
                                Text(getString(commentTypes[it])).color(getColor(R.color.regular)).regular()
                            }
                            // Starts from the saved preference, not the field; the two match
                            // because OK always writes both together.
                            var checkedPosition = PrefsManager.getInt("default_comments_position")
                            mainActivity?.let {
                                AlertDialog.Builder(it, R.style.AppAlertDialog)
                                        .setTitle(R.string.default_comments)
                                        .setCancelable(true)
                                        .setSingleChoiceItems(items,
                                                checkedPosition) { _, which ->
                                            checkedPosition = which
                                        }
                                        .setNeutralButton(R.string.cancel, null)
                                        .setPositiveButton(R.string.ok) { _, _ ->
                                            defaultCommentsPosition = checkedPosition
                                            // Saved before updateCommentsType, so the preference
                                            // and the row status change together.
                                            PrefsManager.save("default_comments_position", defaultCommentsPosition)
                                            updateCommentsType()
                                        }
                                        .show()
                            }
                        }
                        R.string.black_list -> navigateTo(R.id.action_settings_to_black_list)
                        R.string.notifications_settings -> navigateTo(R.id.action_settings_to_notifications_settings)
                        R.string.text_settings -> navigateTo(SettingsFragmentDirections.actionSettingsToTextSettings())
                        R.string.pin_code -> {
                            // An empty stored PIN means none is set, so the user goes straight to
                            // creating one; otherwise a sheet offers delete or change, each
                            // opening the PIN screen with its own bundle.
                            if (PrefsManager.getString("pin_code").isEmpty()) {
                                navigateTo(R.id.action_settings_to_pin_code, PinCodeFragment.getCreateBundle())
                            } else {
                                BottomSheetList.create(arrayListOf(
                                    BottomSheetList.SheetItem(R.drawable.comment_delete, R.string.delete_pin),
                                    BottomSheetList.SheetItem(R.drawable.profile_edit, R.string.change_pin)
                                )) { dialog, value ->
                                    when (value) {
                                        R.string.delete_pin -> navigateTo(R.id.action_settings_to_pin_code,
                                            PinCodeFragment.getDeleteBundle())
                                        R.string.change_pin -> navigateTo(R.id.action_settings_to_pin_code,
                                            PinCodeFragment.getChangeBundle())
                                    }
                                    // Dismisses after any sheet choice, including a value neither
                                    // branch matches.
                                    dialog.dismiss()
                                }.show(fragmentManager!!, BottomSheetList::class.java.name)
                            }
                        }
                        // Tapping the row does the same toggle as tapping the switch itself.
                        R.string.night_theme -> changeNightModeState()
                        R.string.help -> navigateTo(R.id.action_settings_to_faq_list)
                        R.string.agreement_title -> context.openUserAgreement()
                        R.string.privacy_policy_title -> context.openPrivacyPolicy()
                        R.string.share_with_friends -> {
                            // The analytics event is sent before the share attempt, so it is
                            // recorded even when no app can handle the share.
                            BribeRiaApp.sendEvent("settings", "share", "")
                            try {
                                // Wraps a plain-text ACTION_SEND carrying the app URL in a
                                // chooser; if no activity can take it, the catch below shows a
                                // long toast instead of crashing.
                                startActivity(Intent.createChooser(Intent()
                                        .setAction(Intent.ACTION_SEND)
                                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.app_url))
                                        .setType("text/plain"), resources.getString(R.string.send_with)))
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(mainActivity, R.string.do_not_have_app_to_share, Toast.LENGTH_LONG).show()
                            }
                        }
                        // Opens the store page for this package name.
                        R.string.rate -> MainUtil.openGooglePlay(mainActivity, "ru.briberia.android")
                        R.string.write_to_dev_title -> {
                            // Logs the feedback event, then starts the email to the developer.
                            BribeRiaApp.sendEvent("settings", "feedback", "open")
                            MainUtil.sendEmailToDev(mainActivity, null)
                        }
                    }
                }
            }

            /**
             * Every optional view is set both ways because holders are reused; skipping an else
             * branch would let a recycled row keep the previous row's text, status, arrow or
             * switch.
             */
            fun bind(item: SettingsItemModel) {
                settingsItem = item
                titleView.setText(item.title)
                if (item.text != null) {
                    textView.setText(item.text)
                    ViewUtil.viewShow(textView)
                } else {
                    ViewUtil.viewGone(textView)
                }
                if (item.status != null) {
                    statusView.setText(item.status)
                    ViewUtil.viewShow(statusView)
                } else {
                    ViewUtil.viewGone(statusView)
                }
                if (item.hasArrow) {
                    ViewUtil.viewShow(arrowView)
                } else {
                    ViewUtil.viewGone(arrowView)
                }
                if (item.hasSwitch) {
                    ViewUtil.viewShow(switchView)
                    // The switch state is read from the app flag on every bind, not from the
                    // model, so it follows the current mode.
                    switchView.isChecked = BribeRiaApp.app().isNightModeActivated
                    // A direct tap on the switch runs the same toggle as a row click.
                    switchView.setOnClickListener { changeNightModeState() }
                } else {
                    ViewUtil.viewGone(switchView)
                }
                // Hides the divider only under the final row of the combined list, which is the
                // privacy policy row in both layouts.
                if (adapterPosition == items.lastIndex) {
                    ViewUtil.viewHide(dividerView)
                } else {
                    ViewUtil.viewShow(dividerView)
                }
            }

            /**
             * Order matters: flag the toggle, flip the switch for instant feedback, pick the
             * opposite of the current mode (active gives MODE_NIGHT_NO, inactive gives
             * MODE_NIGHT_YES), save it under "night_mode", apply it app-wide, then recreate.
             */
            private fun changeNightModeState() {
                // Set before recreate() so the recreated activity can tell that the restart came
                // from this toggle.
                mainVm.wasNightModeToggled = true
                switchView.isChecked = !BribeRiaApp.app().isNightModeActivated
                val newNightModeState = if (BribeRiaApp.app().isNightModeActivated)
                    AppCompatDelegate.MODE_NIGHT_NO
                else
                    AppCompatDelegate.MODE_NIGHT_YES
                PrefsManager.save("night_mode", newNightModeState)
                AppCompatDelegate.setDefaultNightMode(newNightModeState)
                // The night mode is already applied app-wide; recreate() is skipped when
                // mainActivity is null.
                mainActivity?.recreate()
            }
        }

    }

}
