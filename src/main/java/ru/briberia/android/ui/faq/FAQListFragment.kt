/*
 * Builds the help screen's views in code: a vertical LinearLayout holding a toolbar, whose back
 * button pops the navigation back stack, and a RecyclerView of question titles. The inner adapter
 * maps each position to a title string resource. Its view holders decide on click what to open: a
 * VIP FAQ screen for the advanced-account row, an email to the developer for the
 * write-to-developer row, or a generic FAQ screen given the answer text at the same index. The
 * titles and texts arrays are index-aligned, and texts is one entry shorter because the final row
 * never reads it.
 */
package ru.briberia.android.ui.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.ViewUtil

class FAQListFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        val toolbar = Toolbar(linearLayout.context)
        toolbar.setTitle(R.string.help)
        toolbar.setBackgroundResource(R.color.main)
        // Elevation is given in dp and converted to pixels, so the shadow is the same physical
        // size on every screen density.
        toolbar.elevation = MainUtil.dp(3).toFloat()
        toolbar.setTitleTextColor(ContextCompat.getColor(toolbar.context, R.color.regular))
        toolbar.setTitleTextAppearance(toolbar.context, R.style.ToolbarTitle)
        toolbar.setNavigationIcon(R.drawable.back_primary)
        // A zero inset puts the title right next to the back arrow instead of after the default
        // start gap.
        toolbar.contentInsetStartWithNavigation = 0
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        linearLayout.addView(toolbar)

        val recyclerView = RecyclerView(linearLayout.context)
        // With clipping off, the 13dp top padding only offsets the first item, and rows still draw
        // under it while scrolling.
        recyclerView.clipToPadding = false
        recyclerView.setPadding(0, MainUtil.dp(13), 0, 0)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = FAQAdapter()
        linearLayout.addView(recyclerView)

        return linearLayout
    }

    /**
     * Inner, so holders can call the fragment's navigateTo, getString and mainActivity from their
     * click listener.
     */
    private inner class FAQAdapter : RecyclerView.Adapter<FAQAdapter.FAQViewHolder>() {
        /**
         * Row order comes from this array. Entry 2 and the last entry are matched by value in the
         * click listener, so they can be moved without breaking that handling.
         */
        private val titles = intArrayOf(R.string.faq_overhear_title,
            R.string.overhear_rules,
            R.string.advanced_account,
            R.string.faq_remove_advanced_account_title,
            R.string.faq_why_dont_publish_title,
            R.string.faq_iznanka_title,
            R.string.faq_rating_title,
            R.string.faq_how_to_make_rating_title,
            R.string.faq_levels_title,
            R.string.faq_registration_title,
            R.string.faq_keepers_title,
            R.string.faq_blacklist_title,
            R.string.faq_delete_account_title,
            R.string.faq_how_join_to_team_title,
            R.string.write_to_dev_title)
        /**
         * Entry i is the answer for titles[i], for i from 0 to 13. The write-to-developer title
         * has no answer, so this array has 14 entries against 15 titles.
         */
        private val texts = intArrayOf(R.string.faq_overhear,
            R.string.faq_comments,
            R.string.faq_advanced_account,
            R.string.faq_remove_advanced_account,
            R.string.faq_why_dont_publish,
            R.string.faq_iznanka,
            R.string.faq_rating,
            R.string.faq_how_to_make_rating,
            R.string.faq_levels,
            R.string.faq_registration,
            R.string.faq_keepers,
            R.string.faq_blacklist,
            R.string.faq_delete_account,
            R.string.faq_how_join_to_team)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FAQViewHolder {
            // The shared settings-row layout is reused, and its status and switch views are hidden
            // in the holder's init.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_settings, parent, false)
            return FAQViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: FAQViewHolder, position: Int
        ) {
            holder.titleView.setText(titles[position])
            // Holders are recycled, so both branches set both views. Otherwise a holder that once
            // showed the last row would keep the email visible on other rows. With 15 titles, only
            // position 14 takes the first branch.
            if (position == itemCount - 1) {
                ViewUtil.viewShow(holder.textView)
                ViewUtil.viewHide(holder.dividerView)
            } else {
                ViewUtil.viewGone(holder.textView)
                ViewUtil.viewShow(holder.dividerView)
            }
        }

        /**
         * The count follows titles, not texts, so the last row exists even though it has no answer
         * text.
         */
        override fun getItemCount(): Int {
            return titles.size
        }

        inner class FAQViewHolder(itemView: View) : BaseViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.title)
            val textView: TextView = itemView.findViewById(R.id.text)
            val dividerView: View = itemView.findViewById(R.id.divider)

            /**
             * Runs once per holder rather than per bind, because the email text and the hidden
             * status and switch views are the same for every row.
             */
            init {
                textView.setText(R.string.dev_email)
                val statusView = itemView.findViewById<View>(R.id.status)
                val switchView = itemView.findViewById<View>(R.id.settings_switch)
                ViewUtil.viewGone(statusView, switchView)
                itemView.setOnClickListener {
                    // The position is read at click time, not captured at bind, so it matches the
                    // row's current place in the list.
                    val title = titles[adapterPosition]
                    // Matched by resource id. Position 2 therefore opens the VIP bundle and never
                    // uses texts[2].
                    if (title == R.string.advanced_account) {
                        navigateTo(
                            R.id.action_main_to_faq, FAQFragment.getVipFAQBundle(requireContext())
                        )
                    } else if (title == R.string.write_to_dev_title) {
                        // An analytics event is logged before the mail app opens, recording that
                        // feedback was started from this screen.
                        BribeRiaApp.sendEvent("settings", "feedback", "open")
                        MainUtil.sendEmailToDev(mainActivity, null)
                    } else {
                        // Here adapterPosition is always below 14, because the last row takes the
                        // branch above, so texts[adapterPosition] stays in bounds.
                        navigateTo(
                            R.id.action_main_to_faq, FAQFragment.getFAQBundle(
                                getString(texts[adapterPosition]), getString(R.string.help)
                            )
                        )
                    }
                }
            }
        }
    }
}
