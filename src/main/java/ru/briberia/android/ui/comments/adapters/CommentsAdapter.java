/*
 * Feeds a comments list in one of two shapes: a single branch (root, its replies and
 * 'earlier'/'later' RepliesExpander rows) or a flat page of roots and replies, which
 * processComments links to their roots and closes with expanders. Load-more rows at either end
 * fetch more comments as soon as they are bound: onBindViewHolder calls loadTop or loadBottom.
 * Each of these keeps one in-flight ApiCallback, and a response is used only if that callback is
 * still the current one, so clear() makes pending results stale. Each fetched page passes through
 * processComments and processAds before insertion. replyToComment places a posted reply after its
 * parent's visible replies, and view types are layout resource IDs.
 */
package ru.briberia.android.ui.comments.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.ads.CommentsNativeAdContainer;
import ru.briberia.android.models.comments.Comment;
import ru.briberia.android.models.comments.CommentsList;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.ads.NativeAdViewHolder;
import ru.briberia.android.ui.base.BasePagingListAdapter;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.ui.comments.CommentsListFragment;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;

public class CommentsAdapter
        extends CommentsAbsAdapter {

    private static final String TAG = Log.getNormalizedTag(CommentsAdapter.class);

    /**
     * Request in flight for comments above the list, or null; loadTop starts none while it is set,
     * and a response from a callback that no longer equals this field is dropped.
     */
    private ApiCallback<CommentsList> topLoadingTask;
    private ApiCallback<CommentsList> bottomLoadingTask;
    /**
     * Holders currently bound as the top and bottom load-more rows; error callbacks show a retry
     * on them, and onBindViewHolder unsets one when the same holder is rebound for the other end.
     */
    private BasePagingListAdapter.LoadMoreViewHolder topLoadingViewHolder;
    private BasePagingListAdapter.LoadMoreViewHolder bottomLoadingViewHolder;

    public CommentsAdapter(CommentsListFragment fragment) {
        super(fragment);
    }

    /*
     * Process top and bottom comments of a branch.
     * If comments.size() < rootComment.branchSize then add on each end of
     * list RepliesExpander that will load earlier/later replies
     */
    @Override
    public void processCommentsOnRefresh(CommentsList commentsList) {
        // An empty page adds nothing; otherwise items are appended to whatever comments already
        // holds.
        if (commentsList.comments.isEmpty()) {
            return;
        }
        // Branch mode: the root comes first, then its replies, each linked to it as parent.
        if (commentsList.rootComment != null) {
            comments.add(commentsList.rootComment);
            for (Comment comment : commentsList.comments) {
                comment.parent = commentsList.rootComment;
            }
            comments.addAll(commentsList.comments);
            // Example: branchSize 10, three replies shown, firstCommentOrder 1, first shown order
            // 4. The orders differ, so an 'earlier' expander goes at index 1, right after the
            // root; diff = 10 - 3 - (4 - 1) = 4 replies remain after the shown ones, so a 'later'
            // expander is appended.
            if (commentsList.rootComment.branchSize != null
                    && commentsList.rootComment.branchSize > commentsList.comments.size()) {
                // The shown replies do not start at the branch's first order, so some replies lie
                // above them.
                if (commentsList.firstCommentOrder != commentsList.comments.get(0).order) {
                    RepliesExpander expander = new RepliesExpander();
                    expander.parent = commentsList.rootComment;
                    expander.shownRepliesCount = commentsList.comments.size();
                    expander.direction = "earlier";
                    expander.firstReplyOrder = commentsList.firstCommentOrder;
                    comments.add(1, expander);
                }
                if (commentsList.rootComment.branchSize > commentsList.comments.size()) {
                    // Replies after the shown ones: total minus those shown minus those skipped
                    // before the first shown order.
                    int diff = commentsList.rootComment.branchSize - commentsList.comments.size()
                            - (commentsList.comments.get(0).order - commentsList.firstCommentOrder);
                    if (diff > 0) {
                        RepliesExpander expander = new RepliesExpander();
                        expander.parent = commentsList.rootComment;
                        expander.shownRepliesCount = commentsList.comments.size();
                        expander.direction = "later";
                        expander.firstReplyOrder = commentsList.firstCommentOrder;
                        comments.add(expander);
                    }
                }
            }
        } else {
            // Flat mode: replies are linked to their roots and expanders are inserted by
            // processComments.
            ArrayList<Comment> processedComments = processComments(commentsList.comments);
            comments.addAll(processedComments);
        }

        notifyDataSetChanged();
        // Ad placeholders across the whole list are swapped for ad containers or removed,
        // following the rule in processAds.
        processAds(comments);
    }

    /*
     * A comment without rootId is a root comment; replies are linked to their root parent,
     * and an expander is added after the replies of a branch with more than 2 replies
     */
    private ArrayList<Comment> processComments(ArrayList<Comment> comments) {
        Log.i(TAG, "Start comments processing");
        // Example: [A (root, branchSize 5), r1, r2, B (root)] becomes [A, r1, r2, expander(parent
        // A, shownRepliesCount 2), B]; a branch whose branchSize is null, 1 or 2 gets no expander.
        ArrayList<Comment> result = new ArrayList<>(comments.size());
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            if (comment.rootId == null) {
                // A root right after a reply means the previous branch has just ended, so that
                // branch is closed with an expander before this root is added.
                if (i > 0) {
                    Comment previous = comments.get(i - 1);
                    if (previous.rootId != null) {
                        Comment rootParent = findParent(previous.rootId, result);
                        if (rootParent != null && rootParent.branchSize != null
                                && rootParent.branchSize > 2) {
                            RepliesExpander expander = new RepliesExpander();
                            expander.parent = rootParent;
                            // Walks back over the run of replies at the end of result until the
                            // first non-reply item, counting the replies shown for this branch.
                            for (int index = result.size() - 1; index >= 0; index--) {
                                if (!result.get(index).isReply()) {
                                    break;
                                }
                                expander.shownRepliesCount++;
                            }
                            result.add(expander);
                        } else if (rootParent == null) {
                            Log.e(TAG, "Can't find root parent");
                        }
                    }
                }
                result.add(comment);
            } else {
                // The root is searched only among items already placed in result; the null checks
                // show the lookup can fail, leaving parent null.
                Comment parent = findParent(comment.rootId, result);
                comment.parent = parent;
                result.add(comment);
                // The page ends on a reply, so its branch is closed here, since no following root
                // will do it.
                if (i >= comments.size() - 1) {
                    if (parent != null && parent.branchSize != null
                            && parent.branchSize > 2) {
                        RepliesExpander expander = new RepliesExpander();
                        expander.parent = parent;
                        for (int index = result.size() - 1; index >= 0; index--) {
                            if (!result.get(index).isReply()) {
                                break;
                            }
                            expander.shownRepliesCount++;
                        }
                        result.add(expander);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fetches the comments before the first root comment with a positive id and prepends them
     * under a new top load-more row. Nothing is sent while a request is pending; if no such
     * comment exists, the row at index 0, which onBindViewHolder binds as the top load-more row,
     * is removed instead.
     */
    private void loadTop() {
        if (topLoadingTask != null) {
            return;
        }
        int id = -1;
        for (Comment comment : comments) {
            if (comment.id > 0 && comment.rootId == null) {
                id = comment.id;
                break;
            }
        }
        if (id == -1) {
            Log.e(TAG, "Can't load comments on the top. Reason: there are no comment with valid id");
            comments.remove(0);
            notifyItemRemoved(0);
            return;
        }
        topLoadingTask = new ApiCallback<CommentsList>() {

            @Override
            public void onResponse(CommentsList response) {
                // Responses from a callback that was replaced or nulled by clear() are ignored.
                if (topLoadingTask != this) {
                    return;
                }
                Log.i(TAG, "Comments has been loaded. Size: " + response.comments.size());
                // The load-more row at 0 is removed first and put back above the new comments only
                // for a non-empty page, so an empty page ends paging upward.
                comments.remove(0);
                notifyItemRemoved(0);
                if (!response.comments.isEmpty()) {
                    ArrayList<Comment> newComments = processComments(response.comments);
                    // Ads are processed before insertion so the count passed to
                    // notifyItemRangeInserted matches what is added.
                    processAds(newComments);
                    comments.addAll(0, newComments);
                    notifyItemRangeInserted(0, newComments.size());
                    comments.add(0, LOAD_MORE);
                    notifyItemInserted(0);
                }
                topLoadingTask = null;
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e(TAG, "Top comments weren't loaded. Reason: " + error.toString());
                // Retry is offered on the holder bound at the top; resetting the task afterwards
                // lets that retry start a new request.
                if (topLoadingViewHolder != null) {
                    topLoadingViewHolder.showError(R.string.comments_error_more,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    loadTop();
                                }
                            });
                }
                topLoadingTask = null;
            }
        };

        Map<String, Integer> params = new HashMap<>(1);
        params.put("earlier", id);
        BribeRiaApp.getApi().getComments(fragment.getPostId(), params)
                .enqueue(topLoadingTask);
    }

    /**
     * Mirror of loadTop for the end of the list: the last root comment with a positive id is sent
     * as the 'later' cursor, and the result is appended above a new bottom load-more row.
     */
    private void loadBottom() {
        if (bottomLoadingTask != null) {
            return;
        }
        int id = -1;
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment comment = comments.get(i);
            if (comment.id > 0 && comment.rootId == null) {
                id = comment.id;
                break;
            }
        }
        if (id == -1) {
            Log.e(TAG, "Can't load bottom comments. Reason: can't find last comment");
            comments.remove(comments.size() - 1);
            // After the removal, comments.size() equals the index the removed last row had.
            notifyItemRemoved(comments.size());
            return;
        }
        bottomLoadingTask = new ApiCallback<CommentsList>() {

            @Override
            public void onResponse(CommentsList response) {
                if (bottomLoadingTask != this) {
                    return;
                }
                Log.i(TAG, "Bottom comments were loaded. Size: " + response.comments.size());
                comments.remove(comments.size() - 1);
                notifyItemRemoved(comments.size());
                if (!response.comments.isEmpty()) {
                    ArrayList<Comment> newComments = processComments(response.comments);
                    processAds(newComments);
                    // Read after the load-more row is gone, so it is both the insertion start and
                    // one past the previous last item, which is rebound at index - 1.
                    int index = getItemCount();
                    comments.addAll(newComments);
                    notifyItemRangeInserted(index, newComments.size());
                    notifyItemChanged(index - 1);
                    comments.add(LOAD_MORE);
                    notifyItemInserted(comments.size() - 1);
                }
                bottomLoadingTask = null;
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e(TAG, "Bottom comments weren't loaded. Reason: " + error.toString());
                if (bottomLoadingViewHolder != null) {
                    bottomLoadingViewHolder.showError(R.string.comments_error_more,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    loadBottom();
                                }
                            });
                }
                bottomLoadingTask = null;
            }
        };

        Map<String, Integer> params = new HashMap<>(1);
        params.put("later", id);
        BribeRiaApp.getApi().getComments(fragment.getPostId(), params)
                .enqueue(bottomLoadingTask);
    }

    /**
     * Adds a just-posted reply under parent: branchSize grows by one (null counts as zero). The
     * reply goes at the first index after the parent that is the list end, an expander or a
     * non-reply, so it lands after the visible replies but before the branch's expander. Example:
     * [P, r1, expander, Q] puts it at index 2. If parent is not in the list, only a snackbar is
     * shown.
     */
    @Override
    public void replyToComment(Comment parent, Comment reply) {
        if (parent.branchSize == null) {
            parent.branchSize = 1;
        } else {
            parent.branchSize++;
        }
        reply.isNeedToIgnore = true;
        reply.parent = parent;
        int parentIndex = comments.indexOf(parent);
        if (parentIndex != -1) {
            for (int i = parentIndex + 1; i <= comments.size(); i++) {
                if (i == comments.size()
                        || comments.get(i) instanceof RepliesExpander
                        || !comments.get(i).isReply()) {
                    comments.add(i, reply);
                    notifyItemInserted(i);
                    // i is at least parentIndex + 1, so i - 1 is a valid index; a preceding reply
                    // is rebound because it is no longer the last of its run.
                    if (comments.get(i - 1).isReply()) {
                        notifyItemChanged(i - 1);
                    }
                    // Near the end of the list a direct scroll with a large negative offset is
                    // used; elsewhere the list scrolls smoothly to the reply.
                    if (i >= comments.size() - 2) {
                        fragment.getLayoutManager().scrollToPositionWithOffset(i, -MainUtil.dp(1000));
                    } else {
                        fragment.getRecycler().smoothScrollToPosition(i);
                    }
                    break;
                }
            }
        } else {
            fragment.showSnackbar(R.string.comment_has_been_sent);
        }
    }

    /**
     * Ads are shown to authorized users or once the unauthorized launch count reaches 10, with a
     * missing preference read as 1. Showing replaces each native-ad placeholder in place with an
     * empty CommentsNativeAdContainer, which onBindViewHolder fills later; otherwise every
     * placeholder is removed, shortening the list.
     */
    private void processAds(ArrayList<Comment> newComments) {
        boolean isNeedToShowAd = BribeRiaApp.app().isAuthorized() || PrefsManager
                .getInt("app_prefs", "unauthorized_launches_count", 1) >= 10;
        if (isNeedToShowAd) {
            Log.i(TAG, "Need to show ad in comments");
            for (int i = 0; i < newComments.size(); i++) {
                if (newComments.get(i).isNativeAd()) {
                    newComments.set(i, new CommentsNativeAdContainer());
                    Log.i(TAG, "Find ad on comments processing. Position: " + i);
                }
            }
        } else {
            Log.i(TAG, "Don't need to show ad in comments");
            Log.i(TAG, "Start ad position removing in comments");

            // Placeholders are gathered first and removed in one removeAll call instead of while
            // iterating the list.
            Set<Comment> adPosition = new HashSet<>(4);
            for (Comment comment : newComments) {
                if (comment.isNativeAd()) {
                    adPosition.add(comment);
                }
            }
            if (!adPosition.isEmpty()) {
                Log.i(TAG, "Need to delete ad in comments. Count: " + adPosition.size());
                newComments.removeAll(adPosition);
            } else {
                Log.i(TAG, "Don't need to delete ad in comments");
            }

        }
    }

    @Override
    public void clear() {
        // Nulling the tasks makes pending responses fail their identity check and be ignored; the
        // item count is read before clearing so the removal range is correct.
        topLoadingTask = null;
        bottomLoadingTask = null;
        selectedHolder = null;
        selectedIndex = -1;
        int numOfItems = getItemCount();
        comments.clear();
        notifyItemRangeRemoved(0, numOfItems);
    }

    @Override
    public int getItemViewType(int position) {
        // Layout resource IDs double as view types, so onCreateViewHolder inflates the layout that
        // matches the type; anything that is not a load-more row, expander or ad container is
        // treated as a comment.
        if (comments.get(position) instanceof LoadMore) {
            return R.layout.item_loadmore;
        } else if (comments.get(position) instanceof RepliesExpander) {
            return R.layout.item_comment_replies_expander;
        } else if (comments.get(position) instanceof CommentsNativeAdContainer) {
            return R.layout.item_native_ad;
        } else {
            return R.layout.item_comment;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_loadmore) {
            return BasePagingListAdapter.createLoadMoreHolder(parent);
        } else if (viewType == R.layout.item_comment_replies_expander) {
            return new RepliesExpanderViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_replies_expander, parent, false)
            );
        } else if (viewType == R.layout.item_native_ad) {
            return new NativeAdViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_native_ad, parent, false),
                    fragment
            );
        } else {
            return new CommentViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment, parent, false)
            );
        }
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(comments.get(position), false);
        } else if (holder instanceof BasePagingListAdapter.LoadMoreViewHolder) {
            BasePagingListAdapter.LoadMoreViewHolder loadMoreViewHolder = (BasePagingListAdapter.LoadMoreViewHolder) holder;
            loadMoreViewHolder.showLoading();
            // A load-more row at position 0 is the top one and any other position is the bottom
            // one; binding starts the load at once and a click starts it again.
            if (position == 0) {
                loadTop();
                topLoadingViewHolder = loadMoreViewHolder;
                // A recycled holder may still be referenced as the other end's row; unsetting it
                // keeps an error from being shown on the wrong row.
                if (bottomLoadingViewHolder == loadMoreViewHolder) {
                    bottomLoadingViewHolder = null;
                }
                loadMoreViewHolder.itemView.setOnClickListener(v -> {
                    ((BasePagingListAdapter.LoadMoreViewHolder) holder).showLoading();
                    loadTop();
                });
            } else {
                loadBottom();
                loadMoreViewHolder.itemView.setOnClickListener(v -> {
                    ((BasePagingListAdapter.LoadMoreViewHolder) holder).showLoading();
                    loadBottom();
                });
                bottomLoadingViewHolder = loadMoreViewHolder;
                if (topLoadingViewHolder == loadMoreViewHolder) {
                    topLoadingViewHolder = null;
                }
            }
        } else if (holder instanceof RepliesExpanderViewHolder) {
            ((RepliesExpanderViewHolder) holder).bind((RepliesExpander) comments.get(position));
        } else if (holder instanceof NativeAdViewHolder) {
            CommentsNativeAdContainer adContainer = (CommentsNativeAdContainer)comments.get(position);
            // An ad not loaded yet is requested, and when it arrives its position is rebound,
            // which then takes the bind branch.
            if (adContainer.isContainsAd()) {
                ((NativeAdViewHolder) holder).bind(adContainer);
            } else {
                ((NativeAdViewHolder) holder).loadAd(adContainer, (bannerAd, pos) -> notifyItemChanged(pos));
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }
}
