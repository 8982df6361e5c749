/*
 * Inflates one post card and binds a PostModel into it, wiring the card's actions: an emotion
 * picker and double-tap for likes, sharing, bookmarks, comments, a per-post action sheet and
 * thumbs voting for underside posts. The constructor installs most listeners once, and they read
 * the `post` field when clicked, so bind must run before any click arrives; a later bind switches
 * the post behind the same listeners. Like, bookmark and comment state is looked up in the host: a
 * FeedFragment's adapter, a ShuffleFragment's collections, or otherwise the post's own flags. UI
 * changes are applied before each network request, and pending vote requests are held in fields so
 * a second vote is refused until the first one answers.
 */
package ru.briberia.android.ui.shuffle;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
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
import ru.briberia.android.ui.categories.CategoriesActivity;
import ru.briberia.android.ui.comments.EditActivity;
import ru.briberia.android.ui.comments.PostCommentsActivity;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.adapter.holders.SecretViewHolder;
import ru.briberia.android.ui.feed.emotions.EmotionsActivity;
import ru.briberia.android.ui.other.BottomSheetList;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.ViewUtil;

public class SecretViewManager
{
    /**
     * Logging tag built by the project's Log helper. Every log line in this class uses it except
     * the comment-id log in onPostClick.
     */
    private static final String TAG = Log.getNormalizedTag(SecretViewManager.class);
    private final TextView secretIdOrElseView;
    private final TextView noteView;
    private final TextView timeOrElseView;
    public final ImageView photoView;
    private final TextView categoryView;
    private final TextView likesCountView;
    /**
     * Unlike most view fields, this one is not final, so outside code could replace the reference.
     * bind always writes to whatever view it currently points to.
     */
    public TextView commentsCountView;
    public final TextView fakeLikesCountView;
    private final View rootView;
    public final ImageView doubletapLikeView;
    private final View botPanelView;
    private final ImageView infoIconView;
    private final View likesView;
    public final View likeTypeChanging;
    private final ImageView shareView;
    private final View commentsBtn;
    public final ImageView commentsView;
    public final ImageView emotionView;
    public final ImageView secondEmotionView;
    public final ImageView thirdEmotionView;
    private final ImageView hotDiscussionView;
    private final ImageView pinView;
    private final ImageView undersideThumbDown;
    private final View undersideActionsDividerView;
    private final ImageView undersideThumbUp;
    private final ImageView addToBookmarksView;
    /**
     * Picker views, in the same index order as SecretViewHolder.EMOTIONS. The constructor pairs
     * them by index, and showLikeTypeChanging staggers their animations by index.
     */
    public final ImageView[] emojis;
    /**
     * Post currently bound. Every listener reads it when fired rather than capturing it, so after
     * a rebind they act on the new post.
     */
    private PostModel post;
    /**
     * Non-null while a vote or vote-cancel request is in flight. like() refuses to start another
     * vote while it is set, and both callback branches clear it.
     */
    private ApiCallback<SinglePostModel> postVoteTask;
    /**
     * Non-null while an underside rating request is in flight. rateUndersideSecret refuses a
     * second rating until one of the callback branches clears it.
     */
    private ApiCallback<UndersideResponse> undersideRateTask;
    /**
     * Backdrop drawn behind the second top emotion. initLikeType picks its image and tints it to
     * match the card background.
     */
    private final ImageView secondBgView;
    /**
     * Host screen. Its concrete type decides where like, bookmark and comment state is read and
     * stored, and it supplies context, resources, toasts and activity launches.
     */
    private BaseFragment fragment;

    // true while the emotion picker is shown instead of the bottom panel buttons
    public boolean likesPanelOpen;
    // comment to find when the comments screen is opened
    public int commentId = -1;

    /**
     * Passed together with commentId when the comments screen is opened. It may stay null.
     */
    @Nullable
    public Integer rootCommentId;

    /**
     * Bookmark state as shown on the card. bind loads it from the host, a click flips it before
     * the request is sent, and an error response flips it back.
     */
    private boolean isPostInBookmarks;

    /**
     * Builds the card once. Listeners installed here look up `post` only when fired, so one
     * manager can be rebound to many posts; bind then sets up the listeners that depend on the
     * post's options.
     */
    public SecretViewManager(BaseFragment rootFragmentV2, ViewGroup parent)
    {
        fragment = rootFragmentV2;
        // attachToRoot is false, so the card is not added to `parent`; the caller takes it from
        // getRootView and attaches it itself.
        rootView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.item_secret_with_scroll,
                        parent, false);

        // Every lookup goes through this class's findViewById, which throws when an id is absent.
        // The layout must therefore contain all of these views, or construction fails.
        doubletapLikeView = findViewById(R.id.doubletap_like);
        infoIconView = findViewById(R.id.info_ico);
        secretIdOrElseView = findViewById(R.id.id_or_else);
        timeOrElseView = findViewById(R.id.time_or_else);
        pinView = findViewById(R.id.fixed);
        noteView = findViewById(R.id.text);
        photoView = findViewById(R.id.photo);

        categoryView = findViewById(R.id.category);
        botPanelView = findViewById(R.id.bot_panel);
        likesView = findViewById(R.id.likes);
        likeTypeChanging = findViewById(R.id.like_type_changing);
        likesCountView = findViewById(R.id.likes_count);
        fakeLikesCountView = findViewById(R.id.fake_likes_count);
        shareView = findViewById(R.id.share);
        addToBookmarksView = findViewById(R.id.add_to_bookmarks);
        hotDiscussionView = findViewById(R.id.hot_discussion);
        commentsBtn = findViewById(R.id.btn_comments);
        commentsView = findViewById(R.id.comments);
        commentsCountView = findViewById(R.id.comments_count);
        undersideActionsDividerView = findViewById(R.id.underside_actions_divider);
        undersideThumbDown = findViewById(R.id.thumb_down);
        undersideThumbUp = findViewById(R.id.thumb_up);

        emotionView = findViewById(R.id.emotion);
        secondEmotionView = findViewById(R.id.second_emotion);
        thirdEmotionView = findViewById(R.id.third_emotion);
        secondBgView = findViewById(R.id.second_bg);

