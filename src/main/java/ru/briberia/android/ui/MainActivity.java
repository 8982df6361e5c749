/*
 * Runs the main screen: a navigation drawer whose menu items swap fragments into the content area.
 * onCreate reads an optional push notification and an email-confirmation flag from the intent,
 * reloads the profile when signed in, and starts NavigationDrawerInitTask. That task wires the
 * drawer on the UI thread, builds the menu list in the background, installs it in the shared
 * static adapter and, on a full init, checks the server start data and picks the first fragment.
 * Menu taps go through onMenuItemSelected, where sign-in state and a saved PIN code decide what
 * opens. The static menuAdapter and isNightModeChanged are shared by every instance of this
 * activity.
 */
package ru.briberia.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.auth.StartModel;
import ru.briberia.android.models.menu.MenuItem;
import ru.briberia.android.models.profile.ProfileResponse;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.network.sockets.WebSocketManager;
import ru.briberia.android.push.PushNotification;
import ru.briberia.android.ui.activities.ActivitiesFragment;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.ui.bookmarks.BookmarksFragment;
import ru.briberia.android.ui.categories.CategoriesFragment;
import ru.briberia.android.ui.chats.ChatListAccessDeniedFragment;
import ru.briberia.android.ui.chats.ChatsListFragment;
import ru.briberia.android.ui.comments.PostCommentsActivity;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.faq.FAQListFragment;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.game.GameFragment;
import ru.briberia.android.ui.menu.NavigationMenuAdapter;
import ru.briberia.android.ui.messages.ChatActivity;
import ru.briberia.android.ui.other.PinCodeFragment;
import ru.briberia.android.ui.profile.ProfileFragment;
import ru.briberia.android.ui.search.SearchFragment;
import ru.briberia.android.ui.settings.SettingsFragment;
import ru.briberia.android.ui.shuffle.ShuffleFragment;
import ru.briberia.android.ui.underside.UndersideFragment;
import ru.briberia.android.ui.underside.UndersideLockFragment;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;

public class MainActivity extends BaseActivity implements NavigationMenuAdapter.OnItemSelectListener {
  public static final String TAG = Log.getNormalizedTag(MainActivity.class);
  /**
   * Boolean intent extra that onCreate reads once and then removes from the intent.
   */
  public static final String KEY_SHOW_EMAIL_CONFIRMATION = "key_show_email_confirmation";
  /**
   * Shared across instances; replaced on each drawer init or update, and cleared in onDestroy only
   * if it still belongs to the closing instance.
   */
  public static NavigationMenuAdapter menuAdapter;

  public TabLayout tabLayout;
  /**
   * Fragment chosen by the latest menu selection or first-screen routing; null means nothing new
   * is shown.
   */
  public Fragment fragment;

