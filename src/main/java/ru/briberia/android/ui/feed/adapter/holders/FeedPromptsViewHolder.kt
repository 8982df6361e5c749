/*
 * Shows a FeedPromptView for the given prompt type and reacts to its buttons by paging the view,
 * saving YES or NO into the preferences that InitAdapterTask reads, opening other screens, and
 * dropping the prompt from the adapter. Each answer that closes the prompt removes it at its
 * current position and rebinds the item just above it.
 */
package ru.briberia.android.ui.feed.adapter.holders

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.MainNavGraphDirections
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.ui.feed.FeedPromptView
import ru.briberia.android.ui.feed.adapter.FeedAdapter
import ru.briberia.android.utils.MainUtil

/**
 * Вьюхолдер, отображающий промпт на предложение изменить настройки фида, либо оценить приложение
 * {@link FeedPromptView}, хранящее в себе все вьюхи
 *
 * После взаимодействия пользователя с кнопками, в зависимости от его ответов, происходит изменение
 * настроек, либо взаимодействие с Google Play
 */
class FeedPromptsViewHolder(adapter: FeedAdapter, promptType: Int) : BaseViewHolder(
    FeedPromptView(adapter.fragment.requireContext(), promptType)
) {
    init {
        (itemView as FeedPromptView).setOnButtonClickListener click@{ v ->
            val position = adapterPosition
            when (v.id) {
                // Only pages the view; app_rate_status is left as it was.
                R.id.like_app_positive -> {
                    (itemView as FeedPromptView).showNextPage(2)
                }

                R.id.like_app_negative -> {
                    (itemView as FeedPromptView).showNextPage(3)
                    // With NO saved, later rate prompts depend on
                    // launches_after_cancel_rate_app_prompt being exactly 20, 40 or 60.
                    PrefsManager.save("app_rate_status", NO)
                }

                R.id.app_rate_positive -> {
                    MainUtil.openGooglePlay(context, "ru.briberia.android")
                    // Once YES is saved, initFeedPrompts returns -1.
                    PrefsManager.save("app_rate_status", YES)
                    adapter.remove(position)
                    // InitAdapterTask inserts the prompt at index 1, so position - 1 is normally
                    // the first post.
                    adapter.notifyItemChanged(position - 1)
                }

                R.id.app_rate_negative, R.id.write_to_dev_negative -> {
                    adapter.remove(position)
                    adapter.notifyItemChanged(position - 1)
                }

                R.id.write_to_dev_positive -> {
                    BribeRiaApp.sendEvent("settings", "feedback", "open")
                    MainUtil.sendEmailToDev(context, null)
                    adapter.remove(position)
                    adapter.notifyItemChanged(position - 1)
                }

                R.id.feed_settings_positive -> {
                    // Without authorization the user is sent to auth and the handler returns
                    // early, so the prompt stays and nothing is saved.
                    if (!BribeRiaApp.app().isAuthorized()) {
                        val authFragment = MainNavGraphDirections.actionMainToAuth()
                        authFragment.setIsOpenedFromStart(false)
                        authFragment.setIsOpenedFromBottomMenu(false)
                        (adapter.fragment as BaseFragment).navigateTo(authFragment)
                        return@click
                    }

                    val fragment = adapter.fragment as BaseFragment
                    fragment.navigateTo(R.id.action_main_to_feed_settings)
                    PrefsManager.save("feed_settings_status", YES)
                    adapter.remove(position)
                    adapter.notifyItemChanged(position - 1)
                }

                R.id.feed_settings_negative -> {
                    PrefsManager.save("feed_settings_status", NO)
                    adapter.remove(position)
                    adapter.notifyItemChanged(position - 1)
                }
            }
        }
    }

    companion object {
        /**
         * Stored under app_rate_status and feed_settings_status and compared against in
         * InitAdapterTask.initFeedPrompts.
         */
        const val YES = "yes"
        const val NO = "no"
    }
}
