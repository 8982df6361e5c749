/*
 * Holds feed-wide state and helpers used while preparing and tracking feed lists. Several settings
 * are properties backed by PrefsManager: each is read once when the object is first used, and its
 * setter writes the new value back. The list helpers edit a response's items in place, replacing
 * ad placeholders, underside secrets and per-post like, comment and bookmark flags. Viewed post
 * ids build up in memory and are sent in one batch, with at most one send request in flight.
 */
package ru.briberia.android.ui.feed

import com.google.gson.reflect.TypeToken

import retrofit2.Call

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.AppPrefs
import ru.briberia.android.managers.NotificationCenter
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.models.FeedItem
import ru.briberia.android.models.ads.PostNativeAdContainer
import ru.briberia.android.models.categories.Category
import ru.briberia.android.models.feed.PostModel
import ru.briberia.android.models.feed.PostsResponseModel
import ru.briberia.android.models.feed.UndersideSecret
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.utils.Log

object FeedUtil {
    private val TAG = Log.getNormalizedTag(FeedUtil::class.java)

    var categoryPeriod = R.string.new_

    var bestPostsPeriod = R.string.of_day

    /**
     * Only positive ids are stored. Setting 0 or a negative id deletes the key instead of saving
     * it.
     */
    var lastViewedPostId: Int = PrefsManager.getInt("feed_last_viewed_post_id")
        set(idPost) {
            field = idPost
            if (idPost > 0) {
                PrefsManager.save("feed_last_viewed_post_id", idPost)
            } else {
                PrefsManager.remove("feed_last_viewed_post_id")
            }
        }

    var isNoteClippingEnabled: Boolean = PrefsManager.getBool("feed_is_need_to_clip_note")
        set(isNoteClippingEnabled) {
            field = isNoteClippingEnabled
            PrefsManager.save("feed_is_need_to_clip_note", isNoteClippingEnabled)
        }

    /**
     * Read with 15 as the default when nothing has been stored.
     */
    var noteSize: Float = PrefsManager.getFloat("app_prefs", "font_size", 15f)
        set(noteSize) {
            field = noteSize
            PrefsManager.save("font_size", noteSize)
        }

    /**
     * Parsed on first access from a stored JSON array of ids. When nothing is stored, an empty
     * ordered set is used. Changes to the set are not written back here.
     */
    val foldedFixedPostsIds by lazy {
        val foldedFixedPostsIdsString = PrefsManager.getString("feed_folded_fixed_posts_ids")
        if (foldedFixedPostsIdsString.isNotEmpty()) {
            BribeRiaApp.GSON.fromJson<MutableSet<Int>>(
                foldedFixedPostsIdsString, object : TypeToken<Set<Int>>() {}.type
            )
        } else {
            LinkedHashSet<Int>()
        }
    }

    /**
     * In-memory only and capped by markPostAsViewed: at 120 distinct ids a batch send is
     * triggered.
     */
    private val viewedPostsIds = HashSet<Int>(120)

    /**
     * Non-null while a send is in flight. sendViewedPosts uses it to avoid starting a second
     * request.
     */
    var request: Call<Void>? = null

    fun markAdInPosts(postsList: ArrayList<FeedItem>) {
        // Ads show for signed-in users, or for guests after ten launches. For example, a guest on
        // launch 9 has ads removed, and on launch 10 gets placeholders.
        val isNeedToShowAds = BribeRiaApp.app().isAuthorized || AppPrefs.unauthorizedLaunchesCount >= 10
        if (isNeedToShowAds) {
            Log.i(TAG, "Need to show ad in feed")
            for (i in postsList.indices) {
                val feedItem = postsList[i]
                if (feedItem is PostModel && feedItem.isExternalAd) {
                    // The ad is replaced at the same index, so the list keeps its length and item
                    // positions.
                    postsList[i] = PostNativeAdContainer()
                    Log.i(TAG, "Found ad in feed while marking")
                }
            }
        } else {
            Log.i(TAG, "Don't need to show ad in feed")
            val ads = postsList.filter { item ->
                item is PostModel && item.isExternalAd
            }.map { ad ->
                ad as PostModel
            }.toHashSet()

            if (ads.isNotEmpty()) {
                Log.i(TAG, "Found ad in posts. Count: ${ads.size}")
                Log.i(TAG, "Ad were removed from feed")
                // Removal matches the collected ad models, which shifts the items that follow
                // them.
                postsList.removeAll(ads)
            }
        }
    }

