/*
 * Shows the user's notification list and routes each tap to a rating FAQ, a comment thread, a
 * single post or a profile. onViewCreated decides whether anything is set up: unauthorized users
 * are sent to login, and a locked pin-code mode sends the user to the pin screen without calling
 * setupViews. setupViews wires the adapter, swipe refresh and ListController, then starts a load
 * only if the adapter holds no data yet. The loadListener field marks a request in flight and lets
 * callbacks from a replaced or cleared listener ignore themselves; onDestroyView clears it and
 * locks the pin mode again.
 */
package ru.briberia.android.ui.activities

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import resources.R
import databinding.FragmentNotificationsBinding
import extensions.setClickListener
import extensions.showSnackbar
import comments.CommentSource
import notifications.NotificationType
import notifications.NotificationsResponse
import base.BaseFragment
import navigation.Router
import loading.LoadResult
import loading.LoadListener
import adapters.NotificationsAdapter
import data.NotificationsRepository
import data.Session
import push.PushNotifications
import org.koin.android.ext.android.inject
import ru.briberia.android.BribeRiaApp
import ru.briberia.core.navigation.Destination
import ru.briberia.libs.network.profile.endpoints.models.UserRole
import lists.ListController
import viewmodels.NotificationsViewModel

/**
 *
 * Экран с уведомлениями
 *
 */
