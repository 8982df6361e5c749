/*
 * Loads the current user's black list from the API and shows it in a RecyclerView, with
 * ListController showing the loading, empty and error states. A finished load builds a new inner
 * adapter over the returned users and gives it the click handlers. Tapping a row opens a snackbar,
 * a deleted-user message or the user's profile. Unbanning removes the row at once and puts it back
 * only if the request fails. The loadCallback field is both the live request callback and the
 * guard against starting a second load while one is in flight.
 */
package ru.briberia.android.ui.blacklist

import adapters.BindingViewHolder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.Callback
import api.Result
import base.ViewBindingFragment
import databinding.FragmentListWithToolbarBinding
import databinding.ItemBlackListUserBinding
import f4.t_2
import helpers.Snackbars
import list.ListController
import navigation.Navigator
import org.koin.android.ext.android.inject
import res.Colors
import res.Drawables
import res.Ids
import res.Layouts
import res.Strings
import responses.BlackListResponse
import ru.briberia.android.BribeRiaApp
import ru.briberia.core.navigation.Destination
import ru.briberia.libs.network.profile.endpoints.models.User
import ru.briberia.libs.network.profile.endpoints.models.UserRole
import utils.Messages
import utils.Views

class BlackListFragment : ViewBindingFragment<FragmentListWithToolbarBinding>(Layouts.fragment_list_with_toolbar, FragmentListWithToolbarBinding::bind) {

    /**
     * Created in onViewCreated before the first load; loadBlackList and the unban path both use
     * it, so they cannot run before that point.
     */
    private lateinit var listController: ListController
    /**
     * Assigned only when a load returns a non-empty list, so unban clicks can only come from rows
     * of an adapter that has been set.
     */
    private lateinit var adapter: BlackListAdapter
    /**
     * Non-null only while a black-list request is in flight; every branch of both callbacks clears
     * it so that retry can load again.
     */
    private var loadCallback: Callback<BlackListResponse>? = null
    private val navigator: Navigator by inject()

    private fun onRetryClick(view: View) {
        loadBlackList()
    }

    private fun onBackClick(view: View) {
        navigator.navigateBack()
    }

    /**
     * The moderator check runs first, so a deleted moderator still gets the snackbar; isDeleted is
     * compared with true, so a null value opens the profile.
     */
    private fun onUserClick(user: User) {
        if (user.role == UserRole.MODERATOR) {
            val messageContainer = viewBinding.root
            Snackbars.show(requireContext(), messageContainer, getString(Strings.moderator_profile_unavailable))
        } else if (user.isDeleted == true) {
            Messages.showDeletedUser(requireContext())
        } else {
            navigator.navigate(Destination.Profile(user))
        }
    }

