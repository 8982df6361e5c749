/*
 * Binds one post model to a feed card and handles the taps on it: bind() shows or hides each part
 * of the card for a pending post, a post from the underside, a pinned ("fixed") post or an
 * ordinary post, and the click and gesture handlers then act on whichever post was bound last.
 * Touches on the card and its text go through a GestureDetector, where a double tap likes the post
 * and a confirmed single tap opens comments or an action sheet. Liking, bookmarking and underside
 * rating first change the views, then send an API request. Bookmarking and underside rating
 * restore the earlier look when that request fails. When the host is a FeedFragment, state is
 * shared through its adapter: likeTypesHash, bookmarkedPosts, foldedFixedPostsIds and the handler
 * that closes reaction panels. Elsewhere the same facts are kept on the PostModel fields. bind()
 * must run before any handler fires, because it sets the post and fragment fields they all read.
 */
package ru.briberia.android.ui.feed.adapter.holders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.feed.PostModel;
import ru.briberia.android.models.feed.SinglePostModel;
import ru.briberia.android.models.underside.UndersideResponse;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.ContainerActivity;
import ru.briberia.android.ui.FragmentType;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.ui.categories.CategoriesActivity;
import ru.briberia.android.ui.comments.EditActivity;
import ru.briberia.android.ui.comments.PostCommentsActivity;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.PostFragment;
import ru.briberia.android.ui.feed.emotions.EmotionsActivity;
import ru.briberia.android.ui.other.BottomSheetList;
import ru.briberia.android.ui.search.SearchFragment;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.ViewUtil;

/**
 * The constructor looks up the views once and keeps them in final fields, so the RecyclerView can
 * reuse the row for many posts. The post and fragment fields are replaced on every bind(), which
 * is why bind() resets the visibility, colours, margins and listeners that an earlier post may
 * have changed.
 */
public class SecretViewHolder extends BaseViewHolder implements View.OnClickListener {
    private static final String TAG = Log.getNormalizedTag(SecretViewHolder.class);

    public static final String LIKE = "like";
    public static final String JOKE = "joke";
    public static final String WOW = "wow";
    public static final String SAD = "sad";
    public static final String ANGRY = "angry";
    public static final String UGH = "ugh";
    public static final String LOVE = "love";
    /**
     * The order of this array has to match the order in which the constructor adds the seven
     * picker views to emojis, because tags are assigned by index. Index 0 "like" goes to the like
     * view and index 1 "joke" goes to the haha view.
     */
    public static final String[] EMOTIONS = {LIKE, JOKE, WOW, SAD, ANGRY, UGH, LOVE};
    /**
     * The neutral key used by isLiked(null, ...) when the user has no reaction, giving the
     * drawable name "emotion_with_bg", or "emotion_with_bg_fixed" on a pinned post.
     */
    public static final String EMOTION = "emotion";
    /**
     * These suffixes are joined to an emotion key by getEmotionResourceId to form a drawable name.
     * For example, "wow" + "_with_frame" + "_fixed" gives "wow_with_frame_fixed" for a pinned
     * post.
     */
    public static final String EMOTION_STATE_WITH_BG = "_with_bg";
    public static final String EMOTION_STATE_WITH_FRAME = "_with_frame";
    public static final String FIXED = "_fixed";

