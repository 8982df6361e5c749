/*
 * Shows posts one at a time from an id list that the server supplies. fetchSecret loads the post
 * at shufflePosition, and a left swipe, the fetch button or the error retry each ask for the next
 * one. When the list is missing or used up, loadPostsIds fetches a new one, resets the position
 * and calls fetchSecret again. After each post appears, a Timer records its id every 4 seconds
 * into a synchronized set. onDestroyView cancels the timer, sends the collected ids as one
 * comma-separated request and empties the set. loadPostTask and loadPostsIdsTask each make sure
 * only one request of their kind is in flight.
 */
package ru.briberia.android.ui.random;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.feed.SinglePostModel;
import ru.briberia.android.network.Api;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.feed.adapter.holders.SecretViewHolder;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.OnSwipeTouchListener;
import ru.briberia.android.utils.ViewUtil;

public class RandomFragment extends BaseFragment {

    private static final String TAG = Log.getNormalizedTag(RandomFragment.class);

    private ProgressBar progressView;
    private View secretView, errorView;
    private ScrollView scrollView;
    private SecretViewHolder holder;

    private TextView errorTextView;

    /**
     * The ids returned by the Ids request; null until the first list arrives.
     */
    private int[] postList;
    /**
     * Index in postList of the next post to load. It is advanced only after a successful load, so
     * a failed request retries the same id.
     */
    private int shufflePosition;

    private Api.Methods.Posts.GetPost loadPostTask;
    private Api.Methods.Posts.Ids loadPostsIdsTask;

    /**
     * Synchronized because the Timer thread adds to it while the UI thread sends and clears it.
     */
    private Set<String> viewedPostIds = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Repeats the viewed-mark for the post on screen; it is replaced with each new post and
     * cancelled in onDestroyView.
     */
    private Timer timer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_random, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        progressView = (ProgressBar) find(R.id.progress_bar);
        secretView = find(R.id.item_secret);
        errorView = find(R.id.item_error);
        scrollView = (ScrollView) find(R.id.scroll_view);

