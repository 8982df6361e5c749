/*
 * Debounces search-as-you-type for a FeedFragment. Each text change shows loading, stores the
 * query on the fragment and restarts a 200 ms timer, so only the last change in a burst loads the
 * feed.
 */
package ru.briberia.android.ui.search

import android.view.View
import java.util.Timer
import java.util.TimerTask
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.utils.ViewUtil

class SearchTaskDelegate(private val feedFragment: FeedFragment) {

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    fun onTextChanged(text: String?, query: String) {
        ViewUtil.viewGone(feedFragment.recycler)
        feedFragment.query = query
        feedFragment.listController.showLoading()
        feedFragment.setSearchText(text)
        sendSearchTask(text, query)
    }

    /**
     * Cancels every request of the app, not only searches, and shows the empty search state.
     */
    fun cancelRequest() {
        BribeRiaApp.app().cancelAllRequests()
        cancelTimer()
        ViewUtil.viewGone(feedFragment.recycler)
        feedFragment.listController.showEmpty(R.drawable.olen_search, R.string.faq_search)
    }

    private fun sendSearchTask(text: String?, query: String) {
        // Cancels the previous timer and the fragment's running request first. The timer task
        // stops its own Timer thread, then runs the search on the UI thread only while an activity
        // is attached.
        cancelTimer()
        feedFragment.cancelRequest()
        val newTimer = Timer()
        timer = newTimer
        timerTask = object : TimerTask() {
            override fun run() {
                newTimer.cancel()
                feedFragment.activity?.runOnUiThread { search(text, query) }
            }
        }

        newTimer.schedule(timerTask, 200)
    }

    /**
     * text and query are not read here; loadFeed relies on the query that onTextChanged already
     * stored.
     */
    private fun search(text: String?, query: String) {
        ViewUtil.viewGone(feedFragment.recycler)
        feedFragment.listController.showLoading()
        feedFragment.loadFeed()
    }

    private fun cancelTimer() {
        timerTask?.cancel()
        timer?.cancel()
        timer = null
    }
}
