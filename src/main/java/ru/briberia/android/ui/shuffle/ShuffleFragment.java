/*
 * Shows random posts one per page in a swipeable pager whose last page is a loader that fetches
 * the next batch and appends it through onRandomPostsLoaded. The posts list is the shared model.
 * The adapter builds pages from it, the page listener reads it to tint the background and track
 * views, and clearState empties it on a category change so the loader page refetches. Ids of posts
 * viewed long enough are sent through FeedUtil on category change, view destruction and stop.
 */
package ru.briberia.android.ui.shuffle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.ads.PostNativeAdContainer;
import ru.briberia.android.models.categories.Category;
import ru.briberia.android.models.feed.PostModel;
import ru.briberia.android.models.feed.PostsResponseModel;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.categories.CategoriesBottomSheet;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.TimeUtil;

public class ShuffleFragment extends BaseFragment implements RandomPostsListener {

	private static final String TAG = Log.getNormalizedTag(ShuffleFragment.class);
	public ArrayList<Category> categories;

	private TextView categoryView;

	/**
	 * The pager model: index i is page i, and the page at index size() is the loader.
	 */
	private ArrayList<PostModel> posts = new ArrayList<>(50);

	/**
	 * Likes of loaded posts keyed by post id; the value is passed to SecretViewManager.isLiked,
	 * and an absent key passes null.
	 */
	public HashMap<Integer, String> likes = new HashMap<>();
	public Set<Integer> commented = new HashSet<>();
	public Set<Integer> bookmarked = new HashSet<>();

	private ShuffleViewPager pager;
	private View nextSecretView;

	/**
	 * Null means all categories; RandomPostsLoader reads it when each request starts.
	 */
	@Nullable
	public Category chosenCategory;

	/**
	 * previousPosition and postShowedTime hold the last selected page and the getUnixNow value
	 * when it was selected; onPageSelected uses them to decide whether that page counts as viewed.
	 */
	int previousPosition = 0;
	int postShowedTime;