        // A left swipe over swap_view moves to the next post.
        find(R.id.swap_view).setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeLeft() {
                fetchSecret();
            }
        });

        errorView.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchSecret();
            }
        });
        errorTextView = (TextView) errorView.findViewById(R.id.error_text);

        find(R.id.fetch_secret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchSecret();
            }
        });

        // On the first call postList is null, so fetchSecret goes straight to loadPostsIds.
        showLoading();
        fetchSecret();

        sendScreenName("Random");
    }

    /**
     * Queues one Ids request unless one is pending. On success it stores the list, starts again at
     * position 0 and calls fetchSecret to show the first post.
     */
    private void loadPostsIds() {
        if (loadPostsIdsTask == null) {
            showLoading();

            loadPostsIdsTask = new Api.Methods.Posts.Ids() {
                @Override
                public void onResponse(int[] response) {
                    Log.i(TAG, "Secrets ids length: " + response.length);

                    postList = response;
                    shufflePosition = 0;

                    // With an empty id array, fetchSecret calls straight back into loadPostsIds
                    // while loadPostsIdsTask is still set, so no request is queued and the loading
                    // view stays.
                    fetchSecret();

                    loadPostsIdsTask = null;
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Can't load secrets ids", error);

                    showError(error);

                    loadPostsIdsTask = null;
                }
            };

            BribeRiaApp.requestQueue().add(loadPostsIdsTask);
        }
    }

    /**
     * Either asks for ids or loads the post at the current position, with a guard against a second
     * post request in flight.
     */
    public void fetchSecret() {
        // A fresh id list is requested once the current one has been walked through
        if (postList == null || shufflePosition >= postList.length) {
            loadPostsIds();
        } else {
            if (loadPostTask == null) {
                showLoading();

                // The post card slides in from 200 dp to the right over 250 ms; this starts when
                // the request is queued, not when the data arrives.
                TranslateAnimation swipe = new TranslateAnimation(MainUtil.dp(200), 0, 0, 0);
                swipe.setDuration(250);
                swipe.setInterpolator(new LinearInterpolator());
                secretView.startAnimation(swipe);

                int postId = postList[shufflePosition];

                loadPostTask = new Api.Methods.Posts.GetPost(postId) {
                    @Override
                    public void onResponse(final SinglePostModel response) {
                        Log.i(TAG, "Secret: " + response.post);

                        BribeRiaApp.sendEvent("random", "next");

                        // Example: with postList {7, 3, 9}, loading 7 moves the position to 1;
                        // after 9 loads it is 3, equal to the length, so the next fetch reloads
                        // the ids.
                        shufflePosition++;

                        // One holder is made and then reused for every post; a likes panel left
                        // open is closed before it is rebound.
                        if (holder == null) holder = new SecretViewHolder(secretView);
                        if (holder.likesPanelOpen)
                            holder.hideLikeTypeChanging(false, false, false);
                        holder.isLiked(response.post.likedType, false);
                        holder.bind(response.post, RandomFragment.this);

                        ViewUtil.viewGone(errorView);
                        ViewUtil.viewGone(progressView);
                        ViewUtil.viewShow(scrollView);

                        // Cancelling the old timer means only the post on screen gets counted. The
                        // first mark comes after 4 s and repeats every 4 s, and the set keeps each
                        // id once, so a post left before 4 s is not recorded.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                postWasViewed(response.post.id + "");
                            }
                        }, 4000, 4000);

                        loadPostTask = null;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Can't fetch secret", error);

                        showError(error);

                        loadPostTask = null;
                    }
                };

                BribeRiaApp.requestQueue().add(loadPostTask);
            }
        }
    }

    private void showLoading() {
        ViewUtil.viewGone(errorView);
        ViewUtil.viewGone(scrollView);
        ViewUtil.viewShow(progressView);
    }

    /**
     * The text is set only for a missing connection or a status of 500 or more; any other error
     * keeps whatever text the view already holds.
     */
    private void showError(VolleyError error) {
        if (error instanceof NoConnectionError) {
            errorTextView.setText(R.string.error_internet);
        } else if (error.networkResponse != null && error.networkResponse.statusCode >= 500) {
            errorTextView.setText(R.string.error_server);
        }

        ViewUtil.viewGone(progressView);
        ViewUtil.viewGone(scrollView);
        ViewUtil.viewShow(errorView);
    }

    /**
     * Runs on the Timer's background thread, not the UI thread.
     */
    private void postWasViewed(String postId) {
        viewedPostIds.add(postId);

        Log.i(TAG, "Post " + postId + " was viewed");

        Log.i(TAG, "Post ids: " + viewedPostIds.toString());
    }

    /**
     * Static and driven by the caller's set; onDestroyView calls it while holding the set's lock,
     * which covers the iteration done by toString.
     */
    public static void sendViewedPosts(Set<String> postViewIds) {
        if (!postViewIds.isEmpty()) {
            // "[1, 2, 3]" -> "1,2,3"
            String ids = postViewIds.toString().replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", "");

            BribeRiaApp.requestQueue().add(new Api.Methods.Posts.PostsViewed(ids));
        }
    }

    /**
     * On requestCode 453, if the returned id_key matches the post last shown at shufflePosition -
     * 1, the comments icon and count are tinted with the accent color, and only when no tint is
     * set yet. A NullPointerException, for example from a missing holder or list, is logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 453 && resultCode == Activity.RESULT_OK && data != null) {
                if (holder.commentsView.getColorFilter() == null)
                    if (data.getIntExtra("id_key", -1) == postList[shufflePosition - 1]) {
                        holder.commentsView.setColorFilter(getColor(R.color.colorAccent));
                        holder.commentsCountView.setTextColor(getColor(R.color.colorAccent));
                    }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Can't change post comments icon color", e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Makes the first menu item visible on this screen.
        menu.getItem(0).setVisible(true);
        getToolbar().setTitle(R.string.random);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling first stops the Timer thread from adding ids during the send below.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // The lock keeps the send and the clear together, so no id arrives in between and gets
        // dropped unsent.
        synchronized (viewedPostIds) {
            sendViewedPosts(viewedPostIds);
            viewedPostIds.clear();
        }
    }

}
