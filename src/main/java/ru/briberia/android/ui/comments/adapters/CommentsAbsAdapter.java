/*
 * Binds comments and their reply branches into a RecyclerView from one flat ArrayList that holds
 * root comments, replies, LoadMore markers and RepliesExpander markers in display order.
 * CommentViewHolder draws one comment and expands it into an action row on tap, with the expanded
 * row tracked in the shared selectedIndex and selectedHolder. It runs like, bookmark, delete,
 * complain, block, chat and reply through the API, and it often changes the list or the row before
 * the server answers. Replies are fetched in pages with getBranch: the root row loads the first
 * page, and RepliesExpanderViewHolder loads earlier or later pages around itself, inserts them
 * into the shared list and updates the expander counts. Each insert or removal in the list is
 * paired with a notify call, and subclasses supply refresh, reply and clear handling.
 */
package ru.briberia.android.ui.comments.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.comments.Comment;
import ru.briberia.android.models.comments.CommentContainer;
import ru.briberia.android.models.comments.CommentDelete;
import ru.briberia.android.models.comments.CommentsList;
import ru.briberia.android.models.comments.ComplainOnComment;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.auth.EmailActionsDialogFragment;
import ru.briberia.android.ui.auth.LoginFragmentArgs;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.ui.comments.CommentsListFragment;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.android.ui.messages.ChatFragment;
import ru.briberia.android.ui.other.BottomSheetList;
import ru.briberia.android.ui.other.EditFragment;
import ru.briberia.android.ui.profile.ProfileFragment;
import ru.briberia.android.utils.DialogUtilsKt;
import ru.briberia.android.utils.HasBanFeature;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.Text;
import ru.briberia.android.utils.ViewUtil;
import ru.briberia.android.utils.extensions.BaseFragmentCommonLogicKt;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static ru.briberia.android.managers.UserManager.me;
import static ru.briberia.android.utils.MainUtil.dp;
import static ru.briberia.android.utils.ViewUtil.viewGone;
import static ru.briberia.android.utils.ViewUtil.viewShow;