        ImageView likeView = findViewById(R.id.like);
        ImageView jokeView = findViewById(R.id.joke);
        ImageView wowView = findViewById(R.id.wow);
        ImageView sadView = findViewById(R.id.sad);
        ImageView angryView = findViewById(R.id.angry);
        ImageView ughView = findViewById(R.id.ugh);
        ImageView loveView = findViewById(R.id.love);
        // The "more" sheet builds its item list at click time from the bound post. An internal ad,
        // an underside post, a pending post and a regular post each get a different set of items.
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetList
                        .create(new ArrayList<BottomSheetList.SheetItem>() {{
                            // Branch order matters: the ad check runs first, then underside, then
                            // pending, so a post matching several checks gets only the first set
                            // of items.
                            if (post.isInternalAd()) {
                                add(new BottomSheetList.SheetItem(R.drawable.why_ads, R.string.why_see_this));
                            } else if (post.isSecretFromUnderside()) {
                                add(new BottomSheetList.SheetItem(R.drawable.menu_categories, R.string.configure_feed));
                            } else if (post.isPending()) {
                                // A pending post offers "edit" only when the editable flag is set;
                                // "hide" is always offered for pending posts.
                                if (post.editable)
                                    add(new BottomSheetList.SheetItem(R.drawable.comment_edit, R.string.to_edit));
                                add(new BottomSheetList.SheetItem(R.drawable.visibility_off, R.string.hide));
                            } else {
                                add(new BottomSheetList.SheetItem(R.drawable.copy, R.string.copy));
                                // "Complain" is left out only in a FeedFragment whose type is
                                // MY_PUBLISHED_SECRETS. Any other host type always gets it.
                                if (!(fragment instanceof FeedFragment) || ((FeedFragment) fragment).type != FragmentType.MY_PUBLISHED_SECRETS) {
                                    add(new BottomSheetList.SheetItem(R.drawable.report, R.string.complain));
                                }
                            }
                        }}, new BottomSheetList.OnItemClickListener() {
                            @Override
                            public void onSheetItemClick(Dialog dialog, @StringRes int id) {
                                // Items are told apart by the string resource id of their label,
                                // so each case label must match the label used when the item was
                                // added above.
                                switch (id) {
                                    case R.string.copy:
                                        ((ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE))
                                                .setPrimaryClip(ClipData.newPlainText(null,fragment.getString(R.string.share_secret, post.id, post.note)));
                                        fragment.showToast(R.string.secret_has_been_copied);
                                        break;

                                    case R.string.hide:
                                        new AlertDialog.Builder(fragment.getContext(), R.style.AppAlertDialog)
                                                .setTitle(R.string.about_hiding_title)
                                                .setMessage(R.string.about_hiding)
                                                .setCancelable(true)
                                                .setNegativeButton(R.string.cancel, null)
                                                .setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .show();
                                        break;

                                    case R.string.configure_feed:
                                        fragment.startActivityForResult(ContainerActivity.openFeedSettings(fragment.getContext()), 2);
                                        break;

                                    case R.string.complain:
                                        // Here a complaint only logs an analytics event and shows
                                        // the confirmation toast.
                                        BribeRiaApp.sendEvent("post", "complain");
                                        fragment.showToast(R.string.vote_was_counted);
                                        break;

                                    case R.string.to_edit:
                                        fragment.startActivityForResult(EditActivity.openFromSecrets(fragment.getActivity(), post.note, post.id), 240);
                                        break;
                                    case R.string.why_see_this:
                                        fragment.startActivityForResult(ContainerActivity.openVIP(fragment.getActivity()), 245);
                                }
                                // Runs after the switch for every item, including any label with
                                // no case, so the sheet always closes after a tap.
                                dialog.dismiss();
                            }
                        })
                        .show(fragment.getFragmentManager(), BottomSheetList.class.getName());