    fun moveArraysToPosts(response: PostsResponseModel) {
        // Posts take priority. Secrets are handled only when posts is null.
        if (response.posts != null) {
            for (model in response.posts!!) {
                if (model.isPost) {
                    // likes maps post id to a like type. A missing id means not liked, so liked is
                    // false and likedType is null.
                    val type = response.likes[model.id]
                    model.liked = type != null
                    model.likedType = type
                    model.commented = response.commented.contains(model.id)
                    model.bookmarked = response.bookmarked.contains(model.id)
                }
            }
        } else if (response.secrets != null) {
            for (secret in response.secrets!!) {
                val post = secret.post
                if (post != null) {
                    val type = response.likes[post.id]
                    post.liked = type != null
                    post.likedType = type
                    post.commented = response.commented.contains(post.id)
                    post.bookmarked = response.bookmarked.contains(post.id)
                }
            }
        }
    }

    /**
     * Each secret is swapped at the same index, so the list length and the order of items stay the
     * same.
     */
    fun replaceUndersideSecretsWithProperlyObject(items: ArrayList<FeedItem>) {
        for (i in items.indices) {
            if (items[i] is PostModel) {
                val secret = items[i] as PostModel
                if (secret.isSecretFromUnderside) {
                    items[i] = UndersideSecret(
                        "underside",
                        secret.id,
                        secret.note,
                        secret.undersideCanVote,
                        secret.undersideVoteResult
                    )
                }
            }
        }
    }

    fun markPostAsViewed(postId: Int?) {
        // A repeated id returns early, so each post counts once toward the 120 limit.
        if (viewedPostsIds.contains(postId)) {
            return
        }

        // A null id is not stored, but the size check below still runs.
        postId?.let { viewedPostsIds.add(it) }
        if (viewedPostsIds.size < 120) {
            Log.i(TAG, "Post $postId has been viewed")
            Log.i(TAG, "Viewed post ids: $viewedPostsIds")
        } else {
            // The set is emptied only after a successful send, and only of the ids that were sent.
            sendViewedPosts()
            Log.i(TAG, "Viewed posts were cleared")
        }
    }

    fun sendViewedPosts() {
        // Only one batch can be in flight. Calls made while request is set do nothing.
        if (!viewedPostsIds.isEmpty() && request == null) {
            Log.d(TAG, "sendViewedPosts(): $viewedPostsIds")
            // A HashSet prints as "[5, 12, 40]", so stripping the brackets and spaces gives
            // "5,12,40", a comma-separated list.
            val parsedIds = viewedPostsIds.toString().replace("\\[".toRegex(), "").replace("\\]".toRegex(), "").replace(" ".toRegex(), "")
            // This snapshot fixes which ids get removed on success. Ids added while the request is
            // in flight stay for the next batch.
            val sentIds = viewedPostsIds.toSet()
            request = BribeRiaApp.getApi().sendViewedPosts(parsedIds).also {
                it.enqueue(object : ApiCallback<Void>() {
                    override fun onResponse() {
                        Log.i(TAG, "Viewed posts were sent: $viewedPostsIds")
                        viewedPostsIds.removeAll(sentIds)
                        // Clearing the field lets the next call start a new batch.
                        request = null
                    }

                    override fun onError(error: ApiError.Error) {
                        Log.e(TAG, "Viewed posts haven't been sent. Reason: ${error.message}")
                        Log.i(TAG, "Trying to resend.")
                        BribeRiaApp.getApi().sendViewedPosts(parsedIds)
                        // The ids stay in the set after an error, and clearing request lets a
                        // later call send them again.
                        request = null
                    }
                })
            }
        }
    }

    /**
     * The visibility value is posted through NotificationCenter rather than set on a view, so any
     * registered listener can apply it.
     */
    fun changeShowNewPostsButtonVisibility(visibility: Int) {
        NotificationCenter.postNotificationUI(
            NotificationCenter.changeNewPostsVisibility, visibility
        )
    }

    var randomCategories: ArrayList<Category>? = null
    var undersideCategories: ArrayList<Category>? = null
    var randomPostsCategory: Category? = null
}
