/*
 * Shows a paged list of a post's emotions, either filtered by a like type or starting from likes
 * already supplied in the arguments. onCreate reads the post id, the type and any preloaded likes;
 * onViewCreated then renders the preloaded likes or requests the first page. loadLikesList sends a
 * request with the type and an optional from cursor, and fetchLikesList routes the result: a first
 * page (from null) creates the EmotionsAdapter, and later pages are appended through it. Only one
 * request runs at a time, guarded by likesTask.
 */
package ru.briberia.android.ui.feed.emotions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.feed.LikeModel;
import ru.briberia.android.models.feed.PostLikesModel;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class EmotionsListFragment extends BaseFragment {

  private static final String TAG = Log.getNormalizedTag(EmotionsListFragment.class);
  private static final String POST_LIKES_KEY = "post_likes_key";

  /**
   * Stays null only when no arguments were supplied; otherwise getInt falls back to 0.
   */
  @Nullable
  private Integer postId;

  /**
   * Sent as the type parameter on every request.
   */
  private String likeType;

  /**
   * Preloaded likes from the arguments, later replaced by the first loaded page, so it is the same
   * list the adapter grows.
   */
  @Nullable
  private ArrayList<LikeModel> likes;

  private RecyclerView recycler;

  /**
   * Non-null while a request is in flight. loadLikesList returns early in that state, and both
   * callbacks clear it.
   */
  private ApiCallback<PostLikesModel> likesTask;

  private ListController listController;

  private EmotionsAdapter adapter;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      postId = args.getInt("post_id", 0);
      likeType = args.getString("likes_types_count", "");
      likes = args.getParcelableArrayList(POST_LIKES_KEY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setRootView(inflater.inflate(R.layout.fragment_list, container, false));
    return getRootView();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recycler = findViewById(R.id.recycler);
    recycler.setLayoutManager(new LinearLayoutManager(getContext()));
    // The retry action clears the error and empty states and reloads from the first page.
    listController = new ListController(findViewById(R.id.progress_overlay), v -> {
      listController.hideStates();
      loadLikesList(null);
    });
    // Preloaded likes skip the first network request; getAll is what supplies them.
    if (likes != null) {
      fetchLikesList(likes, null);
    } else {
      loadLikesList(null);
    }
  }

  /**
   * from is the id of the last shown like, or null for a first page. Null hides the list behind
   * the full-screen loader, while a non-null value shows the footer's loader. A call made during a
   * running request is ignored, not queued.
   */
  public void loadLikesList(final Integer from) {
    if (likesTask != null) return;
    if (from == null) {
      ViewUtil.viewGone(recycler);
      listController.showLoading();
    } else {
      adapter.showLoading();
    }
    // The anonymous HashMap subclass fills the params in its initializer. from is sent as a
    // decimal string and is left out entirely on first loads.
    HashMap<String, String> params = new HashMap<String, String>() {{
      put("type", likeType);
      if (from != null) {
        put("from", from + "");
      }
    }};
    likesTask = new ApiCallback<PostLikesModel>() {
      @Override
      public void onResponse(PostLikesModel result) {
        Log.i(TAG, "Likes size: " + result.likes.size());
        fetchLikesList(result.likes, from);
        // Cleared only after the result has been applied.
        likesTask = null;
      }

      @Override
      public void onError(ApiError.Error error) {
        Log.e(TAG, "Can't load post emotions. Reason: " + error.getMessage());
        // A missing-auth error shows a toast and finishes the hosting activity instead of showing
        // an error state.
        if (error.getCode() == ApiError.ERROR_NO_AUTH) {
          error.showErrorToast(getContext());
          getMainActivity().finish();
        } else {
          if (from == null) {
            listController.showError(error);
          } else {
            // A retry from the footer resumes after the last like in the list. This depends on
            // likes having been set from the first page.
            adapter.showLoadMoreError(R.string.error_more, v ->
                loadLikesList(
                    likes.get(likes.size() - 1).id
                )
            );
          }
        }
        // Cleared on every error path, so a retry or a footer bind can start a new request.
        likesTask = null;
      }
    };
    BribeRiaApp.getApi().getPostEmotions(postId, params).enqueue(likesTask);
  }

  private void fetchLikesList(ArrayList<LikeModel> fetchedLikes, final Integer from) {
    // A first page reveals the list and clears the overlay states; later pages leave those views
    // alone.
    if (from == null) {
      listController.hideStates();
      ViewUtil.viewShow(recycler);
    }
    if (from == null) {
      if (!fetchedLikes.isEmpty()) {
        // The adapter appends further pages to this list, so the retry can read the last id from it
        likes = fetchedLikes;
        adapter = new EmotionsAdapter(this, fetchedLikes);
        recycler.setAdapter(adapter);
      } else {
        ViewUtil.viewGone(recycler);
        listController.showEmpty(R.drawable.olen_noemotions, R.string.empty_post_emotions);
      }
    } else {
      // Later pages, including empty ones that end paging, go to the adapter.
      adapter.processNewLikes(fetchedLikes);
    }
  }

  /**
   * Builds a type-filtered instance that loads its first page from the network.
   */
  public static Fragment newInstance(int postId, String likeType) {
    Fragment fragment = new EmotionsListFragment();
    Bundle bundle = new Bundle();
    bundle.putString("likes_types_count", likeType);
    bundle.putInt("post_id", postId);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Builds an instance with preloaded likes and an empty type. postId must be non-null, because
   * putInt takes a primitive int.
   */
  public static Fragment getAll(Integer postId, ArrayList<LikeModel> likes) {
    Fragment fragment = new EmotionsListFragment();
    Bundle bundle = new Bundle();
    bundle.putString("likes_types_count", "");
    bundle.putInt("post_id", postId);
    bundle.putParcelableArrayList(POST_LIKES_KEY, likes);
    fragment.setArguments(bundle);
    return fragment;
  }
}
