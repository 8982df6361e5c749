/*
 * Drives the feed's RecyclerView over one mutable list of mixed items: posts, secrets, native ad
 * containers, prompts, pinned posts and LoadMore loader rows. The list comes from a
 * FeedAdapterModel, and a LoadMore marker is kept at its start and end while top or bottom paging
 * is enabled. Binding a loader row asks the fragment to load more: newer posts start from the
 * first post id, older ones from the last post id, and bookmarks load by page. Results come back
 * through processNewPostsOnTop and processNewPostsOnBottom, which swap the loader for the new
 * posts and put it back, or turn paging off when nothing came. The loader holders currently bound
 * are remembered so that loading and error states can be shown on them later.
 */
package ru.briberia.android.ui.feed.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import retrofit2.Call
import retrofit2.Response
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.FeedItem
import ru.briberia.android.models.LoadMore
import ru.briberia.android.models.ads.PostNativeAdContainer
import ru.briberia.android.models.feed.PostModel
import ru.briberia.android.models.feed.PostsResponseModel
import ru.briberia.android.models.feed.Secret
import ru.briberia.android.models.feed.UndersideSecret
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.FragmentType
import ru.briberia.android.ui.ads.NativeAdViewHolder
import ru.briberia.android.ui.base.BasePagingListAdapter
import ru.briberia.android.ui.base.BasePagingListAdapter.LoadMoreViewHolder
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.feed.PostInteractionListener
import ru.briberia.android.ui.feed.adapter.holders.FeedPromptsViewHolder
import ru.briberia.android.ui.feed.adapter.holders.PinnedPostViewHolder
import ru.briberia.android.ui.feed.adapter.holders.PostViewHolder
import ru.briberia.android.ui.feed.adapter.holders.UndersideSecretViewHolder
import ru.briberia.android.ui.feed.adapter.holders.UnpublishedSecretViewHolder
import ru.briberia.android.utils.HasDynamicTextSize
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.ViewUtil

/**
 * Адаптер для ленты
 */