  private AppBarLayout appBarLayout;
  private CoordinatorLayout coordinatorLayout;
  private RecyclerView navigationRecyclerMenu;
  /**
   * Read in onCreate from the extra under the same key that openNotification writes, and used once
   * when the drawer is first built.
   */
  @Nullable
  private PushNotification pushNotification;
  private DrawerLayout drawer;
  private View toolbarShadow;
  /**
   * When true, the next creation skips the profile reload and opens settings instead of the feed;
   * the drawer task resets it to false.
   */
  public static boolean isNightModeChanged = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    tabLayout = (TabLayout) findViewById(R.id.tabs);
    appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
    coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_coordinator);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      pushNotification = extras.getParcelable("notification_key");
      if (extras.getBoolean(KEY_SHOW_EMAIL_CONFIRMATION, false)) {
        // Removed before the dialog is shown, so a later read of this same intent does not show it
        // a second time.
        getIntent().removeExtra(KEY_SHOW_EMAIL_CONFIRMATION);
        DialogManager.getEmailActionsDialog(0)
          .show(getSupportFragmentManager(), DialogManager.TAG);
      }
    }
    // A recreation after a night-mode switch skips the profile reload.
    if (!isNightModeChanged && BribeRiaApp.app().isAuthorized()) {
      updateProfile();
    }
    initNavigationDrawerMenu(false);
  }

  /**
   * Reloads the signed-in user's profile and stores it through UserManager; any error other than
   * code 1 is only logged.
   */
  private void updateProfile() {
    Log.d(TAG, "Start profile update");
    BribeRiaApp.getApi().getMyProfile().enqueue(new ApiCallback<ProfileResponse>() {
      @Override
      public void onResponse(ProfileResponse response) {
        Log.d(TAG, "Profile was loaded successful. " + response.user.fullname);
        UserManager.update(response.user);
      }

      @Override
      public void onError(ApiError.Error error) {
        Log.e(TAG, "Can't load profile. Reason: " + error.message);
        // Error code 1 wipes the stored user, opens the sign-up start screen and finishes this
        // activity and those below it with the same affinity, so Back cannot return here.
        if (error.code == 1) {
          UserManager.clearUserInfoFromPrefsAndMemory();
          startActivity(ContainerActivity.openStartSignUp(MainActivity.this));
          finishAffinity();
        }
      }
    });
  }

  /**
   * Fetches the server start data, adds a game menu item when the server asks for it, stores the
   * socket address, and may prompt for an update.
   */
  private void checkAppForUpdate() {
    BribeRiaApp.getApi().start().enqueue(new ApiCallback<StartModel>() {
      @Override
      public void onResponse(final StartModel model) {
        Log.i(TAG, "Server client version: " + model.androidClientVersion);
        Log.i(TAG, "Need to show game: " + model.showGame);
        Log.i(TAG, "Api server: " + model.apiServer);
        Log.i(TAG, "Socket server: " + model.socketServer);

        //  server should send param to show game.
        if (model.showGame && menuAdapter != null) {
          // Index 5 puts the game before messages in the signed-out list (header, main, best,
          // random, iznanka, messages, ...); index 8 puts it before categories in the signed-in
          // list, which also holds notifications and bookmarks.
          int gameToolbarItemPos = 5;
          if (BribeRiaApp.app().isAuthorized()) {
            gameToolbarItemPos = 8;
          }
          menuAdapter.menuItems.add(gameToolbarItemPos, new MenuItem(R.string.game, R.drawable.menu_game));
          menuAdapter.notifyItemInserted(gameToolbarItemPos);
        }
        // Overwrites the static socket address with the server's value on every successful
        // response.
        WebSocketManager.SOCKET_SERVER_URL = model.socketServer;

        //  show update dialog
        if (PrefsManager.getBool("show_update_app_dialog")) {
          try {
            // Versions are compared part by part, e.g. server "3.2.0" against client "3.1.6", so
            // the dialog shows. A null or non-numeric version ends in the catch, logging only.
            String serverVersion = model.androidClientVersion;
            // Build-type words are stripped from the installed version name, so a name like
            // 3.1.6debug compares as 3.1.6.
            String conf = getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                                 .replaceAll("stage", "")
                                 .replaceAll("debug", "");
            Log.i(TAG, "server version = " + serverVersion + "; client version = " + conf);
            if (compareVersions(serverVersion, conf) > 0) {
              new AlertDialog.Builder(MainActivity.this, R.style.AppAlertDialog)
                .setTitle(R.string.attention)
                .setMessage(R.string.deprecated_app_version)
                .setCancelable(true)
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Cancel decides nothing yet: it asks whether to stop these prompts. There,
                    // Cancel keeps the preference true, while Yes saves false and silences the
                    // prompt from then on.
                    dialog.dismiss();
                    new AlertDialog.Builder(MainActivity.this, R.style.AppAlertDialog)
                      .setMessage(R.string.dont_show_this)
                      .setCancelable(true)
                      .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          PrefsManager.save("show_update_app_dialog", true);
                          dialog.dismiss();
                        }
                      })
                      .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          PrefsManager.save("show_update_app_dialog", false);
                          dialog.dismiss();
                        }
                      })
                      .show();
                  }
                })
                .setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Opens this app's store page by package name; no preference is saved on this
                    // path.
                    MainUtil.openGooglePlay(MainActivity.this, "ru.briberia.android");
                  }
                })
                .show();
            } else {
              Log.i(TAG, "App don't need to update");
            }
          } catch (Exception e) {
            Log.e(TAG, e);
          }
        }
      }

      @Override
      public void onError(ApiError.Error error) {
        Log.e(TAG, "Can't get actual app version. Reason: " + error.message);
      }
    });
  }

  /**
   * Compares dotted version strings numerically part by part, counting missing parts as 0, and
   * returns -1, 0 or 1. For example, 3.2 against 3.10 compares 2 with 10 and returns -1, while 3.1
   * against 3.1.0 returns 0.
   */
  private static int compareVersions(String a, String b) {
    String[] aParts = a.split("\\.");
    String[] bParts = b.split("\\.");
    for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
      int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
      int bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
      if (aPart != bPart) {
        return aPart < bPart ? -1 : 1;
      }
    }
    return 0;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the shared adapter only if this activity installed it, so destroying an old instance
    // cannot wipe the menu of a newer one.
    if (navigationRecyclerMenu != null && navigationRecyclerMenu.getAdapter() == menuAdapter) {
      menuAdapter = null;
    }
  }

  /**
   * Pairs with onCreate, which reads the notification back under the same key.
   */
  public static Intent openNotification(Context c, PushNotification pushNotification) {
    Intent intent = new Intent(c, MainActivity.class);
    intent.putExtra("notification_key", pushNotification);
    return intent;
  }

  public static Intent open(Context c) {
    return new Intent(c, MainActivity.class);
  }

  public static Intent openAndShowEmailConfirmationDialog(Context c) {
    return new Intent(c, MainActivity.class).putExtra(KEY_SHOW_EMAIL_CONFIRMATION, true);
  }

  /**
   * Banned users get the ban-info screen instead. Users with rank 0 and no VIP get the lock
   * screen, and everyone else gets the full section.
   */
  private void openIznanka() {
    fragment = null;
    if (!UserManager.me().banned) { //banned false -> unbanned
      setTitle(R.string.iznanka);
      if (UserManager.me().rank == 0 && !UserManager.me().vip) {
        fragment = new UndersideLockFragment();
      } else {
        fragment = new UndersideFragment();
      }
    } else { //banned true -> banned
      // No fragment is set on this path, so the drawer stays open behind the ban screen.
      startActivity(ContainerActivity.openBanInfo(this));
    }
    if (fragment != null) {
      showFragment(fragment);
      drawer.closeDrawer(GravityCompat.START);
    }
  }

  /**
   * With a saved PIN code, a PIN screen built with argument 3 replaces the activity list; fragment
   * is never null here.
   */
  private void openNotifications() {
    if (PrefsManager.getString("pin_code").isEmpty()) {
      fragment = new ActivitiesFragment();
    } else {
      fragment = PinCodeFragment.newInstance(3);
    }
    if (fragment != null) {
      showFragment(fragment);
      drawer.closeDrawer(GravityCompat.START);
    }
  }

  /**
   * true rebuilds only the menu list; false also wires the drawer, checks the server and picks the
   * first fragment.
   */
  public void initNavigationDrawerMenu(boolean updateOnly) {
    new NavigationDrawerInitTask(updateOnly, this).execute();
  }

  @Override
  public void onMenuItemSelected(View view, @StringRes int menuTitle) {
    // Reset first, so an item that only shows a dialog or starts an activity leaves fragment null
    // and neither reshows the old fragment nor closes the drawer.
    fragment = null;
    final boolean isAuthorized = BribeRiaApp.app().isAuthorized();
    switch (menuTitle) {
      case R.string.main:
        fragment = new FeedFragment();
        break;
      case R.string.best:
        fragment = FeedFragment.getBest("day");
        break;
      case R.string.random:
        fragment = new ShuffleFragment();
        break;
      case R.string.iznanka:
        if (isAuthorized) {
          // The intro dialog's negative button opens the section and saves false, so later taps
          // open it directly; its positive button only closes the dialog.
          if (!PrefsManager.getBool("iznanka_is_first_launch")) {
            openIznanka();
          } else {
            new AlertDialog.Builder(this, R.style.AppAlertDialog)
              .setTitle(R.string.iznanka)
              .setMessage(getString(R.string.iznana_first_launch_info))
              .setCancelable(true)
              .setPositiveButton("Пойду-ка я отсюда", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .setNegativeButton("То, что надо!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  openIznanka();
                  PrefsManager.save("iznanka_is_first_launch", false);
                  dialog.dismiss();
                }
              })
              .show();
          }
        } else {
          // Signed-out users get the sign-up dialog instead, and the drawer stays open.
          DialogManager.getSignUpDialog(getVisibleFragment()).show(getSupportFragmentManager(), DialogManager.TAG);
        }
        break;
      case R.string.messages:
        if (isAuthorized) {
          // Messages need an activated chat, or an access-denied screen is shown instead; a saved
          // PIN code puts a PIN screen built with argument 8 in front of the list.
          if (UserManager.me().chatActivated) {
            if (PrefsManager.getString("pin_code").isEmpty()) {
              fragment = new ChatsListFragment();
            } else {
              fragment = PinCodeFragment.newInstance(8);
            }
          } else {
            fragment = new ChatListAccessDeniedFragment();
          }
        } else {
          DialogManager.getSignUpDialog(getVisibleFragment()).show(getSupportFragmentManager(), DialogManager.TAG);
        }
        break;
      case R.string.notifications:
        // The menu builder offers notifications only to signed-in users.
        openNotifications();
        break;
      case R.string.profile:
        if (isAuthorized) {
          fragment = ProfileFragment.openMyProfile();
        } else {
          DialogManager.getSignUpDialog(getVisibleFragment()).show(getSupportFragmentManager(), DialogManager.class.getName());
        }
        break;
      case R.string.search:
        fragment = SearchFragment.openSearch();
        break;
      case R.string.bookmarks:
        // Like messages, bookmarks go behind a PIN screen, built with argument 7, when a PIN code
        // is saved.
        if (PrefsManager.getString("pin_code").isEmpty()) {
          fragment = new BookmarksFragment();
        } else {
          fragment = PinCodeFragment.newInstance(7);
        }
        break;
      case R.string.categories:
        fragment = new CategoriesFragment();
        break;
      case R.string.settings:
        fragment = new SettingsFragment();
        break;
      case R.string.help:
        fragment = new FAQListFragment();
        break;
      // This item exists only after the start data asked for the game.
      case R.string.game:
        fragment = new GameFragment();
        break;
    }
    if (fragment != null) {
      showFragment(fragment);
      drawer.closeDrawer(GravityCompat.START);
    }
  }

  @Override
  public void onBackPressed() {
    // Back closes an open drawer before it can leave the screen.
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  //  navigation drawer width: screen width (height on tablets or in landscape) minus 56dp, at most 320dp
  private void trimNavigationDrawer() {
    // Worked example: a phone in portrait with 1080 px width at density 3 gives 360 dp, minus 56
    // is 304 dp, back to 912 px. A 1600 px side at density 2 gives 744 dp, capped at 320 dp, which
    // is 640 px.
    Resources res = getResources();
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    float navigationWidthLinksLeft = 56;              //size in dp from toolbar
    int maxWidthPx = metrics.widthPixels;
    // Tablets and landscape measure from the height instead; in landscape that is the screen's
    // shorter side.
    if (res.getBoolean(R.bool.isTablet) || res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      maxWidthPx = metrics.heightPixels;
    }
    float maxWidthDp = maxWidthPx / metrics.density;     //math width in dp
    float trimWidthDp = Math.min(maxWidthDp - navigationWidthLinksLeft, 320);

    maxWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, trimWidthDp, metrics);           //trim width in px
    // Relies on the menu view being a direct child of the DrawerLayout, or this cast fails.
    DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationRecyclerMenu.getLayoutParams();
    params.width = maxWidthPx;
    navigationRecyclerMenu.setLayoutParams(params);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Recomputes the width on every configuration change, including a phone returning to portrait,
    // while the first setup trims only on tablets or in landscape.
    trimNavigationDrawer();
  }

  //hide keyboard on touch outside the focused input
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Only ACTION_DOWN is checked, comparing raw screen coordinates with the focused field's
    // on-screen rectangle.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (v instanceof EditText) {
        Rect outRect = new Rect();
        v.getGlobalVisibleRect(outRect);
        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
          v.clearFocus();
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
      }
    }
    try {
      return super.dispatchTouchEvent(event);
    } catch (IllegalArgumentException e) {
      // An IllegalArgumentException from normal dispatch is swallowed, and the event is reported
      // as unhandled.
      return false;
    }
  }

  /**
   * Falls back to a view lookup while the field is still null, as can happen if this is called
   * before onCreate has stored it.
   */
  public AppBarLayout getAppBar() {
    if (appBarLayout == null) {
      appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
    }
    return appBarLayout;
  }

  public CoordinatorLayout getMainCoordinator() {
    if (coordinatorLayout == null) {
      coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_coordinator);
    }
    return coordinatorLayout;
  }

  @NonNull
  public View getToolbarShadow() {
    if (toolbarShadow == null) {
      toolbarShadow = findViewById(R.id.toolbarShadow);
    }
    return toolbarShadow;
  }

  /**
   * Builds the drawer menu in three steps: drawer wiring on the UI thread, list building in the
   * background, then adapter installation and first-screen routing back on the UI thread. The
   * activity is held weakly, so a pending task does not keep a destroyed activity reachable.
   */
  private static class NavigationDrawerInitTask extends AsyncTask<Void, ArrayList<MenuItem>, ArrayList<MenuItem>> {
    /**
     * Sign-in state is captured when the task is constructed, so the list and the game index
     * reflect that moment even if it changes before the task runs.
     */
    private final boolean isAuthorized = BribeRiaApp.app().isAuthorized();
    private final boolean updateOnly;
    private WeakReference<MainActivity> mainActivityWeakReference;

    public NavigationDrawerInitTask(boolean updateOnly, MainActivity mainActivity) {
      this.updateOnly = updateOnly;
      this.mainActivityWeakReference = new WeakReference<>(mainActivity);
    }

    @Override
    protected void onPreExecute() {
      // An update reuses the drawer, toggle and menu view set up by an earlier full init.
      if (updateOnly) {
        return;
      }
      MainActivity mainActivity = mainActivityWeakReference.get();
      // drawer && navigation
      mainActivity.drawer = (DrawerLayout) mainActivity.findViewById(R.id.drawer_layout);
      ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
        mainActivity, mainActivity.drawer, mainActivity.getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
      mainActivity.drawer.addDrawerListener(drawerToggle);
      drawerToggle.syncState();

      mainActivity.navigationRecyclerMenu = (RecyclerView) mainActivity.drawer.findViewById(R.id.nav_view);
      mainActivity.navigationRecyclerMenu.setLayoutManager(new LinearLayoutManager(mainActivity));

      // At first only tablets or landscape are trimmed; otherwise the layout's own width is kept.
      if (mainActivity.getResources().getBoolean(R.bool.isTablet) ||
        mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        mainActivity.trimNavigationDrawer();
      }
    }

    @Override
    protected ArrayList<MenuItem> doInBackground(Void... params) {
      //should be the same size
      int[] iconsArr = new int[]{
        R.drawable.menu_home, R.drawable.menu_best, R.drawable.menu_random, R.drawable.menu_iznanka,
        R.drawable.menu_messages, R.drawable.menu_alerts, R.drawable.menu_bookmarks,
        R.drawable.menu_categories, R.drawable.menu_settings, R.drawable.menu_search, R.drawable.why_ads
      };
      int[] titlesArr = new int[]{
        R.string.main, R.string.best, R.string.random, R.string.iznanka, R.string.messages,
        R.string.notifications, R.string.bookmarks, R.string.categories, R.string.settings, R.string.search, R.string.help
      };
      // Capacity is 13 when signed in (header, 11 items, one slot for a game item) or 11 when
      // signed out, where two items are hidden. The lists actually hold 12 or 10 before any game
      // item.
      final ArrayList<MenuItem> menuItems = new ArrayList<>(iconsArr.length + 1 + 1 - (isAuthorized ? 0 : 2));
      if (isAuthorized) {
        // Index 0 is always the header entry: the user's name and avatar, or nulls when signed
        // out.
        menuItems.add(new MenuItem(UserManager.me().fullname, UserManager.me().avatar));
      } else {
        menuItems.add(new MenuItem(null, null));
      }
      //just add items
      for (int i = 0; i < titlesArr.length; i++) {
        if (titlesArr[i] == R.string.notifications || titlesArr[i] == R.string.bookmarks) { //hide something if unauthorized user
          if (isAuthorized) {
            menuItems.add(new MenuItem(titlesArr[i], iconsArr[i]));
          }
        } else {
          menuItems.add(new MenuItem(titlesArr[i], iconsArr[i]));
        }
      }
      return menuItems;
    }

    @Override
    protected void onPostExecute(ArrayList<MenuItem> menuItems) {
      MainActivity mainActivity = mainActivityWeakReference.get();
      // The activity may already be gone, since it is held only weakly.
      if (mainActivity == null) {
        Log.e(TAG, "Can't init/update main menu. Reason: MainActivity is null");
        return;
      }
      // A rebuilt list lacks the game item, which only the start-data response adds, so an
      // existing one is copied in at the index for the current sign-in state.
      if (updateOnly && menuAdapter != null && menuAdapter.menuItems != null) {
        for (MenuItem item : menuAdapter.menuItems) {  //for add game item after updates
          if (item.title == R.string.game) {
            menuItems.add(isAuthorized ? 8 : 5, item);
            break;
          }
        }
      }
      // The new adapter replaces the shared one and routes taps to this activity's
      // onMenuItemSelected.
      menuAdapter = new NavigationMenuAdapter(menuItems, mainActivity);
      mainActivity.navigationRecyclerMenu.setAdapter(menuAdapter);
      menuAdapter.setOnItemClickLister(mainActivity);
      if (updateOnly) {
        return;
      }
      // Runs only on a full init, after the adapter is installed, so the start-data response can
      // insert the game item into it.
      mainActivity.checkAppForUpdate();
      if (!isNightModeChanged) {
        // Defaults to the feed; a push notification can replace it, start an activity on top of
        // it, or clear it.
        mainActivity.fragment = new FeedFragment();
        if (mainActivity.pushNotification != null) {
          if (mainActivity.pushNotification.type.equals("best")) {
            mainActivity.fragment = FeedFragment.getBest("week");
          } else if (mainActivity.pushNotification.type.equals("next_rank") && isAuthorized) {
            mainActivity.fragment = ProfileFragment.openMyProfile();
          } else if (mainActivity.pushNotification.type.equals("chat_message") && isAuthorized) {
            if (mainActivity.pushNotification.chatId != 0) {
              mainActivity.startActivity(ChatActivity.openChat(mainActivity, mainActivity.pushNotification.chatId, 0,
                mainActivity.pushNotification.title, mainActivity.pushNotification.avatar));
            } else {
              mainActivity.fragment = new ChatsListFragment();
            }
          } else {
            // A comment id takes precedence over a post id; in both cases the feed stays as the
            // fragment behind the started activity.
            if (mainActivity.pushNotification.commentId != 0) {
              mainActivity.startActivity(PostCommentsActivity.openAndFindComment(mainActivity, mainActivity.pushNotification.postId,
                mainActivity.pushNotification.commentId, mainActivity.pushNotification.commentId, false));
            } else if (mainActivity.pushNotification.postId != 0) {
              mainActivity.startActivity(ContainerActivity.openPost(mainActivity, mainActivity.pushNotification.postId, -1, null));
            } else if (isAuthorized) {
              // openNotifications shows its own fragment, so fragment is cleared to keep the block
              // below from showing it again.
              mainActivity.openNotifications();
              mainActivity.fragment = null;
            }
          }
        }
      } else {
        // A night-mode restart lands back on settings, and the flag is cleared so later creations
        // route normally.
        isNightModeChanged = false;
        mainActivity.setTitle(R.string.settings);
        mainActivity.fragment = new SettingsFragment();
      }
      if (mainActivity.fragment != null) {
        mainActivity.showFragment(mainActivity.fragment);
      }
    }
  }
}
