/*
 * Builds the feed's adapter model off the main thread and applies it to a FeedFragment on the main
 * thread. doInBackground copies the posts out of the PostsResponseModel and prepares them through
 * FeedUtil. It then works out the two paging flags and asks initFeedPrompts whether to insert
 * FeedPrompt at index 1. onPostExecute either creates the FeedAdapter or swaps its model, shows
 * the recycler, stops the refresh spinner and, for the main feed, checks for newer posts. The
 * fragment is held only weakly and looked up again in each step, so a step whose fragment is gone
 * ends with a log line.
 */
package ru.briberia.android.ui.feed.adapter

import android.os.AsyncTask
import java.lang.ref.WeakReference
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.models.FeedItem
import ru.briberia.android.models.FeedPrompt
import ru.briberia.android.models.feed.PostsResponseModel
import ru.briberia.android.ui.FragmentType
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.feed.adapter.holders.FeedPromptsViewHolder
import ru.briberia.android.ui.search.SearchFragment
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.ViewUtil

/**
 * Класс, инициализирующий список секретов для {@link FeedAdapter}
 */
class InitAdapterTask : AsyncTask<Void?, FeedAdapterModel?, FeedAdapterModel?> {

    /**
     * Held weakly so the queued task does not keep the fragment alive; every use calls get() and
     * gives up on null.
     */
    private val feedFragmentWeakReference: WeakReference<FeedFragment>
    private val response: PostsResponseModel
    private val scrollToTop: Boolean

    val TAG: String = Log.getNormalizedTag(InitAdapterTask::class.java)

    public constructor(feedFragment: FeedFragment, response: PostsResponseModel, scrollToTop: Boolean = false) {
        feedFragmentWeakReference = WeakReference(feedFragment)
        this.response = response
        this.scrollToTop = scrollToTop
    }

    /**
     * Runs off the main thread and returns null only when the fragment has been collected;
     * onPostExecute then creates no adapter and leaves any existing model in place.
     */
    override fun doInBackground(vararg voids: Void?): FeedAdapterModel? {
        val fragment = feedFragmentWeakReference.get()
        if (fragment == null) {
            Log.i(TAG, "Cant init feed adapter. Reason: it is NULL")
            return null
        }
        val posts: ArrayList<FeedItem>

        //если в ответе есть посты, переносим в них массивы из ответа
        if (response.posts != null) {
            FeedUtil.moveArraysToPosts(response)
        }
        //Копируем секреты (или посты, если секретов нет) в новый лист
        posts = ArrayList(if (response.secrets != null) response.secrets else response.posts)

        //помечаем рекламу, если она есть
        FeedUtil.markAdInPosts(posts)
        //заменяем подклассы Underside на сам класс Underside
        FeedUtil.replaceUndersideSecretsWithProperlyObject(posts)

        // && binds tighter than ||, so top paging is on for FEED, and for NEAR_POSTS only when
        // startFromPostId > 0 (NEAR_POSTS with startFromPostId 0 gives false). Bottom paging needs
        // at least two posts and is off on both MY_* tabs.
        val feedAdapterModel: FeedAdapterModel = FeedAdapterModel(
            posts,
            fragment.type == FragmentType.FEED
                    || fragment.type == FragmentType.NEAR_POSTS
                    && fragment.startFromPostId > 0,
            posts.size > 1
                    && fragment.type != FragmentType.MY_PUBLISHED_SECRETS
                    && fragment.type != FragmentType.MY_NOT_PUBLISHED_SECRETS,
            initFeedPrompts(fragment, posts.size)
        )
        // Index 1 is in range: initFeedPrompts returns something other than -1 only for at least 3
        // posts, so 5 posts become 6 items with FeedPrompt second.
        if (feedAdapterModel.promptType != -1) {
            feedAdapterModel.postsList.add(1, FeedPrompt)
            Log.i(TAG, "Prompts holder has been added: ${feedAdapterModel.postsList.size}")
        }
        return feedAdapterModel
    }

