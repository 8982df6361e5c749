/*
 * Shows the user's activity notifications as a list fetched from the server, with pull-to-refresh,
 * a retry button on the error state, an empty state and a confirmed "clear" action in the toolbar
 * menu. Every load goes through loadNotifications, which uses the loadRequest field as an
 * in-flight guard: while a request is pending, further swipes or retries add nothing, and both
 * callbacks reset the field when they finish. A successful non-empty response replaces the
 * adapter, and the clear action works on whichever adapter is current.
 */
package ru.briberia.android.ui.notifications;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.notifications.ActivitiesResponseModel;
import ru.briberia.android.network.Api;
import ru.briberia.android.ui.MainActivity;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class ActivitiesFragment extends BaseFragment {

    /**
     * Log tag for this fragment's messages; being a public instance field, it is read as
     * ActivitiesFragment.this.TAG from the request callbacks.
     */
    public final String TAG = Log.getNormalizedTag(ActivitiesFragment.class);

    private SwipeRefreshLayout swipeRefreshLayout;

    public RecyclerView recycler;

    private ActivitiesAdapter adapter;

    public ListController listController;

    /**
     * Non-null exactly while a notifications request is queued or running; loadNotifications
     * checks it so that only one load is in flight.
     */
    private Api.Methods.Notifications.Activities loadRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        swipeRefreshLayout = (SwipeRefreshLayout) find(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // If a load is already pending, this swipe starts nothing new; the spinner is stopped by
        // the pending request's callback instead.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotifications();
            }
        });

        recycler = (RecyclerView) find(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // The error view's retry switches back to the loading state before reloading, because
        // loadNotifications itself only hides the list.
        listController = new ListController(find(R.id.item_error), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listController.showLoading();

                loadNotifications();
            }
        });

        listController.showLoading();

        loadNotifications();

        sendScreenName("Notifications");
    }

    /**
     * Hides the list, queues one Activities request and, on completion, shows one of three
     * outcomes: the list, the empty state or the error state.
     */
    private void loadNotifications() {
        if (loadRequest == null) {
            ViewUtil.viewGone(recycler);

            // The field is assigned inside the add call, so the guard is already set by the time
            // the request sits in the queue.
            BribeRiaApp.requestQueue().add(loadRequest = new Api.Methods.Notifications.Activities() {
                @Override
                public void onResponse(ActivitiesResponseModel response) {
                    Log.i(TAG, "Activities was loaded " + response.toString());

                    listController.hideStates();
                    ViewUtil.viewShow(recycler);
                    swipeRefreshLayout.setRefreshing(false);
                    // Each non-empty response builds a fresh adapter rather than updating the old
                    // one.
                    if (response.activities.size() > 0) {
                        adapter = new ActivitiesAdapter(ActivitiesFragment.this, response);
                        recycler.setAdapter(adapter);

                        // Only a non-empty result makes the toolbar menu item at position 2
                        // visible; the empty and error branches leave it as it was.
                        getToolbar().getMenu().getItem(2).setVisible(true);
                    } else {
                        // The adapter is dropped so that the clear dialog, which checks for null,
                        // has nothing to act on while the empty state is shown.
                        adapter = null;
                        recycler.setAdapter(null);
                        listController.showEmpty(R.drawable.olen_nonotifications, R.string.empty_notifications);
                    }

                    // The guard is released last, after the views are updated, so a reload cannot
                    // start in the middle of this callback.
                    loadRequest = null;
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Can't load notifications", error);

                    swipeRefreshLayout.setRefreshing(false);

                    ViewUtil.viewGone(recycler);
                    listController.showError(error);

                    loadRequest = null;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The clear action asks for confirmation first; the negative button has no listener and
        // simply dismisses the dialog.
        if (id == R.id.action_clear_notifications) {
            new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
                    .setTitle(R.string.are_you_sure)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.clear,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The adapter is null before the first successful load and
                                    // after an empty result, and in those cases confirming does
                                    // nothing.
                                    if (adapter != null) {
                                        adapter.clearNotifications();
                                    }
                                    dialogInterface.dismiss();
                                }
                            })
                    .setCancelable(true)
                    .show();
        }

        // Control always reaches super, even after the clear dialog has been shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getToolbar().setTitle(R.string.notifications);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // On leaving the screen, the main menu's badge is hidden through the static
        // MainActivity.menuAdapter.
        MainActivity.menuAdapter.hideBadge(true);
    }

}
