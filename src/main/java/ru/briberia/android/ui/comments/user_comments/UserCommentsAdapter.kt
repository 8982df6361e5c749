/*
 * Shows a list of comments with an optional trailing load-more row that drives paging. The
 * fragment fills it with init for the first page and with processNewComments for later pages.
 * Binding the trailing row asks the fragment for comments older than the last one shown. The
 * inherited historyEnd flag decides whether that row is counted at all.
 */
package ru.briberia.android.ui.comments.user_comments

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.briberia.android.R
import ru.briberia.android.models.comments.Comment
import ru.briberia.android.ui.base.BasePagingListAdapter
import ru.briberia.android.ui.base.BaseViewHolder

class UserCommentsAdapter(private val fragment: UserCommentsFragment) :
    BasePagingListAdapter() {

    /**
     * Position i shows comments[i]; the load-more row sits at position comments.size.
     */
    val comments = ArrayList<Comment>()
    var isInitialized = false

    fun init(comments: ArrayList<Comment>) {
        this.comments.clear()
        this.comments.addAll(comments)
        // Resetting historyEnd brings the load-more row back after a refresh.
        historyEnd = false
        notifyDataSetChanged()
        // The fragment checks this flag so a recreated view does not fetch again.
        isInitialized = true
    }

    fun processNewComments(newComments: ArrayList<Comment>) {
        if (newComments.isEmpty()) {
            // An empty page means there are no older comments, so paging stops here.
            removeLoadMore()
        } else {
            val oldComentsCount = comments.size
            comments.addAll(newComments)
            // For example, with 20 existing and 10 new comments this inserts 10 items at position
            // 20, and the load-more row moves to 30.
            notifyItemRangeInserted(oldComentsCount, comments.size - oldComentsCount)
        }
    }

    fun removeLoadMore() {
        historyEnd = true
        // The row is removed at comments.size, its last position before getItemCount stops
        // counting it.
        notifyItemRemoved(comments.size)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == comments.size) R.layout.item_loadmore
        else R.layout.item_comment
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            R.layout.item_comment -> UserCommentsViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false),
                fragment
            )

            else -> createLoadMoreHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is UserCommentsViewHolder) {
            holder.bind(comments[position])
        } else if (holder is LoadMoreViewHolder) {
            loadMoreHolder = holder
            // Binding the row is the paging trigger. The list cannot be empty here, because
            // getItemCount adds no row to an empty list.
            fragment.loadComments(comments[comments.size - 1].id)
        }
    }

    /**
     * For example, 5 comments with history open gives 6 items, and an empty list gives 0.
     */
    override fun getItemCount() = comments.size + if (!comments.isEmpty() && !historyEnd) 1 else 0
}
