/*
 * Shows the user's own secrets in two swipeable tabs under an app bar. Tab 0 lists unpublished
 * secrets and tab 1 lists published ones, each a FeedFragment from its own factory. The toolbar
 * gets an up indicator that is tinted in night mode. Selecting a page re-expands the app bar, and
 * the tab strip takes its titles and selection from the pager.
 */
package ru.briberia.android.ui.secrets;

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
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.ui.feed.FeedFragment;

public class UserSecretsActivity extends BaseActivity {

    /**
     * Builds the launch intent only; the caller must start it.
     */
    public static Intent openMySecrets(Context context) {
        return new Intent(context, UserSecretsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_tabs);

        final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        Drawable backIcon = ContextCompat.getDrawable(UserSecretsActivity.this, R.drawable.back);

        if (BribeRiaApp.app().isNightModeActivated()) {
            // SRC_ATOP keeps the icon's shape but paints it in the tint colour, so it stays
            // visible on the night theme.
            backIcon.setColorFilter(ContextCompat.getColor(this, R.color.tint), PorterDuff.Mode.SRC_ATOP);
        }

        ab.setHomeAsUpIndicator(backIcon);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new SecretsPagerAdapter(getSupportFragmentManager()));
        final ViewPager finalViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                finalViewPager.setCurrentItem(position);
                // Expands the app bar with animation, so tabs and toolbar reappear if scrolling
                // had collapsed them.
                appbar.setExpanded(true, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Must follow setAdapter: the tabs are created from the adapter's page titles and then
        // kept in step with the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title is set when the options menu is created, not in onCreate.
        setTitle(R.string.my_secrets);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A state pager adapter may destroy pages and ask getItem again, so each call must return a
     * new fragment.
     */
    private class SecretsPagerAdapter extends FragmentStatePagerAdapter {
        public SecretsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the published list; getCount keeps positions to 0
            // and 1.
            return position == 0 ? FeedFragment.getMyNotPublishedSecrets() : FeedFragment.getMyPublishedSecrets();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.in_iznanka : R.string.published);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