    /**
     * Example: rows [A, B, C] and B unbanned at position 1 removes B and animates the removal; if
     * the server then fails, B goes back in at index min(1, size). Removing the last row hides the
     * list and shows the empty state instead.
     */
    private fun onUnbanConfirmed(viewBinding: FragmentListWithToolbarBinding, user: User, position: Int) {
        // The row leaves the list before the server answers and is put back if the request fails.
        val listAdapter = adapter
        adapter.users.removeAt(position)
        if (adapter.users.isNotEmpty()) {
            adapter.notifyItemRemoved(position)
        } else {
            Views.hide(viewBinding.content.recyclerView)
            listController.showEmpty(Drawables.empty_black_list, Strings.black_list_empty)
        }
        BribeRiaApp.api().unbanUser(user.id).enqueue(object : Callback<Void>() {
            override fun onSuccess() {
                Log.d("${this::class.java.simpleName}", "${user.name} has been unbanned")
            }

            override fun onError(error: Result.Error) {
                Log.e("${this::class.java.simpleName}", "Can't unban ${user.name}. Reason: ${error.message}", null)
                // Reinsertion is skipped when the fragment is detached, or when a newer load
                // installed a different adapter whose list already came from the server.
                if (context != null && adapter === listAdapter) {
                    // Clamps to the end if other rows were removed meanwhile: position 3 with only
                    // 2 rows left inserts at index 2.
                    val index = minOf(position, listAdapter.users.size)
                    listAdapter.users.add(index, user)
                    // A size of 1 means the list was empty and the empty state was showing, so the
                    // states are hidden and the list is shown again before a full refresh.
                    if (listAdapter.users.size == 1) {
                        listController.hideStates()
                        Views.show(viewBinding.content.recyclerView)
                        listAdapter.notifyDataSetChanged()
                    } else {
                        listAdapter.notifyItemInserted(index)
                    }
                }
                // The error is shown whether or not the row was put back.
                error.show(context)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewBinding = viewBinding
        super.onViewCreated(view, savedInstanceState)
        viewBinding.toolbar.setNavigationOnClickListener(::onBackClick)
        viewBinding.title.setText(Strings.black_list_title)
        listController = ListController(viewBinding.content.stateView.root, ::onRetryClick)
        viewBinding.content.recyclerView.layoutManager = LinearLayoutManager(context)
        loadBlackList()
    }

    private fun loadBlackList() {
        val viewBinding = viewBinding
        // A load is already in flight; repeated retry taps do not start a second request.
        if (loadCallback != null) {
            return
        }
        // The list stays hidden behind the loading state until a non-empty response arrives.
        Views.hide(viewBinding.content.recyclerView)
        listController.showLoading()

        loadCallback = object : Callback<BlackListResponse>() {
            override fun onSuccess(response: BlackListResponse) {
                Log.d("${this::class.java.simpleName}", "Black list has been loaded. Size: ${response.users.size}")
                // The fragment is detached, so the response is dropped and only the guard is
                // cleared.
                if (context == null) {
                    loadCallback = null
                    return
                }
                listController.hideStates()

                val users = response.users
                if (users.isNotEmpty()) {
                    // Each successful load creates a new adapter; the unban lambda captures the
                    // binding read at the start of this load.
                    adapter = BlackListAdapter(
                        users = users,
                        onItemClicked = ::onUserClick,
                        onUnBanClicked = { user: User, position: Int ->
                            onUnbanConfirmed(viewBinding, user, position)
                        }
                    )
                    viewBinding.content.recyclerView.adapter = adapter
                    Views.show(viewBinding.content.recyclerView)
                } else {
                    listController.showEmpty(Drawables.empty_black_list, Strings.black_list_empty)
                }
                loadCallback = null
            }

            override fun onError(error: Result.Error) {
                Log.e("${this::class.java.simpleName}", "Can't load black list. Reason: ${error.message}", null)
                loadCallback = null
                // An error with code 1 opens the login destination instead of the error state; the
                // guard was already cleared above.
                if (error.code == 1) {
                    navigator.navigate(Destination.Login(false, true, false))
                    return
                }
                if (context == null) {
                    return
                }
                listController.showError(error)
            }
        }
        // loadCallback was assigned just above and is cleared only inside its own callbacks.
        BribeRiaApp.api().getBlackList().enqueue(loadCallback!!)
    }

    /**
     * The users list is mutable and is edited directly by onUnbanConfirmed, which then sends the
     * matching notify calls.
     */
    inner class BlackListAdapter(
        val users: ArrayList<User>,
        private val onItemClicked: (User) -> Unit,
        private val onUnBanClicked: (User, Int) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        fun bindUser(holder: BlackListViewHolder, position: Int) {
            holder.bind(users[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlackListViewHolder {
            val binding = ItemBlackListUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BlackListViewHolder(binding, onItemClicked, onUnBanClicked)
        }

        override fun getItemCount() = users.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindUser(holder as BlackListViewHolder, position)
        }
    }

    inner class BlackListViewHolder(
        val binding: ItemBlackListUserBinding,
        private val onItemClicked: (User) -> Unit,
        private val onUnBanClicked: (User, Int) -> Unit
    ) : BindingViewHolder(binding) {

        private val avatar = findView(Ids.avatar) as ImageView
        private val nameText = findView(Ids.name) as TextView
        /**
         * Saved when the holder is created, so a holder reused after showing a deleted user gets
         * its original name colours back.
         */
        private val defaultNameColors = nameText.textColors

        fun bind(user: User) {
            // A null isDeleted is treated as not deleted and shows the user's name.
            if (user.isDeleted == true) {
                nameText.text = getString(Strings.deleted_user)
                nameText.setTextColor(getColor(Colors.deleted_user_name))
            } else {
                nameText.text = user.name
                nameText.setTextColor(defaultNameColors)
            }
            t_2.h().l(user.avatar).a().d().i(Drawables.avatar_placeholder).f(avatar)
            itemView.setOnClickListener { onItemClicked(user) }
            binding.unbanButton.setOnClickListener {
                // The position is read at click time rather than bind time, so it still matches
                // the row after earlier removals; NO_POSITION clicks, where the holder has no
                // adapter position, are ignored.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onUnBanClicked(user, position)
                }
            }
        }
    }
}
