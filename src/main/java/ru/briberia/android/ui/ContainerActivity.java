/*
 * Hosts a single fragment chosen by a FragmentType passed in the launching intent, and supplies
 * static factories that build those intents. The factories write extras under the key constants;
 * onCreate reads them back into fields before showFragment runs. The isLightThem field, set only
 * by openBilling and openPrivacyPolicy, is read again later in onCreateOptionsMenu and
 * getOwnActionBar to restyle the toolbar, status bar and home icon. dispatchTouchEvent hides the
 * soft keyboard when a touch lands outside the focused text field.
 */
package ru.briberia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.ui.subscription.BillingFragment;
import ru.briberia.android.utils.ViewUtil;

public class ContainerActivity extends BaseActivity {

  /**
   * Extra keys shared by the factories below and onCreate; a factory and onCreate must use the
   * same key for a value to arrive.
   */
  private static final String FRAGMENT_TYPE = "fragment_type";
  private static final String POST_ID_KEY = "post_id_key";
  private static final String PIN_OPENED_FROM_KEY = "pin_opened_from_key";
  private static final String IS_LIGHT_THEM = "is_light_them";

  /**
   * Filled from intent extras in onCreate; they keep their Java defaults (null, 0, false) when the
   * intent has no extras bundle.
   */
  private FragmentType fragmentType;
  private int openedFrom;
  private int postId;
  private boolean isLightThem;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_container);
    if (getIntent().getExtras() != null) {
      // Defaults to -1 when the key is absent, so an intent from openBilling, which writes no post
      // id, leaves postId at -1.
      postId = getIntent().getExtras().getInt(POST_ID_KEY, -1);
      openedFrom = getIntent().getIntExtra(PIN_OPENED_FROM_KEY, -1);
      isLightThem = getIntent().getBooleanExtra(IS_LIGHT_THEM, false);
      fragmentType = (FragmentType) getIntent().getSerializableExtra(FRAGMENT_TYPE);
      if (isLightThem) {
        ViewUtil.viewGone(findViewById(R.id.toolbarShadow));
      }
    }
    // Any exception while showing the fragment closes the activity instead of leaving an empty
    // container.
    try {
      showFragment(fragmentType);
    } catch (Exception e) {
      finish();
    }

  }

  public void showFragment(FragmentType fragmentType) {
    // Types without a fragment here make the transaction fail, and onCreate() then finishes the activity
    BillingFragment fragment = null;
    // A null fragmentType (no extras, or no type extra) throws NullPointerException here, which
    // onCreate also catches and turns into finish().
    switch (fragmentType) {
      case BILLING:
        fragment = new BillingFragment();
        break;
      default:
        fragment = null;
        break;
    }

    // commitAllowingStateLoss lets the commit proceed even after the state has been saved,
    // accepting that the transaction may be lost on restore.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, fragment)
        .commitAllowingStateLoss();
  }

  /**
   * Carries only the caller's origin code and the PIN_CODE type; the light theme flag stays false,
   * so the back icon is used.
   */
  public static Intent openPinCode(Context context, int openedFrom) {
    Intent intent = new Intent(context, ContainerActivity.class);
    intent.putExtra(PIN_OPENED_FROM_KEY, openedFrom);
    intent.putExtra(FRAGMENT_TYPE, FragmentType.PIN_CODE);
    return intent;
  }

  public static Intent openNearPosts(Context context, int postId) {
    Intent intent = new Intent(context, ContainerActivity.class);
    intent.putExtra(POST_ID_KEY, postId);
    intent.putExtra(FRAGMENT_TYPE, FragmentType.NEAR_POSTS);
    return intent;
  }

  /**
   * Sets the light theme flag, which hides the toolbar shadow and later selects the close icon and
   * light toolbar colours.
   */
  public static Intent openBilling(Context context) {
    Intent intent = new Intent(context, ContainerActivity.class);
    intent.putExtra(FRAGMENT_TYPE, FragmentType.BILLING);
    intent.putExtra(IS_LIGHT_THEM, true);
    return intent;
  }

  public static Intent openPrivacyPolicy(Context context) {
    Intent intent = new Intent(context, ContainerActivity.class);
    intent.putExtra(FRAGMENT_TYPE, FragmentType.PRIVACY_POLICY);
    intent.putExtra(IS_LIGHT_THEM, true);
    return intent;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Light theme recolours the status bar, title text and toolbar background; otherwise the base
    // styling is left as is.
    if (isLightThem) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.black_24));
      // The title view is looked up from the toolbar only once and reused on later menu creations.
      if (titleView == null)
        titleView = (TextView) getToolbar().findViewById(R.id.title);
      titleView.setTextColor(ContextCompat.getColor(this, R.color.regular));
      getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground));
    }
    // Called for its side effect of configuring the home button; the returned action bar is not
    // used here.
    getOwnActionBar();
    return true;
  }

  public ActionBar getOwnActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    Drawable drawable = ContextCompat.getDrawable(this,
        isLightThem ? R.drawable.ic_close : R.drawable.back);

    // In night mode the icon is tinted; SRC_ATOP keeps the icon's shape and replaces its colour.
    if (BribeRiaApp.app().isNightModeActivated())
      drawable.setColorFilter(ContextCompat.getColor(this, R.color.tint), PorterDuff.Mode.SRC_ATOP);
    actionBar.setHomeAsUpIndicator(drawable);
    return actionBar;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only the initial press is checked, so a drag that starts inside the field and moves out does
    // not hide the keyboard.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (v instanceof EditText) {
        Rect outRect = new Rect();
        v.getGlobalVisibleRect(outRect);
        // The raw touch point is tested against the field's visible rectangle; for example a press
        // at (500, 1200) when the field spans y 100 to 200 is outside, so focus is cleared and the
        // keyboard hidden.
        if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
          v.clearFocus();
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
      }
    }
    // The event is always passed on, so the tap still reaches whatever view it hit.
    return super.dispatchTouchEvent( ev );
  }
}