class NotificationsFragment : BaseFragment<FragmentNotificationsBinding>(
    R.layout.fragment_notifications,
    FragmentNotificationsBinding::bind,
) {

    /**
     * Scoped to the activity, so the lock state it keeps outlives this fragment's views.
     */
    val viewModel: NotificationsViewModel by activityViewModels()
    private val router: Router by inject()
    private val session: Session by inject()
    private val repository: NotificationsRepository by inject()

    /**
     * Non-null only while a request is pending; loadNotifications returns early then, so swipe
     * refresh and retry never stack requests.
     */
    private var loadListener: LoadListener<NotificationsResponse>? = null
    /**
     * Held by the fragment rather than the view, so loaded items survive view recreation, which is
     * what the isLoaded checks in setupViews rely on.
     */
    private val adapter = NotificationsAdapter(
        this,
        session,
        clickListener = this::onNotificationSelected,
        userClickListener = this::onNotificationUserClick,
    )

    /**
     * Assigned in setupViews, so onRetryClick and loadNotifications must only run after that call.
     */
    lateinit var listController: ListController

    private fun onNotificationSelected(notification: NotificationsResponse.Notification) {
        openNotification(notification)
    }

    /**
     * Moderator profiles are never opened; a notification without a user falls back to the normal
     * routing in openNotification.
     */
    private fun onNotificationUserClick(notification: NotificationsResponse.Notification) {
        val user = notification.user
        if (user != null) {
            if (user.role == UserRole.MODERATOR) {
                showSnackbar(requireContext(), binding.root, getString(R.string.moderator_profile_close_error))
            } else {
                router.navigate(Destination.Profile(user))
            }
        } else {
            openNotification(notification)
        }
    }

    private fun showClearDialog(view: View) {
        AlertDialog.Builder(
            requireContext(),
            R.style.AlertDialogTheme,
        )
            .setTitle(R.string.clear_notifications_caption)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.action_ok, this::onClearConfirmed)
            .setCancelable(true)
            .show()
    }

    /**
     * Confirming clears the adapter's items; the clear button's visibility is not changed here.
     */
    private fun onClearConfirmed(dialogInterface: DialogInterface, index: Int) {
        adapter.clear()
        dialogInterface.dismiss()
    }

    private fun onRefresh(binding: FragmentNotificationsBinding) = loadNotifications(binding)

    /**
     * Shows the loading state itself, because loadNotifications only does so while the adapter has
     * no data.
     */
    private fun onRetryClick(view: View) {
        listController.showLoading()
        loadNotifications(binding)
    }

    private fun loadNotifications(binding: FragmentNotificationsBinding) {
        // A second call while a request is pending is dropped, not queued.
        if (loadListener != null) {
            return
        }

        // With data already shown, the list stays visible during a refresh and only the swipe
        // spinner indicates progress.
        if (!adapter.isLoaded()) {
            listController.showLoading()
        }

        // Assigned before enqueue through also, so the field already holds this listener when its
        // callbacks arrive.
        loadListener =
            object : LoadListener<NotificationsResponse> {
                override fun onSuccess(response: NotificationsResponse) {
                    Log.d(
                        this::class.java.simpleName,
                        "Activities has been loaded. Size: ${response.notifications.size}",
                    )

                    // A callback for a destroyed view is no longer the current listener.
                    if (loadListener !== this) return

                    // Cleared first so the next refresh or retry can start a new request.
                    loadListener = null

                    // A successful load resets the unread counter to zero and cancels the push
                    // notification with id 4.
                    session.setNotificationsCount(0)
                    PushNotifications.cancel(4)

                    val recycler = binding.content.recycler
                    recycler.isVisible = true

                    binding.swipeRefresh.isRefreshing = false

                    // On an empty response the clear button is hidden and the empty state is
                    // shown.
                    if (response.notifications.isEmpty()) {
                        // The adapter is updated before the empty state is shown, so stale items
                        // are dropped even when the response has none.
                        adapter.update(response)
                        binding.clearNotifications.isGone = true
                        listController.showEmpty(R.drawable.vector_smile_sad, R.string.empty_states_START_UNDEFINED_title)
                    } else {
                        listController.showContent()
                        binding.clearNotifications.isVisible = true
                        adapter.update(response)
                    }
                }

                override fun onError(error: LoadResult.LoadError) {
                    Log.e(
                        this::class.java.simpleName,
                        "Can't load activities. Reason: ${error.message}",
                        null,
                    )

                    // Same identity check as onSuccess; the in-flight marker is cleared even if
                    // the fragment is not visible.
                    if (loadListener !== this) return
                    loadListener = null
                    // When not visible, the method returns before the spinner is stopped or an
                    // error is shown.
                    if (!userVisibleHint) return
                    binding.swipeRefresh.isRefreshing = false
                    // The error state replaces the list only when nothing was loaded before;
                    // otherwise the old items stay on screen.
                    if (!adapter.isLoaded()) listController.showError(error)
                }
            }.also {
                BribeRiaApp.api().notifications().enqueue(it)
            }
    }

    /**
     * NEXT_RANK opens the rating FAQ; otherwise postId above zero wins over the user, and
     * commentId above zero picks the thread. For example, postId 12 with commentId 0 opens
     * SinglePost(12), and postId 0 with no user does nothing.
     */
    private fun openNotification(notification: NotificationsResponse.Notification) {
        when (notification.type) {
            NotificationType.NEXT_RANK -> {
                router.navigate(Destination.FaqDetails(
                    Destination.FaqDetails.Mode.Faq(
                        getString(R.string.rating),
                        getString(R.string.rating_details),
                    )
                ))
            }

            else -> {
                if (notification.postId > 0) {
                    if (notification.commentId > 0) {
                        router.navigate(
                            Destination.PostComments(
                                postId = notification.postId,
                                commentId = notification.commentId,
                                rootCommentId = notification.rootCommentId,
                                isSubthreads = false,
                                source = CommentSource.Feed))
                    } else {
                        // index and position are -1 because the post is opened alone, not from a
                        // list position.
                        val args: Destination = Destination.Feed(
                            mode = Destination.Feed.Mode.SinglePost(
                                id = notification.postId,
                                index = -1,
                                position = -1
                            )
                        )
                        router.navigate(args)
                    }
                } else if (notification.user != null) {
                    val user = notification.user
                    if (user.role == UserRole.MODERATOR) {
                        showSnackbar(requireContext(), view, getString(R.string.moderator_profile_close_error))
                    } else {
                        router.navigate(Destination.Profile(user))
                    }
                }
            }
        }
    }

    private fun setupViews() {
        setClickListener(binding.clearNotifications, this::showClearDialog)
        binding.swipeRefresh.setColorSchemeResources(R.color.colorAccent_noChange)
        binding.swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.dialog_background_noChange)
        binding.swipeRefresh.setOnRefreshListener { onRefresh(binding) }

        // The adapter is attached only once, so a recycler that already has it is not reset.
        if (binding.content.recycler.adapter == null) {
            binding.content.recycler.adapter = adapter
        }

        // Must precede loadNotifications below, which calls listController.showLoading.
        listController = ListController(binding.content.listState.root, this::onRetryClick);

        // Three cases: nothing loaded yet, so load with the button hidden; loaded with items, so
        // show the button; loaded but empty, so keep it hidden.
        if (!adapter.isLoaded()) {
            binding.clearNotifications.isGone = true
            loadNotifications(binding)
        } else if (adapter.items.isNotEmpty()) {
            binding.clearNotifications.isVisible = true
        } else {
            binding.clearNotifications.isGone = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Callbacks still pending now fail the identity check, and the next view can start a fresh
        // load.
        loadListener = null
        // Locks the notifications mode on leaving, so the pin is asked for again on return.
        viewModel.lock(Destination.PinCode.Mode.Notifications, repository)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        if (session.isAuthorized()) {
            val destination = Destination.PinCode.Mode.Notifications
            // A locked mode navigates to the pin screen; setupViews then runs only if the mode is
            // unlocked, leaving listController unassigned otherwise.
            if (viewModel.isLocked(destination, repository)) {
                router.navigate(Destination.PinCode(destination))
            }

            if (!viewModel.isLocked(destination, repository)) {
                setupViews()
            }
        } else {
            router.navigate(Destination.Login(false, true, false))
        }
    }
}
