package ru.briberia.android.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import kotlinx.android.synthetic.main.fragment_activities.*
import ru.briberia.android.ActivitiesGraphDirections
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.NotificationCenter
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.notifications.ActivitiesResponseModel
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.ui.other.PinCodeFragment
import ru.briberia.android.ui.other.PinCodeViewModel
import ru.briberia.android.utils.extensions.setOnClickListenerWithLock
import ru.briberia.android.utils.extensions.showAuthIfUnauthorized
import ru.briberia.android.utils.extensions.showPinCode

/**
 * Builds the activity list only after the auth check passes and no pin is pending; the adapter
 * lives on the fragment, so a recreated view reuses loaded data instead of reloading.
 */
class ActivitiesFragment : BaseFragment() {

    /**
     * Assigned only in showNotifications, so loadNotifications must not run before that method has
     * been called.
     */
    lateinit var listController: ListController

    private val pinCodeVm: PinCodeViewModel by activityViewModels()
    /**
     * Created with the fragment rather than the view, so it keeps its data when the view is
     * destroyed and recreated.
     */
    private val adapter = ActivitiesAdapter(this)
    /**
     * Non-null exactly while a request is in flight; both callbacks reset it to null, which
     * unblocks the next load.
     */
    private var activitiesRequest: ApiCallback<ActivitiesResponseModel>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initRootView {
            inflater.inflate(R.layout.fragment_activities, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showAuthIfUnauthorized(ActivitiesFragmentDirections.actionActivitiesToAuth()) {
            showPinCode(pinCodeVm, PinCodeFragment.NOTIFICATIONS, ActivitiesGraphDirections.actionActivitiesToPinCodeFragment(PinCodeFragment.NOTIFICATIONS))
            // While a pin is still required, the list, buttons and swipe handler are left unset
            // here.
            if (!pinCodeVm.isPinRequired(PinCodeFragment.NOTIFICATIONS)) {
                showNotifications()
            }
        }

        sendScreenName("Notifications")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the isPinRequired(NOTIFICATIONS) check in onViewCreated, which runs again when the
        // view is recreated.
        pinCodeVm.resetPin(PinCodeFragment.NOTIFICATIONS)
    }

    private fun showNotifications() {
        clearNotifications.setOnClickListenerWithLock {
            AlertDialog.Builder(requireContext(), R.style.AppAlertDialog)
                    .setTitle(R.string.are_you_sure)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.clear) { dialog, _ ->
                        adapter.clearNotifications()
                        dialog.dismiss()
                    }
                    .setCancelable(true)
                    .show()
        }

        swipeRefresh.setColorSchemeResources(R.color.spannable_primary)
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg)
        swipeRefresh.setOnRefreshListener { loadNotifications() }

        // A recreated RecyclerView starts without an adapter, so the retained adapter is attached
        // again.
        if (recycler.adapter == null) {
            recycler.adapter = adapter
        }

        // The retry lambda reads listController, which this same statement assigns; that works
        // only because the lambda runs later.
        listController = ListController(list_controller) {
            listController.showLoading()
            loadNotifications()
        }

        // First visit: hide the clear button and load. Returning with loaded items: show it.
        // Returning with an empty loaded list: hide it.
        if (!adapter.isInitialized) {
            clearNotifications.visibility = View.GONE
            loadNotifications()
        } else if (adapter.notifications.isNotEmpty()) {
            clearNotifications.visibility = View.VISIBLE
        } else {
            clearNotifications.visibility = View.GONE
        }
    }

    /**
     * Загружает информацию об активностях
     */
    private fun loadNotifications() {
        // A second refresh while one is pending is dropped rather than queued.
        if (activitiesRequest != null) {
            return
        }
        // The full loading state shows only before the first result; later refreshes rely on the
        // swipe spinner.
        if (!adapter.isInitialized) {
            listController.showLoading()
        }
        activitiesRequest = object : ApiCallback<ActivitiesResponseModel>() {
            override fun onResponse(response: ActivitiesResponseModel) {
                // Cleared before the context check so a detached fragment does not block future
                // loads.
                activitiesRequest = null
                // Обнуляем бейдж
                UserManager.setActivityBadge(0)
                // Отправляем уведомление интерфейсу
                NotificationCenter.postNotificationUI(NotificationCenter.badgesNotify)
                // The badge reset and broadcast above still happen when the fragment has no
                // context; only the view updates are skipped.
                if (context == null) {
                    return
                }
                // Отображаем список активностей
                recycler?.visibility = View.VISIBLE
                // Выключаем анимацию
                swipeRefresh?.isRefreshing = false
                // Проводим инициализацию адаптера
                adapter.init(response)
            }

            override fun onError(error: ApiError.Error) {
                activitiesRequest = null
                // Errors arriving while the fragment is not visible leave the spinner and list
                // untouched.
                if (!userVisibleHint) {
                    return
                }
                swipeRefresh?.isRefreshing = false
                // After a failed refresh, already loaded items stay on screen instead of being
                // replaced by the error view.
                if (!adapter.isInitialized) {
                    listController.showError(error)
                }
            }
        }
        // The non-null assertion holds because the callback was assigned just above on this
        // thread.
        BribeRiaApp.getApi().getActivities().enqueue(activitiesRequest!!)
    }
}
