/*
 * Shows a scrollable list of posts for one feed kind, chosen by a FragmentType argument. It loads
 * the posts from the API and hands each response to a FeedAdapter. The static factories build the
 * argument bundles, and onViewCreated reads them, wires the swipe refresh, the scroll listener and
 * the ListController, then starts the first load. Every load goes through the three-argument
 * loadFeed, which drops a call while feedTask is non-null. The single key in the params map (none,
 * near, later, from or page) decides whether fetchFeed rebuilds the list or adds posts on top or
 * bottom. The last viewed post id, folded fixed posts and viewed posts live in FeedUtil across
 * lifecycle callbacks, and NotificationCenter events swap the query and reload.
 */
package ru.briberia.android.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collections;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.QueryMap;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.NotificationCenter;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.feed.NewPostsCheckModel;
import ru.briberia.android.models.feed.PostModel;
import ru.briberia.android.models.feed.PostsResponseModel;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.FragmentType;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.comments.postcomments.PostCommentsFragment;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.faq.FAQFragment;
import ru.briberia.android.ui.feed.adapter.FeedAdapter;
import ru.briberia.android.ui.feed.adapter.InitAdapterTask;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.ui.settings.TextSettingsViewModel;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.ViewUtil;
import ru.briberia.android.utils.extensions.BaseFragmentCommonLogicKt;
import ru.briberia.android.utils.extensions.ExtensionsKt;

