/*
 * Lists the reactions on a post in tabs: an "all" tab first, then one tab for each reaction type
 * that has a nonzero count. onCreate sets up the toolbar, the pager and a hidden tab bar, then
 * starts loadPostEmotionsTabs. When the response arrives, likeTypesCount is filled, the pager
 * adapter is set and fetchTabs draws a custom view for each tab. LikesPagerAdapter and fetchTabs
 * both index likeTypesCount by position, so its order sets both the tab labels and the pages.
 */
package ru.briberia.android.ui.feed.emotions;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.feed.LikeModel;
import ru.briberia.android.models.feed.LikeTypeModel;
import ru.briberia.android.models.feed.PostLikesModel;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.Text;
import ru.briberia.android.utils.ViewUtil;

public class EmotionsActivity extends BaseActivity {

  private static final String TAG = Log.getNormalizedTag(EmotionsActivity.class);

  public static final String POST_ID_KEY = "post_id_key";
  public static final String LIKE_TYPES_COUNTS_KEY = "likes_types_count_key";

  private int postId;
  /**
   * Index 0 holds the aggregate entry, whose type is empty. The following entries are the reaction
   * types with a count above zero, in the server's order.
   */
  private ArrayList<LikeTypeModel> likeTypesCount = new ArrayList<>();
  private int emotionsCount;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private ListController listController;
  private ApiCallback<PostLikesModel> likesTask;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_emotions);
    postId = getIntent().getIntExtra(POST_ID_KEY, 0);
    // openPostEmotions does not put this extra, so the value falls back to 0; a successful
    // response replaces it with the server's total.
    emotionsCount = getIntent().getIntExtra(LIKE_TYPES_COUNTS_KEY, 0);
    ActionBar toolbar = getSupportActionBar();
    toolbar.setDisplayHomeAsUpEnabled(true);
    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.search_clear);
    if (BribeRiaApp.app().isNightModeActivated()) {
      drawable.setColorFilter(ContextCompat.getColor(this, R.color.tint), PorterDuff.Mode.SRC_ATOP);
    }
    toolbar.setHomeAsUpIndicator(drawable);
    final AppBarLayout appbar = findViewById(R.id.appbar);
    viewPager = findViewById(R.id.container);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override
      public void onPageSelected(int position) {
        viewPager.setCurrentItem(position);
        // Expands the app bar again on each page change, so the tabs come back into view after the
        // list has collapsed them.
        appbar.setExpanded(true, true);
      }

      @Override
      public void onPageScrollStateChanged(int state) {}
    });
    tabLayout = findViewById(R.id.tabs);
    ViewUtil.viewHide(tabLayout);
    listController = new ListController(findViewById(R.id.list_controller),
        v -> {
          // Retry clears the error state before reloading, and the reload shows the loading state.
          listController.hideStates();
          loadPostEmotionsTabs();
        });
    loadPostEmotionsTabs();
  }

  private void loadPostEmotionsTabs() {
    // Ignores the call while a request is pending; both callbacks reset likesTask so that a later
    // retry can run.
    if (likesTask != null) {
      return;
    }

    listController.showLoading();
    likesTask = new ApiCallback<PostLikesModel>() {
      @Override
      public void onResponse(PostLikesModel postLikes) {
        Log.i(TAG, "Likes size: " + postLikes.likes.size());
        emotionsCount = postLikes.likesCount;
        // Example: likesCount 7 with topLikes counts 5, 0 and 2 gives the entries all(7), 5 and 2.
        // The zero entry is dropped, so the pager gets three pages.
        likeTypesCount.add(new LikeTypeModel(emotionsCount, ""));
        for (LikeTypeModel like : postLikes.topLikes) {
          if (like.count > 0) {
            likeTypesCount.add(like);
          }
        }
        // Keeps every tab's page alive, so switching tabs does not rebuild its fragment.
        viewPager.setOffscreenPageLimit(likeTypesCount.size());
        viewPager.setAdapter(new LikesPagerAdapter(getSupportFragmentManager(), postLikes.likes));
        fetchTabs();
        likesTask = null;
      }

      @Override
      public void onError(ApiError.Error error) {
        Log.e(TAG, "Can't load post emotions. Reason: " + error.message);
        ViewUtil.viewGone(tabLayout);
        // Error code 1 shows a toast and closes the screen. Any other code shows the error view
        // with its retry action.
        if (error.code == 1) {
          error.showErrorToast(EmotionsActivity.this);
          finish();
        } else {
          listController.showError(error);
        }
        likesTask = null;
      }
    };

    BribeRiaApp.getApi().getPostEmotions(postId, Collections.emptyMap()).enqueue(likesTask);
  }

  private void fetchTabs() {
    listController.hideStates();
    // setupWithViewPager creates one tab per adapter page, which is likeTypesCount.size() tabs.
    // getTabAt(i) in the loop below therefore always finds a tab.
    tabLayout.setupWithViewPager(viewPager);
    ViewUtil.viewShow(tabLayout);
    for (int i = 0; i < likeTypesCount.size(); i++) {
      LikeTypeModel currentLike = likeTypesCount.get(i);
      TextView tab = new TextView(this);
      tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      tab.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_medium));
      tab.setTextColor(ContextCompat.getColor(this, R.color.tabs_regular));
      // The empty type marks the aggregate entry, which gets the label "ВСЕ" in the active color,
      // followed by the total count.
      if (currentLike.type.isEmpty()) {
        tab.setText(TextUtils.concat(new Text("ВСЕ").color(getResources().getColor(R.color.tabs_active)), "  " + currentLike.count));
      } else {
        tab.setText(String.valueOf(currentLike.count));

        tab.setGravity(Gravity.CENTER_VERTICAL);
        // Looks up a drawable whose resource name equals the reaction type. getIdentifier returns
        // 0 when none exists, and the tab then shows the count without an icon.
        int tabIconId = getResources().getIdentifier(currentLike.type, "drawable", BribeRiaApp.app().getPackageName());
        tab.setCompoundDrawablesWithIntrinsicBounds(tabIconId != 0 ? ContextCompat.getDrawable(this, tabIconId) : null, null, null, null);

        tab.setCompoundDrawablePadding(MainUtil.dp(6));
      }
      tabLayout.getTabAt(i).setCustomView(tab);
    }
  }

  public static Intent openPostEmotions(Context context, Integer postId) {
    Intent intent = new Intent(context, EmotionsActivity.class);
    intent.putExtra(POST_ID_KEY, postId);
    return intent;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false means the activity shows no options menu.
    return false;
  }

  private class LikesPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<LikeModel> likes;

    private LikesPagerAdapter(FragmentManager fm, ArrayList<LikeModel> likes) {
      super(fm);
      this.likes = likes;
    }

    @Override
    public Fragment getItem(int position) {
      if (position == 0) {
        // Position 0 receives the full like list from the response; every other position builds a
        // fragment from the post id and the reaction type at that index.
        return EmotionsFragment.getAll(postId, likes);
      }
      return EmotionsFragment.newInstance(postId, likeTypesCount.get(position).type);
    }

    @Override
    public int getCount() {
      return likeTypesCount.size();
    }
  }
}
