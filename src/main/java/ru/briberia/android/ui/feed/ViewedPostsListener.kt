/*
 * Marks posts as viewed once they stay completely visible in a RecyclerView for a fixed delay.
 * Each scroll-state change cancels the pending Timer and starts a new one. When a timer fires
 * without being replaced, it reads the completely visible positions on the main thread and passes
 * each post id to FeedUtil.markPostAsViewed.
 */
package ru.briberia.android.ui.feed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Timer
import java.util.TimerTask
import ru.briberia.android.models.feed.PostModel
import ru.briberia.android.ui.feed.adapter.FeedAdapter

/**
 * A post is marked only if the list stays still for 3000 ms after the last scroll-state change.
 */
internal const val MINIMUM_POST_VIEWING_DURATION_MS = 3000L

@Suppress("SpellCheckingInspection")
class ViewedPostsListener : RecyclerView.OnScrollListener() {

    private var timer = Timer()

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        sendVisiblePosts(recyclerView)
    }

    fun sendVisiblePosts(recycler: RecyclerView) {
        // Cancelling drops the pending check, so rapid scrolling marks nothing until the list
        // settles.
        timer.cancel()
        val newTimer = Timer()
        timer = newTimer
        newTimer.schedule(object : TimerTask() {
            override fun run() {
                // The one-shot timer is cancelled after it fires, which ends its background
                // thread.
                newTimer.cancel()
                // TimerTask runs on the timer thread, so the layout manager and adapter are read
                // inside the view's post block.
                recycler.post {
                    val layoutManager = recycler.layoutManager as? LinearLayoutManager
                    if (layoutManager != null) {
                        val firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                        val feedAdapter = recycler.adapter as? FeedAdapter

                        // If no item is completely visible, both positions are -1 and the filter
                        // leaves nothing; a range of 2..4 checks positions 2, 3 and 4.
                        val visiblePosts = (firstVisiblePosition..lastVisiblePosition)
                            .filter { it >= 0 }
                            .map { feedAdapter?.postsList?.get(it) as? PostModel }
                            .map { it?.id }
                        visiblePosts.forEach {
                            FeedUtil.markPostAsViewed(it)
                        }
                    }
                }
            }
        }, MINIMUM_POST_VIEWING_DURATION_MS)
    }
}
