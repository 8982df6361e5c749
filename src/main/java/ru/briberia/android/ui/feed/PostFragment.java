/*
 * Shows one post in a scroll view, using the post passed in the arguments or loading it by id from
 * the API. onCreate reads the arguments that getPost builds. onViewCreated then either starts
 * loadPost or binds the given post at once. loadPost and fetchPost share the post field and the
 * singlePostTask guard. fetchPost binds the post through a SecretViewHolder, swaps the loading or
 * error state for the content, and reports the post as viewed.
 */
package ru.briberia.android.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;


import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.feed.PostModel;
import ru.briberia.android.models.feed.SinglePostModel;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.feed.adapter.holders.SecretViewHolder;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class PostFragment extends BaseFragment {

  private static final String TAG = Log.getNormalizedTag(PostFragment.class);

  private static final String POST_ID_KEY = "post_id_key";
  private static final String POST_KEY = "post_key";

  private SecretViewHolder holder;

  private ScrollView scrollView;
  private View secretView;

  private PostModel post;
  private ApiCallback<SinglePostModel> singlePostTask;
  private Integer postId;
  private Integer commentId;
  private Integer rootCommentId;
  private ListController listController;
  /**
   * Read from preferences once, when the fragment object is created.
   */
  public boolean isNeedToClipNoteInPosts = PrefsManager.getBool("feed_is_need_to_clip_note");

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    postId = args.getInt(POST_ID_KEY);
    // Falls back to -1 when no comment id was passed, and fetchPost treats -1 as "no comment to
    // target".
    commentId = args.getInt("comment_id_key", -1);
    // Read as a Serializable because getPost stores it that way, so a null root id survives the
    // round trip.
    rootCommentId = (Integer) args.getSerializable("root_id_key");
    post = args.getParcelable(POST_KEY);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_single_post, container, false);
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
    secretView = findViewById(R.id.item_secret);
    scrollView = (ScrollView) findViewById(R.id.scroll_view);
    // The retry action of the error view calls loadPost again; it works because both callbacks
    // clear singlePostTask.
    listController = new ListController(findViewById(R.id.item_error), v -> loadPost());
    if (post == null) {
      loadPost();
    } else {
      // Briefly shows the loading state even though the post is already known; fetchPost hides it
      // straight away.
      ViewUtil.viewGone(scrollView);
      listController.showLoading();
      fetchPost();
    }
  }

  private void loadPost() {
    // A non-null task means a request is in flight, so repeated taps on retry send only one
    // request.
    if (singlePostTask != null) {
      return;
    }

    ViewUtil.viewGone(scrollView);
    listController.showLoading();
    singlePostTask = new ApiCallback<SinglePostModel>() {
      @Override
      public void onResponse(SinglePostModel singlePost) {
        Log.i(TAG, "Secret was loaded: " + singlePost);
        post = singlePost.post;
        fetchPost();
        singlePostTask = null;
      }

      @Override
      public void onError(ApiError.Error error) {
        Log.e(TAG, "Can't load secret. Reason: " + error.message);
        listController.showError(error);
        singlePostTask = null;
      }
    };

    BribeRiaApp.getApi().getPost(postId).enqueue(singlePostTask);
  }

  private void fetchPost() {
    // A new holder is made on every bind, and the comment ids are set on it before bind is called.
    holder = new SecretViewHolder(secretView);
    // A root comment id is applied only together with a real comment id; on its own it is ignored.
    if (commentId != null && commentId != -1) {
      holder.commentId = commentId;

      if (rootCommentId != null) {
        holder.rootCommentId = rootCommentId;
      }
    }
    holder.bind(post, this);
    holder.isLiked(post.likedType, false); //don't need animation in single post.
    holder.findViewById(R.id.divider).setVisibility(View.GONE);
    if (post.fixed) {
      rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorStatesBg));
    }

    ViewUtil.viewShow(scrollView);
    listController.hideStates();

    // Marks the post as viewed first and then sends, so this post is part of the batch that is
    // sent.
    FeedUtil.INSTANCE.markPostAsViewed(post.id);
    FeedUtil.INSTANCE.sendViewedPosts();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      // Acts only on request code 453 with RESULT_OK. The returned id_key (default -1) must equal
      // this post's id, and the comments icon must not be tinted yet. Then the icon and the count
      // are tinted with the accent color, once.
      if (requestCode == 453) {
        if (resultCode == Activity.RESULT_OK && data != null) {
          int id_key = data.getIntExtra("id_key", -1);
          if (holder.commentsView.getColorFilter() == null && postId != null && id_key == postId) {
            holder.commentsView.setColorFilter(getColor(getContext(), R.color.colorAccent));
            holder.commentsCountView.setTextColor(getColor(getContext(), R.color.colorAccent));
          }
        }
      }
    } catch (NullPointerException e) {
      //our functional will not suffer if we just catch exception(views will not be colored)
      Log.e(TAG, "Can't change post comments icon color", e);
    }
  }

  /**
   * The root comment id may be null. The comment id is stored with putInt, and onCreate reads it
   * back with -1 as the default.
   */
  public static PostFragment getPost(Integer postId, Integer commentId, @Nullable Integer rootCommentId) {
    PostFragment f = new PostFragment();
    Bundle args = new Bundle(3);
    args.putInt(POST_ID_KEY, postId);
    args.putInt("comment_id_key", commentId);
    args.putSerializable("root_id_key", rootCommentId);
    f.setArguments(args);
    return f;
  }
}
