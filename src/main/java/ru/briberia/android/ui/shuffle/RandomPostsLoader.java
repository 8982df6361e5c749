/*
 * Fetches one batch of random posts for the shuffle pager and passes it to a RandomPostsListener.
 * Meanwhile the inherited ListController shows loading or an error on an inflated error-layout
 * view. That view is the page the pager shows at its end, and the retry listener passed in is
 * expected to call loadRandomPosts again.
 */
package ru.briberia.android.ui.shuffle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.feed.PostsResponseModel;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.utils.Log;

public class RandomPostsLoader extends ListController {

	private static final String TAG = Log.getNormalizedTag(RandomPostsLoader.class);
	private ShuffleFragment shuffleFragment;
	private RandomPostsListener randomPostsListener;
	private ApiCallback<PostsResponseModel> randomPostsTask;

	public RandomPostsLoader(ShuffleFragment shuffleFragment,
	                  View.OnClickListener retryLoadingListener,
	                  ViewGroup container,
	                  RandomPostsListener randomPostsListener) {
		// Inflated with attachToRoot false because the pager adapter adds the view to its
		// container itself.
		super(LayoutInflater.from(shuffleFragment.getContext()).inflate(R.layout.item_error, container, false),
				retryLoadingListener);
		this.shuffleFragment = shuffleFragment;
		this.randomPostsListener = randomPostsListener;
	}

	public void loadRandomPosts() {
		// Only one request per loader instance at a time; both callbacks null the field so a retry
		// can start a new one.
		if (randomPostsTask != null) {
			return;
		}

		showLoading();

		randomPostsTask = new ApiCallback<PostsResponseModel>() {
			@Override
			public void onResponse(PostsResponseModel randomPosts) {
				Log.i(TAG, "Random posts were loaded. Size: " + randomPosts.posts);
				randomPostsListener.onRandomPostsLoaded(randomPosts);
				randomPostsTask = null;
			}

			@Override
			public void onError(ApiError.Error error) {
				Log.e(TAG, "Can't load random posts. Reason: " + error.message);
				showError(error);
				randomPostsTask = null;
			}
		};

		@SuppressWarnings("unchecked") Map<String, Integer> params;

		// The category is read when the request starts: a chosen id of 7 sends {category_id=7},
		// while no choice sends an empty map for all categories.
		if (shuffleFragment.chosenCategory != null) {
			params = new HashMap<String, Integer>(1) {{
				put("category_id", shuffleFragment.chosenCategory.id);
			}};
		}
		else {
			params = Collections.emptyMap();
		}

		BribeRiaApp.getApi()
				.getRandomPosts(params)
				.enqueue(randomPostsTask);
	}

	public View getView() {
		return errorView;
	}
}
