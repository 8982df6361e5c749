package ru.briberia.android.ui.chats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.NotificationCenter
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.chat.Chats
import ru.briberia.android.models.messages.Message
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.network.sockets.SocketMessage
import ru.briberia.android.network.sockets.WebSocketManager
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.ui.other.PinCodeFragment
import ru.briberia.android.ui.other.PinCodeViewModel
import ru.briberia.android.utils.extensions.postUI
import ru.briberia.android.utils.extensions.showAuthIfUnauthorized
import ru.briberia.android.utils.extensions.showPinCode

/**
 * The chats tab: the user's chats page by page, kept up to date over the socket's chat-list
 * channel. Guests go to login, users without chats to the locked placeholder, and a set PIN
 * (type 8) is asked first.
 */
class ChatsListFragment : BaseFragment(), WebSocketManager.SocketListener, NotificationCenter.NotificationCenterDelegate {

    lateinit var recycler: RecyclerView
    lateinit var listController: ListController
    @JvmField
    var nextPage = 1

    private val pinCodeVm: PinCodeViewModel by activityViewModels()
    /**
     * Kept with the fragment, so loaded chats survive onDestroyView.
     */
    private val adapter = ChatsListAdapter(this)
    private var chatsRequest: ApiCallback<Chats>? = null
    private var webSocketManager: WebSocketManager? = null
    private var isShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initRootView {
            inflater.inflate(R.layout.fragment_chats_list, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showAuthIfUnauthorized(ChatsListFragmentDirections.actionChatsToAuth()) {
            if (!UserManager.me().chatActivated) {
                navigateTo(ChatsListFragmentDirections.actionChatsToLock(PlaceholderLayout.MessagesLocked), useDefaultTransitions = false)
                return@showAuthIfUnauthorized
            }
            showPinCode(pinCodeVm, PinCodeFragment.CHAT_LIST, ChatsListFragmentDirections.actionChatsToPinCode(PinCodeFragment.CHAT_LIST))
            if (!pinCodeVm.isPinRequired(PinCodeFragment.CHAT_LIST)) {
                showChats()
            }
        }

        // A closed chat tells what it read and its last messages; removed in onDestroyView.
        NotificationCenter.addObserver(this, NotificationCenter.dialogBadgeNotify)
        NotificationCenter.addObserver(this, NotificationCenter.dialogLastMessageNotify)

        sendScreenName("Chats")
    }

    private fun showChats() {
        isShown = true
        recycler = requireView().findViewById(R.id.recycler)
        if (recycler.layoutManager == null) recycler.layoutManager = LinearLayoutManager(context)

        val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipeRefresh.setColorSchemeResources(R.color.spannable_primary)
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg)
        swipeRefresh.setOnRefreshListener {
            nextPage = 1
            loadChats()
        }

        listController = ListController(requireView().findViewById(R.id.list_controller)) {
            listController.showLoading()
            loadChats()
        }

        if (!adapter.isInitialized) {
            listController.showLoading()
            loadChats()
        } else {
            showList()
        }
    }

    /**
     * The adapter needs its chats before the list may ask it for them, so it is set only once
     * they are loaded.
     */
    private fun showList() {
        if (recycler.adapter == null) recycler.adapter = adapter
        if (adapter.chats.isEmpty()) {
            listController.showEmpty(R.drawable.olen_send_msg, R.string.empty_chats_list)
        } else {
            listController.hideStates()
        }
    }

    /**
     * Loads page nextPage: page 1 replaces the list, later pages are appended. A call while a
     * request is pending is dropped.
     */
    fun loadChats() {
        if (chatsRequest != null) return
        val page = nextPage
        chatsRequest = object : ApiCallback<Chats>() {
            override fun onResponse(response: Chats) {
                chatsRequest = null
                if (context == null) return
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
                nextPage = page + 1
                if (page == 1) {
                    adapter.init(response.chats)
                } else {
                    adapter.processNewChats(response.chats)
                }
                showList()
            }

            override fun onError(error: ApiError.Error) {
                chatsRequest = null
                if (context == null) return
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
                // A failed first page replaces the list with the error; a failed later page keeps
                // the loaded chats.
                if (!adapter.isInitialized) listController.showError(error) else error.showErrorToast(context)
            }
        }
        BribeRiaApp.getApi().getChats(page).enqueue(chatsRequest!!)
    }

    override fun onResume() {
        super.onResume()
        if (isShown && webSocketManager == null) webSocketManager = WebSocketManager(this)
    }

    override fun onPause() {
        webSocketManager?.close()
        webSocketManager = null
        super.onPause()
    }

    override fun onDestroyView() {
        NotificationCenter.removeObserver(this, NotificationCenter.dialogBadgeNotify)
        NotificationCenter.removeObserver(this, NotificationCenter.dialogLastMessageNotify)
        super.onDestroyView()
        isShown = false
        pinCodeVm.resetPin(PinCodeFragment.CHAT_LIST)
    }

    /**
     * ChatFragment posts the chat's id with the number of messages it loaded (those are read now),
     * and the last message of the chat or the list of messages it kept for the chats.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any) {
        if (!adapter.isInitialized) return
        when (id) {
            NotificationCenter.dialogBadgeNotify -> adapter.updateUnreadBadge(args[0] as Int, args[1] as Int)
            NotificationCenter.dialogLastMessageNotify -> when (val messages = args[0]) {
                is Message -> adapter.updateLastMessageInChat(messages, false)
                is List<*> -> messages.forEach { adapter.updateLastMessageInChat(it as Message, false) }
            }
        }
    }

    override fun onObtainSocketMessage(response: SocketMessage?) {
        response!!
        when (response.type) {
            // a message of a new partner adds its chat, which replaces the empty state
            "new_message" -> postUI({
                adapter.updateLastMessageInChat(response.message!!, true)
                if (adapter.isInitialized) showList()
            })
            "user_typing" -> response.message?.let { postUI({ adapter.showTyping(it.chatId) }) }
            "message_viewed" -> postUI({ adapter.updateUnreadBadge(response.message!!) })
        }
    }
}
