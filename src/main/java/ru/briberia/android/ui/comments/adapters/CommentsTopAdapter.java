/*
 * Shows top-level comments with no paging or ads. A refresh appends each comment and gives any
 * comment with a positive branchSize its own RepliesExpander, stored on the comment's expander
 * field and not added as a list row. Rows are comments or expanders, with layout resource IDs as
 * view types. replyToComment inserts a reply after the run of replies that follows its root
 * comment and scrolls near it.
 */
package ru.briberia.android.ui.comments.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.briberia.android.R;
import ru.briberia.android.models.comments.Comment;
import ru.briberia.android.models.comments.CommentsList;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.ui.comments.CommentsListFragment;
import ru.briberia.android.utils.MainUtil;

public class CommentsTopAdapter
        extends CommentsAbsAdapter {

    public CommentsTopAdapter(CommentsListFragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemViewType(int position) {
        if (comments.get(position) instanceof RepliesExpander) {
            return R.layout.item_comment_replies_expander;
        } else {
            return R.layout.item_comment;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_comment_replies_expander) {
            return new RepliesExpanderViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_replies_expander, parent, false)
            );
        } else {
            return new CommentViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment, parent, false)
            );
        }
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(comments.get(position), false);
        } else if (holder instanceof RepliesExpanderViewHolder) {
            ((RepliesExpanderViewHolder) holder).bind((RepliesExpander) comments.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void clear() {
        // Resets selection and empties the list; unlike CommentsAdapter.clear, no change is
        // notified here.
        selectedHolder = null;
        selectedIndex = -1;
        comments.clear();
    }

    @Override
    public void processCommentsOnRefresh(CommentsList commentsList) {
        if (commentsList.comments.isEmpty()) {
            return;
        }
        for (Comment comment : commentsList.comments) {
            // Comments with a null or zero branchSize get no expander.
            if (comment.branchSize != null && comment.branchSize > 0) {
                comment.expander = new RepliesExpander();
                comment.expander.parent = comment;
            }
            comments.add(comment);
        }
        notifyDataSetChanged();
    }

    @Override
    public void replyToComment(Comment parent, Comment reply) {
        if (parent.branchSize == null) {
            parent.branchSize = 1;
        } else {
            parent.branchSize++;
        }
        reply.isNeedToIgnore = true;
        reply.parent = parent;
        // The insertion point is found from the index of the branch's root, while branchSize grows
        // on parent itself; a root not in the list leads to the snackbar below.
        int parentIndex = comments.indexOf(parent.getRootParent());
        if (parentIndex != -1) {
            for (int i = parentIndex + 1; i <= comments.size(); i++) {
                if (i == comments.size()
                        || comments.get(i) instanceof RepliesExpander
                        || !comments.get(i).isReply()) {
                    comments.add(i, reply);
                    notifyItemInserted(i);
                    // The scroll target is two rows past the root when there is room. Example:
                    // root at 3 with 10 items after insertion: 3 < 8 gives 5, which is not above
                    // 8, so scrollToPosition(5). Root at 7 gives 9, which is above 8, so the list
                    // scrolls to 9 with a 50dp offset.
                    if (parentIndex < comments.size() - 2) {
                        parentIndex += 2;
                    }
                    if (parentIndex > comments.size() - 2) {
                        fragment.getLayoutManager().scrollToPositionWithOffset(parentIndex, MainUtil.dp(50));
                    } else {
                        fragment.getLayoutManager().scrollToPosition(parentIndex);
                    }

                    break;
                }
            }
        } else {
            fragment.showSnackbar(R.string.comment_has_been_sent);
        }
    }
}
