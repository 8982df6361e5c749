/*
 * Hosts post creation. On the first launch, as told by a preference flag, it shows the creation
 * FAQ, and otherwise the creation form. The action bar uses a close icon, tinted in night mode.
 * Back presses on the form are routed through PostCreateFragment: if it reports it cannot close
 * yet, it handles the press itself. Otherwise a cancel event is sent and the activity closes as
 * usual.
 */
package ru.briberia.android.ui.feed.create;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.faq.FAQFragment;

public class PostCreateActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_post_create);

    // The preference flag picks the FAQ fragment over the form; this activity never changes the
    // flag.
    BaseFragment fragment = PrefsManager.getBool("create_is_first_launch") ? FAQFragment.getCreateFAQ() : new PostCreateFragment();
    showFragment(fragment);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.post_close);

    if (BribeRiaApp.app().isNightModeActivated()) {
      drawable.setColorFilter(ContextCompat.getColor(this, R.color.tint), PorterDuff.Mode.SRC_ATOP);
    }

    actionBar.setHomeAsUpIndicator(drawable);
    return true;
  }

  @Override
  public void onBackPressed() {
    BaseFragment fragment = getVisibleFragment();

    // Any other fragment, or none, gets the default back behaviour.
    if (fragment == null || !(fragment instanceof PostCreateFragment)) {
      super.onBackPressed();
      return;
    }

    PostCreateFragment postCreateFragment = (PostCreateFragment) fragment;

    if (!postCreateFragment.isPostCreateCanBeClosed()) {
      postCreateFragment.closeCreatePostFragment();
    } else {
      BribeRiaApp.sendEvent("post", "create", "cancel");
      super.onBackPressed();
    }
  }
}