    /**
     * Runs on the main thread; a collected or invisible fragment gets nothing applied by this
     * task.
     */
    override fun onPostExecute(feedAdapterModel: FeedAdapterModel?) {
        val fragment = feedFragmentWeakReference.get()
        if (fragment == null || !fragment.isVisible) {
            Log.e(TAG, "Can't init FeedAdapter. Reason: FeedFragment is NULL")
            return
        }

        //если адаптер еще не был создан, нужно создать его и установить, как адаптер для Recycler'а
        if (fragment.adapter == null) {
            if (feedAdapterModel != null) {
                fragment.adapter = FeedAdapter(fragment, feedAdapterModel, fragment.postInteractionListener)
                fragment.recycler.setAdapter(fragment.adapter)
            }
        } else if (feedAdapterModel != null) {
            // The existing adapter is kept and only its model replaced, so the recycler is not
            // rebound here; scrollToTop is read only in this branch.
            fragment.adapter.feedAdapterModel = feedAdapterModel
            if (scrollToTop) {
                fragment.scrollToTop()
            }
        }

        // Attaches the fragment's adapter if the recycler is not already showing one, before the
        // list is made visible.
        if (fragment.recycler.getAdapter() == null) {
            fragment.recycler.setAdapter(fragment.adapter)
        }
        ViewUtil.viewShow(fragment.recycler)

        //если текущая вкладка не поиск, то возвращаем список из состояния в обычное состояние и
        //убираем подсказку с информацией об отсутствии (наличии) секретов
        if (fragment !is SearchFragment) {
            // Every tab except search hides the list's state views and stops the pull-to-refresh
            // spinner.
            fragment.listController.hideStates()
            //После начальной загрузки постов, нужно отключить анимацию обновления данных
            val feedFragment = feedFragmentWeakReference.get()
            if (feedFragment == null || !feedFragment.isVisible) {
                Log.e(TAG, "Can't init FeedAdapter. Reason: FeedFragment is NULL")
                return
            }

            feedFragment.swipeRefreshLayout.setRefreshing(false)
        }

        //если это вкладка с секретами, то загружаем новые посты и событиями,
        // если уже посещали вкладку
        if (fragment.type === FragmentType.FEED) {
            // This is the opposite of initFeedPrompts' lastViewedPostId <= 0 test, so a single
            // load either may show a prompt or checks for new posts, unless the value changed
            // between the two threads.
            if (FeedUtil.lastViewedPostId > 0) {
                fragment.checkNewPosts()
            }
        }
    }

    /**
     * Метод, передающий подсказку с информацией об изменении настроек или оценке приложения в
     * ленту постов.
     *
     * @param feedFragment - фрагмент, для которого собирается адаптер
     * @return тип подсказки или -1, если подсказка не отображается
     */
    private fun initFeedPrompts(feedFragment: FeedFragment, itemsSize: Int): Int {
        // Stays -1 (no prompt) unless a branch below picks 0, which depends on
        // feed_settings_status, or 1, which depends on app_rate_status.
        var promptType: Int = -1

        if (feedFragment.type === FragmentType.FEED
            && itemsSize >= 3
            && FeedUtil.lastViewedPostId <= 0
        ) {
            val appLaunchesCount: Int = PrefsManager.getInt(
                "app_prefs",
                "app_launches_count",
                1
            )
            val isAppRated = PrefsManager.getString("app_rate_status")

            // Nothing is offered once app_rate_status is YES or before app_launches_count reaches
            // 8; the default of 1 for an unset count never passes.
            if (isAppRated != FeedPromptsViewHolder.YES
                && appLaunchesCount >= 8
            ) {
                val isConfigFeedSelected =
                    PrefsManager.getString("feed_settings_status")
                val appLaunchesAfterConfigFeedSettings: Int =
                    PrefsManager.getInt("launches_after_config_feed_settings")
                val appLaunchesAfterLastFeedPromptCancelled: Int = PrefsManager.getInt(
                    "launches_after_cancel_feed_settings_prompt"
                )
                val appLaunchesAfterLastAppRatePromptCancelled: Int =
                    PrefsManager.getInt("launches_after_cancel_rate_app_prompt")

                Log.i(
                    TAG, "First launch: " + PrefsManager.getInt("first_launch_time") + "; " +
                            "Launches count: " + appLaunchesCount + "; " +
                            "User rated: " + isAppRated + "; " +
                            "User changed feed?: " + isConfigFeedSelected.isNotEmpty()
                )

                // Type 0 when the feed status was never set, or when it is NO and its cancel
                // counter is exactly 20; status NO with counter 19 falls through to the rate
                // check.
                if (isConfigFeedSelected.isEmpty()
                    || isConfigFeedSelected == FeedPromptsViewHolder.NO
                    && appLaunchesAfterLastFeedPromptCancelled == 20
                ) {
                    promptType = 0
                } else if ((isAppRated.isEmpty()
                            && (appLaunchesAfterLastFeedPromptCancelled >= 2
                            || appLaunchesAfterConfigFeedSettings >= 2))
                    || (isAppRated == FeedPromptsViewHolder.NO
                            && (appLaunchesAfterLastAppRatePromptCancelled == 20
                            || appLaunchesAfterLastAppRatePromptCancelled == 40
                            || appLaunchesAfterLastAppRatePromptCancelled == 60))
                ) {
                    // Type 1 needs an unset rate status with at least 2 launches on either feed
                    // counter, or rate status NO with its own counter at exactly 20, 40 or 60; NO
                    // with counter 41 gives -1.
                    promptType = 1
                }
            }
            Log.i(TAG, "Prompts type: $promptType")
        }
        return promptType
    }
}
