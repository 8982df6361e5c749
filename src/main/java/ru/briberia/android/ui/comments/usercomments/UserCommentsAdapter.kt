/*
 * Shows a list of comments in a RecyclerView, with an optional trailing load-more row. `init`
 * replaces the whole list and `processNewComments` appends later pages. Binding the footer row
 * asks the fragment for the next page, keyed by the id of the last comment. The inherited
 * `historyEnd` flag decides whether that footer row exists.
 */
package ru.briberia.android.ui.comments.usercomments

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import ru.briberia.android.R
import ru.briberia.android.models.comments.Comment
import ru.briberia.android.ui.base.BasePagingListAdapter
import ru.briberia.android.ui.base.BaseViewHolder

class UserCommentsAdapter(private val fragment: UserCommentsFragment) : BasePagingListAdapter() {
    val comments: ArrayList<Comment> = ArrayList()
    var isInitialized = false
    @SuppressLint("NotifyDataSetChanged")
    fun init(comments: ArrayList<Comment>) {
        this.comments.clear()
        this.comments.addAll(comments)
        historyEnd = false
        notifyDataSetChanged()
        isInitialized = true
    }

    fun processNewComments(newComments: ArrayList<Comment>) {
        if (newComments.isEmpty()) {
            removeLoadMore()
        } else {
            // The old size is where the new range starts, so 20 existing comments plus 10 new ones
            // gives an insert at position 20 with a count of 10.
            val lastIndex = comments.size
            comments.addAll(newComments)
            notifyItemRangeInserted(lastIndex, comments.size - lastIndex)
        }
    }

    fun removeLoadMore() {
        historyEnd = true
        // The footer always sits at position `comments.size`, so that position is the one removed
        // once `historyEnd` hides it.
        notifyItemRemoved(comments.size)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == comments.size) R.layout.item_loadmore else R.layout.item_comment
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder
        if (viewType == R.layout.item_comment) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
            holder = UserCommentsViewHolder(view, fragment)
        } else {
            holder = createLoadMoreHolder(parent)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is UserCommentsViewHolder) {
            holder.bind(comments[position])
        } else if (holder is LoadMoreViewHolder) {
            loadMoreHolder = holder
            // Binding the footer starts the next request. Indexing the last comment is in bounds
            // because `getItemCount` adds the footer only to a non-empty list.
            fragment.loadComments(comments[comments.size - 1].id)
        }
    }

    override fun getItemCount(): Int {
        // With 10 comments and history not ended this gives 11 rows; an empty list never gets a
        // footer.
        return comments.size + if (!comments.isEmpty() && !historyEnd) 1 else 0
    }
}
