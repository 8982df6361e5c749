/*
 * Shows one category's feed in four swipeable tabs. Each tab is a FeedFragment for the same
 * category id and name but a different period path suffix. openCategory builds the launch Intent
 * with the id and name extras and logs a selection event, and onCreate reads those extras back
 * before the pager adapter creates any fragment. On each tab selection the activity logs an
 * analytics event with the period label and re-expands the app bar.
 */
package ru.briberia.android.ui.categories;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.ui.feed.FeedFragment;

public class CategoriesActivity extends BaseActivity {
    private ViewPager viewPager;
    private String categoryName;
    private int categoryId;

    private static final String CATEGORY_ID_KEY = "category_id_key";
    private static final String CATEGORY_NAME_KEY = "category_name_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_tabs);
        // Without extras, categoryId stays 0 and categoryName stays null, and these defaults are
        // then passed to every tab's fragment.
        if (getIntent().getExtras() != null) {
            categoryId = getIntent().getExtras().getInt(CATEGORY_ID_KEY);
            categoryName = getIntent().getExtras().getString(CATEGORY_NAME_KEY);
        }
        final AppBarLayout appbar = ((AppBarLayout) findViewById(R.id.appbar));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable abf = ContextCompat.getDrawable(this, R.drawable.back);
        // Only night mode tints the back arrow; SRC_ATOP keeps the icon's shape but paints it in
        // the tint colour.
        if (BribeRiaApp.app().isNightModeActivated()) abf.setColorFilter(ContextCompat.getColor(this, R.color.tint), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(abf);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // There are four pages, so a limit of four on each side keeps every tab's fragment alive
        // once it is created, and switching tabs does not rebuild the feeds.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new CategoriesPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The labels follow the same order as getPeriod and getPageTitle, so position 2 is
                // logged as "month". A position outside 0..3 would be logged with an empty label.
                String label = "";
                switch (position) {
                    case 0:
                        label = "last";
                        break;

                    case 1:
                        label = "week";
                        break;

                    case 2:
                        label = "month";
                        break;

                    case 3:
                        label = "all time";
                        break;
                }
                BribeRiaApp.sendEvent("category", "view", label);
                viewPager.setCurrentItem(position);
                // Expands the collapsing app bar with animation, so the toolbar and tabs show
                // again after a switch even if the previous feed had scrolled them away.
                appbar.setExpanded(true, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Builds the fragments on demand from the outer activity's categoryId and categoryName. Those
     * fields must already be set, which onCreate does before it attaches this adapter.
     */
    public class CategoriesPagerAdapter extends FragmentStatePagerAdapter {

        private CategoriesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // For example, position 1 yields FeedFragment.getCategory(categoryId, categoryName,
            // "/top/week").
            return FeedFragment.getCategory(categoryId, categoryName, getPeriod(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                // The default falls through to case 0, so any unexpected position gets the
                // "recent" title.
                default:
                case 0:
                    return getString(R.string.recent);
                case 1:
                    return getString(R.string.week);
                case 2:
                    return getString(R.string.month);
                case 3:
                    return getString(R.string.all_time);
            }
        }

        /**
         * Position 0 has an empty suffix, which is the plain recent feed, and position 3 uses
         * "/top" with no period for all time.
         */
        private String getPeriod(int position) {
            switch (position) {
                default:
                case 0:
                    return "";
                case 1:
                    return "/top/week";
                case 2:
                    return "/top/month";
                case 3:
                    return "/top";
            }
        }

        @Override
        public int getCount() {
            // The count is fixed at four. Changing it means updating getPageTitle, getPeriod and
            // the analytics label switch together.
            return 4;
        }

    }

    /**
     * The selection event is sent when the Intent is built, not when the activity starts. The
     * caller still has to pass the result to startActivity.
     */
    public static Intent openCategory(Context c, int id, String name) {
        BribeRiaApp.sendEvent("category", "selected", name);
        Intent intent = new Intent(c, CategoriesActivity.class);
        intent.putExtra(CATEGORY_ID_KEY, id);
        intent.putExtra(CATEGORY_NAME_KEY, name);
        return intent;
    }
}
