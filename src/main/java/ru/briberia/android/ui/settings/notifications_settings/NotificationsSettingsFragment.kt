/*
 * Runs the notification settings screen. It shows a JSON copy cached in preferences at once,
 * refreshes it from the server, and sends the user's toggles when the view is torn down. With no
 * cached copy, the load shows a spinner and any error through the list controller. With a cached
 * copy, a silent request replaces the list only if the server copy differs and the user has made
 * no edits. The stored callback allows only one load at a time. On teardown, any edits collected
 * by the adapter are sent, and the response rewrites the cache.
 */
package ru.briberia.android.ui.settings.notifications_settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.models.notifications_settings.Notification
import ru.briberia.android.models.notifications_settings.Notifications
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.utils.ViewUtil

class NotificationsSettingsFragment : BaseFragment() {
    /**
     * Non-null while a load request is in flight, and cleared in both callbacks.
     */
    private var notificationsSettingsTask: ApiCallback<Notifications>? = null

    private lateinit var listController: ListController
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: NotificationsSettingsAdapter
    /**
     * The array currently shown, compared against each server result.
     */
    private var notifications: Array<Notification>? = null

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_list_with_toolbar, container, false)
        return rootView
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { findNavController().popBackStack() }
        this.view!!.findViewById<TextView>(R.id.title).setText(R.string.notifications)

        recycler = findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context
        )
        // Retry from the error state reloads with the spinner.
        listController = ListController(findViewById(R.id.empty), View.OnClickListener {
            loadNotificationsSettings(false)
        })

        val savedNotificationsSettings = PrefsManager.getString("notifications_settings")
        // With nothing cached, the visible spinner path runs. Otherwise the cached list is shown
        // first and refreshed quietly.
        if (savedNotificationsSettings.isEmpty()) {
            loadNotificationsSettings(false)
        } else {
            notifications = Gson().fromJson(savedNotificationsSettings, Array<Notification>::class.java)
            adapter = NotificationsSettingsAdapter(notifications!!)
            recycler.adapter = this.adapter
            loadNotificationsSettings(true)
        }

        sendScreenName("Notification Settings")
    }

    private fun loadNotificationsSettings(updateOnly: Boolean) {
        // Drops overlapping calls, for example a retry tap while the first request is still
        // pending.
        if (notificationsSettingsTask != null) {
            return
        }

        if (!updateOnly) {
            ViewUtil.viewGone(recycler)
            listController.showLoading()
        }

        notificationsSettingsTask = object : ApiCallback<Notifications>() {
            override fun onResponse(notificationsSettings: Notifications) {
                // The list is stored, and the cache rewritten, only when the server list differs
                // in length, order or any element, and the shown list has no unsent user edits.
                val isNotificationsSettingsChanged = isNotificationsSettingsEquals(notifications, notificationsSettings.notifications).not()
                if (isNotificationsSettingsChanged && !(updateOnly && adapter.editedNotifications != null)) {
                    notifications = notificationsSettings.notifications
                    // A fresh adapter starts with no edits, so onDestroyView sends nothing for a
                    // list just loaded from the server.
                    adapter = NotificationsSettingsAdapter(notifications!!)
                    recycler.adapter = adapter
                    PrefsManager.save("notifications_settings", Gson().toJson(notifications))
                }

                // Cleared before the UI update so a later retry can start a new request.
                notificationsSettingsTask = null
                if (!updateOnly) {
                    listController.hideStates()
                    ViewUtil.viewShow(recycler)
                }
            }

            override fun onError(error: ApiError.Error) {
                notificationsSettingsTask = null
                // A failed background refresh stays silent, and the cached list stays on screen.
                if (!updateOnly) {
                    ViewUtil.viewGone(recycler)
                    listController.showError(error)
                }
            }
        }
        BribeRiaApp.getApi().notifications.enqueue(notificationsSettingsTask!!)
    }

    private fun editNotificationsSettings() {
        // Sends only the changed keys. The returned full list becomes the new cache, and the
        // app-level cached response for the profile notifications request is removed.
        BribeRiaApp.getApi().editNotifications(adapter.editedNotifications).enqueue(object : ApiCallback<Notifications>() {
            override fun onResponse(notificationsSettings: Notifications) {
                val notificationsSettingsJson = Gson().toJson(notificationsSettings.notifications)
                PrefsManager.save("notifications_settings", notificationsSettingsJson)
                BribeRiaApp.removeFromCache("https://api.example/api/v3.3/profile/notifications")
            }

            override fun onError(error: ApiError.Error) {
                error.showErrorToast(context)
            }
        })
    }

    /**
     * Two nulls count as equal, and exactly one null counts as unequal. Otherwise sizes and then
     * elements are compared with Notification's equals. For example, cached [a, b] against server
     * [b, a] fails at index 0, so a reordering counts as a change.
     */
    private fun isNotificationsSettingsEquals(list1: Array<Notification>?, list2: Array<Notification>?): Boolean {
        if (list1 == null && list2 == null) {
            return true
        }
        if (list1 != null && list2 != null) {
            if (list1.size != list2.size) {
                return false
            }
            if (list1 === list2) {
                return true
            }
            for (i in list1.indices) {
                if (list1[i] != list2[i]) {
                    return false
                }
            }
            return true
        }
        return false
    }

    override fun onDestroyView() {
        // The adapter is never assigned when nothing was cached and the first load failed or is
        // still pending. The check avoids touching it in that case.
        if (::adapter.isInitialized && adapter.editedNotifications != null) {
            editNotificationsSettings()
        }
        super.onDestroyView()
    }
}