public abstract class CommentsAbsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static final String TAG = Log.getNormalizedTag(CommentsAbsAdapter.class);
    /**
     * Single shared marker instance. Rows are told apart with instanceof LoadMore, so any LoadMore
     * in the list is treated as the loading row, not only this one.
     */
    public static final LoadMore LOAD_MORE = new LoadMore();

    /**
     * Fully expanded height of the action row. expand animates from 0 up to it, collapse animates
     * back down, and the onAnimationCancel handlers snap to one end or the other.
     */
    private static final int ACTIONS_CONTAINER_HEIGHT = dp(48);
    /**
     * Height the in-row replies expander reaches while the action row animates. The expander
     * follows the container's height only while that height is at or below this value, so it stops
     * growing before the actions do.
     */
    private static final int REPLIES_EXPANDER_HEIGHT = dp(42);

    /**
     * Display order shared by both holder types: a root comment, then its loaded replies and any
     * RepliesExpander. Holders index into this list with getAdapterPosition, so each add or remove
     * must be paired with the matching notify call or later positions point at the wrong items.
     */
    public ArrayList<Comment> comments;
    /**
     * Host used for navigation, snackbars, the fragment manager and the recycler. bind also checks
     * whether the fragment's adapter is a CommentsTopAdapter.
     */
    public CommentsListFragment fragment;

    /**
     * The expanded row, with selectedIndex holding its position. toggle collapses this holder
     * before expanding another one. expand, collapse and the delete handler keep both fields in
     * step, and INVALID_POSITION means no row is expanded.
     */
    protected CommentViewHolder selectedHolder;
    protected int selectedIndex;

    /**
     * Starts with an empty list and no expanded row.
     */
    public CommentsAbsAdapter(CommentsListFragment fragment) {
        this.comments = new ArrayList<>();
        this.selectedIndex = ListView.INVALID_POSITION;
        this.fragment = fragment;
    }

    /**
     * Runs after a user is blocked. It clears the fragment's comment id and reloads the whole
     * list, so the blocked user's comments disappear through a refetch and not through local
     * removal.
     */
    private void hideUser() {
        fragment.resetCommentId();
        fragment.refreshComments();
    }

    /**
     * Replaces the first item whose id matches with the edited copy and rebinds that row. The old
     * item's parent and expander are copied onto the new object first, because the reply tree
     * lives in those fields. If no id matches, nothing changes.
     */
    public void updateCommentAfterEditing(Comment comment) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).id == comment.id) {
                comment.parent = comments.get(i).parent;
                comment.expander = comments.get(i).expander;

                comments.set(i, comment);
                notifyItemChanged(i);

                break;
            }
        }
    }

    /**
     * Scans loadedComments from the end for the item whose id equals parentId and returns it, or
     * null if there is none. Linking a new page uses it twice: first within the page, then within
     * the adapter's list.
     */
    protected Comment findParent(int parentId, ArrayList<Comment> loadedComments) {
        for (int i = loadedComments.size() - 1; i >= 0; i--) {
            Comment parent = loadedComments.get(i);
            if (parentId == parent.id) {
                return parent;
            }
        }
        return null;
    }

    public abstract void processCommentsOnRefresh(CommentsList commentsList);

    public abstract void replyToComment(Comment comment, Comment parent);

    public abstract void clear();

    /**
     * Resets a detached comment row to its collapsed look: transparent background, no running view
     * animations, and zero height for the action and expander containers. A recycled holder
     * therefore does not come back half expanded. Other holder types and selectedIndex are left as
     * they are.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.actionsContainerView.clearAnimation();
            viewHolder.repliesExpanderView.clearAnimation();
            viewHolder.actionsContainerView.getLayoutParams().height = 0;
            viewHolder.repliesExpanderView.getLayoutParams().height = 0;
        }
    }

    /**
     * Special marker to represent loading more data.
     */
    public static final class LoadMore extends Comment {}

    /**
     * <p>Special marker to represent loading replies branch.</p>
     * <p>Direction: "earlier" - unloaded replies from the top, "later" - unloaded replies from
     *    the bottom of a replies branch</p>
     * <p>First reply order - order of the first reply comment</p>
     **/
    public static class RepliesExpander extends Comment {

        // earlier | later
        String direction;

        /**
         * Order value of the first reply in the branch. Counts of hidden replies above a given
         * reply are measured from it.
         */
        int firstReplyOrder;
        /**
         * Number of this branch's replies currently in the list. The loadBranch methods set or
         * increase it after each page arrives.
         */
        int shownRepliesCount;

        /**
         * Replies of the whole branch that are not loaded yet: parent.branchSize minus
         * shownRepliesCount. parent must be set and its branchSize must be non-null, because the
         * Integer is unboxed. Example: branchSize 12 with 10 shown gives 2.
         */
        private int getUnloadedRepliesCount() {
            return parent.branchSize - shownRepliesCount;
        }

        /**
         * Replies hidden above the given top reply, counted as a distance in order values.
         * Example: firstReplyOrder 1 with a top visible order of 5 gives 4 earlier replies.
         */
        private int getTopUnloadedRepliesCount(int topReplyOrder) {
            return topReplyOrder - firstReplyOrder;
        }

        /**
         * Replies hidden below: all unloaded replies minus the ones above. Example: branchSize 10,
         * 4 shown, firstReplyOrder 1 and a topmost shown order of 3 give 6 - 2 = 4.
         */
        private int getBottomUnloadedRepliesCount(int bottomReplyOrder) {
            return getUnloadedRepliesCount() - getTopUnloadedRepliesCount(bottomReplyOrder);
        }
    }

    /**
     * Simple view holder for bind comment items.
     */
    public class CommentViewHolder extends BaseViewHolder implements HasBanFeature {
        private final String TAG = Log.getNormalizedTag(CommentViewHolder.class);

        private final CircleImageView userAvatarView;
        private final CircleImageView crownView;
        private final TextView userNameView;
        private final View moreButton;
        private final TextView createdTimeView;
        private final RatingBar ratingView;
        private final TextView roleView;
        private final TextView textView;
        private final ImageView clockOrShieldView;
        private final TextView repliesCounterView;
        private final View dividerView;
        private final View replyIndicatorView;

        private LinearLayout actionsContainerView;
        private final ImageView editButton;
        private final ImageView deleteButton;
        private final ImageView replyButton;
        private final ImageView openChatButton;
        private final ImageView likeButton;

        private final View repliesExpanderView;
        private final TextView repliesExpanderTitleView;
        private final ProgressBar repliesExpanderProgressView;

        private FrameLayout avatarContainer;
        /**
         * Item this holder last bound. Every click listener reads this field when it fires, so it
         * acts on whatever comment the recycled holder shows at that moment.
         */
        public Comment comment;

        /**
         * In-flight like or cancel-like request. While it is non-null, both like and cancelLike
         * return at once, so the two requests can never overlap. Each callback clears it.
         */
        private ApiCallback<CommentContainer> likeTask;
        /**
         * Single-request guards for bookmarking and for removing a bookmark. Each is cleared in
         * both its success and error callbacks.
         */
        private ApiCallback<CommentContainer> addToBookmarksTask;
        private ApiCallback<Void> removeFromBookmarksTask;

        /**
         * True when the fragment's adapter is a CommentsTopAdapter. The replies counter and the
         * in-row expander only appear when this is true.
         */
        private boolean isTopType;
        /**
         * Guard for the first-page branch request started from this row. The shared replies click
         * listener also checks it.
         */
        private ApiCallback<CommentsList> branchTask;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarContainer = findViewById(R.id.avatar_container);
            userAvatarView = findViewById(R.id.avatar);
            crownView = findViewById(R.id.crown);
            userNameView = findViewById(R.id.user_name);
            moreButton = findViewById(R.id.more_button);
            createdTimeView = findViewById(R.id.created_time);
            ratingView = findViewById(R.id.rating);
            roleView = findViewById(R.id.role);
            textView = findViewById(R.id.text);
            clockOrShieldView = findViewById(R.id.clock_or_shield);
            repliesCounterView = findViewById(R.id.replies_counter);
            dividerView = findViewById(R.id.divider);
            replyIndicatorView = findViewById(R.id.reply_indicator);

            actionsContainerView = findViewById(R.id.actions_container);
            editButton = findViewById(R.id.edit);
            deleteButton = findViewById(R.id.delete);
            replyButton = findViewById(R.id.reply);
            openChatButton = findViewById(R.id.open_chat);
            likeButton = findViewById(R.id.like);

            repliesExpanderView = findViewById(R.id.replies_expander_container);
            repliesExpanderTitleView = findViewById(R.id.expander_replies_counter);
            repliesExpanderProgressView = findViewById(R.id.expander_progress);

            // The custom movement method keeps links in the text tappable. The TextView itself is
            // made non-focusable and non-clickable, so taps on plain text fall through to the
            // row's toggle listener.
            textView.setMovementMethod(Text.ClickableMovementMethod.getInstance());
            textView.setFocusable(false);
            textView.setClickable(false);
            textView.setLongClickable(false);
            // Text size comes from the feed setting, in sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FeedUtil.INSTANCE.getNoteSize());

            // Explains the missing rating only when the author is not a moderator.
            // BadTokenException is caught because the activity window can already be gone when the
            // dialog is shown.
            clockOrShieldView.setOnClickListener(v -> {
                if (!comment.owner.isModerator()) {
                    try {
                        new AlertDialog.Builder(fragment.getMainActivity(), R.style.AppAlertDialog)
                                .setMessage(R.string.why_no_rating)
                                .setCancelable(true)
                                .setPositiveButton(R.string.good, null)
                                .show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e(TAG, "Can't show dialog", e);
                    }
                }
            });

            // In night mode, each non-null compound drawable of the expander title is tinted once,
            // when the holder is created.
            if (BribeRiaApp.app().isNightModeActivated()) {
                Drawable[] compoundDrawables = repliesExpanderTitleView.getCompoundDrawables();
                for (Drawable drawable : compoundDrawables) {
                    if (drawable != null) {
                        drawable.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }

            // Shared by the replies counter and the in-row expander. If the next item is a real
            // reply (not LoadMore or an expander), the branch is open and gets collapsed;
            // otherwise the first page is loaded. The check current > 0 rejects NO_POSITION, since
            // -1 + 1 = 0. Taps during a running load are ignored.
            View.OnClickListener clickListener = v -> {
                if (branchTask != null) return;

                int current = getAdapterPosition() + 1;
                if (current > 0 && current < getItemCount() && !(comments.get(current) instanceof LoadMore) &&
                        !(comments.get(current) instanceof RepliesExpander) && comments.get(current).isReply()) {

                    // The counter goes back to its closed colors before the replies are removed.
                    repliesCounterView.setTextColor(getColor(R.color.replies_counter));
                    repliesCounterView.setBackgroundResource(R.drawable.ripple_replies_counter);
                    hideReplies(current);
                } else {
                    loadBranch();
                }
            };

            // The expander's own divider stays hidden in a comment row; dividerView is used
            // instead.
            ViewUtil.viewGone(findViewById(R.id.expander_divider));
            repliesCounterView.setOnClickListener(clickListener);
            repliesExpanderView.setOnClickListener(clickListener);
            // A tap anywhere else on the row expands or collapses its action buttons.
            itemView.setOnClickListener(v -> toggle());
        }

        /**
         * Fills the row from item. Each call first hides all action buttons, the expander, its
         * progress bar and the more button, so the row draws collapsed. When isUpdating is true,
         * only the text, the hidden state and the time or rating label are refreshed before it
         * returns; updateComment uses this after a like. A full bind also rebuilds the avatar,
         * labels, layout and every listener.
         */
        protected void bind(Comment item, boolean isUpdating) {
            this.comment = item;

            viewGone(openChatButton, replyButton, deleteButton, editButton, likeButton,
                    repliesExpanderView, repliesExpanderProgressView, moreButton);

            // At this point isTopType still holds the value from this holder's previous full bind;
            // it is reassigned further down.
            if (isTopType) {
                repliesExpanderTitleView.setText(R.string.show_all_replies);
            }

            // A reply that directly follows a root comment (the previous item is neither an
            // expander nor a reply) shows its raw text. Every other reply, and every root comment,
            // uses getText with a callback that opens the owner's profile, or shows a snackbar
            // when the tapped profile is a moderator.
            if (comment.isReply()) {

                boolean isNeedToShow = (getAdapterPosition() > 0 &&
                        !(comments.get(getAdapterPosition() - 1) instanceof RepliesExpander) &&
                        !comments.get(getAdapterPosition() - 1).isReply());

                if (isNeedToShow) {
                    textView.setText(comment.text);
                } else {
                    textView.setText(comment.getText(getContext(), profile -> {
                        if (profile.isModerator()) {
                            fragment.showSnackbar(R.string.moderator_profile_is_hidden);
                        } else {
                            fragment.navigateTo(R.id.action_main_to_profile, ProfileFragment.Companion.getProfileBundle(comment.owner));
                        }
                    }));
                }
            } else {
                textView.setText(comment.getText(getContext(), profile -> {
                    if (profile.isModerator()) {
                        fragment.showSnackbar(R.string.moderator_profile_is_hidden);
                    } else {
                        fragment.navigateTo(R.id.action_main_to_profile, ProfileFragment.Companion.getProfileBundle(comment.owner));
                    }
                }));
            }

            // A comment with visible false is drawn with the avatar and name dimmed and the text
            // hidden. One tap on the time label reveals it.
            if (comment.visible) {
                userAvatarView.setAlpha(1f);
                userNameView.setAlpha(1f);

                ViewUtil.viewShow(textView);

                createdTimeView.setOnClickListener(null);
            } else {
                userAvatarView.setAlpha(0.5f);
                userNameView.setAlpha(0.5f);

                ViewUtil.viewGone(textView);

                createdTimeView.setOnClickListener(v -> {
                    // The listener removes itself first, so further taps do not restart the
                    // reveal.
                    v.setOnClickListener(null);

                    comment.visible = true;

                    // Rewrites the time label with the same rule as the code below: created time
                    // when there is no rating, likes counter otherwise. The clock flag comes from
                    // the icon's current visibility.
                    if (comment.rating == null) {
                        boolean isNeedToShowClock = clockOrShieldView.getVisibility() == VISIBLE;
                        createdTimeView.setText(comment.getCreatedTime(isNeedToShowClock));
                    } else {
                        createdTimeView.setText(comment.getLikesCounter(getContext(), comment.rating));
                    }

                    // The text is set INVISIBLE and faded in over 200 ms, and the end callback
                    // shows it. The avatar and name go back to full opacity straight away.
                    textView.setVisibility(INVISIBLE);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                    alphaAnimation.setDuration(200);
                    alphaAnimation.setInterpolator(new AccelerateInterpolator());
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Unused.
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ViewUtil.viewShow(textView);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // Unused.
                        }
                    });
                    textView.startAnimation(alphaAnimation);

                    userAvatarView.setAlpha(1f);
                    userNameView.setAlpha(1f);
                });
            }

            // Moderator comments always show the created time with a shield. Unrated comments show
            // the time with a clock. Otherwise the likes counter replaces the time and the icon is
            // hidden.
            if (comment.owner.isModerator()) {
                createdTimeView.setText(comment.getCreatedTime(true));

                clockOrShieldView.setImageResource(R.drawable.shield);
                ViewUtil.viewShow(clockOrShieldView);
            } else if (comment.rating == null) {
                createdTimeView.setText(comment.getCreatedTime(true));

                clockOrShieldView.setImageResource(R.drawable.clock);
                ViewUtil.viewShow(clockOrShieldView);
            } else {
                createdTimeView.setText(comment.getLikesCounter(getContext(), comment.rating));
                ViewUtil.viewGone(clockOrShieldView);
            }

            // Update binds stop here. The rest sets up parts a like does not change.
            if (isUpdating) {
                return;
            }

            // A liked comment gets the accent tint. Disliked and neutral comments look the same:
            // tinted in night mode, with no filter in day mode.
            if (comment.likedByMe) {
                likeButton.setColorFilter(getColor(R.color.colorAccent));
            } else if (comment.dislikedByMe) {
                if (BribeRiaApp.app().isNightModeActivated()) {
                    likeButton.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
                } else {
                    likeButton.setColorFilter(null);
                }
            } else {
                if (BribeRiaApp.app().isNightModeActivated()) {
                    likeButton.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
                } else {
                    likeButton.setColorFilter(null);
                }
            }

            // Recomputed on every full bind from the fragment's current adapter.
            isTopType = fragment.getAdapter() instanceof CommentsTopAdapter;

            userNameView.setText(comment.owner.fullname);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) avatarContainer.getLayoutParams();

            // VIP authors get a bordered avatar and a crown, sized by depth. Replies get a 32 dp
            // avatar with a 15 dp crown and 10 dp margins; roots get 43 dp with a 22 dp crown and
            // 9 dp margins. Other authors get 30 or 40 dp with 12 dp margins, no border and no
            // crown.
            if (comment.owner.vip) {
                ViewGroup.LayoutParams crownParams = crownView.getLayoutParams();
                if (comment.isReply()) {
                    layoutParams.height = dp(32);
                    layoutParams.width = dp(32);
                    layoutParams.topMargin = dp(10);
                    layoutParams.leftMargin = dp(10);

                    crownParams.height = dp(15);
                    crownParams.width = dp(15);
                    userAvatarView.setBorderWidth(dp(2));
                } else {
                    layoutParams.height = dp(43);
                    layoutParams.width = dp(43);
                    layoutParams.topMargin = dp(9);
                    layoutParams.leftMargin = dp(9);

                    crownParams.height = dp(22);
                    crownParams.width = dp(22);
                    userAvatarView.setBorderWidth(dp(2));
                }

                crownView.setLayoutParams(crownParams);

                ViewUtil.viewShow(crownView);
            } else {
                if (comment.isReply()) {
                    layoutParams.height = dp(30);
                    layoutParams.width = dp(30);
                } else {
                    layoutParams.height = dp(40);
                    layoutParams.width = dp(40);
                }

                layoutParams.topMargin = dp(12);
                layoutParams.leftMargin = dp(12);

                userAvatarView.setBorderWidth(0);

                ViewUtil.viewGone(crownView);
            }

            avatarContainer.setLayoutParams(layoutParams);

            // Picasso fits and center-crops the small avatar into the view and shows the
            // placeholder until the image loads.
            Picasso.get().load(comment.owner.avatarSmall).centerCrop().placeholder(R.drawable.avatar_placeholder).fit().into(userAvatarView);

            // Deleted users' names are gray, keepers' names use the accent color, and everyone
            // else uses the default name color. The deleted check comes first.
            if (comment.owner.isUserDeleted) {
                userNameView.setTextColor(getColor(R.color.gray));
            } else if (comment.owner.isKeeper()) {
                userNameView.setTextColor(getColor(R.color.colorAccent));
            } else {
                userNameView.setTextColor(getColor(R.color.nav_menu_badge));
            }

            // Admin and moderator labels take priority over stars. A positive rank shows that many
            // stars, with max set to the same rank. Every other case hides both the role and the
            // stars.
            if (comment.owner.isAdmin()) {
                ViewUtil.viewGone(ratingView);
                roleView.setText(R.string.admin);
                ViewUtil.viewShow(roleView);
            } else if (comment.owner.isModerator()) {
                ViewUtil.viewGone(ratingView);
                roleView.setText(R.string.moderator);
                ViewUtil.viewShow(roleView);
            } else if (comment.owner.rank > 0) {
                ViewUtil.viewGone(roleView);
                ViewUtil.viewShow(ratingView);

                ratingView.setNumStars(comment.owner.rank);
                ratingView.setMax(comment.owner.rank);
            } else if (comment.owner.isUserDeleted) {
                ViewUtil.viewGone(roleView);
                ViewUtil.viewGone(ratingView);
            } else {
                ViewUtil.viewGone(roleView);
                ViewUtil.viewGone(ratingView);
            }

            // Avatar and name share one listener. Moderators' profiles stay hidden, deleted users
            // get the banned dialog, and everyone else opens the profile.
            View.OnClickListener avatarClickListener = v -> {
                if (comment.owner.isModerator()) {
                    fragment.showSnackbar(R.string.moderator_profile_is_hidden);
                } else if (comment.owner.isUserDeleted) {
                    DialogUtilsKt.showUserIsBannedDialog(getContext());
                } else {
                    fragment.navigateTo(R.id.action_main_to_profile, ProfileFragment.Companion.getProfileBundle(comment.owner));
                }
            };
            userNameView.setOnClickListener(avatarClickListener);
            userAvatarView.setOnClickListener(avatarClickListener);

            // current is the index of the next item. The divider, the bottom margin and the
            // counter's open state all depend on it.
            int current = getAdapterPosition() + 1;
            changeDividerVisibility(current);

            // No bottom gap when a RepliesExpander sits directly below; 6 dp otherwise.
            if (current < getItemCount() && comments.get(current) instanceof RepliesExpander) {
                ((ViewGroup.MarginLayoutParams) actionsContainerView.getLayoutParams()).bottomMargin = 0;
            } else {
                ((ViewGroup.MarginLayoutParams) actionsContainerView.getLayoutParams()).bottomMargin = dp(6);
            }

            // The avatar image size follows depth: 30 dp for replies and 40 dp for roots, matching
            // the non-VIP container sizes.
            if (comment.isReply()) {
                viewShow(replyIndicatorView);

                ViewGroup.LayoutParams params = userAvatarView.getLayoutParams();
                params.height = dp(30);
                params.width = dp(30);

                userAvatarView.setLayoutParams(params);
            } else {
                viewGone(replyIndicatorView);

                ViewGroup.LayoutParams params = userAvatarView.getLayoutParams();
                params.height = dp(40);
                params.width = dp(40);

                userAvatarView.setLayoutParams(params);
            }

            // The replies counter appears only in the top adapter and only when the branch has
            // replies. It is drawn in its open colors when the next item is a reply, meaning the
            // branch is shown in the list right now.
            if (isTopType && comment.branchSize != null && comment.branchSize > 0) {
                repliesCounterView.setText(getParsedRepliesCount());
                viewShow(repliesCounterView);

                if (current != getItemCount() && comments.get(current).isReply()) {
                    repliesCounterView.setTextColor(getColor(R.color.replies_counter_selected));
                    repliesCounterView.setBackgroundResource(R.drawable.ripple_replies_counter_open);
                } else {
                    repliesCounterView.setTextColor(getColor(R.color.replies_counter));
                    repliesCounterView.setBackgroundResource(R.drawable.ripple_replies_counter);
                }
            } else {
                viewGone(repliesCounterView);
            }

            // The sheet is built on each tap, so it reflects the current bookmark flag and login
            // state. Copy is always listed. A bookmark toggle appears when logged in, and complain
            // and block appear only for other users' comments.
            moreButton.setOnClickListener(v -> BottomSheetList.create(new ArrayList<BottomSheetList.SheetItem>() {{
                add(new BottomSheetList.SheetItem(R.drawable.copy, R.string.copy));

                if (BribeRiaApp.app().isAuthorized()) {
                    if (comment.bookmarkedByMe) {
                        add(new BottomSheetList.SheetItem(R.drawable.bookmark_active, R.string.remove_from_bookmarks));
                    } else {
                        add(new BottomSheetList.SheetItem(R.drawable.bookmark, R.string.add_to_bookmarks));
                    }
                    if (comment.owner.id != me().id) {
                        add(new BottomSheetList.SheetItem(R.drawable.report, R.string.complain));
                        add(new BottomSheetList.SheetItem(R.drawable.block, R.string.block));
                    }
                }
            }}, (dialog, itemId) -> {
                // Items are told apart by their title string resource id, and the sheet is
                // dismissed after any choice.
                switch (itemId) {
                    case R.string.add_to_bookmarks:
                        addToBookmarks(comment);
                        break;
                    case R.string.copy:
                        // Copies comment.text as plain clip data, not the formatted text on
                        // screen.
                        String text = comment.text;
                        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", text);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getContext(), R.string.comment_copied, Toast.LENGTH_SHORT).show();
                        break;
                    // Block checks the author again, asks for confirmation, then calls banUser. On
                    // success it evicts the cached banned-users response, keyed by that request's
                    // URL, shows the success dialog, and reloads the list through hideUser.
                    case R.string.block:
                        if (me().id != comment.owner.id) {
                            showBanConfirmationDialog(getContext(), () -> {
                                BribeRiaApp.getApi()
                                        .banUser(comment.owner.id)
                                        .enqueue(new ApiCallback<Void>() {
                                            @Override
                                            public void onResponse() {
                                                Log.i(TAG, "User " + comment.owner.fullname + " comments were hidden.");

                                                BribeRiaApp.sendEvent("comment", "blacklist");
                                                BribeRiaApp.removeFromCache(BribeRiaApp.getApi().getBannedUsers().request().url().toString());
                                                showBanSuccessfulDialog(getContext());

                                                hideUser();
                                            }

                                            @Override
                                            public void onError(ApiError.Error error) {
                                                Log.e(TAG, "Can't hide " + comment.owner.fullname + " comments. Reason: " + error.getMessage());
                                                error.showErrorToast(getContext());
                                            }
                                        });

                                // A Java lambda used as Function0<Unit> must return a value; null
                                // is returned.
                                return null;
                            });
                        }
                        break;
                    case R.string.remove_from_bookmarks:
                        removeFromBookmarks(comment);
                        break;
                    // Complain collapses the row and shows the confirmation snackbar before the
                    // request is sent. A failure only shows an error toast.
                    case R.string.complain:
                        collapse();

                        BribeRiaApp.sendEvent("comment", "complain");

                        fragment.showSnackbar("Спасибо. Жалоба отправлена");
                        BribeRiaApp.getApi()
                                .complainOnComment(comment.id)
                                .enqueue(new ApiCallback<ComplainOnComment>() {
                                    @Override
                                    public void onResponse(ComplainOnComment complain) {
                                        Log.i(TAG, "Complain on comment has been sent");
                                    }

                                    @Override
                                    public void onError(ApiError.Error error) {
                                        Log.e(TAG, "Complain on comments wasn't sent. Reason: " + error.getMessage());

                                        error.showErrorToast(getContext());
                                        if (error.getCode() == ApiError.ERROR_NO_AUTH) {
                                            error.showErrorToast(getContext());
                                        }
                                    }
                                });
                        break;
                }
                dialog.dismiss();
            }).show(fragment.getFragmentManager(), BottomSheetList.class.getName()));

            // Logged-out users go to the login screen, opened as single top so repeated taps do
            // not stack copies. A logged-in user needs chat turned on for both themselves and the
            // author; otherwise a snackbar or the chat-locked dialog appears.
            openChatButton.setOnClickListener(v -> {
                if (!BribeRiaApp.app().isAuthorized()) {
                    fragment.navigateTo(R.id.action_main_to_auth,
                            new LoginFragmentArgs.Builder()
                                    .setIsOpenedFromBottomMenu(false)
                                    .setIsOpenedFromStart(false)
                                    .setIsOpenedFromProfile(false)
                                    .build()
                                    .toBundle(),
                            new NavOptions.Builder().setLaunchSingleTop(true).build());

                    return;
                }

                if (me().chatActivated) {
                    if (comment.owner.enableChat) {
                        fragment.navigateTo(R.id.action_main_to_chat, ChatFragment.Companion.getBundle(0,
                                comment.owner.id, comment.owner.fullname, comment.owner.avatarSmall));
                    } else {
                        fragment.showSnackbar(R.string.user_dont_want_to_receive_msgs);
                    }
                } else {
                    BaseFragmentCommonLogicKt.showChatLockedDialog(fragment);
                }
            });
            // Replying needs a login. The fragment handles the actual reply.
            replyButton.setOnClickListener(v -> {
                if (BribeRiaApp.app().isAuthorized()) {
                    fragment.reply(comment);
                } else {
                    fragment.navigateTo(R.id.action_main_to_auth,
                            new LoginFragmentArgs.Builder()
                                    .setIsOpenedFromBottomMenu(false)
                                    .setIsOpenedFromStart(false)
                                    .setIsOpenedFromProfile(false)
                                    .build()
                                    .toBundle(),
                            new NavOptions.Builder().setLaunchSingleTop(true).build());
                }
            });
            // Editing is allowed only while the comment is editable and
            // passed10MinutesAfterCreating is false. Otherwise an error dialog fills the action
            // word into comment_action_info. The row collapses in both cases.
            editButton.setOnClickListener(v -> {
                collapse();

                if (comment.editable && !comment.passed10MinutesAfterCreating()) {
                    fragment.navigateTo(R.id.action_main_to_edit, EditFragment.Companion.getCommentBundle(comment.text, comment.id));
                } else {
                    new AlertDialog.Builder(fragment.getMainActivity(), R.style.AppAlertDialog)
                            .setTitle(R.string.error)
                            .setMessage(getContext().getString(R.string.comment_action_info, "отредактировать"))
                            .setCancelable(true)
                            .setPositiveButton(R.string.good, null)
                            .show();
                }
            });
            // Deletion has the same conditions plus one more: the comment must have no replies
            // (branchSize null or 0).
            deleteButton.setOnClickListener(v -> {
                if (!comment.editable || comment.passed10MinutesAfterCreating() || (comment.branchSize != null && comment.branchSize > 0)) {
                    new AlertDialog.Builder(fragment.getMainActivity(), R.style.AppAlertDialog)
                            .setTitle(R.string.error)
                            .setMessage(getContext().getString(R.string.comment_action_info, "удалить"))
                            .setCancelable(true)
                            .setPositiveButton(R.string.good, null)
                            .show();

                    return;
                }

                new AlertDialog.Builder(fragment.getMainActivity(), R.style.AppAlertDialog)
                        .setTitle(R.string.removing)
                        .setMessage(getResources().getString(R.string.delete_comment))
                        .setCancelable(true)
                        .setNeutralButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();

                            // The row is about to disappear, so the expanded selection is cleared
                            // first.
                            selectedIndex = ListView.INVALID_POSITION;
                            selectedHolder = null;

                            // For a reply that has a parent, its root row is rebound, if the root
                            // is still in the list.
                            if (comment.isReply() && comment.parent != null) {
                                Comment root = comment.getRootParent();
                                if (root != null) {
                                    int rootIndex = comments.indexOf(root);
                                    if (rootIndex != -1) {
                                        notifyItemChanged(rootIndex);
                                    }
                                }
                            }

                            // The row is removed locally right away and the request follows. A
                            // failed request reports an error but does not put the row back. The
                            // row above is rebound because its divider depends on what comes after
                            // it.
                            int position = getAdapterPosition();
                            comments.remove(position);
                            notifyItemRemoved(position);

                            if (position > 0) {
                                notifyItemChanged(position - 1);
                            }

                            BribeRiaApp.getApi()
                                    .deleteComment(comment.id)
                                    .enqueue(new ApiCallback<CommentDelete>() {
                                        @Override
                                        public void onResponse(CommentDelete commentDelete) {
                                            Log.i(TAG, "Comment " + comment.id + " has been deleted. " +
                                                    "User has more comment in this post? " + commentDelete.commented);
                                            // On success, the stored comments count for the
                                            // current user goes down by one.
                                            UserManager.setCommentsCount(me().commentsCount - 1);
                                        }

                                        @Override
                                        public void onError(ApiError.Error error) {
                                            Log.e(TAG, "Comment id:" + comment.id + " hasn't deleted. Reason: " + error.getMessage());
                                            if (error.getCode() == ApiError.ERROR_NO_AUTH) {
                                                error.showErrorToast(getContext());
                                            } else if (error.getCode() >= 551 && error.getCode() <= 554) {
                                                try {
                                                    error.showErrorAlert(fragment.getMainActivity());
                                                } catch (WindowManager.BadTokenException e) {
                                                    Log.e(TAG, "Can't show likes/dislikes cancel day limit dialog. Fragment has been closed", e);
                                                }
                                            } else {
                                                error.showErrorToast(getContext());
                                            }
                                        }
                                    });
                        })
                        .show();
            });
            likeButton.setOnClickListener(v -> {
                if (!BribeRiaApp.app().isAuthorized()) {
                    fragment.navigateTo(R.id.action_main_to_auth,
                            new LoginFragmentArgs.Builder()
                                    .setIsOpenedFromBottomMenu(false)
                                    .setIsOpenedFromStart(false)
                                    .setIsOpenedFromProfile(false)
                                    .build()
                                    .toBundle(),
                            new NavOptions.Builder().setLaunchSingleTop(true).build());

                    return;
                }

                if (!comment.likedByMe) {
                    like(comment);
                } else {
                    cancelLike(comment);
                }
            });
        }

        /**
         * Likes a comment before the server confirms. The accent tint is set at once. When a
         * rating is shown (rating not null and passed20MinutesAfterCreating true), the counter
         * rises by 2 if the comment was disliked and by 1 otherwise; for example, 5 while disliked
         * becomes 7. On success, the server's copy replaces the item through updateComment. On
         * failure, the tint and counter are restored from the unchanged item.
         */
        private void like(Comment comment) {
            if (likeTask != null) {
                return;
            }

            likeButton.setColorFilter(getColor(R.color.colorAccent));

            if (this.comment.rating != null && this.comment.passed20MinutesAfterCreating()) {
                createdTimeView.setText(this.comment.getLikesCounter(getContext(),
                        this.comment.rating + (this.comment.dislikedByMe ? 2 : 1)));
            }

            // Hides the action row as soon as the like is made.
            collapse();

            likeTask = new ApiCallback<CommentContainer>() {
                @Override
                public void onResponse(CommentContainer container) {
                    Log.i(TAG, "Comment id: " + container.comment.id + " has been liked");

                    BribeRiaApp.sendEvent("comment", "like", Integer.toString(container.comment.id));

                    Bundle bundle = new Bundle(1);
                    bundle.putString("like", "like");
                    BribeRiaApp.sendFBEvent("comment", bundle);

                    // The returned comment carries the server's flags and rating. likeTask is
                    // cleared only after that copy is bound.
                    updateComment(container.comment);
                    likeTask = null;
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.e(TAG, "Comment weren't liked. Reason: " + error.getMessage());

                    if (comment.likedByMe) {
                        likeButton.setColorFilter(getColor(R.color.colorAccent));
                    } else if (comment.dislikedByMe) {
                        if (BribeRiaApp.app().isNightModeActivated()) {
                            likeButton.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            likeButton.setColorFilter(null);
                        }
                    } else {
                        if (BribeRiaApp.app().isNightModeActivated()) {
                            likeButton.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            likeButton.setColorFilter(null);
                        }
                    }

                    if (comment.rating != null && comment.passed20MinutesAfterCreating()) {
                        createdTimeView.setText(comment.getLikesCounter(getContext(), comment.rating));
                    }

                    // Error routing: codes 501 to 505 show an alert, a ban opens the ban info
                    // screen, missing auth shows a toast, an unverified email opens the
                    // confirmation dialog, and anything else shows a toast.
                    if (error.getCode() >= 501 && error.getCode() <= 505) {
                        try {
                            error.showErrorAlert(fragment.getMainActivity());
                        } catch (WindowManager.BadTokenException e) {
                            Log.e(TAG, "Can't show comments day limit dialog. Fragment has been closed", e);
                        }
                    } else if (error.getCode() == ApiError.ERROR_BANNED) {
                        fragment.navigateTo(R.id.action_main_to_ban_info);
                    } else if (error.getCode() == ApiError.ERROR_NO_AUTH) {
                        error.showErrorToast(getContext());
                    } else if (error.getCode() == ApiError.ERROR_NOT_VERIFIED) {
                        showEmailNotVerifiedDialog();
                    } else {
                        error.showErrorToast(getContext());
                    }

                    likeTask = null;
                }
            };
            BribeRiaApp.getApi().likeComment(comment.id).enqueue(likeTask);
        }

        /**
         * Opens the email-confirmation dialog for comments through the fragment manager.
         */
        private void showEmailNotVerifiedDialog() {
            DialogManager.getEmailActionsDialog(EmailActionsDialogFragment.TYPE_EMAIL_CONFIRMATION_COMMENTS).show(fragment.getFragmentManager(), DialogManager.TAG);
        }

        /**
         * Removes the user's like or dislike. The neutral tint is set at once, and when a rating
         * is shown the counter moves by -1 if the comment was liked and +1 otherwise; for example,
         * 5 while liked becomes 4, and 5 while disliked becomes 6. The server's copy is applied on
         * success; on failure the old state is restored, and code 521 is shown as an alert.
         */
        private void cancelLike(Comment comment) {
            if (likeTask != null) {
                return;
            }

            if (BribeRiaApp.app().isNightModeActivated()) {
                likeButton.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
            } else {
                likeButton.setColorFilter(null);
            }

            collapse();

            if (this.comment.rating != null && this.comment.passed20MinutesAfterCreating()) {
                createdTimeView.setText(this.comment.getLikesCounter(getContext(),
                        this.comment.rating + (this.comment.likedByMe ? -1 : 1)));
            }

            likeTask = new ApiCallback<CommentContainer>() {
                @Override
                public void onResponse(CommentContainer container) {
                    Log.i(TAG, "Comment id: " + container.comment.id + " has been canceled");

                    updateComment(container.comment);
                    likeTask = null;
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.e(TAG, "Comment's like/dislike hasn't canceled. Reason: " + error.getMessage());

                    if (comment.likedByMe) {
                        likeButton.setColorFilter(getColor(R.color.colorAccent));
                    } else if (comment.dislikedByMe) {
                        if (BribeRiaApp.app().isNightModeActivated()) {
                            likeButton.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            likeButton.setColorFilter(null);
                        }
                    } else {
                        if (BribeRiaApp.app().isNightModeActivated()) {
                            likeButton.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            likeButton.setColorFilter(null);
                        }
                    }

                    if (comment.rating != null && comment.passed20MinutesAfterCreating()) {
                        createdTimeView.setText(comment.getLikesCounter(getContext(), comment.rating));
                    }

                    if (error.getCode() == 521) {
                        try {
                            error.showErrorAlert(fragment.getMainActivity());
                        } catch (WindowManager.BadTokenException e) {
                            Log.e(TAG, "Can't show likes/dislikes cancel day limit dialog. Fragment has been closed", e);
                        }
                    } else if (error.getCode() == ApiError.ERROR_NO_AUTH) {
                        error.showErrorToast(getContext());
                    } else {
                        error.showErrorToast(getContext());
                    }

                    likeTask = null;
                }
            };
            BribeRiaApp.getApi().cancelCommentLike(comment.id).enqueue(likeTask);
        }

        /**
         * Swaps in the server's copy of a comment, matched by id, and keeps the parent and
         * expander links already in the list. If this holder still shows that comment, the row is
         * rebound in place with isUpdating true. Otherwise, for example when the holder was
         * recycled while the request ran, the matching row is notified.
         */
        private void updateComment(Comment updating) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).id == updating.id) {
                    updating.parent = comments.get(i).parent;
                    updating.expander = comments.get(i).expander;

                    comments.set(i, updating);
                    // comment here is this holder's field, which still points to the old object;
                    // only the ids are compared.
                    if (comment.id == comments.get(i).id) {
                        bind(comments.get(i), true);
                    } else {
                        notifyItemChanged(i);
                    }
                    break;
                }
            }
        }

        /**
         * Bookmarks a comment, one request at a time. On success it sets bookmarkedByMe and shows
         * a toast only for the first five successes, counted in prefs: a stored count of 4 shows
         * the toast and saves 5, and after that no toast appears. It also evicts the cached
         * bookmarked-comments response so that list is fetched again.
         */
        private void addToBookmarks(Comment comment) {
            if (addToBookmarksTask != null) {
                return;
            }

            addToBookmarksTask = new ApiCallback<CommentContainer>() {
                @Override
                public void onResponse(CommentContainer container) {
                    Log.i(TAG, "Comment: " + container.comment.id + " has been bookmarked");

                    comment.bookmarkedByMe = true;
                    addToBookmarksTask = null;

                    BribeRiaApp.sendEvent("comment", "bookmarked", Integer.toString(container.comment.id));

                    int bookmarkedCommentCount = PrefsManager.getInt("bookmarked_comments_count");
                    if (bookmarkedCommentCount < 5) {
                        Toast.makeText(getContext(), getContext().getString(R.string.added_to_bookmarks,
                                getResources().getString(R.string.comment)), Toast.LENGTH_SHORT).show();

                        PrefsManager.save("bookmarked_comments_count", bookmarkedCommentCount + 1);
                    }

                    BribeRiaApp.removeFromCache("https://api.example/api/v3.3/bookmarks/comments");
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.e(TAG, "Can't bookmarked comment. Reason: " + error.getMessage());

                    addToBookmarksTask = null;
                    error.showErrorToast(getContext());

                    error.getCode();
                }
            };
            BribeRiaApp.getApi().addCommentToBookmarks(comment.id).enqueue(addToBookmarksTask);
        }

        /**
         * Removes the bookmark, one request at a time. On success it clears bookmarkedByMe and
         * evicts the same cached bookmarked-comments response. On failure it only shows a toast.
         */
        private void removeFromBookmarks(Comment comment) {
            if (removeFromBookmarksTask != null) {
                return;
            }

            removeFromBookmarksTask = new ApiCallback<Void>() {
                @Override
                public void onResponse() {
                    Log.i(TAG, "Comment: " + comment.id + " has been removed from bookmarks");

                    comment.bookmarkedByMe = false;
                    removeFromBookmarksTask = null;

                    BribeRiaApp.removeFromCache("https://api.example/api/v3.3/bookmarks/comments");
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.e(TAG, "Can't remove comment from bookmarks. Reason: " + error.getMessage());

                    removeFromBookmarksTask = null;
                    error.showErrorToast(getContext());

                    error.getCode();
                }
            };
            BribeRiaApp.getApi().removeCommentFromBookmarks(comment.id).enqueue(removeFromBookmarksTask);
        }

        /**
         * A tap on the expanded row collapses it. A tap on another row collapses the previous row
         * through selectedHolder and then expands this one, so a tap never leaves two rows
         * expanded.
         */
        private void toggle() {
            if (selectedIndex == getAdapterPosition()) {
                collapse();
            } else {
                if (selectedHolder != null) {
                    selectedHolder.collapse();
                }
                expand();
            }
        }

        /**
         * Reverses expand: clears the shared selection, fades out the in-row expander and the more
         * button, plays anim_hide on each action button, and shrinks the action container. The
         * divider is then recomputed from the next item.
         */
        private void collapse() {
            // Read before anything changes, because the height animator below uses it to decide
            // whether to shrink the expander too.
            boolean isNeedToHideRepliesExpander = repliesExpanderView.getVisibility() == VISIBLE;
            selectedIndex = ListView.INVALID_POSITION;
            selectedHolder = null;

            if (isNeedToHideRepliesExpander) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(300);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Unused.
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ViewUtil.viewGone(repliesExpanderView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Unused.
                    }
                });
                repliesExpanderView.startAnimation(alphaAnimation);
            }

            itemView.setBackground(null);
            // Each button plays its own hide animation and is set to GONE when that animation
            // ends.
            for (final View actionBtn : getActionButtons()) {
                Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Unused.
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        actionBtn.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Unused.
                    }
                });
                actionBtn.startAnimation(hideAnimation);
            }

            if (moreButton.getVisibility() == VISIBLE) {
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Unused.
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewGone(moreButton);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Unused
                    }
                });
                moreButton.startAnimation(animation);
            }

            // Shrinks from 48 dp to 0 over 260 ms after a 140 ms delay, so the button fades play
            // first. The expander shrinks with it once the height drops below 42 dp, and both
            // reach 0 together.
            ValueAnimator containerHeightAnimation = ValueAnimator.ofInt(ACTIONS_CONTAINER_HEIGHT, 0);
            containerHeightAnimation.addUpdateListener(animator -> {
                int height = (int) animator.getAnimatedValue();
                actionsContainerView.getLayoutParams().height = height;
                actionsContainerView.requestLayout();

                if (isNeedToHideRepliesExpander) {
                    if (height < REPLIES_EXPANDER_HEIGHT) {
                        repliesExpanderView.getLayoutParams().height = height;
                        repliesExpanderView.requestLayout();
                    }
                }
            });
            containerHeightAnimation.setInterpolator(new DecelerateInterpolator());
            containerHeightAnimation.setDuration(260);
            containerHeightAnimation.setStartDelay(140);
            containerHeightAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Unused.
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Unused.
                }

                // A cancelled animation snaps the heights to 0, so the row never stays half open.
                @Override
                public void onAnimationCancel(Animator animation) {
                    actionsContainerView.getLayoutParams().height = 0;
                    actionsContainerView.requestLayout();

                    if (isNeedToHideRepliesExpander) {
                        repliesExpanderView.getLayoutParams().height = 0;
                        repliesExpanderView.requestLayout();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Unused.
                }
            });
            containerHeightAnimation.start();

            // The index of the next item decides whether the divider comes back.
            changeDividerVisibility(getAdapterPosition() + 1);
        }

        /**
         * Marks this row as the expanded one and animates its actions in. The background is tinted
         * and the divider hidden, each action button fades and slides in with a stagger, the more
         * button fades in where allowed, and the container grows to full height.
         */
        private void expand() {
            selectedIndex = getAdapterPosition();
            selectedHolder = this;

            int current = getAdapterPosition() + 1;
            // The in-row expander is shown only in the top adapter, only when the comment has an
            // expander, and only when its branch is not open (the row is last, or the next item is
            // not a reply). The last-row test comes first, so comments.get(current) is never read
            // past the end.
            boolean isNeedToShowRepliesExpander = isTopType && comment.expander != null &&
                    (getAdapterPosition() == getItemCount() - 1 || (!comments.get(current).isReply()));

            if (isNeedToShowRepliesExpander) {
                AlphaAnimation repliesExpanderAnimation = new AlphaAnimation(0, 1);
                repliesExpanderAnimation.setDuration(240);
                repliesExpanderAnimation.setStartOffset(140);
                ViewUtil.viewShow(repliesExpanderView);

                repliesExpanderView.startAnimation(repliesExpanderAnimation);
            }

            itemView.setBackgroundColor(getColor(R.color.colorStatesBg));
            viewGone(dividerView);

            // Buttons come in one after another. For index i, the fade starts at 140 + 10·i ms and
            // the slide starts at 140 + 20·i ms from -36 + 2·i pixels; for example, i = 2 fades at
            // 160 ms and slides from -32 px at 180 ms.
            View[] actionButtons = getActionButtons();
            for (int i = 0; i < actionButtons.length; i++) {
                View btn = actionButtons[i];

                btn.setVisibility(VISIBLE);

                AnimationSet animationSet = new AnimationSet(false);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(240);
                alphaAnimation.setStartOffset(i * 10 + 140);

                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, i * 2 - 36, 0);
                translateAnimation.setDuration(180);
                translateAnimation.setStartOffset(i * 20 + 140);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(translateAnimation);

                btn.startAnimation(animationSet);
            }
            // The more button appears for everyone except moderators and the logged-in author; for
            // the author it is already part of the action buttons.
            if (!comment.owner.isModerator() && !(BribeRiaApp.app().isAuthorized() && comment.owner.id == me().id)) {
                AlphaAnimation moreAnimation = new AlphaAnimation(0, 1);
                moreAnimation.setDuration(200);

                viewShow(moreButton);
                moreButton.startAnimation(moreAnimation);
            }

            // Grows from 0 to 48 dp over 300 ms, and the expander height follows up to 42 dp. When
            // this is the last row, each frame scrolls the recycler down so the growing actions
            // stay on screen.
            ValueAnimator containerAnimator = ValueAnimator.ofInt(0, ACTIONS_CONTAINER_HEIGHT);
            containerAnimator.addUpdateListener(animator -> {
                int containerHeight = (int) animator.getAnimatedValue();

                if (isNeedToShowRepliesExpander) {
                    if (containerHeight <= REPLIES_EXPANDER_HEIGHT) {
                        repliesExpanderView.getLayoutParams().height = containerHeight;
                        repliesExpanderView.requestLayout();
                    }
                }

                actionsContainerView.getLayoutParams().height = containerHeight;
                if (getAdapterPosition() == getItemCount() - 1) {
                    fragment.getRecycler().scrollBy(0, 1000);
                }
                actionsContainerView.requestLayout();
            });
            containerAnimator.setInterpolator(new DecelerateInterpolator());
            containerAnimator.setDuration(300);
            containerAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Unused.
                }

                // The divider is hidden again at the end, in case a rebind during the animation
                // showed it.
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.i(TAG, "On animation end. Need to hide divider");

                    ViewUtil.viewGone(dividerView);
                }

                // A cancelled animation snaps to the fully open heights.
                @Override
                public void onAnimationCancel(Animator animation) {
                    actionsContainerView.getLayoutParams().height = ACTIONS_CONTAINER_HEIGHT;
                    actionsContainerView.requestLayout();

                    if (isNeedToShowRepliesExpander) {
                        repliesExpanderView.getLayoutParams().height = REPLIES_EXPANDER_HEIGHT;
                        repliesExpanderView.requestLayout();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Unused.
                }
            });
            containerAnimator.start();
        }

        /**
         * Loads the first page of this comment's replies and inserts it directly under the row.
         * Before the request, flagged replies of this root sitting directly above are removed.
         * While the request runs, the expander title is swapped for a progress bar.
         */
        private void loadBranch() {
            if (branchTask != null) {
                Log.e(TAG, "Can't load branch. Reason: Branch loading in process");
                return;
            }

            ViewUtil.viewGone(repliesExpanderTitleView);
            ViewUtil.viewShow(repliesExpanderProgressView);

            branchTask = new ApiCallback<CommentsList>() {
                @Override
                public void onResponse(CommentsList response) {
                    Log.i(TAG, "Comments branch has been loaded");

                    // A holder that has left the list has no position, so the result is dropped.
                    int position = getAdapterPosition();
                    if (position == ListView.INVALID_POSITION) {
                        Log.e(TAG, "Can't fetch replies. Reason: position equals -1");
                        branchTask = null;
                        return;
                    }

                    ViewUtil.viewGone(repliesExpanderProgressView);
                    ViewUtil.viewShow(repliesExpanderTitleView);

                    repliesCounterView.setTextColor(getColor(R.color.replies_counter_selected));
                    repliesCounterView.setBackgroundResource(R.drawable.ripple_replies_counter_open);

                    // With an empty list there is nothing to insert under.
                    if (comments.isEmpty()) {
                        Log.e(TAG, "Can't fetch replies. Reason: comments are empty");
                        if (repliesExpanderView != null) {
                            ViewUtil.viewGone(repliesExpanderView);
                        }
                        branchTask = null;
                        return;
                    }

                    // An empty page changes nothing except hiding the in-row expander.
                    if (!response.comments.isEmpty()) {
                        ViewUtil.viewGone(dividerView);

                        comment.branchSize = response.rootComment.branchSize;
                        if (comment.expander != null) {
                            // The expander becomes the branch's counter. Its shown count is set to
                            // this page's size, because this is the first page in the list.
                            comment.expander.shownRepliesCount = response.comments.size();

                            // Links each reply to its parent. Direct replies point to this
                            // comment; deeper ones are looked up first in the new page, then in
                            // the whole list. A reply whose parent is found nowhere keeps its old
                            // parent and is only logged.
                            for (Comment comment : response.comments) {
                                if (comment.parentId == CommentViewHolder.this.comment.id) {
                                    comment.parent = CommentViewHolder.this.comment;
                                } else {
                                    Comment parent = findParent(comment.parentId, response.comments);
                                    if (parent == null) {
                                        parent = findParent(comment.parentId, comments);
                                    }
                                    if (parent != null) {
                                        comment.parent = parent;
                                    } else {
                                        Log.e(TAG, "Can't find parent for comment id: " + comment.id +
                                                "; parent id: " + comment.parentId);
                                    }
                                }
                            }

                            // A new RepliesExpander with no direction is inserted first, and the
                            // replies are then inserted at the same index, which pushes the
                            // expander below them. Example: branchSize 12 and a page of 10 give
                            // the order root, 10 replies, expander showing 2.
                            if (comment.expander.getUnloadedRepliesCount() > 0) {
                                RepliesExpander expander = new RepliesExpander();
                                expander.parent = comment;
                                expander.shownRepliesCount = response.comments.size();

                                comments.add(getAdapterPosition() + 1, expander);
                                notifyItemInserted(getAdapterPosition() + 1);
                            }

                            comments.addAll(getAdapterPosition() + 1, response.comments);
                            notifyItemRangeInserted(getAdapterPosition() + 1, response.comments.size());
                        } else {
                            Log.e(TAG, "Can't show replies. Reason: Expander is null");
                        }
                    }

                    // Once the replies are in the list, the in-row expander is no longer needed.
                    if (repliesExpanderView != null) {
                        ViewUtil.viewGone(repliesExpanderView);
                    }

                    branchTask = null;
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.e(TAG, "Comments branch hasn't been loaded. Reason: " + error.toString());

                    ViewUtil.viewShow(repliesExpanderTitleView);
                    ViewUtil.viewGone(repliesExpanderProgressView);

                    error.showErrorToast(fragment.getMainActivity());

                    branchTask = null;
                }
            };

            // Walks upward from the row above while items are replies of this root, and collects
            // the ones flagged isNeedToIgnore. Removal happens afterward through indexOf, so index
            // shifts caused by earlier removals do not matter.
            Set<Comment> needToRemoveBefore = new HashSet<>();
            for (int i = getAdapterPosition() - 1; i >= 0; i--) {
                Comment current = comments.get(i);

                if (!current.isReply() || (current.rootId == null) || (current.rootId != comment.id)) {
                    break;
                }

                if (current.isNeedToIgnore) {
                    needToRemoveBefore.add(current);
                }
            }

            if (!needToRemoveBefore.isEmpty()) {
                for (Comment replyToRemove : needToRemoveBefore) {
                    int index = comments.indexOf(replyToRemove);
                    if (index == -1) continue;

                    comments.remove(index);
                    notifyItemRemoved(index);
                }

                needToRemoveBefore.clear();
            }

            // An empty parameter map means no earlier or later anchor, so the branch is fetched
            // from its start.
            BribeRiaApp.getApi().getBranch(comment.id, Collections.emptyMap()).enqueue(branchTask);
        }

        /**
         * For the logged-in author: more, reply, delete, edit. For everyone else: more for
         * moderator authors or open-chat otherwise, then reply and like. This order sets the
         * stagger in expand.
         */
        private View[] getActionButtons() {
            if (BribeRiaApp.app().isAuthorized() && comment.owner.id == me().id) {
                return new View[]{moreButton, replyButton, deleteButton, editButton};
            }
            return new View[]{comment.owner.isModerator() ? moreButton : openChatButton, replyButton, likeButton};
        }

        /**
         * position is the index of the item after this row. The divider is hidden when this row is
         * last, or when the next item is LoadMore, an expander or a reply. Otherwise it is shown,
         * full width when the next item is a native ad.
         */
        private void changeDividerVisibility(int position) {
            // If comment is last in comment's tree or comments are finished
            boolean isLast = ((position - 1) == getItemCount() - 1) || (position < getItemCount() &&
                    ((comments.get(position) instanceof LoadMore) ||
                    (comments.get(position) instanceof RepliesExpander) ||
                    (comments.get(position).isReply())));

            if (isLast) {
                viewGone(dividerView);
            } else {
                if (position < getItemCount()) {
                    // Only the native-ad case changes the margin here, to 0.
                    if (comments.get(position).isNativeAd()) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
                        params.leftMargin = 0;

                        dividerView.setLayoutParams(params);
                    }
                }

                viewShow(dividerView);
            }
        }

        /**
         * Collapses an open branch: collects the consecutive replies that start at position,
         * removes each one, then reports the whole range as removed. The divider comes back unless
         * this row is the expanded one.
         */
        private void hideReplies(int position) {
            // Initial capacity is branchSize, capped at 50.
            Set<Comment> replies = new HashSet<>(comment.branchSize <= 50 ? comment.branchSize : 50);
            for (int i = position; i < comments.size(); i++) {
                Comment item = comments.get(i);

                if (!item.isReply()) {
                    break;
                }

                replies.add(item);
            }

            if (!replies.isEmpty()) {
                for (Comment replyToRemove : replies) {
                    // Each reply is found again by id from position onward, because indices shift
                    // after every removal.
                    int replyIndex = getRemovingCommentIndex(replyToRemove, position);
                    if (replyIndex != -1) {
                        comments.remove(replyIndex);
                    }
                }

                notifyItemRangeRemoved(position, replies.size());

                if (this != selectedHolder) {
                    ViewUtil.viewShow(dividerView);
                }
                replies.clear();
            }
        }

        /**
         * Linear scan by id from beginOfFrom. Returns INVALID_POSITION (-1) when nothing matches.
         */
        private int getRemovingCommentIndex(Comment target, int beginOfFrom) {
            for (int i = beginOfFrom; i < comments.size(); i++) {
                Comment current = comments.get(i);
                if (target.id == current.id) {
                    return i;
                }
            }
            return ListView.INVALID_POSITION;
        }

        /**
         * Picks one of three word forms from how the decimal string ends: ending in 1 but not 11
         * gives the first, ending in 2 to 4 but not 12 to 14 gives the second, and everything else
         * gives the third. Examples: 21 takes the first, 3 the second, 11 and 112 the third.
         */
        private String getParsedRepliesCount() {
            String count = String.valueOf(comment.branchSize);
            if (count.endsWith("1") && !count.endsWith("11")) {
                return String.format(Locale.getDefault(), "%s ответ", count);
            }
            if ((count.endsWith("2") && !count.endsWith("12")) ||
                    (count.endsWith("3") && !count.endsWith("13")) ||
                    (count.endsWith("4") && !count.endsWith("14"))) {
                return String.format(Locale.getDefault(), "%s ответа", count);
            }

            return String.format(Locale.getDefault(), "%s ответов", count);
        }

        /**
         * A Java class forwards to HasBanFeature.DefaultImpls to use the interface's Kotlin
         * default bodies.
         */
        @Override
        public void showBanConfirmationDialog(Context context, Function0<Unit> function) {
            HasBanFeature.DefaultImpls.showBanConfirmationDialog(this, context, function);
        }

        @Override
        public void showBanSuccessfulDialog(Context context) {
            HasBanFeature.DefaultImpls.showBanSuccessfulDialog(this, context);
        }
    }

    /**
     * Simple view holder for bind replies expander items.
     */
    public class RepliesExpanderViewHolder extends BaseViewHolder {
        private final String TAG = Log.getNormalizedTag(RepliesExpanderViewHolder.class);
        private final ProgressBar progressView;
        private final TextView repliesCounterView;
        private final View expanderDivider;
        /**
         * Guard that allows only one page request per expander holder.
         */
        private ApiCallback<CommentsList> branchTask;
        /**
         * The marker this holder last bound. Its parent is the branch root, and its direction
         * picks which page to load.
         */
        private RepliesExpander expander;

        public RepliesExpanderViewHolder(View itemView) {
            super(itemView);
            repliesCounterView = itemView.findViewById(R.id.expander_replies_counter);
            progressView = itemView.findViewById(R.id.expander_progress);
            expanderDivider = itemView.findViewById(R.id.expander_divider);

            // A tap anywhere on the expander loads the next page.
            itemView.setOnClickListener(e -> loadBranch());
        }

        /**
         * Shows how many replies are hidden in the expander's direction. hideLoading runs first so
         * a recycled holder does not keep a spinner. An "earlier" expander counts from the order
         * of the reply right below it and hides its divider. "later" and undirected expanders show
         * an icon tinted in night mode and a divider that depends on the next item.
         */
        public void bind(RepliesExpander expander) {
            this.expander = expander;
            hideLoading();

            if ("earlier".equals(expander.direction)) {
                // Assumes a reply follows the "earlier" expander.
                int topReplyOrder = comments.get(getAdapterPosition() + 1).order;
                repliesCounterView.setText(getResources().getString(R.string.earlier, this.expander.getTopUnloadedRepliesCount(topReplyOrder)));
                repliesCounterView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                viewGone(expanderDivider);
            } else if ("later".equals(expander.direction)) {
                repliesCounterView.setText(getResources().getString(R.string.show_more, this.expander.getBottomUnloadedRepliesCount(findFirstVisibleReplyOrder())));

                Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.comment_replies);
                if (BribeRiaApp.app().isNightModeActivated()) {
                    icon.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
                }

                repliesCounterView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

                showDivider(getAdapterPosition() + 1);
            } else {
                repliesCounterView.setText(getResources().getString(R.string.comments_replies_expand, this.expander.getUnloadedRepliesCount()));

                Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.comment_replies);

                if (BribeRiaApp.app().isNightModeActivated()) {
                    icon.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
                }
                repliesCounterView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

                showDivider(getAdapterPosition() + 1);
            }
        }

        /**
         * The divider runs full width before a native ad and is indented 12 dp otherwise.
         */
        private void showDivider(int current) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) expanderDivider.getLayoutParams();
            if (current < getItemCount() && comments.get(current).isNativeAd()) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = dp(12);
            }
            expanderDivider.setLayoutParams(params);

            viewShow(expanderDivider);
        }

        /**
         * Walks upward from this expander. If it meets an "earlier" expander, it returns the order
         * of the reply right below that one. If it meets the branch's first reply, it returns
         * firstReplyOrder. If neither is met, it also falls back to firstReplyOrder. Example: an
         * "earlier" expander followed by order 5 gives 5, and the bottom count is computed against
         * it.
         */
        private int findFirstVisibleReplyOrder() {
            int current = getAdapterPosition();
            while (current >= 0) {
                if ((comments.get(current) instanceof RepliesExpander) && "earlier".equals(((RepliesExpander) comments.get(current)).direction)) {
                    return comments.get(current + 1).order;
                } else if (comments.get(current).order == expander.firstReplyOrder) {
                    return expander.firstReplyOrder;
                }
                current--;
            }
            return expander.firstReplyOrder;
        }

        /**
         * Loads the next page in the expander's direction and inserts it next to the expander.
         * Afterwards the expander is relabelled, or removed when nothing remains in its direction.
         * Flagged replies directly above are removed before the request.
         */
        private void loadBranch() {
            if (branchTask != null) {
                Log.e(TAG, "Can't load branch. Reason: Branch loading in process");
                return;
            }

            viewGone(repliesCounterView);
            viewShow(progressView);

            branchTask = new ApiCallback<CommentsList>() {
                @Override
                public void onResponse(CommentsList response) {
                    Log.i(TAG, "Comments branch has been loaded");

                    // An expander that has left the list has no position, so the result is
                    // dropped.
                    int position = getAdapterPosition();
                    if (position == ListView.INVALID_POSITION) {
                        Log.e(TAG, "Can't fetch replies. Reason: replies expander has hidden");
                        branchTask = null;
                        return;
                    }

                    if (!response.comments.isEmpty()) {
                        // The server's branch size replaces the local one before the unloaded
                        // counts are recomputed.
                        expander.parent.branchSize = response.rootComment.branchSize;
                        // Each expander of the branch counts all of its shown replies, so the
                        // one at the other end counts these too.
                        for (Comment item : comments) {
                            if (item instanceof RepliesExpander && item.parent == expander.parent) {
                                ((RepliesExpander) item).shownRepliesCount += response.comments.size();
                            }
                        }

                        // Parent linking works the same as in the root row's loadBranch: direct
                        // replies point to the branch root, and deeper ones are looked up in the
                        // page, then in the list.
                        for (Comment comment : response.comments) {
                            if (comment.parentId == expander.parent.id) {
                                comment.parent = expander.parent;
                            } else {
                                Comment parent = findParent(comment.parentId, response.comments);
                                if (parent == null) {
                                    parent = findParent(comment.parentId, comments);
                                }
                                if (parent != null) {
                                    comment.parent = parent;
                                } else {
                                    Log.e(TAG, "Can't find parent for comment id: " + comment.id +
                                            "; parent id: " + comment.parentId);
                                }
                            }
                        }

                        // Loaded replies are inserted at the expander's own index, so they land
                        // above it and push it down; earlier ones go just under it, so it stays on
                        // top of the branch. The item just above is rebound afterwards.
                        int top = RepliesExpanderViewHolder.this.getAdapterPosition() - 1;
                        int insertAt = RepliesExpanderViewHolder.this.getAdapterPosition() + ("earlier".equals(expander.direction) ? 1 : 0);
                        comments.addAll(insertAt, response.comments);
                        notifyItemRangeInserted(insertAt, response.comments.size());
                        notifyItemChanged(top);

                        // An undirected expander stays until its unloaded count reaches 0.
                        // Example: branchSize 12, 10 shown before and a page of 2 give 0, so the
                        // expander is removed.
                        if (expander.direction == null) {
                            int unloadedRepliesCount = expander.getUnloadedRepliesCount();
                            if (unloadedRepliesCount <= 0) {
                                Log.i(TAG, "Need to remove branch expander");
                                removeExpander();
                            } else {
                                hideLoading();
                                repliesCounterView.setText(getResources().getString(R.string.comments_replies_expand, unloadedRepliesCount));
                            }
                        } else if ("earlier".equals(expander.direction)) {
                            // The top expander is removed once the first loaded reply has the
                            // branch's first order, meaning nothing is left above.
                            int firstReplyOrder = response.firstCommentOrder;
                            int firstLoadedReplyOrder = response.comments.get(0).order;

                            if (firstReplyOrder == firstLoadedReplyOrder) {
                                Log.i(TAG, "Need to remove top branch expander");
                                removeExpander();
                            } else {
                                hideLoading();
                                repliesCounterView.setText(getResources().getString(R.string.earlier, expander.getTopUnloadedRepliesCount(
                                        comments.get(RepliesExpanderViewHolder.this.getAdapterPosition() + 1).order)));
                            }
                        } else if ("later".equals(expander.direction)) {
                            // The bottom expander is removed once no replies remain below the
                            // topmost shown reply.
                            int unloadedRepliesCount = expander.getBottomUnloadedRepliesCount(findFirstVisibleReplyOrder());
                            if (unloadedRepliesCount <= 0) {
                                Log.i(TAG, "Need to remove bottom branch expander");
                                removeExpander();
                            } else {
                                hideLoading();
                                repliesCounterView.setText(getResources().getString(R.string.show_more, unloadedRepliesCount));
                            }
                        }
                    } else {
                        // An empty page means there is nothing left to load, so the expander is
                        // removed.
                        removeExpander();
                    }

                    branchTask = null;
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.e(TAG, "Comments branch hasn't been loaded. Reason: " + error.toString());

                    hideLoading();

                    error.showErrorToast(fragment.getMainActivity());

                    branchTask = null;
                }
            };

            // An expander already removed from the list sends no request.
            int position = getAdapterPosition();
            if (position == ListView.INVALID_POSITION) return;

            // Walks upward from the row above while items are replies of the expander's root, and
            // collects those flagged isNeedToIgnore. They are removed by indexOf afterward.
            Set<Comment> needToRemoveBefore = new HashSet<>();
            for (int i = position - 1; i >= 0; i--) {
                Comment current = comments.get(i);

                if (!current.isReply() || (current.rootId == null) || (current.rootId != expander.parent.id)) {
                    break;
                }

                if (current.isNeedToIgnore) {
                    needToRemoveBefore.add(current);
                }
            }

            if (!needToRemoveBefore.isEmpty()) {
                for (Comment replyToRemove : needToRemoveBefore) {
                    int index = comments.indexOf(replyToRemove);
                    if (index == -1) continue;

                    comments.remove(index);
                    notifyItemRemoved(index);
                }

                needToRemoveBefore.clear();
            }

            // An "earlier" request is anchored on the id of the reply below the expander. Every
            // other direction, including none, uses the item above as the "later" anchor. If the
            // neighbour is not a reply, no anchor is sent.
            BribeRiaApp.getApi().getBranch(expander.parent.id, new HashMap<String, Integer>(1) {{
                if ("earlier".equals(expander.direction)) {
                    Comment item = comments.get(comments.indexOf(expander) + 1);
                    if (item.isReply()) {
                        put("earlier", item.id);
                    }
                } else {
                    Comment item = comments.get(comments.indexOf(expander) - 1);
                    if (item.isReply()) {
                        put("later", item.id);
                    }
                }
            }}).enqueue(branchTask);
        }

        /**
         * Shows the counter text again and hides the spinner.
         */
        private void hideLoading() {
            ViewUtil.viewShow(repliesCounterView);
            ViewUtil.viewGone(progressView);
        }

        /**
         * Removes the expander object from the list and notifies its current position.
         */
        private void removeExpander() {
            comments.remove(expander);
            notifyItemRemoved(getAdapterPosition());
        }
    }
}
