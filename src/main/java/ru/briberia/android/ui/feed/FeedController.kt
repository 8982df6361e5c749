/*
 * Loads feed pages by query and keeps the latest response for each query in memory.
 * getFeedForQuery starts a load and at once returns whatever is cached, which is null before the
 * first response. Fresh data reaches listeners only through NotificationCenter. A second load for
 * a query is dropped while the first is still running, because the running callback is kept in a
 * map keyed by the query. Both maps are plain HashMaps with no locking.
 */
package ru.briberia.android.ui.feed

import retrofit2.Call

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.managers.NotificationCenter
import ru.briberia.android.models.feed.PostsResponseModel
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.FragmentType

object FeedController {
    val feedCache = HashMap<String, PostsResponseModel>()

    /**
     * An entry exists only while a request is in flight. Both the success and error callbacks
     * remove it, so a later load can run again.
     */
    val activeFeedRequests = HashMap<String, ApiCallback<PostsResponseModel>>()

    fun getFeedForQuery(
        query: String, params: Map<String, Int>, feedType: FragmentType
    ): PostsResponseModel? {
        loadFeed(query, feedType, params)
        // This may return the previous response while the new one loads. Callers must also listen
        // for feedResponseNotify to get the update.
        return feedCache[query]
    }

    fun loadFeed(
        query: String, feedType: FragmentType, params: Map<String, Int> = HashMap(), page: Int = 0
    ) {
        // Deduplication is by query alone. A second call with different params or page is ignored
        // while the first is still pending.
        if (activeFeedRequests[query] != null) {
            return
        }

        // The callback is stored before enqueue so that any call reaching the check above already
        // sees the pending request.
        activeFeedRequests[query] = object : ApiCallback<PostsResponseModel>() {
            override fun onResponse(response: PostsResponseModel) {
                activeFeedRequests.remove(query)
                feedCache[query] = response
                // The query, params and page are echoed back so listeners can tell which request
                // this result answers.
                NotificationCenter.postNotificationUI(
                    NotificationCenter.feedResponseNotify, feedType, response, query, params, page
                )
            }

            override fun onError(
                call: Call<PostsResponseModel>,
                error: ApiError.Error
            ) {
                // On error the cache is left as it was, so getFeedForQuery keeps returning the
                // last good response.
                activeFeedRequests.remove(query)
                NotificationCenter.postNotificationUI(
                    NotificationCenter.feedErrorNotify, feedType, error, query, params, page
                )
            }
        }
        // The query is appended to "posts" to form the request path, so one string serves as both
        // path suffix and cache key.
        BribeRiaApp.getApi().getPosts("posts" + query, params).enqueue(activeFeedRequests[query])
    }
}