public class FeedFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
  public static final String TAG = Log.getNormalizedTag(FeedFragment.class);
  /**
   * Keys of the params map. Each load helper passes a map with exactly one of them, or an empty
   * map for a first load, and fetchFeed and the error handler branch on which key is present.
   */
  public static final String FROM = "from";
  public static final String NEAR = "near";
  public static final String LATER = "later";
  public static final String PAGE = "page";
  public SwipeRefreshLayout swipeRefreshLayout;
  public RecyclerView recycler;
  /**
   * Read from the arguments in onViewCreated, or FEED when there are no arguments, and fixed for
   * the life of the fragment.
   */
  public FragmentType type;
  public ListController listController;
  /**
   * Path suffix appended to "posts" for the generic endpoint, so "/top/week" requests
   * "posts/top/week". It is replaced at runtime for SHUFFLE and BEST by didReceivedNotification.
   */
  public String query = "";
  /**
   * Only read for NEAR_POSTS. getInt gives 0 when the argument is absent, and then a plain first
   * load is made instead of a near load.
   */
  public int startFromPostId;
  public FeedAdapter adapter;
  public View showNewPostsView;
  protected String searchText;
  protected static final String KEY_QUERY = "key_query";
  protected static final String KEY_FEED_TYPE = "key_feed_type";
  protected static final String KEY_TITLE = "key_title";
  protected static final String KEY_PERIOD = "key_period";
  protected static final String KEY_SHOW_TOOLBAR = "show_toolbar";
  private String title;
  /**
   * Page counter for BOOKMARKED_POSTS only. It starts at 1, fetchFeed increments it after every
   * bookmarks response, and a swipe refresh resets it to 1, so after a refresh it is 2 again.
   */
  private int page = 1;
  /**
   * Set only on the generic getPosts branch, so cancelRequest can only cancel those requests.
   */
  private Call<PostsResponseModel> feedCall;
  /**
   * Non-null exactly while a feed request is pending. loadFeed and checkNewPosts use it as a busy
   * flag, and each response path clears it.
   */
  private ApiCallback<PostsResponseModel> feedTask;
  /**
   * Non-null while a new-posts check is pending, so that checkNewPosts never runs two checks at
   * once.
   */
  private ApiCallback<NewPostsCheckModel> checkNewPostsTask;
  private PostInteractionListener postInteractionListener = null;
  /**
   * Сообщаем только о первом скролле после каждой загрузки ленты
   */
  private boolean ignoreScrollInteractions = false;
  /**
   * Added to the recycler in onResume and removed in onPause, so it only runs while the fragment
   * is resumed.
   */
  private ViewedPostsListener postScrollListener = new ViewedPostsListener();
  private TextSettingsViewModel textSettingsViewModel;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    // The inflated root is kept across view recreation. When it already exists, shouldInitViews
    // becomes false, and onViewCreated then skips the initial load for most feed types.
    boolean initView = getRootView() == null;
    setShouldInitViews(initView);
    if (initView) {
      setRootView(inflater.inflate(R.layout.fragment_feed, container, false));
    }
    return getRootView();
  }

  @Override
  public void onViewCreated(View view, Bundle saved) {
    super.onViewCreated(view, saved);
    // Scoped to the activity, so text size changes made on another screen reach this feed through
    // the observer registered at the end of this method.
    textSettingsViewModel =
        ViewModelProviders.of(getActivity()).get(TextSettingsViewModel.class);
    Bundle arguments = getArguments();
    //Получаем аргументы из навигации
    if (arguments != null) {
      type = ((FragmentType) arguments.getSerializable(KEY_FEED_TYPE));
      query = arguments.getString(KEY_QUERY, "");
      title = arguments.getString(KEY_TITLE,
          getResources().getString(R.string.app_name));
      // Missing argument yields 0, which the NEAR_POSTS branch below treats as "no anchor post".
      startFromPostId = arguments.getInt("startFromPostId");
      if (type == FragmentType.BEST) {
        sendBestPostsPeriodEvent();
      }
      // showToolbar only makes the toolbar visible and sets its back navigation. Without the
      // argument, the toolbar keeps its layout visibility.
      final boolean showToolbar = arguments.getBoolean(KEY_SHOW_TOOLBAR);
      if (showToolbar) {
        showToolbar();
      }
    } else {
      type = FragmentType.FEED;
    }
    //Устанавливаем цвета индикатора загрузки при обновлении списка
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.feed_swipe_refresh_layout);
    swipeRefreshLayout.setColorSchemeResources(R.color.spannable_primary);
    swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg);

    //Устанавливаем listener при обновлении списка
    swipeRefreshLayout.setOnRefreshListener(() -> {
      if (type == FragmentType.FEED && adapter != null) {
        FeedUtil.INSTANCE.setLastViewedPostId(0);
      }
      saveFoldedFixedPosts();
      FeedUtil.INSTANCE.changeShowNewPostsButtonVisibility(View.GONE);
      if (type != FragmentType.BOOKMARKED_POSTS) {
        loadFeed(true);
      } else {
        page = 1;
        // The spinner turns on only if no load is pending, because loadFeed drops the call in that
        // case and nothing would stop the spinner.
        swipeRefreshLayout.setRefreshing(feedTask == null);
        loadFeed("", Collections.emptyMap());
      }
    });
    recycler = (RecyclerView) findViewById(R.id.feed_list);
    //Кешируем элементы списка, для более быстрой прорисовки
    recycler.setItemViewCacheSize(5);
    // Reports at most one interaction per load. The first fling (SETTLING state) calls
    // reportInteraction and sets the flag, and loadFeed clears the flag again for the next load.
    recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (!ignoreScrollInteractions) {
          if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            reportInteraction();
            ignoreScrollInteractions = true;
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    //Region ListController
    final LinearLayout listControllerRoot = (LinearLayout) findViewById(R.id.list_controller_root);
    // The list controller sits 48dp higher for the two own-secrets feeds and is centred 50dp lower
    // for search. The first branch changes the existing layout params object in place without
    // calling setLayoutParams.
    if (type == FragmentType.MY_PUBLISHED_SECRETS
        || type == FragmentType.MY_NOT_PUBLISHED_SECRETS) {
      ViewGroup.MarginLayoutParams p = ((ViewGroup.MarginLayoutParams) listControllerRoot.getLayoutParams());
      p.topMargin = MainUtil.dp(-48);
    }
    if (type == FragmentType.SEARCH) {
      listControllerRoot.setGravity(Gravity.CENTER_HORIZONTAL);
      ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) listControllerRoot.getLayoutParams();
      p.topMargin = MainUtil.dp(50);
      listControllerRoot.setLayoutParams(p);
    }
    // Retry button of the full-screen state. The main feed retries around the saved last viewed
    // post when one is stored, and every other case retries the plain first load.
    listController = new ListController(listControllerRoot, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listController.showLoading();
        if (type == FragmentType.FEED && FeedUtil.INSTANCE.getLastViewedPostId() > 0) {
          loadNearPosts(FeedUtil.INSTANCE.getLastViewedPostId());
        } else {
          loadFeed();
        }
      }
    });
    //endregion
    //Загружаем данные
    if ((getShouldInitViews() || isMySecretsFeed())) {
      listController.showLoading();
      int lastViewedPostId = FeedUtil.INSTANCE.getLastViewedPostId();
      if (!ExtensionsKt.isNetworkAvailable(getContext())) {
        listController.showOffline();
      } else if (type == FragmentType.SEARCH) {
        showInitialState();
      } else if (type == FragmentType.FEED && lastViewedPostId > 0) {
        loadNearPosts(lastViewedPostId);
      } else if (type == FragmentType.NEAR_POSTS) {
        if (startFromPostId > 0) {
          loadNearPosts(startFromPostId);
        } else {
          loadFeed();
        }
      } else {
        loadFeed();
      }
    }
    //Логируем переход на фрагмент
    switch (type) {
      case LIKED:
        String username = (query.contains("?user_id=") ? "User" : "My") + " Favourites";
        sendScreenName(username);
        break;
      case BEST:
        sendScreenName("Best");
        break;
      case MY_PUBLISHED_SECRETS:
        sendScreenName("My Secrets");
        break;
      case FEED:
        sendScreenName("Main");
        break;
      case CATEGORY:
        sendScreenName("Category " + title);
        break;
      case BOOKMARKED_POSTS:
        BribeRiaApp.sendEvent("bookmark", "view", "posts");
        break;
      case SHUFFLE:
        sendScreenName("Random");
        break;
    }
    // Both observers are removed in onDestroyView, which keeps registrations paired with each
    // created view.
    NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.feedBestPeriod);
    NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.feedRandomCategoryChosen);
    // Rebinds only the visible rows after a text size change. For example, first visible 3 and
    // last visible 7 notify 5 items starting at 3. The -1 positions of an empty list skip the
    // update.
    textSettingsViewModel.textSizeChanges().observe(getViewLifecycleOwner(), unit -> {
      //Обновляем все отображаемые элементы списка
      if (recycler.getLayoutManager() instanceof LinearLayoutManager) {
        LinearLayoutManager manager = (LinearLayoutManager) recycler.getLayoutManager();
        int fromPosition = manager.findFirstVisibleItemPosition();
        int positionCount = manager.findLastVisibleItemPosition();
        if (fromPosition >= 0 && positionCount >= 0 && adapter != null) {
          adapter.notifyItemRangeChanged(fromPosition, positionCount - fromPosition + 1);
        }
      }
    });
  }

  private void showToolbar() {
    final Toolbar toolbar = (Toolbar) findViewById(R.id.feed_toolbar);
    toolbar.setVisibility(View.VISIBLE);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NavHostFragment.findNavController(FeedFragment.this).navigateUp();
      }
    });
  }

  /**
   * The listener is kept so it can be returned by getPostInteractionListener, and it is passed to
   * the adapter at once when one already exists.
   */
  public void setPostInteractionListener(PostInteractionListener listener) {
    this.postInteractionListener = listener;
    if (adapter != null) {
      adapter.setPostInteractionListener(listener);
    }
  }

  public PostInteractionListener getPostInteractionListener() {
    return this.postInteractionListener;
  }

  private void reportInteraction() {
    if (postInteractionListener != null) {
      postInteractionListener.onInteractionOccurred();
    }
  }

  /**
   * Maps the stored period string id to an analytics label. Any id other than month, week or day,
   * including of_year, is reported as "all time".
   */
  private void sendBestPostsPeriodEvent() {
    switch (FeedUtil.INSTANCE.getBestPostsPeriod()) {
      default:
        BribeRiaApp.sendEvent("best", "view", "all time");
        break;
      case R.string.of_month:
        BribeRiaApp.sendEvent("best", "view", "month");
        break;
      case R.string.of_week:
        BribeRiaApp.sendEvent("best", "view", "week");
        break;
      case R.string.of_day:
        BribeRiaApp.sendEvent("best", "view", "today");
        break;
    }
  }

  /**
   * Загрузка нескольких постов с сервера
   *
   * @param query  Путь запроса
   * @param params Параметры запроса
   */
  public void loadFeed(final String query,
      @QueryMap final Map<String, Integer> params) {
    loadFeed(query, params, false);
  }

  /**
   * Central loader behind every other load method. The query and params feed the generic endpoint,
   * fetchFeed or the error branches then use params to decide how the response changes the list,
   * and scrollToTop is passed on to the adapter rebuild.
   */
  public void loadFeed(final String query,
      @QueryMap final Map<String, Integer> params, final boolean scrollToTop) {
    // A call made while another load is pending is dropped, not queued, so a retry must come from
    // the user or a later event.
    if (feedTask != null) {
      return;
    }
    ignoreScrollInteractions = false;
    Log.i(TAG, "Load Feed: Query: " + query);
    Log.i(TAG, "Load Feed: params:" + params.toString());
    // Before the first adapter exists, a first or near load hides the recycler until data or an
    // error arrives.
    if ((params.isEmpty() || params.containsKey(NEAR)) && adapter == null) {
      ViewUtil.viewGone(recycler);
    }
    feedTask = new ApiCallback<PostsResponseModel>() {
      @Override
      public void onResponse(PostsResponseModel response) {
        Log.i(TAG, "Success: " + (response.posts != null ? response.posts.size() : 0));
        // feedTask is cleared only after fetchFeed returns, so any loadFeed call made
        // synchronously inside fetchFeed is dropped by the busy check.
        fetchFeed(response, params, scrollToTop);
        feedTask = null;
      }

      @Override
      public void onError(Call<PostsResponseModel> call, ApiError.Error error) {
        // A cancelled call (see cancelRequest) is only logged, and no error UI is shown.
        if (!call.isCanceled()) {
          Log.e(TAG, "Can't load feed. Reason: " + error.getMessage());
        }
        if (call.isCanceled()) {
          Log.e(TAG, "Request was canceled");
        } else {
          // Error code 1 leaves the feed: this screen is popped and navigation goes to the auth
          // screen through the activity's controller, which holds action_main_to_auth.
          if (error.getCode() == ApiError.ERROR_NO_AUTH) {
            NavHostFragment.findNavController(FeedFragment.this).popBackStack();
            navigateTo(R.id.action_main_to_auth);
          } else {
            // Paging loads (a non-empty map without NEAR), or a call whose views are gone, show an
            // inline error row with retry. First and near loads stop the spinner and show a toast
            // if a list exists, or the full-screen error otherwise.
            if ((!params.isEmpty() && !params.containsKey(FeedFragment.NEAR))
                || swipeRefreshLayout == null || recycler == null || listController == null) {
              // Retrying on top reloads posts above the current first post. If the adapter has no
              // first post, only a log line is written.
              if (params.containsKey(FeedFragment.LATER) && adapter != null) {
                adapter.showErrorOnTop(R.string.feed_error_more, new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    PostModel firstPost = adapter.getFirstPost(false);
                    if (firstPost != null) {
                      adapter.showLoadingOnTop();
                      loadTop(firstPost.id);
                    } else {
                      Log.d(TAG, "Can't load posts on top. Reason: First post is null");
                    }
                  }
                });
              } else if ((params.containsKey(FeedFragment.FROM)
                  || params.containsKey(FeedFragment.PAGE)) && adapter != null) {
                // Retrying at the bottom continues from the last post id for FROM, or reloads the
                // current page for PAGE. page was not incremented on failure, so the same page is
                // requested again.
                adapter.showErrorOnBottom(R.string.feed_error_more, new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    if (params.containsKey(FeedFragment.FROM)) {
                      Integer lastId = adapter.getLastPostId();
                      if (lastId != null) {
                        adapter.showLoadingOnBottom();
                        loadBottom(lastId);
                      } else {
                        Log.d(TAG, "Can't load posts on bottom. Reason: Last post is null");
                      }
                    } else if (params.containsKey(FeedFragment.PAGE)) {
                      adapter.showLoadingOnBottom();
                      loadNextPage();
                    }
                  }
                });
              }
            } else {
              swipeRefreshLayout.setRefreshing(false);
              if (adapter != null) {
                error.showErrorToast(getContext());
              } else {
                ViewUtil.viewGone(recycler);
                listController.showError(error);
              }
            }
          }
        }
        // Clears feedTask only if it still points to this callback. After cancelRequest and a
        // newer load, the field belongs to the newer request and must stay set.
        if (feedTask == this) {
          feedTask = null;
        }
      }
    };
    // Bookmarks and own-secrets feeds use dedicated endpoints that ignore query and params.
    // feedCall stays null for these types, so cancelRequest does nothing for them.
    if (type == FragmentType.BOOKMARKED_POSTS) {
      BribeRiaApp.getApi()
          .getPostsBookmarks(page)
          .enqueue(feedTask);
    } else if (type == FragmentType.MY_PUBLISHED_SECRETS) {
      BribeRiaApp.getApi()
          .getPublishedSecrets()
          .enqueue(feedTask);
    } else if (type == FragmentType.MY_NOT_PUBLISHED_SECRETS) {
      BribeRiaApp.getApi()
          .getNotPublishedSecrets()
          .enqueue(feedTask);
    } else {
      // Generic endpoint. For example, query "/random?category_id=7" with an empty map requests
      // "posts/random?category_id=7", and loadBottom(120) adds from=120 as a query parameter.
      feedCall = BribeRiaApp.getApi().getPosts("posts" + query, params);
      if (type == FragmentType.SHUFFLE) {
        // Every shuffle request has the same URL, so that URL is passed to
        // BribeRiaApp.removeFromCache before the call is enqueued.
        BribeRiaApp.removeFromCache(feedCall.request().url().toString());
      }
      feedCall.enqueue(feedTask);
    }
  }

  /**
   * Cancelling makes the callback's onError see isCanceled and only log. Nulling feedTask lets the
   * next loadFeed run immediately.
   */
  public void cancelRequest() {
    if (feedTask != null && feedCall != null) {
      Log.i(TAG, "Start request canceling");
      feedCall.cancel();
      feedCall = null;
      feedTask = null;
    } else {
      Log.i(TAG, "Do not need to cancel request");
    }
  }

  /**
   * Applies a successful response according to the params key. A first or near load shows a
   * type-specific empty screen or rebuilds the adapter through InitAdapterTask. LATER adds posts
   * on top, and FROM or PAGE adds them at the bottom.
   */
  private void fetchFeed(PostsResponseModel response,
      @QueryMap final Map<String, Integer> params, boolean scrollToTop) {
    // Runs before the empty check, so an empty bookmarks page still advances the counter.
    if (type == FragmentType.BOOKMARKED_POSTS) {
      page++;
    }
    if (params.isEmpty() || params.containsKey(NEAR)) {
      // The response counts as empty only when posts is non-null and empty and secrets is null or
      // empty. A null posts list goes to InitAdapterTask.
      if (response.posts != null && response.posts.isEmpty()
          && (response.secrets == null || response.secrets.isEmpty())) {
        switch (type) {
          case CATEGORY:
          case FEED:
          case BEST:
          default:
            // The default also covers the types not named here, such as SHUFFLE and NEAR_POSTS.
            listController.showEmpty(R.drawable.olen_nosecrets, R.string.empty_feed);
            break;
          case BOOKMARKED_POSTS:
            ViewUtil.viewGone(recycler);
            listController.showEmpty(R.drawable.olen_nosecrets,
                R.string.empty_bookmarks);
            break;
          case MY_PUBLISHED_SECRETS:
            listController.showEmpty(R.drawable.olen_nosecrets,
                R.string.empty_my_published_secrets);
            // The empty screen of published secrets gets a button that opens the FAQ entry through
            // the main nav controller, if there is one.
            listController.setBtnListener(R.string.faq_why_dont_publish_title, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                NavController navController = getMainNavController();
                if (navController != null) {
                  navController.navigate(R.id.faq,
                      FAQFragment.getFAQBundle(getString(R.string.faq_why_dont_publish), getString(R.string.help)));
                }
              }
            });
            listController.showButton();
            break;
          case MY_NOT_PUBLISHED_SECRETS:
            listController.showEmpty(R.drawable.olen_nosecrets,
                R.string.empty_my_not_published_secrets);
            listController.showRoundButton(R.string.write_secret, v -> BaseFragmentCommonLogicKt.createSecret(this));
            break;
          case LIKED:
            // Picks the "my emotions" text when the query holds no user_id, and the other user's
            // text when it does.
            listController
                .showEmpty(R.drawable.olen_noemotions,
                    !query.contains("user_id") ? R.string.empty_my_emotions
                    : R.string.empty_emotions);
            break;
          case SEARCH:
            // getString throws IllegalStateException when the fragment is no longer attached,
            // which happens when the search response arrives after the screen closed.
            try {
              listController.showEmpty(R.drawable.olen_search_noresults,
                  getString(R.string.empty_search));
            } catch (IllegalStateException e) {
              Log.e(TAG, "Response on search request was received after fragment had closed", e);
            }
        }

        // The spinner is stopped here only for the empty branch. The adapter branch hands the
        // response to InitAdapterTask instead.
        swipeRefreshLayout.setRefreshing(false);
      } else {
        new InitAdapterTask(this, response, scrollToTop).execute();
      }
    } else if (params.containsKey(LATER)) {
      // LATER and FROM responses call the adapter directly, so they rely on an adapter built by an
      // earlier first load.
      adapter.processNewPostsOnTop(response);
    } else if (params.containsKey(FROM) || params.containsKey(FeedFragment.PAGE)) {
      adapter.processNewPostsOnBottom(response);
    }
  }

  /**
   * Uses the same branching as the error callback in loadFeed, but navigates to auth through this
   * fragment's own nav controller and returns right after the toast when a list exists.
   */
  private void obtainError(ApiError.Error error, final Map<String, Integer> params) {
    if (error.getCode() == ApiError.ERROR_NO_AUTH) {
      NavHostFragment.findNavController(FeedFragment.this).popBackStack();
      NavHostFragment.findNavController(FeedFragment.this).navigate(R.id.action_main_to_auth);
    } else {
      if ((!params.isEmpty() && !params.containsKey(FeedFragment.NEAR))
          || swipeRefreshLayout == null || recycler == null || listController == null) {
        if (params.containsKey(FeedFragment.LATER) && adapter != null) {
          adapter.showErrorOnTop(R.string.feed_error_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              PostModel firstPost = adapter.getFirstPost(false);
              if (firstPost != null) {
                adapter.showLoadingOnTop();
                loadTop(firstPost.id);
              } else {
                Log.d(TAG, "Can't load posts on top. Reason: First post is null");
              }
            }
          });
        } else if ((params.containsKey(FeedFragment.FROM)
            || params.containsKey(FeedFragment.PAGE)) && adapter != null) {
          adapter.showErrorOnBottom(R.string.feed_error_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (params.containsKey(FeedFragment.FROM)) {
                Integer lastId = adapter.getLastPostId();
                if (lastId != null) {
                  adapter.showLoadingOnBottom();
                  loadBottom(lastId);
                } else {
                  Log.d(TAG, "Can't load posts on bottom. Reason: Last post is null");
                }
              } else if (params.containsKey(FeedFragment.PAGE)) {
                adapter.showLoadingOnBottom();
                loadNextPage();
              }
            }
          });
        }
      } else {
        swipeRefreshLayout.setRefreshing(false);
        if (adapter != null) {
          error.showErrorToast(getContext());
          return;
        }
        ViewUtil.viewGone(recycler);
        listController.showError(error);
      }
    }
  }

  /**
   * The search start state shows the search prompt in place of results until a query is run.
   */
  public void showInitialState() {
    listController.showEmpty(R.drawable.olen_search, R.string.faq_search);
  }

  public void setSearchText(String searchText) {
    this.searchText = searchText;
  }

  /**
   * Plain first load with the current query, no paging key and no scroll to top.
   */
  public void loadFeed() {
    Log.i(TAG, "Start posts loading");
    loadFeed(query, Collections.emptyMap());
  }

  public void loadFeed(boolean scrollToTop) {
    // Shows the spinner at once, including for programmatic reloads such as showNewPosts and the
    // notification handlers. It is stopped instead when another load is in flight and this one is
    // dropped.
    swipeRefreshLayout.setRefreshing(feedTask == null);
    Log.i(TAG, "Start posts loading");
    loadFeed(query, Collections.emptyMap(), scrollToTop);
  }

  /**
   * Подгрузка наверх
   *
   * @param id id первого поста
   */
  public void loadTop(int id) {
    Log.i(TAG, "Start top posts loading. First post id: " + id);
    loadFeed(query, Collections.singletonMap(FeedFragment.LATER, id));
  }

  /**
   * FROM carries the id of the last shown post, and fetchFeed adds the returned posts below it.
   */
  public void loadBottom(int id) {
    Log.i(TAG, "Start bottom posts loading. Last post id: " + id);
    loadFeed(query, Collections.singletonMap(FeedFragment.FROM, id));
  }

  /**
   * NEAR counts as a first load in fetchFeed and the error handler, so the list is rebuilt around
   * the given post rather than appended to.
   */
  public void loadNearPosts(int id) {
    Log.i(TAG, "Start near posts loading. Near post id: " + id);
    loadFeed(query, Collections.singletonMap(FeedFragment.NEAR, id));
  }

  /**
   * Подгрузка следующей страницы постов
   */
  public void loadNextPage() {
    // The query is empty. For bookmarks the endpoint reads the page field itself, and the PAGE key
    // only steers fetchFeed and the error handler to the bottom path.
    Log.i(TAG, "Start next page posts loading. Page: " + page);
    loadFeed("", Collections.singletonMap(FeedFragment.PAGE, page));
  }

  /**
   * Проверяет наличие новых постов
   */
  public void checkNewPosts() {
    // Skipped while a check or a feed load is pending. Callers must ensure the adapter exists, as
    // onResume does.
    if (checkNewPostsTask != null || feedTask != null) {
      return;
    }

    final PostModel firstPost = adapter.getFirstPost(true);
    if (firstPost == null) {
      Log.e(TAG, "Can't start new posts check. Reason: Can't find first post id");
      return;
    }

    checkNewPostsTask = new ApiCallback<NewPostsCheckModel>() {

      @Override
      public void onResponse(NewPostsCheckModel response) {
        // Cleared first, so the early returns below never block a later check.
        checkNewPostsTask = null;
        if (response.count == 0) {
          Log.i(TAG, "Don't need to update feed. Reason: current posts are latest");
          return;
        }
        if (getMainActivity() == null || adapter == null) {
          Log.e(TAG, "Can't show check new posts button. Reason: Activity or adapter is null");
          return;
        }

        Log.i(TAG, "Feed can be updated. New posts count: " + response.count);
        // Any non-zero count only reveals the new-posts button through FeedUtil. The feed itself
        // reloads only when showNewPosts is called.
        FeedUtil.INSTANCE.changeShowNewPostsButtonVisibility(View.VISIBLE);
      }

      @Override
      public void onError(ApiError.Error error) {
        Log.e(TAG, "Can't check for new posts. Reason: " + error.getMessage());
        checkNewPostsTask = null;
      }

    };

    BribeRiaApp.getApi().checkForNewPosts(firstPost.id).enqueue(checkNewPostsTask);
  }

  /**
   * Reloads the first page with the spinner shown and scrolls to the top once the adapter is
   * rebuilt.
   */
  public void showNewPosts() {
    loadFeed(true);
  }

  /**
   * When the list is not already at the top, it first jumps to position 1, so the smooth scroll
   * only animates the last row. For example, from position 80 it jumps to 1 and then glides to 0.
   */
  public void scrollToTop() {
    LinearLayoutManager layoutManager;
    boolean isAtTop = false;

    if (recycler.getLayoutManager() instanceof LinearLayoutManager) {
      layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
      if (layoutManager.findFirstVisibleItemPosition() == 0) {
        isAtTop = true;
      }
    }
    if (adapter != null) {
      if (!isAtTop) {
        recycler.scrollToPosition(1);
      }
      recycler.smoothScrollToPosition(0);
    }
  }

  /**
   * Main feed only. It stores the folded fixed post ids from FeedUtil as JSON under
   * "feed_folded_fixed_posts_ids", on refresh and when the view is destroyed.
   */
  private void saveFoldedFixedPosts() {
    if (this.type == FragmentType.FEED && adapter != null) {
      PrefsManager.save("feed_folded_fixed_posts_ids",
          BribeRiaApp.GSON.toJson(FeedUtil.INSTANCE.getFoldedFixedPostsIds()));
    }
  }

  @Override
  public void didReceivedNotification(int id, Object... args) {
    // feedRandomCategoryChosen reloads the shuffle feed with the current random category, or all
    // categories when none is chosen. For example, category id 7 gives "/random?category_id=7".
    // feedBestPeriod reloads the best feed for the newly chosen period.
    if (NotificationCenter.feedRandomCategoryChosen == id && type == FragmentType.SHUFFLE) {
      if (FeedUtil.INSTANCE.getRandomPostsCategory() == null) {
        query = "/random";
        loadFeed(true);
      } else {
        query = "/random?category_id=" + FeedUtil.INSTANCE.getRandomPostsCategory().id;
        loadFeed(true);
      }
    } else if (NotificationCenter.feedBestPeriod == id && type == FragmentType.BEST) {
      sendBestPostsPeriodEvent();
      query = getBestPostsQueryByPeriod(FeedUtil.INSTANCE.getBestPostsPeriod());
      loadFeed(true);
    }
  }

  @Override
  public void onDestroyView() {
    // These two calls match the two addObserver calls in onViewCreated.
    NotificationCenter.INSTANCE
        .removeObserver(this, NotificationCenter.feedBestPeriod);
    NotificationCenter.INSTANCE
        .removeObserver(this, NotificationCenter.feedRandomCategoryChosen);
    // Clearing feedTask lets the load started by the next onViewCreated pass the busy check.
    if (feedTask != null) {
      feedTask = null;
    }
    saveFoldedFixedPosts();
    super.onDestroyView();
  }

  private boolean isMySecretsFeed() {
    return type == FragmentType.MY_NOT_PUBLISHED_SECRETS
        || type == FragmentType.MY_PUBLISHED_SECRETS;
  }

  /**
   * Запоминает id последнего полностью видимого поста
   */
  private void saveLastViewedPostId() {
    try {
      if (!adapter.getPostsList().isEmpty()) {
        int lastVisiblePos = -1;
        if (recycler.getLayoutManager() instanceof LinearLayoutManager) {
          LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
          lastVisiblePos = layoutManager.findLastCompletelyVisibleItemPosition();
        }

        Log.i(TAG, "Last completely visible position: " + lastVisiblePos);

        if (lastVisiblePos != -1) {
          for (int i = lastVisiblePos; i >= 0; i--) {
            Object listObject = adapter.getPostsList().get(i);
            if (listObject instanceof PostModel) {
              PostModel tempPost = (PostModel) listObject;
              if (tempPost.isPost() && tempPost.id > 0) {
                if (lastVisiblePos > 0) {
                  Log.i(TAG, "Need to save last visible post id. Id: " + tempPost.id);
                  FeedUtil.INSTANCE.setLastViewedPostId(tempPost.id);
                  break;
                } else {
                  Log.i(TAG, "Need to clear last visible post id. Reason: it's the first post");
                  FeedUtil.INSTANCE.setLastViewedPostId(-1);
                  break;
                }
              }
            }
          }
        } else {
          Log.e(TAG, "Can't save last visible comment. Reason: Position equals -1");
        }
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // New posts are checked only for the main feed and only once an adapter exists, because
    // checkNewPosts reads the adapter's first post.
    if (this.type == FragmentType.FEED && adapter != null) {
      checkNewPosts();
    }
    recycler.addOnScrollListener(postScrollListener);
    // Reports the posts already on screen right away, since a scroll listener alone would only
    // fire after the next scroll.
    postScrollListener.sendVisiblePosts(recycler);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (this.type == FragmentType.FEED) {
      // Saved on every pause, so a later start of the main feed can reload near this post.
      saveLastViewedPostId();
    }
    recycler.removeOnScrollListener(postScrollListener);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (adapter != null) {
      // Sends the viewed posts collected in FeedUtil once the screen stops, but only if an adapter
      // was ever built.
      FeedUtil.INSTANCE.sendViewedPosts();
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // The comments screen result updates one post's comment icon state. A missing postId (-1) is
    // ignored, and a missing state defaults to 1.
    if (requestCode == PostCommentsFragment.REQUEST_IS_NEED_TO_UPDATE_COMMENTS_ICON_STATE && resultCode == Activity.RESULT_OK &&
            data != null && adapter != null) {
      int updatedPostId = data.getIntExtra("postId", -1);
      if (updatedPostId != -1) {
        adapter.updatePostCommentState(updatedPostId, data
                .getIntExtra("post_comments_icon_state", 1));
      }
    } else if (requestCode == 245 && resultCode == Activity.RESULT_OK && adapter != null) {
      if (data != null) {
        DialogManager.getSuccessBillingDialog(data.getStringExtra(KEY_PERIOD))
            .show(getFragmentManager(), DialogManager.TAG);
        adapter.removeInternalAdsFromFeed();
      }
    }
  }

  /**
   * The query is derived from the given period, and onViewCreated sends the period analytics event
   * for BEST.
   */
  public static FeedFragment getBest(int bestPeriod) {
    FeedFragment fragment = new FeedFragment();
    Bundle arguments = new Bundle(3);
    arguments.putSerializable(KEY_FEED_TYPE, FragmentType.BEST);
    // The query is fixed when the fragment is created. A later period change reaches it through
    // feedBestPeriod.
    String query = FeedFragment.getBestPostsQueryByPeriod(bestPeriod);
    arguments.putString(KEY_QUERY, query);
    fragment.setArguments(arguments);

    return fragment;
  }

  /**
   * A null categoryId stores neither query nor title, so the feed loads with query "" and the app
   * name as title. For example, base "/cat" and id 4 give "/cat?category_id=4".
   */
  public static FeedFragment getCategory(Integer categoryId, String categoryName,
      String baseQuery) {
    FeedFragment fragment = new FeedFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(KEY_FEED_TYPE, FragmentType.CATEGORY);
    if (categoryId != null) {
      bundle.putString(KEY_QUERY, baseQuery + "?category_id=" + categoryId);
      bundle.putString(KEY_TITLE, categoryName);
    }
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Returns a bundle for navigation, not a fragment. Examples: uid 12 without type gives
   * "/liked?user_id=12", uid 12 with type "a" gives "/liked?user_id=12&type=a", and uid -1 with
   * type "a" gives "/liked?&type=a".
   */
  public static Bundle getLiked(int uid, String fallowId) {
    Bundle bundle = new Bundle(2);
    bundle.putSerializable(KEY_FEED_TYPE, FragmentType.LIKED);
    bundle.putString(KEY_QUERY,
        "/liked" + (uid != -1 ? "?user_id=" + uid : "")
            + (fallowId != null && !fallowId.isEmpty()
                ? (uid != -1 ? "&type=" : "?&type=") + fallowId : ""));
    return bundle;
  }

  public static FeedFragment getMyNotPublishedSecrets() {
    FeedFragment fragment = new FeedFragment();
    Bundle bundle = new Bundle(1);
    bundle.putSerializable(KEY_FEED_TYPE, FragmentType.MY_NOT_PUBLISHED_SECRETS);
    fragment.setArguments(bundle);
    return fragment;
  }

  public static FeedFragment getMyPublishedSecrets() {
    FeedFragment fragment = new FeedFragment();
    Bundle bundle = new Bundle(1);
    bundle.putSerializable(KEY_FEED_TYPE, FragmentType.MY_PUBLISHED_SECRETS);
    fragment.setArguments(bundle);
    return fragment;
  }

  public static FeedFragment getBookmarks() {
    FeedFragment fragment = new FeedFragment();
    Bundle bundle = new Bundle(1);
    bundle.putSerializable(KEY_FEED_TYPE, FragmentType.BOOKMARKED_POSTS);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * The id becomes startFromPostId. With 0, onViewCreated does a plain load instead of a near
   * load.
   */
  public static FeedFragment getNearPosts(int lastViewedPostId) {
    FeedFragment f = new FeedFragment();
    Bundle bundle = new Bundle(1);
    bundle.putSerializable(KEY_FEED_TYPE, FragmentType.NEAR_POSTS);
    bundle.putInt("startFromPostId", lastViewedPostId);
    f.setArguments(bundle);
    return f;
  }

  public static FeedFragment getShuffle() {
    FeedFragment f = new FeedFragment();
    Bundle bundle = new Bundle(2);
    bundle.putSerializable(KEY_FEED_TYPE, FragmentType.SHUFFLE);
    // Starts on all categories. didReceivedNotification later swaps in a category query.
    bundle.putString(KEY_QUERY, "/random");
    f.setArguments(bundle);
    return f;
  }

  /**
   * Carries no query. onViewCreated shows the search prompt instead of loading until a search is
   * run.
   */
  public static FeedFragment getSearch() {
    FeedFragment fragment = new FeedFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(KEY_FEED_TYPE, FragmentType.SEARCH);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Maps a period string id to the best posts path. Year, month, week and day get their own
   * suffix, and any other id gives "/top".
   */
  private static String getBestPostsQueryByPeriod(int bestPeriod) {
    String query;
    switch (bestPeriod) {
      default:
        query = "/top";
        break;
      case R.string.of_year:
        query = "/top/year";
        break;
      case R.string.of_month:
        query = "/top/month";
        break;
      case R.string.of_week:
        query = "/top/week";
        break;
      case R.string.of_day:
        query = "/top/day";
        break;
    }
    return query;
  }
}
