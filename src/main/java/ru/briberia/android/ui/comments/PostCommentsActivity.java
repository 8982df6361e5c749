/*
 * Shows a post's comments in three swipeable tabs (new, old, best), each a CommentsListFragment,
 * plus a bottom input panel for authorized users or a sign-up prompt otherwise. onCreate reads the
 * intent extras, may swap in the last viewed comment saved in preferences, and only then builds
 * the pager adapter, which orders the tabs and hands each fragment the target comment ids.
 * Replying prefills a colored author name; comment() strips that prefix and passes the text to the
 * current page's fragment. commented() and notCommented() re-enable the input after a send.
 */
package ru.briberia.android.ui.comments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.comments.Comment;
import ru.briberia.android.models.comments.CommentsHashItem;
import ru.briberia.android.ui.ContainerActivity;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.other.RefreshView;
import ru.briberia.android.utils.KeyboardUtils;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.Text;
import ru.briberia.android.utils.ViewUtil;

public class PostCommentsActivity extends BaseActivity {

    public static final int REQUEST_IS_NEED_TO_CHANGE_COMMENTS_ICON_COLOR = 453;
    public static final int RESULT_CHANGE_ICON_COLOR = -1;

    /**
     * Intent extra keys written by openAndFindComment and read back in onCreate.
     */
    public static final String COMMENT_ID_KEY = "comment_id_key",
                               POST_ID_KEY = "id_key";
    public static final String IS_NEED_TO_SAVE_POSITION_KEY = "is_need_to_save_position_key",
                               ROOT_COMMENT_ID_KEY = "root_id_key";

    private static final String TAG = Log.getNormalizedTag(PostCommentsActivity.class);

    private CommentsPagerAdapter commentsPagerAdapter;
    private ViewPager viewPager;

    private View bottomContainerView;
    
    private EditText commentEditView;
    private ImageView commentSendView;

    private TextView bottomSignUpView;
    /**
     * Vertical margin applied to the input once it wraps to two to four lines.
     */
    private final int commentEditTextMargin = MainUtil.dp(6);
    
    private int postId;
    /**
     * -1 means no target comment; checkCommentHistory may replace it with the last viewed comment
     * for this post.
     */
    private int commentId;
    /**
     * Null when the extra is absent, because it is read with getSerializableExtra rather than a
     * primitive getter.
     */
    @Nullable
    private Integer rootCommentId;

    /**
     * Defaults to true when the extra is missing; the pager adapter reads it to decide whether the
     * saved default tab order applies.
     */
    public boolean isNeedToSaveLastViewedComment;
    
    public RefreshView refreshView;
    
    /**
     * Set by reply() and overwritten by comment() with the fragment of the current page, which is
     * the one that actually sends.
     */
    CommentsListFragment commentingFragment;

