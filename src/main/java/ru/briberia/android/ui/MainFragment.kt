/*
 * The bottom menu with a nested NavHostFragment whose controller switches the tabs. Once the view
 * exists, the controller is published through navController and handed to the shared
 * MainViewModel. Pushes observed from onCreate route to a comment, a post, a chat or a tab. Badge
 * counts from the signed-in user are refreshed on each badgesNotify between onViewCreated and
 * onDestroyView. The view model's home and leave-underside events both select home_graph.
 */
package ru.briberia.android.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import ru.briberia.android.MainNavGraphDirections
import ru.briberia.android.R
import ru.briberia.android.managers.NotificationCenter
import ru.briberia.android.managers.UserManager
import ru.briberia.android.push.PushNotification
import ru.briberia.android.ui.auth.EmailActionsDialogFragment
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.comments.CommentNavigationSource
import ru.briberia.android.ui.dialogs.DialogManager
import ru.briberia.android.ui.feed.SinglePostFragment
import ru.briberia.android.ui.home.HomeViewModel
import ru.briberia.android.utils.extensions.observe

/**
 * The destination `main`: the bottom menu whose tabs are the nested graphs home_graph,
 * underside_graph, chats_graph, activities_graph and profile_graph. Each tab keeps its own back
 * stack; navController holds the controller of the tabs.
 */
class MainFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Both view models are scoped to the activity, so any fragment of the same activity that asks
     * for the same type gets these instances and sees the calls made here.
     */
    private val mainVm by activityViewModels<MainViewModel>()
    private val homeVm by activityViewModels<HomeViewModel>()
    /**
     * Stays empty until onViewCreated sets it, so observers get a controller only once the tab
     * host exists; a recreated view sets the new host's controller.
     */
    private val tabsNavController = MutableLiveData<NavController>()
    val navController: LiveData<NavController> get() = tabsNavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed for the fragment's life, not its view's: a view made again on the way back
        // from the target would get the same push once more.
        mainVm.pushNotifications().observe(this) { openPushTarget(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the fragment under tabs_nav_host to be a NavHostFragment; any other
        // fragment there throws ClassCastException.
        val host = childFragmentManager.findFragmentById(R.id.tabs_nav_host) as NavHostFragment
        val controller = host.navController
        val bottomNavigation = view.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Menu item ids are matched to destination ids, so each item id must be the id of its
        // nested graph; the reselect handler below relies on the same match.
        NavigationUI.setupWithNavController(bottomNavigation, controller)
        // Tapping the shown tab again goes back to its first screen; on home it also scrolls the
        // shown page to the top.
        bottomNavigation.setOnItemReselectedListener { item ->
            controller.popBackStack((controller.graph.findNode(item.itemId) as NavGraph).startDestinationId, false)
            if (item.itemId == R.id.home_graph) homeVm.scrollHomeToTop()
        }
        tabsNavController.value = controller
        // The view model gets the LiveData, not the controller, so it keeps seeing the current
        // controller after the view is recreated.
        mainVm.navController = navController

        // Paired with the removal in onDestroyView; the immediate updateBadges shows current
        // counts without waiting for the next notification.
        NotificationCenter.addObserver(this, NotificationCenter.badgesNotify)
        updateBadges()

        // A null savedInstanceState means first creation, so a restore does not show the dialog
        // again; missing arguments count as false through the == true check.
        if (savedInstanceState == null && arguments?.getBoolean("isNeedToShowEmailConfirmationDialog") == true) {
            DialogManager.getEmailActionsDialog(EmailActionsDialogFragment.TYPE_EMAIL_CONFIRMATION).show(childFragmentManager, DialogManager.TAG)
        }
        // Observed with the view's lifecycle, so a recreated view does not stack a second observer
        // on the same event.
        mainVm.navigateToHomeScreen().observe(viewLifecycleOwner) {
            view.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.home_graph
        }
        mainVm.leaveUndersideEvents().observe(viewLifecycleOwner) {
            view.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.home_graph
        }
    }

    /**
     * A tapped push opens what it is about: the comment, the secret, the chat or the best secrets.
     */
    private fun openPushTarget(push: PushNotification) {
        // Branch order decides ties: a push with both postId and commentId opens the comments, and
        // one with postId 5, commentId 0 and chatId 3 opens the post. A push matching no branch
        // does nothing.
        when {
            push.postId > 0 && push.commentId > 0 -> navigateTo(
                MainNavGraphDirections.actionMainToPostComments(push.postId, push.commentId, false, CommentNavigationSource.PushNotification)
            )
            push.postId > 0 -> navigateTo(R.id.action_main_to_single_post, SinglePostFragment.getPost(push.postId, -1, null))
            push.chatId > 0 -> navigateTo(MainNavGraphDirections.actionMainToChat(push.chatId, 0, push.title, push.avatar))
            PushNotification.BEST_POSTS_OF_THE_LAST_DAY == push.type -> {
                requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.home_graph
                homeVm.openBestSecrets()
            }
            PushNotification.SYSTEM_MESSAGE == push.type ->
                requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.activities_graph
        }
    }

    private fun updateBadges() {
        // Without a view there is no menu to badge, so the call returns quietly.
        val bottomNavigation = view?.findViewById<BottomNavigationView>(R.id.bottomNavigation) ?: return
        val me = UserManager.me()
        // Each pair is a tab and its count: activityBadge 3 shows 3 on activities_graph, while
        // chatMessageBadge 0 removes the chats badge instead of showing zero.
        listOf(R.id.activities_graph to me.activityBadge, R.id.chats_graph to me.chatMessageBadge).forEach { (tab, count) ->
            if (count > 0) {
                bottomNavigation.getOrCreateBadge(tab).number = count
            } else {
                bottomNavigation.removeBadge(tab)
            }
        }
    }

    override fun didReceivedNotification(id: Int, vararg args: Any) {
        if (id == NotificationCenter.badgesNotify) updateBadges()
    }

    override fun onDestroyView() {
        // Removed before super so no badge update reaches a view being torn down.
        NotificationCenter.removeObserver(this, NotificationCenter.badgesNotify)
        super.onDestroyView()
    }
}
