/*
 * Shows one post, chosen by id, and can hand a comment id to the post's view holder. The getPost
 * factory packs both ids into the fragment's arguments, and onCreate reads them back. fetchSecret
 * then loads the post, binds it through SecretViewHolder into the layout that is shared with
 * RandomFragment, and reports the post as viewed. The fetchSecretTask field keeps a second load
 * from being queued while one is in flight.
 */
package ru.briberia.android.ui.random;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.android.volley.VolleyError;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.feed.SinglePostModel;
import ru.briberia.android.network.Api;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.feed.adapter.holders.SecretViewHolder;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class PostFragment extends BaseFragment {

    private static final String
            POST_ID_KEY = "post_id_key",
            COMMENT_ID_KEY = "comment_id_key";

    private static final String TAG = Log.getNormalizedTag(PostFragment.class);

    private View secretView;

    /**
     * Read from the arguments in onCreate; Bundle.getInt returns a primitive, so a missing key
     * becomes 0 rather than null.
     */
    private Integer postId, commentId;

    private ScrollView scrollView;

    /**
     * Non-null only while a GetPost request is pending; it serves as the guard in fetchSecret.
     */
    private Api.Methods.Posts.GetPost fetchSecretTask;

    private ListController listController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        assert bundle != null;
        postId = bundle.getInt(POST_ID_KEY);
        commentId = bundle.getInt(COMMENT_ID_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_random, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        secretView = find(R.id.item_secret);
        scrollView = (ScrollView) find(R.id.scroll_view);
        // The shared layout's fetch button is hidden, since this screen shows only one fixed post.
        ViewUtil.viewGone(find(R.id.fetch_secret));

        // Retry just calls fetchSecret, which switches to the loading state itself.
        listController = new ListController(find(R.id.item_error), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchSecret();
            }
        });

        fetchSecret();
    }

    /**
     * Hides the content, shows loading and queues one GetPost for postId; on success the post is
     * bound and the view is revealed, and on failure the controller shows the error.
     */
    private void fetchSecret() {
        if (fetchSecretTask == null) {
            ViewUtil.viewGone(scrollView);
            listController.showLoading();

            fetchSecretTask = new Api.Methods.Posts.GetPost(postId) {
                @Override
                public void onResponse(SinglePostModel response) {
                    Log.i(TAG, "Secret was loaded: " + response);

                    SecretViewHolder holder = new SecretViewHolder(secretView);
                    // The liked state is applied to the holder before bind, with false as its
                    // second argument.
                    holder.isLiked(response.post.likedType, false);
                    // The comment id is set on the holder before bind, so bind can use it.
                    if (commentId != null) holder.commentId = commentId;
                    holder.bind(response.post, PostFragment.this);

                    ViewUtil.viewShow(scrollView);
                    listController.hideStates();

                    // The view report is sent right away, as soon as the post is shown, with the
                    // single id as a string.
                    BribeRiaApp.requestQueue().add(new Api.Methods.Posts.PostsViewed(response.post.id + ""));

                    fetchSecretTask = null;
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Can't load secret", error);

                    listController.showError(error);

                    fetchSecretTask = null;
                }
            };

            BribeRiaApp.requestQueue().add(fetchSecretTask);
        }
    }

    /**
     * Both ids must be non-null, because putInt unboxes them; the fragment gets them back in
     * onCreate.
     */
    public static PostFragment getPost(Integer postId, Integer commentId) {
        PostFragment fragment = new PostFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(POST_ID_KEY, postId);
        bundle.putInt(COMMENT_ID_KEY, commentId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getToolbar().setTitle(R.string.secret);
    }

}