    /**
     * Post id to last viewed comment, loaded from the "comments_hash" preference; stays null when
     * the intent already names a comment, since checkCommentHistory returns early then.
     */
    public HashMap<Integer, CommentsHashItem> commentsHash;
    /**
     * Non-null only while the input still contains the replied-to author's name; cleared by
     * commented() or when the name is edited away.
     */
    Comment replyingToComment = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comments);

        bottomContainerView = findViewById(R.id.bottom_container);
        bottomSignUpView = (TextView) findViewById(R.id.bottom_signup);
        // Runs after both panel views are found, because it shows one and hides the other.
        initBottomPanel();

        final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back);
        if(BribeRiaApp.app().isNightModeActivated()) {
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.tint), PorterDuff.Mode.SRC_ATOP);
        }
        actionBar.setHomeAsUpIndicator(upArrow);

        postId = getIntent().getIntExtra(POST_ID_KEY, -1);
        commentId = getIntent().getIntExtra(COMMENT_ID_KEY, -1);
        rootCommentId = (Integer) getIntent().getSerializableExtra(ROOT_COMMENT_ID_KEY);
        isNeedToSaveLastViewedComment = getIntent().getBooleanExtra(IS_NEED_TO_SAVE_POSITION_KEY, true);

        // Must run before the adapter is built: the adapter constructor and getItem read commentId
        // and rootCommentId.
        checkCommentHistory();

        commentsPagerAdapter = new CommentsPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container);
        // With only three pages this keeps every tab's fragment alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(commentsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "Page is selected. Position: " + position);
                // instantiateItem returns the fragment the adapter already holds for this
                // position, so the existing one is asked to load rather than a new one being made.
                CommentsListFragment fragment = (CommentsListFragment) commentsPagerAdapter.instantiateItem(viewPager, position);
                if(fragment.isNeedToLoadComments) fragment.refreshComments();
                BribeRiaApp.sendEvent("comment", "view", commentsPagerAdapter.getTypeLabel(position));
                appbar.setExpanded(true, true);
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The listener only reports later page changes, so the first tab's view event is sent
        // here.
        BribeRiaApp.sendEvent("comment", "view", commentsPagerAdapter.getTypeLabel(0));
        BribeRiaApp.app().sendScreenName("Comments");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.comments, menu);
        refreshView = (RefreshView) menu.findItem(R.id.refresh).getActionView();

        if(BribeRiaApp.app().isNightModeActivated()) {
            refreshView.setColorFilter(ContextCompat.getColor(this, R.color.tint), PorterDuff.Mode.SRC_ATOP);
        }

        // The open-post item is shown whenever a target comment exists, including one restored
        // from the saved history.
        menu.findItem(R.id.open_post).setVisible(commentId != -1);

        changeMenuIconsTint(menu);
        
        return true;
    }
    
    /**
     * Public so the panel can be rebuilt after the authorization state changes.
     */
    public void initBottomPanel() {
        if(BribeRiaApp.app().isAuthorized()) {
            ViewUtil.viewShow(bottomContainerView);
            ViewUtil.viewGone(bottomSignUpView);

            commentEditView = (EditText) findViewById(R.id.comment_edit);
            commentEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                
                @Override
                public void afterTextChanged(Editable s) {
                    onCommentTextChanged(s);
    
                    LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) commentEditView.getLayoutParams());
                    
                    // One line removes the margins, two to four lines add them, and five or more
                    // leave whatever margins were last set.
                    if(commentEditView.getLineCount() == 1) {
                        layoutParams.topMargin = 0;
                        layoutParams.bottomMargin = 0;
                    } else if(commentEditView.getLineCount() < 5) {
                        layoutParams.topMargin = commentEditTextMargin;
                        layoutParams.bottomMargin = commentEditTextMargin;
                    }
                    
                    commentEditView.setLayoutParams(layoutParams);
                }
            });
    
            commentSendView = (ImageView) findViewById(R.id.send);
            // Hidden until the text watcher sees sendable text.
            ViewUtil.viewGone(commentSendView);
            commentSendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(commentEditView.getText().length() > 0) {
    
                        if(!UserManager.me().banned) {
                            // The rules screen replaces sending on the first commenting launch, or
                            // when the user has 9 comments and the tenth-launch flag is set;
                            // banned users get the ban screen instead.
                            if(PrefsManager.getBool("comments_is_first_launch") ||
                                    UserManager.me().commentsCount == 9 && PrefsManager.getBool("comments_is_10_launch")) {
                                startActivity(ContainerActivity.openCommentingRules(PostCommentsActivity.this));
                            } else {
                                PostCommentsActivity.this.comment();
                            }
                        } else {
                            startActivity(ContainerActivity.openBanInfo(PostCommentsActivity.this));
                        }
                    }
                }
            });
        } else {
            ViewUtil.viewShow(bottomSignUpView);
            ViewUtil.viewGone(bottomContainerView);
            bottomSignUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.getSignUpDialog(getVisibleFragment())
                            .show(getSupportFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Restores the last viewed position only when no comment was requested explicitly. For
     * example, a stored map {"42": {commentId 7, rootId 3}} with postId 42 sets commentId to 7 and
     * rootCommentId to 3.
     */
    private void checkCommentHistory() {
        if(commentId != -1) {
            return;
        }

        final String hashJson = PrefsManager.getString("comments_hash");

        if (!hashJson.isEmpty()) {
            Log.i(TAG, "Comments hash: " + hashJson);
            Gson gson = new Gson();

            commentsHash = gson.fromJson(hashJson, new TypeToken<HashMap<Integer, CommentsHashItem>>(){}.getType());

            if (commentsHash.containsKey(postId)) {

                CommentsHashItem commentsHashItem = commentsHash.get(postId);

                commentId = commentsHashItem.commentId;
                rootCommentId = commentsHashItem.rootId;

                Log.i(TAG, "Found last viewed comment: " + commentId + "; root_id: " + rootCommentId);
            } else {
                Log.i(TAG, "CommentsHash hasn't contained this post comments");
            }
        } else {
            // A fresh empty map so later code can record positions even though nothing was saved
            // yet.
            commentsHash = new HashMap<>(1);

            Log.i(TAG, "Comments hash is empty");
        }
    }

    private void onCommentTextChanged(Editable s) {
        // Keeps the cursor visible only while the field has focus.
        commentEditView.setCursorVisible(commentEditView.hasFocus());
        
        if(commentEditView.getText().length() > 0) {
            Object[] spans = s.getSpans(0, s.length(), android.text.style.ForegroundColorSpan.class);
            String currentText = s.toString();
            
            if(replyingToComment != null) {
                // Deleting any part of the author's name cancels the reply and drops the first
                // color span, so the leftover text no longer looks like a mention.
                if(!s.toString().contains(replyingToComment.owner.fullname)) {
                    replyingToComment = null;
                    if(spans.length > 0) s.removeSpan(spans[0]);
                } else {
                    // Removes the name in its ", ", "," and bare forms to check for real content.
                    // With fullname "A B", "A B, " leaves "" and hides the button, while "A B, hi"
                    // leaves "hi" and shows it.
                    currentText = currentText
                        .replace(replyingToComment.owner.fullname + ", ", "")
                        .replace(replyingToComment.owner.fullname + ",", "")
                        .replace(replyingToComment.owner.fullname, "");
                    if(!currentText.isEmpty()) {
                        showSendButton();
                    } else {
                        hideSendButton();
                    }
                }
            } else {
                showSendButton();
            }
        } else {
            hideSendButton();
        }
    }

    private void showSendButton() {
        // The guard keeps each keystroke from restarting the show animation while the button is
        // already fully shown.
        if(commentSendView.getVisibility() != View.VISIBLE || commentSendView.getAlpha() < 1f) {
            // Cancelling drops a pending hide whose end action would otherwise set the button to
            // GONE right after this show.
            commentSendView.animate().cancel();
            ViewUtil.viewShow(commentSendView);

            commentSendView.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(200)
                    .start();
        }
    }

    private void hideSendButton() {
        // The view is set to GONE only in the end action, so the fade and shrink stay visible for
        // their 200 ms.
        if(commentSendView.getVisibility() != View.GONE) {
            commentSendView.animate()
                    .alpha(0f)
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if(commentSendView != null) {
                                ViewUtil.viewGone(commentSendView);
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * replyingToComment is set before the name is appended, so the text watcher fired by append
     * finds the name and keeps the reply active.
     */
    public void reply(Comment comment, CommentsListFragment fragment) {
        commentingFragment = fragment;
        replyingToComment = comment;
        commentEditView.setText("");
        commentEditView.requestFocus();

        KeyboardUtils.showKeyboard(this, commentEditView, 50);

        // Appended as styled text so the name shows up as a colored span that onCommentTextChanged
        // can later remove.
        commentEditView.append(new Text(comment.owner.fullname)
                .medium()
                .color(getResources().getColor(R.color.nav_menu_badge)));

        commentEditView.append(", ");

    }

    public void comment() {
        // The current page sends the comment even if the reply was started from another fragment.
        commentingFragment = (CommentsListFragment) commentsPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());

        String commentText = commentEditView.getText().toString();

        if(replyingToComment != null) {
            try {
                // Strips a leading literal name with an optional comma and optional space; "A B,
                // hi" becomes "hi". Pattern.quote keeps characters in the name from acting as
                // regex syntax, and if the pattern still fails the text is sent unchanged.
                commentText = commentText.replaceFirst("^" + Pattern.quote(replyingToComment.owner.fullname) + ",? ?", "");
            } catch (PatternSyntaxException ex) {
                Log.e(TAG, ex);
            }
        }

        // Disabled until commented() or notCommented() re-enables it, which blocks a second send
        // while one is pending.
        commentEditView.setEnabled(false);
        commentingFragment.comment(commentText, replyingToComment);
        commentEditView.clearFocus();
    }

    public void commented() {
        replyingToComment = null;
        // Clearing the text fires the watcher, which hides the send button.
        commentEditView.setText("");
        commentEditView.setEnabled(true);
    }

    public void notCommented() {
        commentEditView.setEnabled(true);
    }

    /**
     * rootId is boxed, so putExtra resolves to the Serializable overload; a null stays null and
     * matches the getSerializableExtra read in onCreate.
     */
    public static Intent openAndFindComment(Context context, int postId, int commentId, Integer rootId, boolean isNeedToSaveLastViewedComment) {
        Intent intent = new Intent(context, PostCommentsActivity.class);
        intent.putExtra(POST_ID_KEY, postId);
        intent.putExtra(COMMENT_ID_KEY, commentId);
        intent.putExtra(ROOT_COMMENT_ID_KEY, rootId);
        intent.putExtra(IS_NEED_TO_SAVE_POSITION_KEY, isNeedToSaveLastViewedComment);

        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the focused text field clears its focus and hides the keyboard; super is
        // still called so the touch reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( ev );
    }

    public class CommentsPagerAdapter extends FragmentStatePagerAdapter {

        @StringRes
        private int[] commentTypes = new int[3];

        public CommentsPagerAdapter(FragmentManager fm) {
            super(fm);

            int[] types = {R.string.new_, R.string.old, R.string.best};
            int defaultCommentsPosition = PrefsManager.getInt("default_comments_position");

            // A saved non-zero default tab moves to the front only when no comment was targeted or
            // positions are being saved. Position 2 gives [best, new, old] and position 1 gives
            // [old, new, best]; otherwise the natural order new, old, best is used.
            if(defaultCommentsPosition != 0
                    && (commentId == -1 || isNeedToSaveLastViewedComment)) {
                commentTypes[0] = types[defaultCommentsPosition];
                commentTypes[1] = types[0];
                commentTypes[2] = types[defaultCommentsPosition == 1 ? 2 : 1];
            } else {
                commentTypes = types;
            }
        }
        
        /**
         * Maps a tab to the label sent with analytics events; any resource other than new or old
         * reports "best".
         */
        public String getTypeLabel(int position) {
            if(R.string.new_ == commentTypes[position]) {
                return "new";
            } else if(commentTypes[position] == R.string.old) {
                return "old";
            } else {
                return "best";
            }
        }

        @Override
        public CommentsListFragment getItem(int position) {
            // Every tab gets the same target comment and root ids, so whichever tab is opened can
            // look for that comment.
            return CommentsListFragment.newInstance(postId, commentTypes[position], commentId, rootCommentId);
        }

        @Override
        public int getCount() {
            return commentTypes.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(commentTypes[position]);
        }
    }
}