    /**
     * One detector serves both itemView and noteView: bind() attaches touch listeners that forward
     * every event here, but only for normal posts that show the like button.
     */
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The double tap is consumed only for a signed-in user on a real post that is not
            // pending and shows its like button. Otherwise it returns false and the gesture falls
            // through.
            if (BribeRiaApp.app().isAuthorized() && post.isPost() && !post.isPending() && !post.hideLikeButton) {
                doubletapLikeView.invalidate();
                // The like request is made when the pulse animation starts rather than at the
                // moment of the tap, so the heart overlay and the vote begin together.
                final Animation doublelikePulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_doublelike_pulse);
                doublelikePulseAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        final Animation doubletapAnimationSmall = AnimationUtils.loadAnimation(getContext(), R.anim.anim_doubletap_small);
                        emotionView.startAnimation(doubletapAnimationSmall);
                        // Passing true makes like() skip the vote when the post already has a
                        // "like" reaction, and makes it log "like_double" instead of the reaction
                        // type.
                        like(LIKE, true);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The heart overlay is shown only for the length of the pulse and is then
                        // removed from layout again.
                        ViewUtil.viewGone(doubletapLikeView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // The count shown by the floating copy is the visible number plus one, unless the
                // count is already accent-coloured, which is how this class marks "already
                // reacted". For example, a grey "12" shows 13, while an accent "12" stays 12. The
                // text must be a plain integer, as set by bind() and like().
                final int likesCount = Integer.parseInt(likesCountView.getText().toString())
                        + (likesCountView.getCurrentTextColor() != getColor(R.color.colorAccent) ? 1 : 0);
                fakeLikesCountView.setText(String.valueOf(likesCount));

                final Animation fakeLikesCountAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fake_likes_count_doubletap);
                fakeLikesCountAnimation.setAnimationListener(new Animation.AnimationListener() {
                    // While the floating copy animates, the real count is dimmed to the neutral
                    // tint. When the animation ends it turns accent, the same colour that the like
                    // and cancel checks use as the "liked" marker.
                    @Override
                    public void onAnimationStart(Animation animation) {
                        likesCountView.setTextColor(getColor(R.color.secret_tint));
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        likesCountView.setTextColor(getColor(R.color.colorAccent));
                        ViewUtil.viewGone(fakeLikesCountView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // Both overlays are made visible before their animations start, because views that
                // are gone would not show the animation.
                ViewUtil.viewShow(fakeLikesCountView, doubletapLikeView);
                fakeLikesCountView.startAnimation(fakeLikesCountAnimation);
                doubletapLikeView.startAnimation(doublelikePulseAnimation);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here keeps the rest of the gesture coming to this detector. The touch
            // listeners return its result, so a false ACTION_DOWN would stop later events from
            // arriving, and no tap could be detected.
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // The later events of a double tap are consumed as well, so they do not reach the
            // card's other click handling.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap is reported only after the double-tap timeout has passed with no second
            // tap, so the first tap of a double tap never also opens comments.
            return onPostClick();
        }
    });

    /**
     * Passed with commentId to PostCommentsActivity.openAndFindComment each time comments are
     * opened from this card. Both are public and are not assigned in this class, so commentId
     * stays -1 and this stays null unless a caller sets them.
     */
    @Nullable
    public Integer rootCommentId;

    /**
     * True while the reaction picker is shown in place of the bottom-panel buttons. onPostClick
     * checks it first, and hideLikeTypeChanging does nothing past its neighbour handling while it
     * is false.
     */
    public boolean likesPanelOpen;
    public int commentId = -1;
    public final ImageView photoView;
    public final ImageView doubletapLikeView;
    public final TextView commentsCountView;
    public final View likeTypeChanging;
    public final ImageView commentsView;
    public final ImageView thirdEmotionView;
    public final TextView fakeLikesCountView;
    public final ImageView secondEmotionView;
    public final ImageView emotionView;
    public final View dividerView;
    private final ImageView infoIconView;
    private final TextView secretIdOrElseView, timeOrElseView;
    private final ImageView pinView;
    private final TextView noteView, noteExpanderView;
    private final TextView categoryView;
    private final View botPanelView;
    private final View likesView;
    private final TextView likesCountView;
    private final ImageView shareView, addToBookmarksView;
    private final ImageView hotDiscussionView;
    private final View commentsBtn;
    private final View undersideActionsDividerView;
    private final ImageView undersideThumbDown, undersideThumbUp;
    private final FrameLayout revealFixedPostView;
    private final LinearLayout topPanelView, undersideThumbsView;
    private final ImageView secondBgView;
    private final ImageView likeView;
    private final ImageView hahaView;
    private final ImageView wowView;
    private final ImageView cryView;
    private final ImageView angryView;
    private final ImageView ughView;
    private final ImageView loveView;
    /**
     * The seven picker views, in the same order as EMOTIONS; showLikeTypeChanging staggers their
     * entry animations by this index.
     */
    public ArrayList<ImageView> emojis;
    private PostModel post;
    private BaseFragment fragment;
    /**
     * Not null while a vote or cancel request is in flight. like() refuses to start another one,
     * and both callbacks reset it to null.
     */
    private ApiCallback<SinglePostModel> postVoteTask;
    /**
     * The same in-flight guard for rateUndersideSecret, cleared in both of its callbacks.
     */
    private ApiCallback<UndersideResponse> undersideRateTask;
    /**
     * Set in bind() from the feed adapter's bookmarked set, or from post.bookmarked in other
     * screens. addToBookmarks flips it before its request and flips it back on error.
     */
    private boolean isPostInBookmarks;

    public SecretViewHolder(View view) {
        super(view);

        photoView = (ImageView) findViewById(R.id.photo);
        doubletapLikeView = (ImageView) findViewById(R.id.doubletap_like);
        infoIconView = (ImageView) findViewById(R.id.info_ico);
        secretIdOrElseView = (TextView) findViewById(R.id.id_or_else);
        timeOrElseView = (TextView) findViewById(R.id.time_or_else);
        pinView = (ImageView) findViewById(R.id.fixed);

        noteView = (TextView) findViewById(R.id.text);
        noteExpanderView = (TextView) findViewById(R.id.note_expander);

        categoryView = (TextView) findViewById(R.id.category);
        botPanelView = findViewById(R.id.bot_panel);
        likesView = findViewById(R.id.likes);
        likeTypeChanging = findViewById(R.id.like_type_changing);
        likesCountView = (TextView) findViewById(R.id.likes_count);
        fakeLikesCountView = (TextView) findViewById(R.id.fake_likes_count);
        shareView = (ImageView) findViewById(R.id.share);
        addToBookmarksView = (ImageView) findViewById(R.id.add_to_bookmarks);

        hotDiscussionView = (ImageView) findViewById(R.id.hot_discussion);
        commentsBtn = findViewById(R.id.btn_comments);
        commentsView = (ImageView) findViewById(R.id.comments);
        commentsCountView = (TextView) findViewById(R.id.comments_count);
        undersideActionsDividerView = findViewById(R.id.underside_actions_divider);
        undersideThumbDown = (ImageView) findViewById(R.id.thumb_down);
        undersideThumbUp = (ImageView) findViewById(R.id.thumb_up);
        revealFixedPostView = (FrameLayout) findViewById(R.id.reveal_fixed_post);
        topPanelView = (LinearLayout) findViewById(R.id.top_panel);
        undersideThumbsView = (LinearLayout) findViewById(R.id.underside_thumbs);

        dividerView = findViewById(R.id.divider);
        emotionView = (ImageView) findViewById(R.id.emotion);
        secondEmotionView = (ImageView) findViewById(R.id.second_emotion);
        thirdEmotionView = (ImageView) findViewById(R.id.third_emotion);
        secondBgView = (ImageView) findViewById(R.id.second_bg);
        likeView = (ImageView) findViewById(R.id.like);
        hahaView = (ImageView) findViewById(R.id.joke);
        wowView = (ImageView) findViewById(R.id.wow);
        cryView = (ImageView) findViewById(R.id.sad);
        angryView = (ImageView) findViewById(R.id.angry);
        ughView = (ImageView) findViewById(R.id.ugh);
        loveView = (ImageView) findViewById(R.id.love);

        // All plain buttons share this holder's onClick, which tells them apart by view id. The
        // picker views get their own listener below.
        findViewById(R.id.more).setOnClickListener(this);
        noteExpanderView.setOnClickListener(this);
        categoryView.setOnClickListener(this);
        likesView.setOnClickListener(this);
        likesCountView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        addToBookmarksView.setOnClickListener(this);
        commentsBtn.setOnClickListener(this);
        undersideThumbDown.setOnClickListener(this);
        undersideThumbUp.setOnClickListener(this);
        revealFixedPostView.setOnClickListener(this);

        // An anonymous ArrayList subclass fills the list in its initializer. Its order is what
        // ties each view to an EMOTIONS key in the loop below.
        emojis = new ArrayList<ImageView>(7) {{
            add(likeView);
            add(hahaView);
            add(wowView);
            add(cryView);
            add(angryView);
            add(ughView);
            add(loveView);
        }};

        // Each picker view carries its emotion key as a tag, so one listener serves all seven.
        // After voting it closes the picker, neighbours included. Only like and love use the
        // "decrease" animation on the current emotion; the others rotate.
        final View.OnClickListener emojiClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like(v.getTag().toString());
                hideLikeTypeChanging(v.getId() == R.id.like || v.getId() == R.id.love, true, true);
            }
        };
        // Tags are assigned by position, so emojis.get(1), the haha view, gets "joke" and
        // emojis.get(3), the cry view, gets "sad".
        for (int i = 0; i < emojis.size(); i++) {
            emojis.get(i).setTag(EMOTIONS[i]);
            emojis.get(i).setOnClickListener(emojiClickListener);
        }
    }

    /**
     * Pending and underside posts each take an early-return branch. Only ordinary and pinned posts
     * reach the category, bottom-panel, like, bookmark and comment setup. Each branch sets what it
     * needs on views that an earlier post may have changed.
     */
    public void bind(PostModel post, final BaseFragment fragment) {
        this.post = post;
        this.fragment = fragment;

        // The same LayoutParams object is changed again by later branches (24dp or 7dp bottom
        // margin), so the spacing ends up as set by the branch this post takes.
        ViewGroup.MarginLayoutParams noteLp = (ViewGroup.MarginLayoutParams) noteView.getLayoutParams();
        noteLp.bottomMargin = 0;

        timeOrElseView.setText(this.post.getUpdatedTime());

        if (this.post.note != null && !this.post.note.isEmpty()) {
            boolean isNeedToClipNote = false;
            // Clipping applies only when the host screen's flag allows it and the post itself
            // reports that it needs clipping. Any other host screen shows the full note.
            if (fragment instanceof FeedFragment && ((FeedFragment) fragment).adapter.isNeedToClipNoteInPosts && this.post.isNeedToClipNote()) {
                isNeedToClipNote = true;
            } else if (fragment instanceof PostFragment && ((PostFragment) fragment).isNeedToClipNoteInPosts && this.post.isNeedToClipNote()) {
                isNeedToClipNote = true;
            }

            noteView.setText(this.post.getNote(isNeedToClipNote));
            // The text size comes from the app preferences, 15sp when unset, and the expander uses
            // the same size so it matches the note.
            final float currentFontSize = PrefsManager.getFloat("app_prefs", "font_size", 15.0f);
            noteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize);
            // LinkMovementMethod makes links in the note clickable only for markdown notes.
            // Setting null removes the method left by an earlier post.
            noteView.setMovementMethod(post.isNoteContainsMarkdown() ? LinkMovementMethod.getInstance() : null);
            noteView.setLayoutParams(noteLp);
            ViewUtil.viewShow(noteView);

            if (isNeedToClipNote) {
                noteExpanderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize);
                ViewUtil.viewShow(noteExpanderView);
            } else {
                ViewUtil.viewGone(noteExpanderView);
            }
        } else {
            ViewUtil.viewGone(noteView, noteExpanderView);
        }

        if (this.post.imageUri != null) {
            showImage();
        } else {
            ViewUtil.viewGone(photoView);
        }

        // Closes the picker a recycled card may still show, without animation and without touching
        // other cards.
        hideLikeTypeChanging(false, false, false);
        // Overlays and underside controls start hidden, and the top panel and thumb row are shown
        // again, because foldFixedPost hides them on a folded pinned card.
        ViewUtil.viewGone(doubletapLikeView, fakeLikesCountView);
        ViewUtil.viewGone(undersideActionsDividerView, undersideThumbDown, undersideThumbUp);
        ViewUtil.viewGone(revealFixedPostView);
        ViewUtil.viewShow(topPanelView, undersideThumbsView);

        // A pending post gets 24dp of bottom spacing when it has no image: on the expander if the
        // note is clipped, otherwise on the note. With an image neither gets a margin. The bottom
        // panel, category and info icon are hidden, the card has no click listener, and the label
        // reads as the underside marker in grey.
        if (this.post.isPending()) {
            if (this.post.imageUri == null) {
                if (this.post.isNeedToClipNote()) {
                    ((ViewGroup.MarginLayoutParams) noteExpanderView.getLayoutParams()).bottomMargin = MainUtil.dp(24);
                    noteLp.bottomMargin = 0;
                } else {
                    ((ViewGroup.MarginLayoutParams) noteExpanderView.getLayoutParams()).bottomMargin = 0;
                    noteLp.bottomMargin = MainUtil.dp(24);
                }
            } else {
                ((ViewGroup.MarginLayoutParams) noteExpanderView.getLayoutParams()).bottomMargin = 0;
                noteLp.bottomMargin = 0;
            }
            ViewUtil.viewGone(botPanelView, categoryView, infoIconView);
            itemView.setOnClickListener(null);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            secretIdOrElseView.setText(R.string.in_iznanka);
            secretIdOrElseView.setTextColor(getColor(R.color.gray));
            secretIdOrElseView.setOnClickListener(null);
            return;
        } else if (this.post.isSecretFromUnderside()) {
            itemView.setOnTouchListener(null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.getPostFromUndersideFAQDialog().show(fragment.getFragmentManager(), DialogManager.class.getName());
                }
            });

            ViewUtil.viewShow(infoIconView, secretIdOrElseView);
            secretIdOrElseView.setTextColor(getColor(R.color.nav_menu_badge));
            secretIdOrElseView.setText(R.string.post_from_underside);
            ViewUtil.viewGone(pinView, timeOrElseView, botPanelView, categoryView);
            itemView.setBackgroundColor(getColor(R.color.colorStatesBg));

            // When voting is open, the thumbs reflect the stored vote and the note gets 7dp above
            // them. Otherwise the same expander-or-note 24dp rule as pending posts applies.
            if (this.post.undersideCanVote) {
                bindUndersideThumbs(this.post.undersideVoteResult);
                noteLp.bottomMargin = MainUtil.dp(7);
                ViewUtil.viewShow(undersideActionsDividerView, undersideThumbUp, undersideThumbDown);
            } else {
                if (this.post.isNeedToClipNote()) {
                    ((ViewGroup.MarginLayoutParams) noteExpanderView.getLayoutParams()).bottomMargin = MainUtil.dp(24);
                    noteLp.bottomMargin = 0;
                } else {
                    ((ViewGroup.MarginLayoutParams) noteExpanderView.getLayoutParams()).bottomMargin = 0;
                    noteLp.bottomMargin = MainUtil.dp(24);
                }
            }
            return;
        }

        // Clears the FAQ click listener an underside post may have set. Taps on ordinary cards go
        // through the gesture detector attached further down.
        itemView.setOnClickListener(null);
        secretIdOrElseView.setTextColor(getColor(R.color.gray));
        ViewUtil.viewGone(infoIconView);

        // A pinned post uses the highlighted background and the pinned heart drawable. In the main
        // feed, if the user folded it earlier, only the collapsed form is shown and the rest of
        // the setup is skipped.
        if (this.post.fixed) {
            itemView.setBackgroundColor(getColor(R.color.colorStatesBg));
            doubletapLikeView.setImageResource(R.drawable.doubletap_like_fixed);

            if (fragment instanceof FeedFragment && ((FeedFragment) fragment).type == FragmentType.FEED && ((FeedFragment) fragment).adapter.foldedFixedPostsIds.contains(this.post.id)) {
                foldFixedPost(false);
                return;
            }

            ViewUtil.viewShow(pinView);
            ViewUtil.viewGone(timeOrElseView);
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT);
            doubletapLikeView.setImageResource(R.drawable.doubletap_like);
            ViewUtil.viewGone(pinView);
            ViewUtil.viewShow(timeOrElseView);
            // When the post is no longer pinned, its id is dropped from the folded set, so it
            // would not open folded if it is pinned again later.
            if (fragment instanceof FeedFragment && ((FeedFragment) fragment).type == FragmentType.FEED && ((FeedFragment) fragment).adapter.foldedFixedPostsIds.contains(this.post.id)) {
                ((FeedFragment) fragment).adapter.foldedFixedPostsIds.remove(this.post.id);
            }
        }

        // An ad shows the ads label with no time. Other posts show their id after "#", for example
        // id 4821 gives "#4821".
        if (this.post.isInternalAd()) {
            secretIdOrElseView.setText(R.string.ads);
            ViewUtil.viewGone(timeOrElseView);
        } else {
            secretIdOrElseView.setText(String.format("#%s", this.post.id));
        }

        // The category has no bottom margin by default and gets 13dp only when the bottom panel is
        // gone, so it does not sit flush with the card's edge.
        final ViewGroup.MarginLayoutParams categoryLp = (ViewGroup.MarginLayoutParams) categoryView.getLayoutParams();
        if (!this.post.hideCategory) {
            categoryView.setText(this.post.categoryName);
            categoryLp.bottomMargin = 0;
            ViewUtil.viewShow(categoryView);
        } else {
            ViewUtil.viewGone(categoryView);
        }

        // With all four buttons hidden the panel is removed. The spacing then moves to the
        // category if it is shown, or to the note if there is neither image nor category. An image
        // without a category keeps the margins set in showImage.
        if (this.post.hideLikeButton && this.post.hideShareButton && this.post.hideCommentButton && this.post.hideBookmarksButton) {
            ViewUtil.viewGone(botPanelView);

            if (this.post.imageUri != null || !this.post.hideCategory) {
                if (!this.post.hideCategory) {
                    categoryLp.bottomMargin = MainUtil.dp(13);
                }
            } else {
                noteLp.bottomMargin = MainUtil.dp(24);
            }
        } else {
            ViewUtil.viewShow(botPanelView);

            // The share button gets an 11dp left margin when the like button is hidden, and
            // bookmarks get 11dp when share is hidden, so the leftmost visible button keeps the
            // same inset.
            final ViewGroup.MarginLayoutParams marginLp1 = (ViewGroup.MarginLayoutParams) shareView.getLayoutParams();
            final ViewGroup.MarginLayoutParams marginLp2 = (ViewGroup.MarginLayoutParams) addToBookmarksView.getLayoutParams();

            if (this.post.hideLikeButton) {
                ViewUtil.viewGone(likesView, likesCountView);
                marginLp1.leftMargin = MainUtil.dp(11);
            } else {
                likesCountView.setText(Integer.toString(this.post.likesCount));
                ViewUtil.viewShow(likesView, likesCountView);
                marginLp1.leftMargin = 0;

                // At least two top reactions are needed. The first always fills the second slot,
                // and the second fills the third slot only when its count is above zero. For
                // example, [{joke, 5}, {wow, 0}] shows joke and hides the third slot.
                if (this.post.topLikes != null && this.post.topLikes.length > 1) {
                    initLikeType(this.post.topLikes[0].type, secondEmotionView, 2);
                    if (this.post.topLikes[1].count > 0) {
                        initLikeType(this.post.topLikes[1].type, thirdEmotionView, 3);
                        ViewUtil.viewShow(thirdEmotionView);
                    } else {
                        ViewUtil.viewGone(thirdEmotionView);
                    }
                } else {
                    ViewUtil.viewGone(thirdEmotionView);
                }

                // Both the card and its text forward touches to the detector, so taps and double
                // taps on the note behave like taps elsewhere on the card.
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
                noteView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });

            }

            if (this.post.hideShareButton) {
                ViewUtil.viewGone(shareView);
                marginLp2.leftMargin = MainUtil.dp(11);
            } else {
                shareView.setLayoutParams(marginLp1);
                ViewUtil.viewShow(shareView);
                marginLp2.leftMargin = 0;
            }

            if (this.post.hideBookmarksButton) {
                ViewUtil.viewGone(addToBookmarksView);
            } else {
                // In the feed, bookmark state comes from the adapter's set, which addToBookmarks
                // updates. In other screens it comes from the post's own field.
                isPostInBookmarks = (fragment instanceof FeedFragment)
                        ? ((FeedFragment) fragment).adapter.isPostInBookmarks(this.post.id)
                        : this.post.bookmarked;
                if (isPostInBookmarks) {
                    addToBookmarksView.setImageResource(R.drawable.bookmark_active);
                    // The colour filter is applied only in night mode, accent for an active
                    // bookmark and the plain tint otherwise.
                    if (BribeRiaApp.app().isNightModeActivated()) {
                        addToBookmarksView.setColorFilter(getColor(R.color.colorAccent));
                    }
                } else {
                    addToBookmarksView.setImageResource(R.drawable.bookmark);
                    if (BribeRiaApp.app().isNightModeActivated()) {
                        addToBookmarksView.setColorFilter(getColor(R.color.tint));
                    }
                }

                addToBookmarksView.setLayoutParams(marginLp2);
                ViewUtil.viewShow(addToBookmarksView);
            }

            if (this.post.hideCommentButton) {
                ViewUtil.viewGone(commentsBtn);
            } else {
                // The filter is cleared first because an accent or tint filter from an earlier
                // post would otherwise stay on the icon.
                commentsView.clearColorFilter();

                // Closed comments show a distinct icon with no count and no hot-discussion badge.
                // openComments then shows a dialog instead of opening the list.
                if (!this.post.enableComments) {
                    commentsView.setImageResource(R.drawable.comments_closed);
                    ViewUtil.viewGone(commentsCountView, hotDiscussionView);
                } else {
                    commentsCountView.setText(Integer.toString(this.post.commentsCount));
                    commentsView.setImageResource(R.drawable.comments);

                    if (BribeRiaApp.app().isNightModeActivated()) {
                        commentsView.setColorFilter(getColor(R.color.tint));
                    }

                    ViewUtil.viewShow(commentsCountView);

                    // The icon and count turn accent when the user has commented. That fact comes
                    // from the feed adapter or from the post field, the same split as for
                    // bookmarks.
                    if (fragment instanceof FeedFragment) {
                        if (((FeedFragment) fragment).adapter.isPostCommented(this.post.id)) {
                            commentsView.setColorFilter(getColor(R.color.colorAccent));
                            commentsCountView.setTextColor(getColor(R.color.colorAccent));
                        } else {
                            commentsCountView.setTextColor(getColor(R.color.secret_tint));
                        }
                    } else {
                        if (this.post.commented) {
                            commentsView.setColorFilter(getColor(R.color.colorAccent));
                            commentsCountView.setTextColor(getColor(R.color.colorAccent));
                        } else {
                            commentsCountView.setTextColor(getColor(R.color.secret_tint));
                        }
                    }

                    // The hot-discussion badge is considered only when comments are enabled; the
                    // closed branch above hides it.
                    hotDiscussionView.setVisibility(this.post.hotDiscussion ? View.VISIBLE : View.GONE);
                }

                ViewUtil.viewShow(commentsBtn);
            }
        }
    }

    /**
     * The expander's bottom margin is moved to the note before the expander is hidden, so the card
     * keeps its bottom spacing. For example, a clipped pending note without an image moves its
     * 24dp from the expander to the note.
     */
    private void expandClippedNote() {
        ((ViewGroup.MarginLayoutParams) noteView.getLayoutParams()).bottomMargin = ((ViewGroup.MarginLayoutParams) noteExpanderView.getLayoutParams()).bottomMargin;
        noteView.setText(post.getNote(false));
        ViewUtil.viewGone(noteExpanderView);
    }

    /**
     * Works only inside a FeedFragment. The id is recorded first, so later binds render this post
     * folded too. The animated form shrinks the card from its current height to 48dp over 400ms
     * while the content fades out and the reveal bar fades in. The other form just swaps
     * visibility.
     */
    private void foldFixedPost(boolean isAnimated) {
        if (fragment instanceof FeedFragment) {
            ((FeedFragment) fragment).adapter.foldedFixedPostsIds.add(post.id);
            if (isAnimated) {
                // The animator writes each value into the card's layout height and asks for a new
                // layout, so the card shrinks frame by frame.
                final ValueAnimator valueAnimator = ValueAnimator.ofInt(itemView.getHeight(), MainUtil.dp(48));
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        itemView.getLayoutParams().height = (int) animation.getAnimatedValue();
                        itemView.requestLayout();
                    }
                });
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.setDuration(400);
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        ViewUtil.viewShow(revealFixedPostView);

                        AlphaAnimation alphaInAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaInAnimation.setDuration(400);
                        revealFixedPostView.startAnimation(alphaInAnimation);

                        // One AlphaAnimation instance is shared by all the fading views, so they
                        // fade in step.
                        AlphaAnimation alphaOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaOutAnimation.setDuration(400);
                        topPanelView.startAnimation(alphaOutAnimation);
                        noteView.startAnimation(alphaOutAnimation);
                        noteExpanderView.startAnimation(alphaOutAnimation);
                        photoView.startAnimation(alphaOutAnimation);
                        categoryView.startAnimation(alphaOutAnimation);
                        undersideActionsDividerView.startAnimation(alphaOutAnimation);
                        undersideThumbsView.startAnimation(alphaOutAnimation);
                        botPanelView.startAnimation(alphaOutAnimation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the content is gone, the height goes back to WRAP_CONTENT, so the
                        // reveal bar alone sets the height and a reused card is not stuck at 48dp.
                        ViewUtil.viewGone(topPanelView, noteView, noteExpanderView, photoView, categoryView, undersideActionsDividerView, undersideThumbsView, botPanelView);
                        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        itemView.requestLayout();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // If the animation is cancelled, the height is still released, but the
                        // content views keep whatever visibility they had.
                        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        itemView.requestLayout();
                    }
                });
                valueAnimator.start();
            } else {
                ViewUtil.viewShow(revealFixedPostView);
                ViewUtil.viewGone(topPanelView, noteView, noteExpanderView, photoView, categoryView, undersideActionsDividerView, undersideThumbsView, botPanelView);
            }
        }
    }

    /**
     * Removing the id and notifying the adapter makes it bind this position again, and bind() then
     * shows the full pinned card. In other hosts nothing happens.
     */
    private void revealFixedPost() {
        if (fragment instanceof FeedFragment) {
            ((FeedFragment) fragment).adapter.foldedFixedPostsIds.remove(post.id);
            ((FeedFragment) fragment).adapter.notifyItemChanged(getAdapterPosition());
        }
    }

    /**
     * The checks run in order. An open picker is closed first, then a clipped note is expanded,
     * and only a tap that does neither opens something. The method returns true in every case, so
     * the tap is always consumed.
     */
    private boolean onPostClick() {
        if (likesPanelOpen) {
            hideLikeTypeChanging(false, true, true);
            return true;
        }

        if (noteExpanderView.getVisibility() == View.VISIBLE) {
            expandClippedNote();
            return true;
        }

        // Because && binds tighter than ||, search results and the bookmarks list open the action
        // sheet. Other screens open comments only when they are enabled and the note has no
        // markdown.
        if (fragment instanceof SearchFragment || fragment instanceof FeedFragment && ((FeedFragment) fragment).type == FragmentType.BOOKMARKED_POSTS) {
            showPostActionsBottomSheet();
        } else if (post.enableComments && !post.isNoteContainsMarkdown()) {
            Log.i("Secret", "comment id: " + commentId);
            BribeRiaApp.sendEvent("post", "comment");

            // The comments screen is opened for a result with the same request code 453 that
            // openComments and the action sheet use, so the host fragment handles the result in
            // one place.
            fragment.startActivityForResult(
                    PostCommentsActivity.openAndFindComment(
                            getContext(),
                            post.id,
                            commentId,
                            rootCommentId,
                            true
                    ),
                    453
            );
        }

        // Reached when the tap opened the sheet, opened comments, or did nothing; in each case
        // nearby cards close their pickers too.
        hideLikeTypeChanging(false, true, true);
        return true;
    }

    /**
     * The sheet always offers "open in feed" and adds "open comments" only when comments are
     * enabled and the button is shown. The click switch uses each item's string resource as its
     * id.
     */
    private void showPostActionsBottomSheet() {
        BottomSheetList
                .create(new ArrayList<BottomSheetList.SheetItem>() {{
                    add(new BottomSheetList.SheetItem(R.string.open_in_feed));
                    if (post.enableComments && !post.hideCommentButton) {
                        add(new BottomSheetList.SheetItem(R.string.open_comments));
                    }
                }}, new BottomSheetList.OnItemClickListener() {
                    @Override
                    public void onSheetItemClick(Dialog dialog, @StringRes int id) {
                        switch (id) {
                            case R.string.open_comments:
                                Log.i(TAG, "comment id: " + commentId);
                                BribeRiaApp.sendEvent("post", "comment");

                                fragment.startActivityForResult(
                                        PostCommentsActivity.openAndFindComment(
                                                getContext(),
                                                post.id,
                                                commentId,
                                                rootCommentId,
                                                true
                                        ),
                                        453
                                );
                                break;

                            case R.string.open_in_feed:
                                fragment.startActivity(ContainerActivity.openNearPosts(fragment.getContext(), post.id));
                                break;
                        }
                        dialog.dismiss();
                    }
                }).show(fragment.getFragmentManager(), BottomSheetList.class.getName());
    }

    /**
     * The sheet's items depend on the post kind, checked in this order: ad, underside, pending,
     * ordinary. Ordinary posts offer copy. Complain is added outside the user's own published
     * list, and fold is added only for pinned posts in the main feed.
     */
    private void showMoreBottomSheet() {
        BottomSheetList
                .create(
                        new ArrayList<BottomSheetList.SheetItem>() {{
                            if (post.isInternalAd()) {
                                add(new BottomSheetList.SheetItem(R.drawable.why_ads, R.string.why_see_this));
                            } else if (post.isSecretFromUnderside()) {
                                add(new BottomSheetList.SheetItem(R.drawable.menu_categories, R.string.configure_feed));
                            } else if (post.isPending()) {
                                if (post.editable) {
                                    add(new BottomSheetList.SheetItem(R.drawable.comment_edit, R.string.to_edit));
                                }
                                add(new BottomSheetList.SheetItem(R.drawable.visibility_off, R.string.hide));
                            } else {
                                add(new BottomSheetList.SheetItem(R.drawable.copy, R.string.copy));
                                if (!(fragment instanceof FeedFragment && ((FeedFragment) fragment).type == FragmentType.MY_PUBLISHED_SECRETS)) {
                                    add(new BottomSheetList.SheetItem(R.drawable.report, R.string.complain));
                                    if (post.fixed && fragment instanceof FeedFragment && ((FeedFragment) fragment).type == FragmentType.FEED) {
                                        add(new BottomSheetList.SheetItem(R.drawable.fold, R.string.fold));
                                    }
                                }
                            }
                        }},
                        new BottomSheetList.OnItemClickListener() {
                            @Override
                            public void onSheetItemClick(Dialog dialog, @StringRes int id) {
                                switch (id) {
                                    case R.string.configure_feed:
                                        fragment.startActivityForResult(ContainerActivity.openFeedSettings(fragment.getContext()), 2);
                                        break;

                                    case R.string.fold:
                                        foldFixedPost(true);
                                        break;

                                    case R.string.copy:
                                        // The clipboard text uses the same share_secret format as
                                        // sharing, filled with the post id and note.
                                        final ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        final ClipData clip = ClipData.newPlainText(null, fragment.getString(R.string.share_secret, post.id, post.note));
                                        clipboard.setPrimaryClip(clip);

                                        fragment.showToast(R.string.secret_has_been_copied);
                                        break;

                                    case R.string.hide:
                                        // Hiding asks for confirmation first. The removal itself
                                        // happens only in a FeedFragment and uses the card's
                                        // adapter position at the moment of confirmation.
                                        new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
                                                .setTitle(R.string.about_hiding_title)
                                                .setMessage(R.string.about_hiding)
                                                .setCancelable(true)
                                                .setNegativeButton(R.string.cancel, null)
                                                .setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (fragment instanceof FeedFragment) {
                                                            ((FeedFragment) fragment).adapter.removeSecret(getAdapterPosition(), post.id);
                                                        }
                                                    }
                                                })
                                                .show();
                                        break;

                                    // This case produces only an analytics event and the
                                    // confirmation toast.
                                    case R.string.complain:
                                        BribeRiaApp.sendEvent("post", "complain");
                                        fragment.showToast(R.string.vote_was_counted);
                                        break;

                                    case R.string.to_edit:
                                        fragment.startActivityForResult(EditActivity.openFromSecrets(fragment.getActivity(), post.note, post.id), 240);
                                        break;

                                    case R.string.why_see_this:
                                        fragment.startActivityForResult(ContainerActivity.openVIP(fragment.getActivity()), 245);
                                        break;
                                }

                                dialog.dismiss();
                            }
                        }).show(fragment.getFragmentManager(), BottomSheetList.class.getName());

        // The picker is closed when the sheet opens, so it is not left open under the sheet.
        hideLikeTypeChanging(false, true, true);
    }

    /**
     * With an image, the bitmap in the photo view is shared as a stream, with the share_secret
     * text when the note is not empty and a fixed caption otherwise. Without an image, plain text
     * is shared only when the note has text. If no app can handle the chooser, a toast is shown.
     */
    private void shareSecret() {
        try {
            BribeRiaApp.sendEvent("post", "sendto", "unknown");
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);

            if (post.imageUri != null && !post.imageUri.isEmpty()) {
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, MainUtil.getLocalBitmapUri(photoView));
                if (noteView.getText().length() > 0) {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.share_secret, post.id, post.note));
                } else {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Подслушано | Секрет #" + post.id + "\nhttp://app.secrets.example");
                }
            } else {
                if (noteView.getText().length() > 0) {
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.share_secret, post.id, post.note));
                }
            }
            fragment.startActivity(Intent.createChooser(sharingIntent, this.getResources().getString(R.string.send_with)));
        } catch (ActivityNotFoundException e) {
            fragment.showToast(R.string.do_not_have_app_to_share);
        }
    }

    /**
     * Guests get the sign-up dialog and a missing post is reported to Answers. Otherwise the icon
     * and flag flip at once, and the request's error callback flips them back, so the icon matches
     * the server's answer.
     */
    private void addToBookmarks() {
        if (!BribeRiaApp.app().isAuthorized()) {
            DialogManager.getSignUpDialog(fragment).show(fragment.getFragmentManager(), null);
            return;
        }
        if (post == null) {
            final String message = "Post is NULL";
            Log.e(TAG, "Can't add/remove post to/from bookmarks. Reason: " + message);
            Answers.getInstance().logCustom(new CustomEvent(message).putCustomAttribute("Action", "Bookmark"));
            return;
        }

        if (!isPostInBookmarks) {
            addToBookmarksView.setImageResource(R.drawable.bookmark_active);
            if (BribeRiaApp.app().isNightModeActivated()) {
                addToBookmarksView.setColorFilter(getColor(R.color.colorAccent));
            }
            isPostInBookmarks = true;

            // On success the id is added to the feed adapter's set or written to the post, the
            // same source bind() reads when this card is bound again.
            BribeRiaApp.getApi().addPostToBookmarks(post.id).enqueue(new ApiCallback<SinglePostModel>() {
                @Override
                public void onResponse(SinglePostModel response) {
                    Log.i(TAG, "Post " + response.post.id + " has been bookmarked");
                    BribeRiaApp.sendEvent("post", "bookmarked", Integer.toString(response.post.id));
                    isPostInBookmarks = true;

                    if (fragment instanceof FeedFragment) {
                        ((FeedFragment) fragment).adapter.bookmarkedPosts.add(response.post.id);
                    } else {
                        post.bookmarked = isPostInBookmarks;
                    }

                    // The "added" toast is shown for the first five bookmarks only. For example, a
                    // stored count of 4 shows the toast and saves 5, and from then on no toast
                    // appears.
                    int bookmarksSuggestionCount = PrefsManager.getInt("bookmarked_posts_count");

                    if (bookmarksSuggestionCount < 5) {
                        fragment.showToast(getContext().getString(R.string.added_to_bookmarks, getContext().getString(R.string.secret)), true);
                        PrefsManager.save("bookmarked_posts_count", ++bookmarksSuggestionCount);
                    }
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.e(TAG, "Can't add post to bookmarks. Reason: " + error.message);
                    isPostInBookmarks = false;
                    addToBookmarksView.setImageResource(R.drawable.bookmark);
                    if (BribeRiaApp.app().isNightModeActivated()) {
                        addToBookmarksView.setColorFilter(getColor(R.color.tint));
                    }
                    error.showErrorToast(getContext());
                }
            });
        } else {
            addToBookmarksView.setImageResource(R.drawable.bookmark);
            if (BribeRiaApp.app().isNightModeActivated()) {
                addToBookmarksView.setColorFilter(getColor(R.color.tint));
            }
            isPostInBookmarks = false;

            // Removal mirrors adding: the icon clears first, and the error callback restores the
            // active icon and the flag.
            BribeRiaApp.getApi().removePostFromBookmarks(post.id).enqueue(new ApiCallback<Void>() {
                @Override
                public void onResponse() {
                    Log.i(TAG, "Post " + post.id + " has been removed from bookmarks");
                    isPostInBookmarks = false;

                    if (fragment instanceof FeedFragment) {
                        ((FeedFragment) fragment).adapter.bookmarkedPosts.remove(post.id);
                    } else {
                        post.bookmarked = isPostInBookmarks;
                    }
                }

                @Override
                public void onError(ApiError.Error error) {
                    isPostInBookmarks = true;
                    addToBookmarksView.setImageResource(R.drawable.bookmark_active);
                    if (BribeRiaApp.app().isNightModeActivated()) {
                        addToBookmarksView.setColorFilter(getColor(R.color.colorAccent));
                    }
                    error.showErrorToast(getContext());
                }
            });
        }
    }

    /**
     * Disabled comments get an explanatory dialog instead of the list. Either way the picker is
     * closed, neighbours included.
     */
    private void openComments() {
        if (post.enableComments) {
            Log.i(TAG, "comment id: " + commentId);
            BribeRiaApp.sendEvent("post", "comment");

            fragment.startActivityForResult(PostCommentsActivity.openAndFindComment(getContext(), post.id, commentId, rootCommentId, true), 453);
        } else {
            new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
                    .setMessage(R.string.disabled_comments)
                    .setPositiveButton(R.string.good, null)
                    .setCancelable(true)
                    .show();
        }

        hideLikeTypeChanging(false, true, true);
    }

    /**
     * Any open picker is closed first without animation, and nearby cards are asked to close
     * theirs. Then the like, share and bookmark buttons give way to the picker. On displays 720px
     * wide or less, the comments button is hidden as well.
     */
    private void showLikeTypeChanging() {
        hideLikeTypeChanging(false, false, true);
        likesPanelOpen = true;

        ViewUtil.viewGone(likesView, likesCountView, shareView, addToBookmarksView);
        ViewUtil.viewShow(likeTypeChanging);

        if (!post.hideCommentButton) {
            final Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
            final Point sizePoint = new Point();
            display.getSize(sizePoint);
            // The width comes from the default display in pixels, so a 720x1280 screen hides the
            // button and a 1080-wide one keeps it.
            if (sizePoint.x <= 720) {
                ViewUtil.viewHide(commentsBtn);
            }
        }

        // Entries are staggered by 40ms each, so the seventh starts 240ms after the first.
        for (int i = 0; i < emojis.size(); i++) {
            final Animation showEmojiAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.show_emoji);
            showEmojiAnimation.setStartOffset(i * 40);
            emojis.get(i).startAnimation(showEmojiAnimation);
        }
    }

    /**
     * The first part closes pickers on nearby cards through the feed adapter's shared handler.
     * Message 3 acts as a busy marker while the walk runs, and another walk is posted only when
     * that marker is absent. The second part closes this card's own picker and runs only while it
     * is open.
     */
    private void hideLikeTypeChanging(boolean shouldShowDecreasedEmotionAnimation, boolean isAnimated, boolean shouldCheckOtherViewHolders) {
        if (fragment instanceof FeedFragment && shouldCheckOtherViewHolders) {
            final Handler handler = ((FeedFragment) fragment).adapter.openedLikePanelsCloserTask;
            if (!handler.hasMessages(3)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3);

                        // Close the likes panels of the nearby holders
                        final RecyclerView recycler = ((FeedFragment) fragment).recycler;
                        // Positions 0 to 2 are treated as 0. The walk covers from two before to
                        // two after. For example, position 10 visits 8 to 12, position 3 visits 1
                        // to 5 and position 2 visits 0 to 2, skipping this card's own position.
                        // Only rows the layout manager currently has views for are touched.
                        final int position = getAdapterPosition() > 2 ? getAdapterPosition() : 0;
                        for (int i = position > 2 ? position - 2 : 0; i <= position + 2; i++) {
                            final View view = recycler.getLayoutManager().findViewByPosition(i);
                            if (view != null) {
                                final BaseViewHolder holder = (BaseViewHolder) recycler.getChildViewHolder(view);
                                // Neighbours are closed with shouldCheckOtherViewHolders false, so
                                // they do not start a walk of their own.
                                if (holder instanceof SecretViewHolder && i != getAdapterPosition()) {
                                    ((SecretViewHolder) holder).hideLikeTypeChanging(false, true, false);
                                }
                            }
                        }

                        handler.removeMessages(3);
                    }
                });
            }
        }

        if (!likesPanelOpen) {
            return;
        }

        // The animated close fades the picker to half opacity over 80ms and removes it when the
        // fade ends. The other branch removes it at once.
        if (isAnimated) {
            final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
            alphaAnimation.setDuration(80);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewUtil.viewGone(likeTypeChanging);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            likeTypeChanging.startAnimation(alphaAnimation);
        } else {
            ViewUtil.viewGone(likeTypeChanging);
        }

        // Each bottom-panel button comes back only if the post does not hide it. This also undoes
        // the comments button hidden on narrow screens.
        if (!post.hideLikeButton) {
            ViewUtil.viewShow(likesView, likesCountView);
        }

        if (!post.hideShareButton) {
            ViewUtil.viewShow(shareView);
        }

        if (!post.hideCommentButton) {
            ViewUtil.viewShow(commentsBtn);
        }

        if (!post.hideBookmarksButton) {
            ViewUtil.viewShow(addToBookmarksView);
        }

        likesPanelOpen = false;

        if (!isAnimated) {
            return;
        }

        // Only an animated close plays an effect on the current emotion: the "decrease" animation
        // after a like or love pick, a rotation otherwise.
        final Animation currentEmotionAnimation = AnimationUtils.loadAnimation(getContext(),
                shouldShowDecreasedEmotionAnimation ? R.anim.anim_like_like_decrease : R.anim.emoji_rotate);
        emotionView.startAnimation(currentEmotionAnimation);
    }

    /**
     * The placeholder is a bitmap of the post's image size, so the card has its final size before
     * the download finishes. imageWidth and imageHeight must be positive, because
     * Bitmap.createBitmap throws for zero or negative sizes. RGB_565 uses 2 bytes per pixel, so
     * 1080x720 takes 1,555,200 bytes.
     */
    private void showImage() {
        final Bitmap emptyBitmap = Bitmap.createBitmap(post.imageWidth, post.imageHeight, Bitmap.Config.RGB_565);
        emptyBitmap.eraseColor(getColor(R.color.colorProfileDividerBg));

        final ViewGroup.MarginLayoutParams photoLp = (ViewGroup.MarginLayoutParams) photoView.getLayoutParams();
        // With no bottom panel the photo gets 22dp above and nothing below. Otherwise it gets 12dp
        // above and 3dp below.
        if (post.hideLikeButton && post.hideShareButton && post.hideCommentButton && post.hideBookmarksButton) {
            photoLp.setMargins(0, MainUtil.dp(22), 0, 0);
        } else {
            photoLp.setMargins(0, MainUtil.dp(12), 0, MainUtil.dp(3));
        }

        photoView.setLayoutParams(photoLp);
        ViewUtil.viewShow(photoView);

        // Cancelling first stops a slower load for the card's previous post from landing in this
        // view after it has been reused.
        Picasso.get().cancelRequest(photoView);
        Picasso.get().load(post.imageUri).placeholder(new BitmapDrawable(getResources(), emptyBitmap)).into(photoView);
    }

    /**
     * A null type shows the neutral icon, restores full opacity on the top-reaction icons and
     * greys the count. A non-null type shows that emotion framed and dims the top reactions to
     * half opacity. Love gets 3dp of top padding, other types 4dp.
     */
    public void isLiked(@Nullable String type, boolean isAnimatedEmotionChanging) {
        if (type == null) {
            emotionView.setImageResource(getEmotionResourceId(EMOTION, EMOTION_STATE_WITH_BG));
            emotionView.setPadding(MainUtil.dp(0), MainUtil.dp(6), 0, MainUtil.dp(3));

            secondEmotionView.setAlpha(1f);
            thirdEmotionView.setAlpha(1f);

            likesCountView.setTextColor(getColor(R.color.secret_tint));
        } else {
            emotionView.setPadding(MainUtil.dp(0), MainUtil.dp(type.equals(LOVE) ? 3 : 4), 0, MainUtil.dp(2));
            emotionView.setImageResource(getEmotionResourceId(type, EMOTION_STATE_WITH_FRAME));

            // Fade out second and third emotions
            if (isAnimatedEmotionChanging && secondEmotionView.getAlpha() != 0.5f && thirdEmotionView.getAlpha() != 0.5f) {
                final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                alphaAnimation.setDuration(200);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        secondEmotionView.setAlpha(0.5f);
                        thirdEmotionView.setAlpha(0.5f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                secondEmotionView.startAnimation(alphaAnimation);
                thirdEmotionView.startAnimation(alphaAnimation);
            } else {
                secondEmotionView.setAlpha(0.5f);
                thirdEmotionView.setAlpha(0.5f);
            }

            // In the animated case the count is not turned accent here. The floating-count
            // animation of the double tap does that when it ends.
            if (!isAnimatedEmotionChanging) {
                likesCountView.setTextColor(getColor(R.color.colorAccent));
            }
        }
    }

    /**
     * The key, the optional state suffix and "_fixed" for pinned posts are joined into a name and
     * resolved by getResourceIdByName. For example, "love" with "_with_bg" on an ordinary post
     * gives "love_with_bg".
     */
    private int getEmotionResourceId(@NonNull String emotionType, @Nullable String emotionState) {
        final StringBuilder emotionTypeBuilder = new StringBuilder(emotionType);
        if (emotionState != null) {
            emotionTypeBuilder.append(emotionState);
        }
        if (post.fixed) {
            emotionTypeBuilder.append(FIXED);
        }
        return getResourceIdByName(emotionTypeBuilder.toString());
    }

    /**
     * Both slots get the emotion icon with a background. Love gets 5dp of top padding, other types
     * 6dp. Only priority 2 also sets the backing image behind the second slot: a like or love
     * background at 5dp, or a plain circle at 6dp, tinted with the card's background colour, which
     * is the highlighted colour for pinned posts.
     */
    private void initLikeType(String type, @NonNull ImageView typeImageView, int typePriority) {
        typeImageView.setImageResource(getEmotionResourceId(type, EMOTION_STATE_WITH_BG));
        typeImageView.setPadding(0, MainUtil.dp(type.equals(LOVE) ? 5 : 6), 0, MainUtil.dp(3));
        if (typePriority == 2) {
            switch (type) {
                case LIKE:
                    secondBgView.setPadding(0, MainUtil.dp(5), 0, MainUtil.dp(3));
                    secondBgView.setImageResource(R.drawable.like_with_bg);
                    break;

                case LOVE:
                    secondBgView.setPadding(0, MainUtil.dp(5), 0, MainUtil.dp(3));
                    secondBgView.setImageResource(R.drawable.love_with_bg);
                    break;

                default:
                    secondBgView.setPadding(0, MainUtil.dp(6), 0, MainUtil.dp(3));
                    secondBgView.setImageResource(R.drawable.circle);
                    break;
            }
            secondBgView.setColorFilter(getColor(post.fixed ? R.color.colorStatesBg : R.color.colorBackground));
        }
    }

    /**
     * Used by the picker and the likes button, so the vote is never treated as a double tap.
     */
    private void like(String likeType) {
        like(likeType, false);
    }

    /**
     * A null likeType removes the user's reaction. The steps are the sign-in check, the null-post
     * check, the in-flight guard and the already-liked check for double taps. The icons and count
     * are updated next, then analytics are logged and the request is sent. The early exits return
     * before any view changes.
     */
    private void like(final String likeType, boolean isDoubleTap) {
        if (!BribeRiaApp.app().isAuthorized()) {
            DialogManager.getSignUpDialog(fragment).show(fragment.getFragmentManager(), null);
            return;
        }

        if (post == null) {
            final String message = "Post is NULL";
            Log.e(TAG, "Can't vote post. Reason: " + message);
            Answers.getInstance().logCustom(new CustomEvent(message).putCustomAttribute("Action", "Vote"));
            return;
        }

        if (postVoteTask != null) {
            Log.e(TAG, "Can't like/cancel like on Post. Reason there are active post vote task");
            return;
        }

        if (isDoubleTap) {
            // A double tap counts as already liked when the post's own reaction is "like", or, in
            // the feed, when the adapter's map holds "like" for this id. Other reactions may still
            // be replaced by a double tap.
            final boolean doubleTapHasPostAndItsAlreadyLiked = LIKE.equals(post.likedType)
                    || ((fragment instanceof FeedFragment)
                    && ((FeedFragment) fragment).adapter.likeTypesHash.containsKey(post.id)
                    && LIKE.equals(((FeedFragment) fragment).adapter.likeTypesHash.get(post.id)));

            if (doubleTapHasPostAndItsAlreadyLiked) {
                Log.e(TAG, "Do not need to like post. Reason: it's already liked");
                return;
            }
        }

        if (likeType != null) {
            // The emotion change is animated only for a double tap on a card whose count is not
            // yet accent, that is, one with no reaction shown.
            isLiked(likeType, isDoubleTap && likesCountView.getCurrentTextColor() != getColor(R.color.colorAccent));
        } else {
            // Imitate removing of emotion
            fakeLikesCountView.setText(likesCountView.getText());
            final Animation hideEmojiAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_current_emoji);
            hideEmojiAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewUtil.viewShow(fakeLikesCountView);
                    final Animation showDefaultEmotionAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.show_default_emotion);
                    final Animation fakeLikesCountCancelAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fake_likes_count_cancel);
                    fakeLikesCountCancelAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ViewUtil.viewGone(fakeLikesCountView);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    fakeLikesCountView.startAnimation(fakeLikesCountCancelAnimation);
                    emotionView.startAnimation(showDefaultEmotionAnimation);
                    isLiked(null, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            emotionView.startAnimation(hideEmojiAnimation);
        }

        // In the feed, the shown count is based on post.likesCount, which this path does not
        // change. Any reaction shows likesCount + 1. A cancel shows likesCount - 1 when the map
        // has no entry for the post, and likesCount when it has one. For example, with likesCount
        // 12 these give 13, 11 and 12.
        if (fragment instanceof FeedFragment) {
            if (likeType != null) {
                likesCountView.setText(Integer.toString(post.likesCount + 1));
            } else {
                likesCountView.setText(Integer.toString(post.likesCount + (((FeedFragment) fragment).adapter.likeTypesHash.containsKey(post.id) ? 0 : -1)));
            }
            ((FeedFragment) fragment).adapter.addLikeToHash(post.id, likeType);
        } else {
            // Outside the feed the post is updated in place, and the count rises only on the first
            // reaction. For example, 7 becomes 8 after "wow", stays 8 after switching to "sad",
            // and returns to 7 after cancelling.
            if (likeType != null) {
                if (!post.liked) {
                    post.likesCount++;
                }
                post.liked = true;
                post.likedType = likeType;
                likesCountView.setText(Integer.toString(post.likesCount));
            } else {
                if (post.liked) {
                    post.likesCount--;
                }
                post.liked = false;
                post.likedType = null;
                likesCountView.setText(Integer.toString(post.likesCount));
            }
        }

        // A picker reaction logs its type, a double tap logs "like_double", and a cancel logs
        // nothing.
        if (!isDoubleTap && likeType != null) {
            BribeRiaApp.sendEvent("post", "like", likeType);
        } else if (isDoubleTap) {
            BribeRiaApp.sendEvent("post", "like_double");
        }

        // The callback is stored before the request is queued, so the guard in like() is active
        // from this point. The error path only logs and shows a toast; the views keep the new
        // state.
        postVoteTask = new ApiCallback<SinglePostModel>() {
            @Override
            public void onResponse(SinglePostModel response) {
                Log.i(TAG, "Post id:" + response.post.id + " has been voted. Like type: " + likeType);
                postVoteTask = null;
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e(TAG, "Can't like/dislike post. Reason: " + error.message);
                postVoteTask = null;
                error.showErrorToast(getContext());
            }
        };
        if (likeType != null) {
            BribeRiaApp.getApi().votePost(post.id, likeType).enqueue(postVoteTask);
        } else {
            BribeRiaApp.getApi().cancelPostVote(post.id).enqueue(postVoteTask);
        }
    }

    /**
     * "good" makes the up thumb accent and "bad" makes the down thumb accent. Any other value,
     * including null, leaves both neutral. Neutral means the tint with SRC_ATOP in night mode, or
     * no filter at all in day mode.
     */
    private void bindUndersideThumbs(String undersideVoteResult) {
        if ("good".equals(undersideVoteResult)) {
            undersideThumbUp.setColorFilter(getColor(R.color.colorAccent));
            if (BribeRiaApp.app().isNightModeActivated()) {
                undersideThumbDown.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
            } else {
                undersideThumbDown.setColorFilter(null);
            }
        } else if ("bad".equals(undersideVoteResult)) {
            if (BribeRiaApp.app().isNightModeActivated()) {
                undersideThumbUp.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
            } else {
                undersideThumbUp.setColorFilter(null);
            }
            undersideThumbDown.setColorFilter(getColor(R.color.colorAccent));
        } else {
            if (BribeRiaApp.app().isNightModeActivated()) {
                undersideThumbUp.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
                undersideThumbDown.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
            } else {
                undersideThumbUp.setColorFilter(null);
                undersideThumbDown.setColorFilter(null);
            }
        }
    }

    /**
     * The thumbs are recoloured before the request is sent. On success, a "bad" vote removes the
     * post from the feed adapter and a "good" vote is stored on the post. On error the thumbs are
     * repainted from the post's stored result, which this method has not changed.
     */
    private void rateUndersideSecret(final String attitude) {
        if (undersideRateTask != null) {
            Log.e(TAG, "Can't rate underside. Another task in process");
            return;
        }

        BribeRiaApp.sendEvent("underside_secret", "good".equals(attitude) ? "like" : "dislike");

        bindUndersideThumbs(attitude);

        undersideRateTask = new ApiCallback<UndersideResponse>() {
            @Override
            public void onResponse(UndersideResponse response) {
                Log.i(TAG, "Underside secret has been rated. Secrets left: " + response.secretsLeft);

                if ("bad".equals(attitude)) {
                    if (fragment instanceof FeedFragment) {
                        ((FeedFragment) fragment).adapter.remove(post);
                    }
                } else {
                    post.undersideVoteResult = attitude;
                }

                // The confirmation toast is shown for the first five underside votes only. For
                // example, a stored count of 4 shows it and saves 5.
                int vote = PrefsManager.getInt("feed_underside_secrets_votes_count");
                if (vote < 5) {
                    fragment.showToast(R.string.vote_was_counted);
                    PrefsManager.save("feed_underside_secrets_votes_count", ++vote);
                }

                undersideRateTask = null;
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e(TAG, "Can't rate underside secret. Reason: " + error.message);
                bindUndersideThumbs(post.undersideVoteResult);
                error.showErrorToast(getContext());
                undersideRateTask = null;
            }
        };

        // The request body has two fields: the post id as a string, and the attitude "good" or
        // "bad".
        BribeRiaApp.getApi().rateUndersideSecret(new HashMap<String, String>(2) {{
            put("secret_id", String.valueOf(post.id));
            put("attitude", attitude);
        }}).enqueue(undersideRateTask);
    }

    /**
     * Dispatches clicks from the buttons registered in the constructor, using the post and
     * fragment from the last bind().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                showMoreBottomSheet();
                break;

            case R.id.note_expander:
                expandClippedNote();
                break;

            case R.id.category:
                // Category taps do nothing on underside posts. Elsewhere they open the category
                // only when it has a positive id and ContainerActivity.isActive is false, and they
                // always close the picker.
                if (!post.isSecretFromUnderside()) {
                    if (post.categoryId > 0 && !ContainerActivity.isActive) {
                        fragment.startActivity(CategoriesActivity.openCategory(fragment.getContext(), post.categoryId, post.categoryName));
                    }
                    hideLikeTypeChanging(false, true, true);
                }
                break;

            // In the feed, an entry in likeTypesHash means a reaction exists, so the tap cancels
            // it; otherwise the picker opens. Other screens use the accent count colour, set by
            // isLiked or the double-tap animation, as the same marker.
            case R.id.likes:
                if (fragment instanceof FeedFragment) {
                    if (((FeedFragment) fragment).adapter.likeTypesHash.containsKey(post.id)) {
                        like(null);
                    } else {
                        showLikeTypeChanging();
                    }
                    break;
                } else if (likesCountView.getCurrentTextColor() == getColor(R.color.colorAccent)) {
                    like(null);
                    break;
                }

                showLikeTypeChanging();
                break;

            // Tapping the count opens the list of reactions for signed-in users and the sign-up
            // dialog for guests.
            case R.id.likes_count:
                if (BribeRiaApp.app().isAuthorized()) {
                    fragment.startActivity(EmotionsActivity.openPostEmotions(fragment.getActivity(), post.id));
                } else {
                    DialogManager.getSignUpDialog(fragment).show(fragment.getFragmentManager(), null);
                }
                break;

            case R.id.share:
                shareSecret();
                break;

            case R.id.add_to_bookmarks:
                addToBookmarks();
                break;

            case R.id.btn_comments:
                openComments();
                break;

            // A thumb tap is ignored once the post has a stored result. Returning here has the
            // same effect as the break used by the other cases.
            case R.id.thumb_down:
                if (post.undersideVoteResult != null) {
                    Log.i(TAG, "Can't vote secret. Reason: secret is already voted");
                    return;
                }

                rateUndersideSecret("bad");
                break;

            case R.id.thumb_up:
                if (post.undersideVoteResult != null) {
                    Log.i(TAG, "Can't vote secret. Reason: secret is already voted");
                    return;
                }

                rateUndersideSecret("good");
                break;

            // Tapping the bar of a folded pinned post rebinds it in full.
            case R.id.reveal_fixed_post:
                revealFixedPost();
                break;
        }
    }
}
