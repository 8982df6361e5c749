/*
 * Loads the banned-users list from the server and shows it, letting each row open a profile or
 * unban that user. After the view is created, loadBlackList requests the list and then either
 * fills the RecyclerView through BlackListAdapter or shows an empty or error state through
 * ListController. Each BlackListViewHolder binds one User. Its unban button removes the row at
 * once, sends the unban request, and on failure puts the user back into the list the adapter still
 * holds. The adapter field is assigned only when a load succeeds, and the holders read it.
 */
package ru.briberia.android.ui.black_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.models.black_list.BlackListResponse
import ru.briberia.android.models.profile.User
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.auth.LoginFragmentArgs
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.ui.profile.ProfileFragment
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.showUserIsBannedDialog

class BlackListFragment : BaseFragment() {
    private lateinit var listController: ListController
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: BlackListAdapter
    /**
     * Non-null while a load is running. loadBlackList then returns early, so a retry from
     * ListController cannot start a second request. It is cleared on success and on error.
     */
    private var blackListTask: ApiCallback<BlackListResponse>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_list_with_toolbar, container, false)
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { findNavController().popBackStack() }

        requireView().findViewById<TextView>(R.id.title).setText(R.string.black_list)

        listController = ListController(findViewById(R.id.list_controller)) {
            loadBlackList()
        }

        recycler = findViewById(R.id.recycler) as RecyclerView
        recycler.layoutManager = LinearLayoutManager(context)

        loadBlackList()

        sendScreenName("Black List")
    }

    private fun loadBlackList() {
        if (blackListTask != null) return

        // Hides the old list while the loading state is shown.
        ViewUtil.viewGone(recycler)
        listController.showLoading()

        blackListTask = object : ApiCallback<BlackListResponse>() {
            override fun onResponse(result: BlackListResponse) {
                if (context == null) return

                listController.hideStates()

                val users = result.users
                if (users.isNotEmpty()) {
                    // Each load builds a new adapter around the response's own list. The unban
                    // error path compares list identity against this to tell whether a reload
                    // happened in between.
                    adapter = BlackListAdapter(users)
                    recycler.adapter = adapter
                    ViewUtil.viewShow(recycler)
                } else {
                    listController.showEmpty(R.drawable.olen_blacklist, R.string.empty_black_list)
                }
                blackListTask = null
            }

            override fun onError(error: ApiError.Error) {
                blackListTask = null

                // When not authorized, this screen is popped and login opens with all three flags
                // false. Single-top stops repeated auth errors from stacking login screens.
                if (error.code == ApiError.ERROR_NO_AUTH) {
                    findNavController().popBackStack()
                    navigateTo(
                        R.id.action_main_to_auth, LoginFragmentArgs.Builder()
                            .setIsOpenedFromBottomMenu(false)
                            .setIsOpenedFromStart(false)
                            .setIsOpenedFromProfile(false)
                            .build().toBundle(),
                        NavOptions.Builder().setLaunchSingleTop(true).build()
                    )
                } else if (context != null) {
                    listController.showError(error)
                }
            }
        }

        // The callback object also acts as the in-flight guard checked at the top of this method.
        BribeRiaApp.getApi().getBannedUsers().enqueue(blackListTask!!)
    }

    /**
     * Holds the mutable list from the response. Unban edits it directly, so the list and the
     * notify calls must stay in step.
     */
    private inner class BlackListAdapter(val users: ArrayList<User>) :
        RecyclerView.Adapter<BlackListViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlackListViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_banned_user, parent, false)
            return BlackListViewHolder(view)
        }

        override fun onBindViewHolder(holder: BlackListViewHolder, position: Int) {
            val user = users[position]
            holder.bind(user)
        }

        override fun getItemCount() = users.size
    }

    inner class BlackListViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private val userName: TextView = findViewById(R.id.user_name) as TextView
        private val userAvatarView: ImageView = findViewById(R.id.user_avatar) as ImageView
        /**
         * Keeps the original color list so a recycled holder that showed a deleted user in gray
         * gets its normal color back.
         */
        private val defaultNameColors = userName.textColors

        fun bind(user: User) {
            if (user.isUserDeleted) {
                userName.text = this@BlackListFragment.getString(R.string.user_deleted)
                userName.setTextColor(getColor(R.color.gray))
            } else {
                userName.text = user.fullname
                userName.setTextColor(defaultNameColors)
            }

            Picasso.get().load(user.avatarSmall)
                .centerCrop()
                .fit()
                .placeholder(R.drawable.avatar_placeholder)
                .into(userAvatarView)

            itemView.setOnClickListener {
                // Moderator is checked before deleted, so a deleted moderator still gets the
                // snackbar.
                when {
                    user.isModerator() -> showSnackbar(R.string.moderator_profile_is_hidden)
                    user.isUserDeleted -> showUserIsBannedDialog(context)
                    else -> navigateTo(R.id.action_main_to_profile, ProfileFragment.getProfileBundle(user))
                }
            }

            (findViewById(R.id.unban) as View).setOnClickListener {
                // The row is removed at once, before the server answers, and put back if the
                // unban fails.
                val users = adapter.users
                val removedPosition = adapterPosition
                // Ignores taps when the holder is unbound or its row no longer holds this user,
                // for example a second quick tap after the row was removed. Without this check the
                // wrong row could be deleted.
                if (removedPosition == RecyclerView.NO_POSITION || users.getOrNull(removedPosition) !== user) {
                    return@setOnClickListener
                }
                users.removeAt(removedPosition)

                // Removing the last row swaps the list for the empty state instead of animating
                // the removal.
                if (adapter.users.isNotEmpty()) {
                    adapter.notifyItemRemoved(removedPosition)
                } else {
                    ViewUtil.viewGone(recycler)
                    listController.showEmpty(R.drawable.olen_blacklist, R.string.empty_black_list)
                }

                BribeRiaApp.getApi().unbanUser(user.id).enqueue(object : ApiCallback<Void>() {
                    override fun onResponse() {
                        // After success, the entry keyed by the banned-users request URL is
                        // removed from the app cache, so a later load does not show this user
                        // again.
                        BribeRiaApp.removeFromCache(BribeRiaApp.getApi().getBannedUsers().request().url.toString())
                    }

                    override fun onError(error: ApiError.Error) {
                        // Unless the list was loaded again meanwhile.
                        if (context != null && adapter.users === users) {
                            // The position is clamped in case rows were removed meanwhile. If the
                            // user was removed at 3 and only 2 rows remain, they are appended at
                            // index 2.
                            users.add(minOf(removedPosition, users.size), user)
                            // Clears the empty state that appears when the failed unban had
                            // removed the last row.
                            listController.hideStates()
                            ViewUtil.viewShow(recycler)
                            // A full refresh, because other removals may have shifted positions
                            // since the row was taken out.
                            adapter.notifyDataSetChanged()
                        }
                        // The toast appears even when the list was reloaded and the user was not
                        // put back.
                        error.showErrorToast(context)
                    }
                })
            }
        }
    }
}