                // Closes the emotion picker if it is open. hideLikeTypeChanging returns at once
                // when the picker is closed, so this call is harmless otherwise.
                hideLikeTypeChanging(false, true, true);
            }
        });
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the category of an underside post are ignored completely, including the
                // picker close.
                if (!post.isSecretFromUnderside())
                {
                    // The category screen opens only for a positive category id and only while
                    // ContainerActivity.isActive is false.
                    if (post.categoryId > 0 && !ContainerActivity.isActive)
                        fragment.startActivity(CategoriesActivity.openCategory(fragment.getContext(), post.categoryId, post.categoryName));

                    hideLikeTypeChanging(false, true, true);
                }
            }
        });
        // A tap on the heart either cancels an existing like with like(null) or opens the picker.
        // The liked check comes from the host's map; hosts with no map use the count's text color,
        // and accent means liked, the same convention isLiked and the double-tap code follow.
        likesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment instanceof FeedFragment)
                    if (((FeedFragment) fragment).adapter.likeTypesHash.containsKey(post.id))
                        like(null);
                    else
                        showLikeTypeChanging();
                else if (fragment instanceof ShuffleFragment) {
                    if (((ShuffleFragment) fragment).likes.containsKey(post.id))
                        like(null);
                    else
                        showLikeTypeChanging();
                }
                else if (likesCountView.getCurrentTextColor() == getColor(R.color.colorAccent))
                    like(null);
                else
                    showLikeTypeChanging();
            }
        });
        likesCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-in users see who reacted to the post; anyone else gets the sign-up
                // dialog.
                if (BribeRiaApp.app().isAuthorized())
                    fragment.startActivity(EmotionsActivity.openPostEmotions(fragment.getActivity(), post.id));
                else
                    DialogManager.getSignUpDialog(fragment).show(fragment.getFragmentManager(), null);
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // The analytics event is sent before the intent is built, so it is logged even
                    // when no app can handle the share.
                    BribeRiaApp.sendEvent("post", "sendto", "unknown");
                    Intent share = new Intent(Intent.ACTION_SEND);

                    // A post with an image shares the picture currently shown in photoView as a
                    // stream, plus text: the share_secret text when the note view has text,
                    // otherwise a fixed caption built from the post id.
                    if (post.imageUri != null && !post.imageUri.isEmpty())
                    {
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM,
                                MainUtil.getLocalBitmapUri(photoView));

                        if (noteView.getText().length() > 0)
                            share.putExtra(Intent.EXTRA_TEXT,
                                    fragment.getString(R.string.share_secret,
                                            post.id, post.note));
                        else share.putExtra(Intent.EXTRA_TEXT,
                                "Подслушано | Секрет #" + post.id
                                        + "\nhttp://app.secrets.example");
                    }

                    else if (noteView.getText().length() > 0)
                    {
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT,
                                fragment.getString(R.string.share_secret,
                                        post.id, post.note));
                    }

                    // The chooser is shown through the fragment. When no activity can take the
                    // intent, the catch below shows a toast instead.
                    fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.send_with)));

                } catch (ActivityNotFoundException e) {
                    fragment.showToast(R.string.do_not_have_app_to_share);
                }
            }
        });
        commentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With comments enabled, the comments screen opens and scrolls to commentId and
                // rootCommentId. With comments disabled, only an explanatory dialog appears.
                if (post.enableComments)
                {
                    Log.i(TAG, "comment id: " + commentId);
                    BribeRiaApp.sendEvent("post", "comment");
                    fragment.startActivityForResult(PostCommentsActivity.openAndFindComment(fragment.getContext(), post.id, commentId, rootCommentId, true), 453);
                }
                else
                {
                    new AlertDialog.Builder(fragment.getContext(), R.style.AppAlertDialog)
                            .setMessage(R.string.disabled_comments)
                            .setPositiveButton(R.string.good, null)
                            .setCancelable(true)
                            .show();
                }

                hideLikeTypeChanging(false, true, true);
            }
        });
        undersideThumbDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // undersideVoteResult is set only after a successful "good" vote. A post already
                // voted that way ignores both thumbs.
                if (post.undersideVoteResult != null)
                {
                    Log.i(TAG, "Can't vote secret. Reason: secret is already voted");
                    return;
                }

                rateUndersideSecret("bad");
            }
        });
        undersideThumbUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (post.undersideVoteResult != null)
                {
                    Log.i(TAG, "Can't vote secret. Reason: secret is already voted");
                    return;
                }

                rateUndersideSecret("good");
            }
        });
        // Order must match SecretViewHolder.EMOTIONS, because the loop below gives emojis[i] the
        // tag EMOTIONS[i].
        emojis = new ImageView[] { likeView, jokeView, wowView, sadView, angryView, ughView, loveView };
        View.OnClickListener emojiListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's tag is the emotion string. like() sends it to the server and uses it
                // to build drawable names.
                like(v.getTag().toString());
                // For the "like" and "love" views, the closing animation on emotionView is the
                // decrease one; every other emotion gets the rotate one.
                hideLikeTypeChanging((v.getId() == R.id.like) || (v.getId() == R.id.love), true, true);
            }
        };
        // Indexes EMOTIONS with the emojis index, so EMOTIONS must have at least seven entries or
        // this loop throws.
        for (int i = 0; i < emojis.length; i++)
        {
            ImageView emoji = emojis[i];
            emoji.setTag(SecretViewHolder.EMOTIONS[i]);
            emoji.setOnClickListener(emojiListener);
        }

        // these views of the layout are not used here
        ViewUtil.viewGone(findViewById(R.id.reveal_fixed_post),
                findViewById(R.id.note_expander), findViewById(R.id.divider));
    }

    /**
     * Binds a post into the recycled card. It resets transient views and margins, then takes one
     * of three branches: pending, underside or regular. Each branch sets or clears the listeners
     * and visibility that an earlier bind may have left behind.
     */
    public void bind(PostModel post)
    {
        this.post = post;

        // This params object is the note view's own, so the bottom margin set later in this method
        // is written into the view's layout params directly.
        ViewGroup.MarginLayoutParams noteMarginParams = (ViewGroup.MarginLayoutParams) noteView.getLayoutParams();

        // Starts from zero so a margin set for a previous post does not carry over.
        noteMarginParams.bottomMargin = 0;
        timeOrElseView.setText(this.post.getUpdatedTime());


        if (this.post.note != null && !this.post.note.isEmpty())
        {
            noteView.setText(this.post.getNote(false));
            // Font size comes from the "app_prefs" store under "font_size", in sp. It defaults to
            // 15 when unset.
            noteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PrefsManager.getFloat("app_prefs", "font_size", 15f));
            // LinkMovementMethod is installed only for markdown notes, so their links respond to
            // taps. Other notes get null, leaving taps to the touch listeners set further down.
            noteView.setMovementMethod(this.post.isNoteContainsMarkdown() ? LinkMovementMethod.getInstance() : null);
            noteView.setLayoutParams(noteMarginParams);
            ViewUtil.viewShow(noteView);
        }
        else ViewUtil.viewGone(noteView);

        if (this.post.imageUri != null && !this.post.imageUri.isEmpty()) {
             showImage();
         }
         else ViewUtil.viewGone(photoView);

        // Closes a picker left open by the previous post, without animation. It does nothing when
        // no picker is open.
        hideLikeTypeChanging(false, false, false);
        ViewUtil.viewGone(doubletapLikeView, fakeLikesCountView);
        ViewUtil.viewGone(undersideActionsDividerView, undersideThumbDown, undersideThumbUp);

        if (this.post.isPending())
        {
            // A pending post with no image gets 24dp under the note; with an image it gets none.
            if (this.post.imageUri == null)
                noteMarginParams.bottomMargin = MainUtil.dp(24);
            else
                noteMarginParams.bottomMargin = 0;
            // Pending posts have no panel or header extras. The root and note listeners are
            // cleared so handlers installed for an earlier post stop firing.
            ViewUtil.viewGone(botPanelView, categoryView, infoIconView, pinView);
            rootView.setOnClickListener(null);
            rootView.setOnTouchListener(null);
            noteView.setOnTouchListener(null);
            // 0 is a fully transparent color, the same background regular unpinned posts use.
            rootView.setBackgroundColor(0);
            secretIdOrElseView.setText(R.string.in_iznanka);
            secretIdOrElseView.setTextColor(getColor(R.color.gray));
            secretIdOrElseView.setOnClickListener(null);
        } // for pending
        else if (this.post.isSecretFromUnderside())
        {
            rootView.setOnTouchListener(null);
            // Any tap on an underside card opens the FAQ dialog. The touch listener is cleared
            // just above so the gesture detector from an earlier bind does not take the touch
            // instead.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.getPostFromUndersideFAQDialog()
                            .show(fragment.getFragmentManager(), DialogManager.class.getName());
                }
            });

            ViewUtil.viewShow(infoIconView, secretIdOrElseView);
            secretIdOrElseView.setTextColor(getColor(R.color.nav_menu_badge));
            secretIdOrElseView.setText(R.string.post_from_underside);
            ViewUtil.viewGone(pinView, timeOrElseView, botPanelView, categoryView);

            // same background as fixed posts
            rootView.setBackgroundColor(getColor(R.color.colorStatesBg));

            // Thumbs appear only when voting is allowed. They are tinted from the stored result,
            // and the note margin is 7dp when they show and 24dp when they don't.
            if (this.post.undersideCanVote)
            {
                bindUndersideThumbs(this.post.undersideVoteResult);
                noteMarginParams.bottomMargin = MainUtil.dp(7);
                ViewUtil.viewShow(undersideActionsDividerView, undersideThumbUp, undersideThumbDown);
            }
            else noteMarginParams.bottomMargin = MainUtil.dp(24);
        } // for underside post
        else
        {
            // Clears the FAQ click listener an underside binding may have set.
            rootView.setOnClickListener(null);
            secretIdOrElseView.setTextColor(getColor(R.color.gray));
            ViewUtil.viewGone(infoIconView);

            // Pinned posts show the pin instead of the time, get the highlighted background, and
            // use the pinned variant of the double-tap image.
            if (this.post.fixed)
            {
                ViewUtil.viewShow(pinView);
                ViewUtil.viewGone(timeOrElseView);
                rootView.setBackgroundColor(getColor(R.color.colorStatesBg));
                doubletapLikeView.setImageResource(R.drawable.doubletap_like_fixed);
            }
            else
            {
                rootView.setBackgroundColor(0);
                doubletapLikeView.setImageResource(R.drawable.doubletap_like);
                ViewUtil.viewGone(pinView);
                ViewUtil.viewShow(timeOrElseView);
            }



            if (!this.post.isInternalAd()) {
                // For example, post id 42 shows as "#42".
                secretIdOrElseView.setText(String.format("#%s", this.post.id));
            } else {
                secretIdOrElseView.setText(R.string.ads);
                // Ads show a label instead of the id and also hide the time, overriding the
                // unpinned branch above.
                ViewUtil.viewGone(timeOrElseView);
            }

            ViewGroup.MarginLayoutParams categoryMarginParams = (ViewGroup.MarginLayoutParams) categoryView.getLayoutParams();
            if (!this.post.hideCategory)
            {
                categoryView.setText(this.post.categoryName);
                categoryMarginParams.bottomMargin = 0;
                ViewUtil.viewShow(categoryView);
            }
            else ViewUtil.viewGone(categoryView);

            // When all four panel buttons are hidden, the panel goes away and the spacing moves:
            // 24dp under the note when there is neither image nor category, or 13dp under a
            // visible category.
            if (this.post.hideLikeButton &&
                    this.post.hideShareButton &&
                    this.post.hideCommentButton &&
                    this.post.hideBookmarksButton) {
                ViewUtil.viewGone(botPanelView);
                if (this.post.imageUri == null && this.post.hideCategory) {
                    noteMarginParams.bottomMargin = MainUtil.dp(24);
                } else if (!this.post.hideCategory) {
                    categoryMarginParams.bottomMargin = MainUtil.dp(13);
                }
            } else {
                ViewUtil.viewShow(botPanelView);
                // The share and bookmark left margins are set from the visibility of the button
                // before each one: 0 when that button shows, 11dp when it is hidden.
                ViewGroup.MarginLayoutParams shareMarginParams = (ViewGroup.MarginLayoutParams) shareView.getLayoutParams();
                ViewGroup.MarginLayoutParams addToBMSMarginParams = (ViewGroup.MarginLayoutParams) addToBookmarksView.getLayoutParams();

                if (!this.post.hideLikeButton) {
                    likesCountView.setText(Integer.toString(this.post.likesCount));
                    ViewUtil.viewShow(likesView, likesCountView);
                    shareMarginParams.leftMargin = 0;

                    // top likes
                    if (this.post.topLikes != null && this.post.topLikes.length > 1) {
                        initLikeType(this.post.topLikes[0].type, secondEmotionView, 2);
                        ViewUtil.viewShow(secondEmotionView, secondBgView);
                        if (this.post.topLikes[1].count > 0) {
                            initLikeType(this.post.topLikes[1].type, thirdEmotionView, 3);
                            ViewUtil.viewShow(thirdEmotionView);
                        } else ViewUtil.viewGone(thirdEmotionView);
                    } else {
                        ViewUtil.viewGone(secondEmotionView, secondBgView, thirdEmotionView);
                    }

                    // The detector is created fresh on each bind with a like button, and it
                    // captures the current post's views. onDown returns true so the detector keeps
                    // receiving the rest of the gesture.
                    final GestureDetector gestureDetector = new GestureDetector(fragment.getContext(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // A confirmed single tap, one not followed by a second tap, goes to
                            // onPostClick.
                            return onPostClick();
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            // Double-tap liking needs a signed-in user and a published,
                            // non-pending post with its like button shown. Otherwise false is
                            // returned and nothing happens.
                            if (BribeRiaApp.app().isAuthorized() && post.isPost() && !post.isPending() && !post.hideLikeButton) {
                                doubletapLikeView.invalidate();
                                Animation doublelikePulse =
                                        AnimationUtils.loadAnimation(fragment.getContext(), R.anim.anim_doublelike_pulse);

                                doublelikePulse.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        emotionView.startAnimation(
                                                AnimationUtils.loadAnimation(fragment.getContext(), R.anim.anim_doubletap_small));
                                        // The like is sent when the pulse starts. like() itself
                                        // refuses when a vote is in flight or, for Shuffle hosts,
                                        // when the post already holds a "like".
                                        like("like", true);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        ViewUtil.viewGone(doubletapLikeView);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) { }
                                });

                                // like count shown during the animation:
                                // accent color means the post is already liked by the user
                                int likeCount = Integer.parseInt(likesCountView.getText().toString())
                                        + (likesCountView.getCurrentTextColor() !=
                                            getColor(R.color.colorAccent) ? 1 : 0);
                                fakeLikesCountView.setText(Integer.toString(likeCount));

                                Animation doublalikeFakeLikesCount =
                                        AnimationUtils.loadAnimation(fragment.getContext(), R.anim.fake_likes_count_doubletap);

                                doublalikeFakeLikesCount.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        // The real count is dimmed while the fake count animates,
                                        // then set to accent at the end to mark the post as liked.
                                        likesCountView.setTextColor(getColor(R.color.secret_tint));
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        likesCountView.setTextColor(getColor(R.color.colorAccent));
                                        ViewUtil.viewGone(fakeLikesCountView);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) { }
                                });

                                // Both views are made visible before their animations start. Each
                                // animation's end listener hides its view again.
                                ViewUtil.viewShow(fakeLikesCountView, doubletapLikeView);

                                fakeLikesCountView.startAnimation(doublalikeFakeLikesCount);
                                doubletapLikeView.startAnimation(doublelikePulse);
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) { return true; }

                        @Override
                        public boolean onDown(MotionEvent e) { return true; }
                    });

                    // The root and the note both route touches to one detector, so taps and
                    // double-taps on the note text behave like taps on the card.
                    rootView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, final MotionEvent event) { return gestureDetector.onTouchEvent(event); }
                    });

                    noteView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, final MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });

                } // if !hideLikeButton
                else {
                    ViewUtil.viewGone(likesView, likesCountView);
                    // With the heart hidden, the share button gets an 11dp left margin to take its
                    // place.
                    shareMarginParams.leftMargin = MainUtil.dp(11);
                }

                if (!this.post.hideShareButton) {
                    shareView.setLayoutParams(shareMarginParams);
                    ViewUtil.viewShow(shareView);
                    addToBMSMarginParams.leftMargin = 0;
                } else {
                    ViewUtil.viewGone(shareView);
                    addToBMSMarginParams.leftMargin = MainUtil.dp(11);
                }

                // Bookmark state comes from the host's collection when there is one, otherwise
                // from the post's own flag.
                if (!this.post.hideBookmarksButton) {
                    if (fragment instanceof FeedFragment)
                        isPostInBookmarks = ((FeedFragment) fragment).adapter.isPostInBookmarks(post.id);
                    else if (fragment instanceof ShuffleFragment)
                        isPostInBookmarks = ((ShuffleFragment) fragment).bookmarked.contains(post.id);
                    else
                        isPostInBookmarks = post.bookmarked;

                    if (isPostInBookmarks)
                    {
                        addToBookmarksView.setImageResource(R.drawable.bookmark_active);
                        // The tint is changed only in night mode. In day mode the drawable's own
                        // colors are used unchanged.
                        if (BribeRiaApp.app().isNightModeActivated())
                            addToBookmarksView.setColorFilter(getColor(R.color.colorAccent));
                    }
                    else
                    {
                        addToBookmarksView.setImageResource(R.drawable.bookmark);
                        if (BribeRiaApp.app().isNightModeActivated())
                            addToBookmarksView.setColorFilter(getColor(R.color.tint));
                    }

                    // The icon and isPostInBookmarks flip before the request goes out. The request
                    // callbacks record the change in the host, or undo the flip on error.
                    addToBookmarksView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!BribeRiaApp.app().isAuthorized()) {
                                DialogManager.getSignUpDialog(fragment)
                                        .show(fragment.getFragmentManager(), null);
                                return;
                            }

                            // Guards against a click that arrives before any bind, and reports it
                            // as an analytics event.
                            if (post == null) {
                                Log.e(TAG, "Can't add/remove post to/from bookmarks. " +
                                        "Reason: Post is NULL");
                                Answers.getInstance().logCustom(new CustomEvent("Post is NULL")
                                        .putCustomAttribute("Action", "Bookmark"));
                                return;
                            }

                            if (!isPostInBookmarks) {
                                addToBookmarksView.setImageResource(R.drawable.bookmark_active);
                                if (BribeRiaApp.app().isNightModeActivated())
                                    addToBookmarksView.setColorFilter(getColor(R.color.colorAccent));
                                isPostInBookmarks = true;

                                BribeRiaApp.getApi().addPostToBookmarks(
                                        post.id).enqueue(new ApiCallback<SinglePostModel>() {
                                    @Override
                                    public void onResponse(SinglePostModel returnedPost) {
                                        Log.i(TAG, "Post " + returnedPost.post.id + " has been bookmarked");
                                        BribeRiaApp.sendEvent("post", "bookmarked", Integer.toString(returnedPost.post.id));
                                        isPostInBookmarks = true;

                                        // Records the bookmark in the host's set so the state
                                        // survives rebinds of this card. Hosts other than the two
                                        // fragments keep nothing here.
                                        if (fragment instanceof FeedFragment)
                                            ((FeedFragment) fragment).adapter.bookmarkedPosts.add(returnedPost.post.id);
                                        else if (fragment instanceof ShuffleFragment)
                                            ((ShuffleFragment) fragment).bookmarked.add(returnedPost.post.id);

                                        // The toast shows only for the first five bookmarks ever,
                                        // counted in prefs. A stored count of 4 shows it and saves
                                        // 5; from then on it stays silent.
                                        int bookmarkedCount = PrefsManager.getInt("bookmarked_posts_count");
                                        if (bookmarkedCount < 5) {
                                            fragment.showToast(fragment.getString(R.string.added_to_bookmarks,
                                                    fragment.getString(R.string.secret)), true);
                                            PrefsManager.save("bookmarked_posts_count", bookmarkedCount + 1);
                                        }
                                    }

                                    @Override
                                    public void onError(final ApiError.Error error) {
                                        Log.e(TAG, "Can't add post to bookmarks. " +
                                                "Reason: " + error.message);
                                        // Undoes the optimistic change: the flag and icon go back
                                        // to not bookmarked, then the error toast shows.
                                        isPostInBookmarks = false;
                                        addToBookmarksView.setImageResource(R.drawable.bookmark);
                                        if (BribeRiaApp.app().isNightModeActivated())
                                            addToBookmarksView.setColorFilter(getColor(R.color.tint));
                                        error.showErrorToast(fragment.getContext());
                                    }
                                });
                            }
                            else
                            {
                                addToBookmarksView.setImageResource(R.drawable.bookmark);
                                if (BribeRiaApp.app().isNightModeActivated())
                                    addToBookmarksView.setColorFilter(getColor(R.color.tint));
                                isPostInBookmarks = false;

                                // Captures the post being removed, so the callback logs and
                                // removes this post's id even if the card is rebound before the
                                // response arrives.
                                final PostModel removedPost = post;
                                BribeRiaApp.getApi().removePostFromBookmarks(
                                        post.id).enqueue(new ApiCallback<Void>()
                                        {
                                            @Override
                                            public void onResponse() {
                                                Log.i(TAG, "Post " + removedPost.id + " has been removed from bookmarks");
                                                isPostInBookmarks = false;

                                                if (fragment instanceof FeedFragment)
                                                    ((FeedFragment) fragment).adapter.bookmarkedPosts.remove(removedPost.id);
                                                else if (fragment instanceof ShuffleFragment)
                                                    ((ShuffleFragment) fragment).bookmarked.remove(removedPost.id);
                                            }

                                            @Override
                                            public void onError(final ApiError.Error error) {
                                                // The removal failed, so the card goes back to the
                                                // bookmarked icon and flag.
                                                isPostInBookmarks = true;
                                                addToBookmarksView.setImageResource(R.drawable.bookmark_active);
                                                if (BribeRiaApp.app().isNightModeActivated())
                                                    addToBookmarksView.setColorFilter(getColor(R.color.colorAccent));
                                                error.showErrorToast(fragment.getContext());
                                            }
                                });
                            }
                        }
                    });
                    addToBookmarksView.setLayoutParams(addToBMSMarginParams);
                    ViewUtil.viewShow(addToBookmarksView);
                }
                else ViewUtil.viewGone(addToBookmarksView);

                if (!this.post.hideCommentButton)
                {
                    // Clears any accent tint from a previous bind before this post's tint is
                    // chosen.
                    commentsView.clearColorFilter();
                    if (!this.post.enableComments)
                    {
                        commentsView.setImageResource(R.drawable.comments_closed);
                        ViewUtil.viewGone(commentsCountView, hotDiscussionView);
                    }
                    else
                    {
                        commentsCountView.setText(Integer.toString(this.post.commentsCount));
                        commentsView.setImageResource(R.drawable.comments);
                        if (BribeRiaApp.app().isNightModeActivated())
                            commentsView.setColorFilter(getColor(R.color.tint));
                        ViewUtil.viewShow(commentsCountView);

                        // A post the user has commented on gets an accent icon and count.
                        // Otherwise the count uses the normal tint and the icon keeps the
                        // night-mode tint, if any.
                        if (isPostCommented())
                        {
                            commentsView.setColorFilter(getColor(R.color.colorAccent));
                            commentsCountView.setTextColor(getColor(R.color.colorAccent));
                        }
                        else commentsCountView.setTextColor(getColor(R.color.secret_tint));
                        hotDiscussionView.setVisibility(this.post.hotDiscussion ? View.VISIBLE : View.GONE);
                    }
                    ViewUtil.viewShow(commentsBtn);
                }
                else ViewUtil.viewGone(commentsBtn);
            } // if !hideBotPanelButtons
        } // !isPending secret post
    }  // bind()

    /**
     * Checks the host's record of commented posts when there is one, otherwise the post's own
     * flag.
     */
    private boolean isPostCommented()
    {
        if (fragment instanceof FeedFragment)
            return ((FeedFragment) fragment).adapter.isPostCommented(post.id);
        else if (fragment instanceof ShuffleFragment)
            return ((ShuffleFragment) fragment).commented.contains(post.id);
        else return post.commented;
    }

    /**
     * Swaps the panel buttons for the emotion picker and sets likesPanelOpen. Taps on the card,
     * the menu, the category or comments then close the picker again through hideLikeTypeChanging.
     */
    private void showLikeTypeChanging()
    {
        // If a picker is somehow already open, it is reset without animation first. Otherwise this
        // call does nothing.
        hideLikeTypeChanging(false, false, true);
        likesPanelOpen = true;

        ViewUtil.viewGone(likesView, likesCountView, shareView, addToBookmarksView);

        ViewUtil.viewShow(likeTypeChanging);

        // on narrow screens the comments button leaves no room for the emotion picker
        if (!post.hideCommentButton) {
            // Display width is measured in pixels. At 720 or less the comments button is also
            // passed to ViewUtil.viewHide, so the picker has room.
            Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            if (size.x <= 720) {
                ViewUtil.viewHide(commentsBtn);
            }
        }

        for (int i = 0; i < emojis.length; i++)
        {
            Animation anim = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.show_emoji);
            // Staggers the entry animations 40ms apart: the seventh emoji starts 240ms after the
            // first.
            anim.setStartOffset(i * 40);
            emojis[i].startAnimation(anim);
        }
    }

    /**
     * Closes the picker and restores the panel buttons the post allows. It returns at once when
     * the picker is closed, which lets bind and the click handlers call it without checking.
     * isAlreadyLiked picks the emotionView animation, and doAnimation enables both the fade and
     * that animation. isClicked is not read here.
     */
    private void hideLikeTypeChanging(boolean isAlreadyLiked, boolean doAnimation, boolean isClicked)
    {
        if (!likesPanelOpen) return;

        if (doAnimation)
        {
            // The picker fades from full to half opacity over 80ms and is hidden when the fade
            // ends. The buttons below are restored right away, without waiting for the fade.
            AlphaAnimation anim = new AlphaAnimation(1f, 0.5f);
            anim.setDuration(80);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    ViewUtil.viewGone(likeTypeChanging);
                }
            });
            likeTypeChanging.startAnimation(anim);
        }
        else ViewUtil.viewGone(likeTypeChanging);

        // Only buttons the post does not hide are shown again, matching what bind set up.
        if (!post.hideLikeButton)
            ViewUtil.viewShow(likesView, likesCountView);
        if (!post.hideShareButton)
            ViewUtil.viewShow(shareView);
        if (!post.hideCommentButton)
            ViewUtil.viewShow(commentsBtn);
        if (!post.hideBookmarksButton)
            ViewUtil.viewShow(addToBookmarksView);

        likesPanelOpen = false;
        // With animation on, the current emotion plays the decrease animation when isAlreadyLiked
        // is true and the rotate animation otherwise.
        if (doAnimation)
            emotionView.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(),
                    isAlreadyLiked ? R.anim.anim_like_like_decrease : R.anim.emoji_rotate));
    }

    /**
     * A single tap on the card first closes an open picker and consumes the tap. Otherwise it
     * opens comments, but only when comments are enabled and the note has no markdown. It always
     * returns true, so the detector treats the tap as handled.
     */
    private boolean onPostClick() {
        if (likesPanelOpen) {
            hideLikeTypeChanging(false, true, true);
            return true;
        }

        if (post.enableComments && !post.isNoteContainsMarkdown())
        {
            Log.i("Secret", "comment id: " + commentId);
            BribeRiaApp.sendEvent("post", "comment");
            fragment.startActivityForResult(PostCommentsActivity
                    .openAndFindComment(fragment.getContext(), post.id, commentId, rootCommentId, true), 453);
        }
        hideLikeTypeChanging(false, true, true);
        return true;
    }

    private void showImage()
    {
        // The placeholder has the image's own width and height, filled with a flat color, so the
        // card takes its final size before the picture loads. Bitmap.createBitmap throws when
        // either dimension is zero or negative.
        Bitmap bitmapToEraseAllColors = Bitmap
                .createBitmap(post.imageWidth, post.imageHeight, Bitmap.Config.RGB_565);
        bitmapToEraseAllColors.eraseColor(getColor(R.color.colorProfileDividerBg));

        ViewGroup.MarginLayoutParams photoMarginParams =
                (ViewGroup.MarginLayoutParams) photoView.getLayoutParams();
        // When no panel buttons show, the image gets 22dp on top only; otherwise it gets 12dp on
        // top and 3dp below.
        if (post.hideLikeButton && post.hideShareButton &&
                post.hideCommentButton && post.hideBookmarksButton)
            photoMarginParams.setMargins(0,MainUtil.dp(22),0,0);
        else  photoMarginParams.setMargins(0, MainUtil.dp(12),0,MainUtil.dp(3));

        photoView.setLayoutParams(photoMarginParams);
        ViewUtil.viewShow(photoView);

        // Cancels any load still pending for this recycled view, so an earlier post's image cannot
        // replace this one when it finishes.
        Picasso.get().cancelRequest(photoView);
        Picasso
                .get()
                .load(post.imageUri)
                .placeholder(new BitmapDrawable(fragment.getResources(), bitmapToEraseAllColors))
                .into(photoView);
    }


    /**
     * Shows the post's like state on the heart. null means not liked: default icon, full-opacity
     * top emotions, normal count color. A type shows that emotion framed and dims the top emotions
     * to half opacity. When animateThirdSecond is false the count turns accent immediately; when
     * it is true, the caller's animation sets the color.
     */
    public void isLiked(@Nullable String type, boolean  animateThirdSecond)
    {
        if (type == null)
        {
            int resId = getEmotionResourceId("emotion", "_with_bg");
            emotionView.setImageResource(resId);
            emotionView.setPadding(MainUtil.dp(0), MainUtil.dp(6),0, MainUtil.dp(3));
            secondEmotionView.setAlpha(1f);
            thirdEmotionView.setAlpha(1f);
            likesCountView.setTextColor(getColor(R.color.secret_tint));
        } else {
            // Love uses 3dp of top padding and the other emotions 4dp; the unliked icon uses 6dp.
            emotionView.setPadding(MainUtil.dp(0), MainUtil.dp("love".equals(type) ? 3 : 4), 0, MainUtil.dp(2));
            emotionView.setImageResource(getEmotionResourceId(type, "_with_frame"));
            // The fade runs only when neither top emotion is already dimmed. AlphaAnimation does
            // not change the view's alpha property, so the end listener sets alpha to 0.5 to make
            // the dimming last and to let this check see it next time.
            if (animateThirdSecond && (secondEmotionView.getAlpha() != 0.5f) && (thirdEmotionView.getAlpha() != 0.5f))
            {
                AlphaAnimation ghostlyAnim = new AlphaAnimation(1f, 0.5f);
                ghostlyAnim.setInterpolator(new DecelerateInterpolator());
                ghostlyAnim.setDuration(200);

                ghostlyAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        secondEmotionView.setAlpha(0.5f);
                        thirdEmotionView.setAlpha(0.5f);
                    }
                });

                secondEmotionView.startAnimation(ghostlyAnim);
                thirdEmotionView.startAnimation(ghostlyAnim);
            } else {
                secondEmotionView.setAlpha(0.5f);
                thirdEmotionView.setAlpha(0.5f);
            }

            if (!animateThirdSecond)
                likesCountView.setTextColor(getColor(R.color.colorAccent));
        }
    }

    /**
     * Sets a top-emotion slot to the type's "_with_bg" drawable. Only the second slot (order 2)
     * also gets a backdrop: love and like get their own background images, and any other type gets
     * a circle.
     */
    private void initLikeType(String type, @NonNull ImageView likeTypeView, int order) {
        likeTypeView.setImageResource(getEmotionResourceId(type, "_with_bg"));
        likeTypeView.setPadding(0, MainUtil.dp(!"love".equals(type) ? 6 : 5), 0, MainUtil.dp(3));

        if (order == 2)
        {
            switch (type) {
                case "love":
                    secondBgView.setPadding(0, MainUtil.dp(5), 0, MainUtil.dp(3));
                    secondBgView.setImageResource(R.drawable.love_with_bg);
                    break;
                case "like":
                    secondBgView.setPadding(0, MainUtil.dp(5), 0, MainUtil.dp(3));
                    secondBgView.setImageResource(R.drawable.like_with_bg);
                    break;
                default:
                    secondBgView.setPadding(0, MainUtil.dp(6), 0, MainUtil.dp(3));
                    secondBgView.setImageResource(R.drawable.circle);
                    break;
            }
            // The backdrop is tinted to match the card background: the pinned background for fixed
            // posts, the normal one otherwise.
            secondBgView.setColorFilter(getColor(
                    post.fixed ? R.color.colorStatesBg : R.color.colorBackground));
        }
    }

    /**
     * Builds a drawable name from the emotion type, an optional subtype and a "_fixed" suffix for
     * pinned posts, then looks it up by name. For example, love with "_with_frame" on a pinned
     * post gives "love_with_frame_fixed". Resources.getIdentifier returns 0 when no such drawable
     * exists.
     */
    private int getEmotionResourceId(@NonNull String likeType, @Nullable String subtype) {
        StringBuilder resourceIdName = new StringBuilder(likeType);
        if (subtype != null)
            resourceIdName.append(subtype);

        if (post.fixed) resourceIdName.append("_fixed");

        return fragment.getResources().getIdentifier(resourceIdName.toString(),
                "drawable", BribeRiaApp.app().getPackageName());
    }

    /**
     * Picker and heart-tap entry point. Its votes never count as double-tap votes.
     */
    private void like(final String likeType) { like(likeType, false); };

    /**
     * Sends a vote of likeType, or cancels the vote when likeType is null. The screen is updated
     * first (icon, count, host record), then the request is sent. The guards run in order:
     * sign-in, bound post, then no vote already in flight.
     */
    private void like(final String likeType, boolean fromDoubletap)
    {
        if (!BribeRiaApp.app().isAuthorized())
        {
            DialogManager.getSignUpDialog(fragment).show(fragment.getFragmentManager(), null);
            return;
        }

        if (post == null) {
            Log.e(TAG, "Can't vote post. Reason: post is NULL");
            Answers.getInstance().logCustom(new CustomEvent("Post is NULL")
                    .putCustomAttribute("Action", "Vote"));
            return;
        }

        if (postVoteTask != null) {
            Log.e(TAG, "Can't like/cancel like on Post. " +
                    "Reason there are active post vote task");
            return;
        }

        /* doubletap only sets a like, it never cancels an existing one */
        if (fromDoubletap && fragment instanceof ShuffleFragment && ((ShuffleFragment) fragment).likes.containsKey(post.id) &&
                "like".equals(((ShuffleFragment) fragment).likes.get(post.id)))
        {
            Log.e(TAG, "Do not need to like post. Reason: it's already liked");
            return;
        }

        if (likeType != null)
        {
            // A picker choice turns the count accent at once. A double-tap on a post whose count
            // is not accent passes true, leaving the color to the double-tap count animation.
            isLiked(likeType, fromDoubletap &&
                    (likesCountView.getCurrentTextColor() != getColor(R.color.colorAccent))); }
        else
        {
            // Cancel path: the fake count copies the current count, the current emoji animates
            // out, and when that ends the default emotion animates in while the fake count
            // animates away. isLiked(null, true) then resets the icon and colors.
            fakeLikesCountView.setText(likesCountView.getText());
            Animation hideCurrentEmoji =
                    AnimationUtils.loadAnimation(fragment.getContext(), R.anim.hide_current_emoji);
            hideCurrentEmoji.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewUtil.viewShow(fakeLikesCountView);
                    Animation showDefaultEmotion =
                            AnimationUtils.loadAnimation(fragment.getContext(), R.anim.show_default_emotion);

                    Animation cancelFakeLikesCount =
                            AnimationUtils.loadAnimation(fragment.getContext(), R.anim.fake_likes_count_cancel);
                    cancelFakeLikesCount.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ViewUtil.viewGone(fakeLikesCountView);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    fakeLikesCountView.startAnimation(cancelFakeLikesCount);
                    emotionView.startAnimation(showDefaultEmotion);
                    isLiked(null, true);
                }
            });
            emotionView.startAnimation(hideCurrentEmoji);
        }

        // Updates the visible count and the host's record before the request, so the card changes
        // even while the vote is still pending.
        addLikeToHash(likeType);
        // Picker likes report their type, double-tap likes report a separate action, and cancels
        // report nothing.
        if (!fromDoubletap && likeType != null)
            BribeRiaApp.sendEvent("post", "like", likeType);
        else if (fromDoubletap)
            BribeRiaApp.sendEvent("post", "like_double");

        // Both outcomes clear postVoteTask, so the next vote is allowed once this one has
        // answered.
        postVoteTask = new ApiCallback<SinglePostModel>() {
            @Override
            public void onResponse(SinglePostModel returnedPost) {
                Log.i(TAG, "Post id:" + returnedPost.post.id + " has been voted. " +
                        "Like type: " + likeType);
                postVoteTask = null;
            }

            @Override
            public void onError(final ApiError.Error error) {
                Log.e(TAG, "Can't like/dislike post. " +
                        "Reason: " + error.message);
                postVoteTask = null;
                error.showErrorToast(fragment.getContext());
            }
        };

        if (likeType != null)
            BribeRiaApp.getApi().votePost(post.id, likeType).enqueue(postVoteTask);
        else
            BribeRiaApp.getApi().cancelPostVote(post.id).enqueue(postVoteTask);
    }

    /**
     * Works out the shown count from post.likesCount as it was bound, not from the current text,
     * and records the vote in the host. Feed or Shuffle host with likesCount 10: a like shows 11;
     * a cancel shows 10 if the host holds a record for the post and 9 if not. Other hosts use
     * post.liked: like gives 10 if already liked, else 11; cancel gives 9 if liked, else 10.
     */
    private void addLikeToHash(String likeType)
    {
        if (fragment instanceof FeedFragment)
        {
            if (likeType != null)
                likesCountView.setText(Integer.toString(post.likesCount + 1));
            else
                likesCountView.setText(Integer.toString(post.likesCount +
                    (((FeedFragment) fragment).adapter.likeTypesHash.containsKey(post.id) ? 0 : -1)));

            ((FeedFragment) fragment).adapter.addLikeToHash(post.id, likeType);
        }
        else if (fragment instanceof ShuffleFragment)
        {
            if (likeType != null)
                likesCountView.setText(Integer.toString(post.likesCount + 1));
            else
                likesCountView.setText(Integer.toString(post.likesCount +
                        (((ShuffleFragment) fragment).likes.containsKey(post.id) ? 0 : -1)));

            // The old entry is removed before a new type is put in, so a cancel leaves the post
            // with no entry and a new choice replaces the previous one.
            if (((ShuffleFragment) fragment).likes.containsKey(post.id))
                ((ShuffleFragment) fragment).likes.remove(post.id);
            if (likeType != null)
                ((ShuffleFragment) fragment).likes.put(post.id, likeType);
        }
        else
        {
            if (likeType != null)
                likesCountView.setText(Integer.toString(post.likesCount + (post.liked ? 0 : 1)));
            else
                likesCountView.setText(Integer.toString(post.likesCount + (post.liked ? -1 : 0)));
        }
    }

    /**
     * "good" tints the up thumb and "bad" tints the down thumb. Any other value, including null,
     * clears both tints.
     */
    private void bindUndersideThumbs(String attitude) {
        if ("good".equals(attitude))
        {
            this.undersideThumbUp.setColorFilter(getColor(R.color.colorAccent));
            this.undersideThumbDown.setColorFilter(null);
        } else if ("bad".equals(attitude)) {

            this.undersideThumbUp.setColorFilter(null);
            this.undersideThumbDown.setColorFilter(getColor(R.color.colorAccent));
        } else {
            this.undersideThumbUp.setColorFilter(null);
            this.undersideThumbDown.setColorFilter(null);
        }
    }

    /**
     * Sends a thumbs rating for an underside post. The thumb is tinted before the request, and
     * only one rating may be in flight at a time.
     */
    private void rateUndersideSecret(final String attitude)
    {
        if (undersideRateTask != null)
        {
            Log.e(TAG, "Can't rate underside. Another task in process");
            return;
        }

        BribeRiaApp.sendEvent("underside_secret", "good".equals(attitude) ? "like" : "dislike");
        bindUndersideThumbs(attitude);

        // Captures the post being rated, so the response updates or removes that post even if the
        // card is rebound meanwhile.
        final PostModel ratedPost = post;
        undersideRateTask = new ApiCallback<UndersideResponse>() {
            @Override
            public void onResponse(UndersideResponse model) {
                Log.i(TAG, "Underside secret has been rated. Secrets left: " + model.secretsLeft);

                // A "bad" rating removes the post from a FeedFragment's adapter and leaves
                // undersideVoteResult unset. "good" stores the result, which blocks further thumb
                // taps and keeps the tint on rebind.
                if ("bad".equals(attitude)) {
                    if (fragment instanceof FeedFragment)
                        ((FeedFragment) fragment).adapter.remove(ratedPost);
                }
                else
                    ratedPost.undersideVoteResult = attitude;

                // The "vote counted" toast shows for the first five successful ratings, counted in
                // prefs under its own key.
                int shownTimes = PrefsManager.getInt("feed_underside_secrets_votes_count");
                if (shownTimes < 5)
                {
                    fragment.showToast(R.string.vote_was_counted);
                    PrefsManager.save("feed_underside_secrets_votes_count", shownTimes + 1);
                }

                undersideRateTask = null;
            }

            @Override
            public void onError(final ApiError.Error error)
            {
                Log.e(TAG, "Can't rate underside secret. " +
                        "Reason: " + error.message);
                // On failure the tints go back to the stored vote result of the post currently
                // bound.
                bindUndersideThumbs(post.undersideVoteResult);
                error.showErrorToast(fragment.getContext());
                undersideRateTask = null;
            }
        };

        // The request body has two entries: the post id as a decimal string and the attitude
        // string, "good" or "bad".
        BribeRiaApp.getApi().rateUndersideSecret(
                new HashMap<String, String>(2) {{
                    put("secret_id", String.valueOf(post.id));
                    put("attitude", attitude);
                }}).enqueue(undersideRateTask);
    }

    public View getRootView()
    {
        // The inflated card, not attached to any parent. The caller adds it to its own layout.
        return rootView;
    }

    @ColorInt
    private int getColor(@ColorRes int colorId) {
        // Resolves a color resource against the host fragment's context, so theme or night-mode
        // resources are applied.
        return ContextCompat.getColor(fragment.getContext(), colorId);
    }

    /**
     * Throws if the layout has no view with the given id.
     */
    @NonNull
    public <T extends View> T findViewById(@IdRes int id)
    {
        // The cast to T is unchecked. If the caller expects the wrong view type, a
        // ClassCastException is thrown where the result is assigned, not here.
        View view = rootView.findViewById(id);
        if (view == null)
            throw new NullPointerException("Can't find view by id");
        else return (T) view;
    }
}