	private Set<Integer> viewedPostIds = new HashSet<>();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_shuffle, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view,
	                          @Nullable Bundle savedInstanceState) {

		nextSecretView = findViewById(R.id.next_secret_container);
		nextSecretView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no posts the only page is the loader, so there is nowhere to move.
				if (pager != null && !posts.isEmpty()) {
					try {
						pager.arrowScroll(View.FOCUS_RIGHT);
					}
					catch (IndexOutOfBoundsException exception) {
						Log.e(TAG, "Can't shuffle to incorrect position", exception);
					}
				}
			}
		});

		findViewById(R.id.choose_category).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openCategoriesList();
			}
		});

		categoryView = (TextView) findViewById(R.id.category);

		pager = (ShuffleViewPager) findViewById(R.id.pager);

		pager.setPageTransformer(true, new DepthPageTransformer());
		pager.setAdapter(new RandomPagerAdapter());
		// Keeps three pages alive on each side, so the loader page, and with it the next request,
		// is built once the user is within three pages of the end.
		pager.setOffscreenPageLimit(3);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				Log.i(TAG, "Position in pager: " + position);
				if (position >= posts.size() || posts.isEmpty()) {
					Log.e(TAG, "Can't shuffle to incorrect position");
				}
				else {
					rootView.setBackgroundColor(posts.get(position).fixed
							? ContextCompat.getColor(getActivity(), R.color.colorStatesBg) : Color.TRANSPARENT);
				}
				// On an ad page, swiping and the next button are turned off for 2000 ms; the ad
				// failure callback in the adapter turns them back on early.
				if (position < posts.size() && posts.get(position).isExternalAd()) {
					pager.disableSwiping();
					nextSecretView.setClickable(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pager.enableSwiping();
							nextSecretView.setClickable(true);
						}
					}, 2000L);
				}
				// The page being left counts as viewed only if it is a non-ad post shown for at
				// least 4 getUnixNow units: selected at 100 and left at 104 counts, left at 103
				// does not. Leaving the loader page records nothing, since its index equals
				// posts.size().
				if (previousPosition < posts.size()) {
					if (!posts.get(previousPosition).isExternalAd()) {
						if (TimeUtil.getUnixNow() >= postShowedTime + 4) {
							viewedPostIds.add(posts.get(previousPosition).id);
							Log.i(TAG, "Post has been viewed. id: " + posts.get(previousPosition).id);
						}
					}
				}
				previousPosition = position;
				postShowedTime = TimeUtil.getUnixNow();
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// The four compound drawable slots (left, top, right, bottom) may be null and are skipped.
		if (BribeRiaApp.app().isNightModeActivated()) {
			TextView nextSecretIcon = (TextView) findViewById(R.id.next_secret);

			for (Drawable icon : nextSecretIcon.getCompoundDrawables()) {
				if (icon != null) {
					icon.setColorFilter(getColor(getContext(), R.color.tint), PorterDuff.Mode.SRC_ATOP);
				}
			}

			for (Drawable icon : categoryView.getCompoundDrawables()) {
				if (icon != null) {
					icon.setColorFilter(getColor(getContext(), R.color.tint), PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
		// Starts timing the first page, for which the listener gets no selection event.
		postShowedTime = TimeUtil.getUnixNow();
	}

	@Override
	public void onRandomPostsLoaded(@NonNull PostsResponseModel randomPosts) {

		// The loader page was on screen, so the first new post starts being shown now.
		if (previousPosition >= posts.size()) {
			postShowedTime = TimeUtil.getUnixNow();
		}

		// External ad entries are replaced with containers for native ads
		for (PostModel postModel : randomPosts.posts) {
			if (postModel.isExternalAd()) {
				posts.add(new PostNativeAdContainer());
			}
			else {
				posts.add(postModel);
			}
		}

		likes.putAll(randomPosts.likes);
		commented.addAll(randomPosts.commented);
		bookmarked.addAll(randomPosts.bookmarked);
		// The loader page's tag is not in posts, so getItemPosition drops it and the pager
		// rebuilds it at the new last index. That starts the next fetch once it is within the
		// offscreen limit.
		pager.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(final int requestCode,
	                             final int resultCode,
	                             final Intent data) {
		// A result for request code 453 whose "id_key" extra is not -1 adds that post id to
		// commented.
		if (requestCode == 453 && resultCode == Activity.RESULT_OK && data != null && !posts.isEmpty()) {
			final int id = data.getIntExtra("id_key", -1);
			if (id != -1) {
				commented.add(id);
				pager.getAdapter().notifyDataSetChanged();
			}
		}
		else if (requestCode == 245 && resultCode == Activity.RESULT_OK && data != null) {
			DialogManager.getSuccessBillingDialog(data.getStringExtra("key_period"))
					.show(getFragmentManager(), DialogManager.TAG);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.getItem(0).setVisible(true);
		setTitle(R.string.random);
	}

	private void openCategoriesList() {
		CategoriesBottomSheet.createFromShuffle(this, categories, new CategoriesBottomSheet.EventsListener() {
			@Override
			public void onCategoryChosen(@Nullable Category category) {
				// chosenCategory must be set before clearState, because the loader page that
				// clearState brings back reads it when sending its request.
				chosenCategory = category;
				if (category != null) {
					categoryView.setText(category.name);
				}
				else {
					categoryView.setText(R.string.all_categories);
				}
				clearState();
			}
		}).show(getFragmentManager(), CategoriesBottomSheet.TAG);
	}

	/**
	 * Resets the pager to a single loader page. Clearing posts makes every page's tag unknown to
	 * getItemPosition, so notifyDataSetChanged drops them all and rebuilds position 0 as a loader
	 * for the current category. Timing restarts at position 0, and the viewed ids gathered so far
	 * are sent.
	 */
	private void clearState() {

		if (posts != null) {
			posts.clear();
		}
		else {
			posts = new ArrayList<>(50);
		}
		if (likes != null) {
			likes.clear();
		}
		else {
			likes = new HashMap<>();
		}
		if (commented != null) {
			commented.clear();
		}
		else {
			commented = new HashSet<>();
		}

		if (bookmarked != null) {
			bookmarked.clear();
		}
		else {
			bookmarked = new HashSet<>();
		}
		previousPosition = 0;
		postShowedTime = TimeUtil.getUnixNow();
		FeedUtil.sendViewedPosts(viewedPostIds);

		pager.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		FeedUtil.sendViewedPosts(viewedPostIds);
		super.onDestroyView();

	}

	@Override
	public void onStop() {
		FeedUtil.sendViewedPosts(viewedPostIds);
		super.onStop();
	}

	/**
	 * The page leaving to the left moves normally, while the page coming from the right is held in
	 * place by an opposite translation, fading in and growing from MIN_SCALE to full size.
	 */
	private class DepthPageTransformer implements ViewPager.PageTransformer {

		private static final float MIN_SCALE = .75f;

		@Override
		public void transformPage(@NonNull View page, float position) {
			int pageWidth = page.getWidth();

			if (position < -1) {
				page.setAlpha(0);
			}
			else if (position <= 0) {
				page.setAlpha(1);
				page.setTranslationX(0);
				page.setScaleX(1);
				page.setScaleY(1);
			}
			else if (position <= 1) {
				// At position 0.5, alpha is 0.5, translation is minus half the width, and scale is
				// 0.75 + 0.25 × 0.5 = 0.875.
				page.setAlpha(1 - position);
				page.setTranslationX(pageWidth * -position);
				float scaleFactor = 1 - Math.abs(position);
				float scale = MIN_SCALE + (1 - MIN_SCALE) * scaleFactor;
				page.setScaleX(scale);
				page.setScaleY(scale);
			}
			else {
				page.setAlpha(0);
			}
		}
	}

	private class RandomPagerAdapter extends PagerAdapter {

		RandomPostsLoader randomPostsLoader;

		RandomPagerAdapter() {}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			Log.i(TAG, "InstantiateItem. Position: " + position);

			if (!posts.isEmpty() && position < posts.size()) {
				// Ad entries get a scroll view from ShuffleNativeAdManager, which reuses an ad
				// already stored in the container when the page is rebuilt.
				if (posts.get(position) instanceof PostNativeAdContainer) {
					ShuffleNativeAdManager shuffleNativeAdManager = new ShuffleNativeAdManager(
							ShuffleFragment.this, container, (PostNativeAdContainer) posts.get(position));
					shuffleNativeAdManager.loadAd(new ShuffleNativeAdManager.NativeAdCallback() {
						@Override
						public void onNativeAdLoaded(PostNativeAdContainer container) {
						}

						@Override
						public void onNativeFailedToLoad(PostNativeAdContainer container) {
							// On failure the container is removed and the pager refreshed, so the
							// ad page vanishes; swiping and the next button are restored in case
							// the 2000 ms lock is still on.
							pager.enableSwiping();
							nextSecretView.setClickable(true);
							if (posts.remove(container)) {
								notifyDataSetChanged();
							}
						}
					});

					shuffleNativeAdManager.getRootView().setTag(posts.get(position));
					container.addView(shuffleNativeAdManager.getRootView());
					return shuffleNativeAdManager.getRootView();
				}

				SecretViewManager secretViewManager = new SecretViewManager(ShuffleFragment.this, container);

				if (position == pager.getCurrentItem()) {
					if (posts.get(position).fixed) {
						rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorStatesBg));
					}
					else {
						rootView.setBackgroundColor(Color.TRANSPARENT);
					}
				}

				secretViewManager.bind(posts.get(position));
				secretViewManager.isLiked(likes.containsKey(posts.get(position).id) ? likes.get(posts.get(position).id) : null,
						false);

				secretViewManager.getRootView().setTag(posts.get(position));
				container.addView(secretViewManager.getRootView());
				return secretViewManager.getRootView();
			}

			// No post for this position, so the loader page fetches more posts
			randomPostsLoader = new RandomPostsLoader(ShuffleFragment.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					randomPostsLoader.loadRandomPosts();
				}
			}, container, ShuffleFragment.this);
			randomPostsLoader.loadRandomPosts();

			// The "Loader" tag is never found in posts, so getItemPosition returns POSITION_NONE
			// for this page and any data change replaces it.
			randomPostsLoader.getView().setTag("Loader");
			container.addView(randomPostsLoader.getView());
			return randomPostsLoader.getView();
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			Log.i(TAG, "DestroyItem. Position: " + position);
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// A post page stays at its model's current index in posts; a page whose model was
			// removed is destroyed.
			int position = posts.indexOf(((View) object).getTag());
			if (position != -1) {
				return position;
			}
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return posts.size() + 1; // +1 for random posts loader
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}
	}
}