class FeedAdapter(
        val fragment: FeedFragment,
        feedAdapterModel: FeedAdapterModel,
        var postInteractionListener: PostInteractionListener? = null
) : RecyclerView.Adapter<BaseViewHolder>() {

    val TAG: String = Log.getNormalizedTag(FeedAdapter::class.java)

    /**
     * Set when a LoadMore row is bound at position 0 and cleared when that loader is removed. One
     * holder can be recycled between the top and bottom rows, so each assignment clears the other
     * field when it points at the same holder.
     */
    private var topLoadingViewHolder: LoadMoreViewHolder? = null
    private var bottomLoadingViewHolder: LoadMoreViewHolder? = null

    /**
     * The paging flags are assigned before postsList because the postsList setter calls
     * addLoaders, which reads them. Reversing the order would add loaders according to the
     * previous model.
     */
    var feedAdapterModel: FeedAdapterModel = feedAdapterModel
        set(value) {
            field = value
            isTopPagingEnabled = value.isTopPagingEnabled
            isBottomPagingEnabled = value.isBottomPagingEnabled
            postsList = value.postsList
        }

    /**
     * The setter inserts the LoadMore markers into the assigned list itself and then refreshes
     * every row.
     */
    var postsList: ArrayList<FeedItem> = feedAdapterModel.postsList
        set(value) {
            field = value
            addLoaders()
            notifyDataSetChanged()
        }

    var openedLikePanelsCloserTask = Handler()

    /**
     * These flags start from the model and become false once a page request returns no posts. They
     * are declared above the init block, so they are already set when init calls addLoaders.
     */
    private var isTopPagingEnabled = feedAdapterModel.isTopPagingEnabled
    private var isBottomPagingEnabled = feedAdapterModel.isBottomPagingEnabled

    init {
        addLoaders()

        // Picks a post to open on: FEED uses the stored last viewed id, and NEAR_POSTS uses the
        // fragment's start id. Any other case yields 0, which means no scroll.
        val lastViewedPostId = if (fragment.type == FragmentType.FEED && FeedUtil.lastViewedPostId > 0)
            FeedUtil.lastViewedPostId
        else if (fragment.type == FragmentType.NEAR_POSTS && fragment.startFromPostId > 0) fragment.startFromPostId else 0
        if (lastViewedPostId > 0)
            scrollToPost(lastViewedPostId)
    }


    /**
     * Linear search for the first PostModel with this id. The index includes the top loader, so it
     * matches the adapter position. If nothing matches, the method does nothing.
     */
    private fun scrollToPost(lastViewedPostId: Int) {
        for ((index, value) in postsList.withIndex()) {
            value.takeIf { it is PostModel && it.id == lastViewedPostId }?.let {
                fragment.recycler.layoutManager?.scrollToPosition(index)
                return
            }
        }
    }


    /**
     * Example: with 10 posts and both flags on, the list grows to 12 items, and the posts sit at
     * positions 1 to 10.
     */
    private fun addLoaders() {
        if (isTopPagingEnabled) {
            postsList.add(0, LoadMore)
        }
        if (isBottomPagingEnabled) {
            postsList.add(LoadMore)
        }
    }

    /**
     * Метод добавляет посты, полученные при верхней прогрузке
     *
     * @param newPosts - новый список постов
     */
    fun processNewPostsOnTop(newPosts: PostsResponseModel) {
        Log.i(TAG, "Start top posts processing")

        // Assumes the top loader is at index 0. It is removed first so that prevPostsSize counts
        // only the existing items.
        postsList.removeAt(0) // Удаляем loader, который висит на верху
        notifyItemRemoved(0)

        if (newPosts.posts.isNotEmpty()) {
            val prevPostsSize = postsList.size // Запоминаем длину с предыдущими постами

            FeedUtil.moveArraysToPosts(newPosts)

            postsList.addAll(0, newPosts.posts) // Добавляем новые посты в начало списка

            // Проверяем, нужно ли показывать контейнер с рекламой в посты и добавляем, если нужно
            FeedUtil.markAdInPosts(postsList)
            // Если есть secrets в ленте - заменяем наши объекты внутри списка
            FeedUtil.replaceUndersideSecretsWithProperlyObject(postsList)

            // The inserted count is the whole growth of the list, so anything the FeedUtil calls
            // add is also reported as part of the top range. Example: 20 existing items and 5 new
            // posts give a range of 0 to 5.
            notifyItemRangeInserted(0, postsList.size - prevPostsSize)

            // Re-inserting the loader at 0 binds it again, and that bind calls fragment.loadTop
            // with the new first post. Each non-empty page therefore requests the next one.
            postsList.add(0, LoadMore) //Снова добавляем loader
            notifyItemInserted(0)
        } else {
            // When the page is empty, the loader stays removed and top paging is switched off, so
            // no further top requests start.
            FeedUtil.changeShowNewPostsButtonVisibility(View.GONE)
            isTopPagingEnabled = false
        }
    }

    /**
     * Метод добавляет посты, полученные при нижней прогрузке
     *
     * @param newPosts - новый список постов
     */
    fun processNewPostsOnBottom(newPosts: PostsResponseModel) {
        Log.i(TAG, "Start bottom posts processing")

        // Assumes the last item is the bottom loader. After removal, postsList.size equals the
        // loader's old index, and that index is what gets notified.
        postsList.removeAt(postsList.size - 1)
        notifyItemRemoved(postsList.size)
        if (newPosts.posts.isNotEmpty()) {
            val prevPostsSize = postsList.size

            FeedUtil.moveArraysToPosts(newPosts)

            postsList.addAll(newPosts.posts)

            // Проверяем, нужно ли показывать контейнер с рекламой в посты и добавляем, если нужно
            FeedUtil.markAdInPosts(postsList)
            // Если есть secrets в ленте - заменяем наши объекты внутри списка
            FeedUtil.replaceUndersideSecretsWithProperlyObject(postsList)

            // Example: 30 items remain after the loader is removed and 10 posts arrive, so the
            // range starts at 30 with a count of 10.
            notifyItemRangeInserted(prevPostsSize, postsList.size - prevPostsSize)

            // Re-adding the loader at the end makes its bind request the next older page.
            postsList.add(LoadMore)
            notifyItemInserted(postsList.size - 1)
        } else {
            isBottomPagingEnabled = false
        }
    }

    /**
     * The row is removed before the server call. The empty state is shown as soon as the list
     * becomes empty. On error, only a toast appears and the row is not restored.
     */
    fun removeSecret(position: Int, secretId: Int) {
        remove(position)
        if (postsList.isEmpty())
            fragment.listController.showEmpty(R.drawable.olen_nosecrets, R.string.empty_my_not_published_secrets)

        BribeRiaApp.getApi().removeSecret(secretId).enqueue(object : ApiCallback<Void>() {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                Log.i(TAG, "Secret $secretId has been deleted")
                // On success, the user's secret count drops by one. The not-published secrets
                // response is evicted from the cache, keyed by the URL of a request that is built
                // but not executed.
                UserManager.setSecretsCount(UserManager.me().secretsCount - 1)
                BribeRiaApp.removeFromCache(BribeRiaApp.getApi().getNotPublishedSecrets().request().url.toString())
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Can't remove secret. Reason: " + error.message)
                error.showErrorToast(fragment.context)
            }
        })
    }


    /**
     * An out-of-range position is logged and ignored, so nothing is notified for it.
     */
    fun remove(position: Int) {
        try {
            postsList.removeAt(position)
            notifyItemRemoved(position)

            Log.i(TAG, "Removed post. Position: $position")
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "Can't remove post")
        }
    }

    /**
     * Uses indexOf, so only the first item equal to o is removed. An item that is not in the list
     * is only logged.
     */
    fun remove(o: FeedItem) {
        val indexOf = postsList.indexOf(o)
        takeIf { indexOf != -1 }?.apply {
            remove(indexOf)
        } ?: Log.e(TAG, "Can't remove post. Reason: index is -1")
    }

    /**
     * Removes every PostNativeAdContainer and counts PostModel items flagged as internal ads. If
     * any were found, the saved last viewed post id is cleared, the new-posts view is hidden, and
     * the feed is reloaded.
     */
    fun removeInternalAdsFromFeed() {
        var adsCount = 0
        var index = 0
        while (index < postsList.size) {
            val item = postsList[index]
            if (item is PostNativeAdContainer) {
                remove(index)
                // Следующий элемент сдвинулся на текущую позицию
                continue
            } else if (item is PostModel) {
                if (item.isInternalAd)
                    adsCount++
            }
            // The index only advances when nothing was removed, so the item that shifts into the
            // current slot is still checked.
            index++
        }

        if (adsCount != 0) {
            PrefsManager.remove("feed_last_viewed_post_id")
            ViewUtil.viewGone(fragment.showNewPostsView)
            fragment.loadFeed()
        }
    }

    /**
     * Returns the first PostModel that is a regular post or an internal ad, skipping fixed posts
     * when ignoreFixedPosts is true. It returns null for an empty list or when no item qualifies.
     */
    fun getFirstPost(ignoreFixedPosts: Boolean): PostModel? {
        return if (postsList.isEmpty()) {
            null
        } else {
            for (obj in postsList) {
                if (obj is PostModel) {
                    val isValidPostType = obj.isPost || obj.isInternalAd
                    val isIgnoredPost = obj.fixed && ignoreFixedPosts

                    if (isValidPostType && !isIgnoredPost) {
                        return obj
                    }
                }
            }
            null
        }
    }

    /**
     * Returns the last regular or candidate post with a positive id, scanning from the end past
     * the bottom loader. It returns null when no such post exists.
     */
    fun getLastPostId(): Int? {
        if (postsList.isEmpty()) return null

        // Ищем с конца списка
        for (i in postsList.indices.reversed()) {
            val item = postsList[i]
            if (item is PostModel) {
                with(item) {
                    if (isPost || isCandidatePost) {
                        with(this.id) {
                            if (this > 0) return this
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Only the first PostModel with this id is refreshed, with a full rebind and no payload.
     */
    fun updatePost(postId: Int) {
        var index = 0
        val iterator = postsList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item is PostModel && item.id == postId) {
                notifyItemChanged(index)
                return
            }
            index++
        }
    }

    /**
     * Finds the first Secret with this id and sets the note on its post, if it has one. The row is
     * rebound either way.
     */
    fun updateSecret(secretId: Int, note: String) {
        var index = 0
        val iterator = postsList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item is Secret) {
                if (secretId == item.id) {
                    item.post?.note = note
                    notifyItemChanged(index)

                    return
                }
            }
            index++
        }
    }

    /**
     * If no top loader holder is bound, the error is dropped.
     */
    fun showErrorOnTop(@StringRes errorMessage: Int, onClickListener: View.OnClickListener) {
        if (topLoadingViewHolder != null)
            topLoadingViewHolder!!.showError(errorMessage, onClickListener)
    }

    /**
     * If no bottom loader holder is bound, the error is dropped.
     */
    fun showErrorOnBottom(@StringRes errorMessage: Int, onClickListener: View.OnClickListener) {
        if (bottomLoadingViewHolder != null)
            bottomLoadingViewHolder!!.showError(errorMessage, onClickListener)
    }

    fun showLoadingOnTop() {
        topLoadingViewHolder?.showLoading()
    }

    fun showLoadingOnBottom() {
        bottomLoadingViewHolder?.showLoading()
    }

    /**
     * Returns the first PostModel with this id together with its adapter position, or null if
     * there is none.
     */
    fun getPostAndPositionById(postId: Int): Pair<PostModel, Int>? {
        var index = 0
        val iterator = postsList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item is PostModel) {
                if (item.id == postId) {
                    return Pair(item, index)
                }
            }
            index++
        }
        return null
    }

    /**
     * State 0 clears the commented flag and decrements the count without going below zero, so a
     * count of 0 stays 0. State 1 sets the flag and increments the count. State -1 disables
     * comments. Any other value changes nothing but still notifies the row.
     */
    fun updatePostCommentState(postId: Int, commentsIconState: Int) {
        val postAndPositionById = getPostAndPositionById(postId)
        postAndPositionById?.run {
            val commentsCount = first.commentsCount
            when (commentsIconState) {
                0 -> {
                    first.commented = (false)
                    first.commentsCount = (if (commentsCount > 0) commentsCount - 1 else 0)
                }
                1 -> {
                    first.commented = (true)
                    first.commentsCount = (commentsCount + 1)
                }
                -1 -> first.enableComments = (false)
            }

            // The payload lets onBindViewHolder redraw only the comments part of a PostViewHolder.
            notifyItemChanged(second, PostViewHolder.PAYLOAD_UPDATE_COMMENTS_ICON_STATE)
        } ?: Log.e(TAG, "Can't update post $postId comment state. Reason: There no post with this post id")
    }


    /**
     * Each item's view type is a layout resource id, which onCreateViewHolder switches on.
     */
    override fun getItemViewType(position: Int): Int {
        return postsList[position].itemViewType
    }

    /**
     * Pinned posts are inflated from the regular post layout. Any view type not listed falls
     * through to PostViewHolder, which is told whether this is the main feed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            R.layout.item_feed_prompt -> FeedPromptsViewHolder(this, feedAdapterModel.promptType)
            R.layout.item_underside_secret -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_underside_secret, parent, false)
                UndersideSecretViewHolder(fragment, view)
            }
            R.layout.item_unpublished_secret -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_unpublished_secret, parent, false)
                UnpublishedSecretViewHolder(fragment, view)
            }

            R.layout.item_pinned_post -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post, parent, false)
                PinnedPostViewHolder(view, fragment, postInteractionListener)
            }

            R.layout.item_loadmore -> BasePagingListAdapter.createLoadMoreHolder(parent)
            R.layout.item_native_ad -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_native_ad, parent, false)
                NativeAdViewHolder(view, fragment)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post, parent, false)
                PostViewHolder(view, fragment, fragment.type == FragmentType.FEED, postInteractionListener)
            }
        }
    }

    /**
     * Returns true when the next item is a prompt, a pinned post or an underside secret. It is
     * false for the last item.
     */
    private fun isNeedToUseStateDividerBg(position: Int): Boolean {
        return if (position + 1 >= postsList.size) {
            false
        } else {
            val viewType = getItemViewType(position + 1)
            viewType == R.layout.item_feed_prompt || viewType == R.layout.item_pinned_post || viewType == R.layout.item_underside_secret
        }
    }

    /**
     * With a non-empty payload, only a PostViewHolder receiving the comments payload is partly
     * rebound, and no other case reaches a full bind. With no payload, super delegates to the
     * two-argument overload below.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (!payloads.isNullOrEmpty()) {
            if (holder is PostViewHolder) {
                when (payloads[0]) {
                    PostViewHolder.PAYLOAD_UPDATE_COMMENTS_ICON_STATE -> {
                        holder.bindComments(false)
                        return
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is HasDynamicTextSize) {
            holder.updateNoteTextSize()
        }

        if (holder is PinnedPostViewHolder) {
            holder.bind(postsList[position] as PostModel)
            holder.setDividerBackground(isNeedToUseStateDividerBg(position))
        } else if (holder is UndersideSecretViewHolder) {
            holder.bind(postsList[position] as UndersideSecret)
            holder.setDividerBackground(isNeedToUseStateDividerBg(position))
        } else if (holder is UnpublishedSecretViewHolder) {
            holder.bind(postsList[position] as Secret)
        } else if (holder is PostViewHolder) {
            // The item is read at the holder's adapter position. A Secret is shown through its
            // wrapped post, and a Secret without a post leaves the holder's previous content in
            // place.
            val item = postsList[holder.getAdapterPosition()]
            if (item is PostModel) {
                holder.bind(item)
            } else if (item is Secret) {
                item.post?.let { holder.bind(it) }
            }
            holder.setDividerBackground(isNeedToUseStateDividerBg(position))

        } else if (holder is NativeAdViewHolder) {
            // A container that already holds an ad is bound directly. Otherwise the ad is loaded,
            // and the callback rebinds the row at the index it reports.
            val postNativeAdContainer = postsList[position] as PostNativeAdContainer
            if (postNativeAdContainer.containsAd()) {
                holder.bind(postNativeAdContainer)
            } else {
                holder.loadAd(postNativeAdContainer) { _, i -> notifyItemChanged(i) }
            }
        } else if (holder is LoadMoreViewHolder) {
            // Binding a loader row is what starts paging, so each bind sends a new request.
            holder.showLoading()
            if (position == 0) {
                val firstPost = getFirstPost(false)
                if (firstPost != null) {
                    // A fixed post at the top means there are no newer posts to page in, so the
                    // top loader is removed. The removal is posted to the RecyclerView because the
                    // adapter cannot change while a bind is running.
                    if (!firstPost.fixed) {
                        fragment.loadTop(firstPost.id)
                        topLoadingViewHolder = holder
                        if (bottomLoadingViewHolder == holder) bottomLoadingViewHolder = null

                        // Clicking the row retries the top load after an error, recomputing the
                        // first post. If no post remains, the loader is removed instead.
                        holder.itemView.setOnClickListener {
                            holder.showLoading()

                            val newFirstPost = getFirstPost(false)
                            if (newFirstPost != null) {
                                fragment.loadTop(newFirstPost.id)
                                if (bottomLoadingViewHolder == topLoadingViewHolder) bottomLoadingViewHolder = null
                            } else {
                                FeedUtil.changeShowNewPostsButtonVisibility(View.GONE)
                                postsList.removeAt(holder.adapterPosition) // Удаляем loader, который висит на верху
                                notifyItemRemoved(holder.adapterPosition)
                                topLoadingViewHolder = null
                            }
                        }
                    } else {
                        FeedUtil.changeShowNewPostsButtonVisibility(View.GONE)
                        fragment.recycler.post {
                            postsList.removeAt(0) // Удаляем loader, который висит на верху
                            notifyItemRemoved(0)
                            topLoadingViewHolder = null
                        }
                    }
                } else {
                    fragment.recycler.post {
                        postsList.removeAt(0) // Удаляем loader, который висит на верху
                        notifyItemRemoved(0)
                        topLoadingViewHolder = null
                    }
                }
            } else {
                // Bookmarks page by page. Other feeds continue from the last post id, and if there
                // is none, the loader is removed on the next loop using the position captured at
                // bind time.
                if (fragment.type != FragmentType.BOOKMARKED_POSTS) {
                    val lastPostId = getLastPostId()
                    if (lastPostId == null) {
                        Log.e(TAG, "Can't find last post id")
                        bottomLoadingViewHolder = null
                        fragment.recycler.post {
                            postsList.removeAt(position)
                            notifyItemRemoved(position) // Удаляем loader, который висит на низу
                        }
                        return
                    }
                    fragment.loadBottom(lastPostId)
                } else {
                    fragment.loadNextPage()
                }

                // Clicking the row retries the bottom load after an error, using the holder's
                // current adapter position when removing the loader.
                holder.itemView.setOnClickListener {
                    holder.showLoading()
                    if (fragment.type != FragmentType.BOOKMARKED_POSTS) {
                        val lastPostId = getLastPostId()
                        if (lastPostId != null) {
                            fragment.loadBottom(lastPostId)
                        } else {
                            Log.e(TAG, "Can't find last post id")
                            bottomLoadingViewHolder = null
                            val pos = holder.adapterPosition
                            postsList.removeAt(pos) // Удаляем loader, который висит на низу
                            notifyItemRemoved(pos)
                        }
                    } else {
                        fragment.loadNextPage()
                    }
                }
                // Registered after the request starts, so showErrorOnBottom and
                // showLoadingOnBottom target this holder.
                bottomLoadingViewHolder = holder
                if (topLoadingViewHolder == holder) topLoadingViewHolder = null
            }
        }
    }

    override fun getItemCount(): Int {
        return postsList.size
    }

    override fun onViewDetachedFromWindow(h: BaseViewHolder) {
        super.onViewDetachedFromWindow(h)
        // Stops a post row's running animations when it leaves the screen.
        if (h is PostViewHolder) h.clearAnimations()
    }

    /**
     * Returning true tells RecyclerView to recycle a PostViewHolder even when its view still has
     * transient state. Other holders keep the default behaviour.
     */
    override fun onFailedToRecycleView(h: BaseViewHolder): Boolean {
        return if (h is PostViewHolder) {
            true
        } else super.onFailedToRecycleView(h)
    }

}
