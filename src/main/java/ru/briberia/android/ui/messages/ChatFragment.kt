/*
 * Shows one conversation. It reads a chat id or user id from the arguments, loads the message
 * history into ChatAdapter, and sends text either to an existing chat or by creating a chat with
 * that user. A WebSocketManager delivers live events to onObtainSocketMessage. The manager is
 * created or resubscribed in onResume, after the first load and after chat creation, unsubscribed
 * in onPause and closed in onDestroyView. chatId stays 0 while only userId is known and is filled
 * in from the first response or socket message, which switches the send button from
 * createChatAndSendMessage to sendMessage. Updates for other chats collect in resultMessages and
 * are broadcast through NotificationCenter when the view is destroyed.
 */
package ru.briberia.android.ui.messages

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList
import java.util.HashMap

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.NotificationCenter
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.chat.SingleChat
import ru.briberia.android.models.messages.Message
import ru.briberia.android.models.messages.Messages
import ru.briberia.android.models.messages.SingleMessage
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.network.sockets.SocketMessage
import ru.briberia.android.network.sockets.WebSocketManager
import ru.briberia.android.ui.auth.LoginFragmentArgs
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.faq.FAQFragment
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.ui.profile.ProfileFragment
import ru.briberia.android.utils.showUserIsBannedDialog
import ru.briberia.android.utils.KeyboardUtils
import ru.briberia.android.utils.MainUtil.dp
import ru.briberia.android.utils.ViewUtil.viewGone
import ru.briberia.android.utils.ViewUtil.viewShow
import ru.briberia.android.utils.extensions.applyMessageMargins
import ru.briberia.android.utils.extensions.hideKeyboard
import ru.briberia.android.utils.extensions.postUI

/**
 * Implementing SocketListener lets WebSocketManager call onObtainSocketMessage. UI changes made
 * from that callback are routed through postUI.
 */
class ChatFragment : BaseFragment(), WebSocketManager.SocketListener {

    lateinit var recycler: RecyclerView
    lateinit var listController: ListController
    /**
     * A value of 0 means no chat exists yet. The send button, the request parameters and the
     * socket subscriptions all branch on it.
     */
    var chatId: Int = 0
    /**
     * The other participant. It is used for loading and for creating the chat only while chatId is
     * 0.
     */
    var userId: Int = 0
    private var chatName: String? = null
    private var chatImage: String? = null
    private lateinit var typingView: View
    /**
     * The three dots of the typing indicator. animateDots moves them with staggered start offsets.
     */
    private lateinit var typingDots: Array<View>
    private lateinit var toolbarView: androidx.appcompat.widget.Toolbar
    private lateinit var chatNameView: TextView
    private lateinit var chatImageView: CircleImageView
    private lateinit var messageEditView: EditText
    private lateinit var sendView: ImageView
    private var chatAdapter: ChatAdapter? = null
    /**
     * Counts messages received from the initial load plus every paged load. Sent and socket
     * messages are not counted. The total is posted with dialogBadgeNotify in onDestroyView.
     */
    private var loadedMessagesSize: Int = 0
    var webSocketManager: WebSocketManager? = null

    /**
     * Each of these task fields is non-null while its request is in flight. The matching method
     * returns early while it is set, and the callbacks reset it to null.
     */
    private var sendMessageTask: ApiCallback<SingleMessage>? = null
    private var createChatTask: ApiCallback<SingleChat>? = null
    private var messagesTask: ApiCallback<Messages>? = null
    /**
     * Timestamp of the last keyboard-hide check, used to throttle the scroll listener.
     */
    private var lastScrollCheckTime: Long = 0

    /**
     * Latest known message per other chat (keyed by chat id) and viewed updates (keyed by message
     * id). Broadcast as a whole in onDestroyView.
     */
    private val resultMessages: ArrayList<Message> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates only while rootView is null, so later calls return the same view. onViewCreated
        // still rebinds every field and listener each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing ids default to 0. That means neither a chat nor a user is known, and the send
        // button then does nothing.
        arguments?.let {
            chatId = it.getInt(CHAT_ID_KEY, 0)
            userId = it.getInt(USER_ID_KEY, 0)
            chatName = it.getString(CHAT_NAME_KEY)
            chatImage = it.getString(CHAT_IMAGE_KEY)
        }

        toolbarView = requireView().findViewById(R.id.toolbar)
        chatNameView = requireView().findViewById(R.id.chat_name)
        chatImageView = requireView().findViewById(R.id.chat_image)
        recycler = requireView().findViewById(R.id.recycler)
        messageEditView = requireView().findViewById(R.id.message_edit)
        sendView = requireView().findViewById(R.id.send_view)
        typingView = requireView().findViewById(R.id.typing)
        typingDots = arrayOf(
            requireView().findViewById(R.id.typing_dot_1), requireView().findViewById(R.id.typing_dot_2),
            requireView().findViewById(R.id.typing_dot_3)
        )

        toolbarView.setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        // With no image in the arguments, the toolbar waits for the first loadMessages response,
        // which sets chatImage and binds it.
        if (!chatImage.isNullOrEmpty()) bindToolbar()

        // The retry action of the error view repeats the full initial load.
        listController = ListController(requireView().findViewById(R.id.item_error), { loadMessages("", 0) })
        chatAdapter = ChatAdapter(this)
        recycler.adapter = chatAdapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Hide the keyboard when the user scrolls up, at most once per second
                if (dx == 0 && dy < -10) {
                    val currentTime = System.currentTimeMillis()
                    // With a last check at 5000 ms, a scroll at 5800 ms is ignored and one at 6001
                    // ms runs the check.
                    if (lastScrollCheckTime + 1000 < currentTime) {
                        lastScrollCheckTime = currentTime
                        if (messageEditView.isFocused) {
                            KeyboardUtils.hideKeyboard(context, messageEditView, 50)
                        }
                    }
                }
            }
        })

        // chatId takes priority. When both ids are 0, a tap sends nothing.
        sendView.setOnClickListener {
            if (chatId != 0) sendMessage()
            else if (userId != 0) createChatAndSendMessage()
        }

        // The send button starts hidden. The text watcher below shows it once text exists.
        viewGone(sendView, typingView)
        messageEditView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(messageText: Editable) {
                // Runs on every change, including the clearing after a successful send. It emits a
                // typing event whenever a socket manager exists.
                sendTyping()
                messageEditView.applyMessageMargins()
                if (messageText.isNotEmpty()) {
                    // The visibility checks keep each keystroke from restarting the animation. The
                    // hide path sets GONE only in the end action, after the 200 ms fade.
                    if (sendView.visibility != View.VISIBLE) {
                        viewShow(sendView)
                        sendView.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setInterpolator(AccelerateInterpolator())
                            .setDuration(200)
                            .start()
                    }
                } else {
                    if (sendView.visibility != View.GONE) {
                        sendView.animate()
                            .alpha(0f)
                            .scaleX(.5f)
                            .scaleY(.5f)
                            .setInterpolator(DecelerateInterpolator())
                            .setDuration(200)
                            .withEndAction { viewGone(sendView) }
                            .start()
                    }
                }
            }
        })
        // An empty direction with id 0 requests the initial page and shows the loading state.
        loadMessages("", 0)
        sendScreenName("Chat")
    }

    private fun bindToolbar() {
        chatNameView.text = chatName
        Picasso.get()
            .load(chatImage)
            .centerCrop()
            .fit()
            .placeholder(R.drawable.avatar_placeholder)
            .into(chatImageView)
    }

    /**
     * An empty direction replaces the whole list. "earlier" or "later" is sent as the query key,
     * with messageId as its value, to page around that message. A call while any load is in flight
     * is dropped, not queued.
     */
    fun loadMessages(direction: String, messageId: Int) {
        if (messagesTask != null) return
        if (direction == "") {
            viewGone(recycler)
            listController.showLoading()
        }
        messagesTask = object : ApiCallback<Messages>() {
            override fun onResponse(result: Messages) {
                // Cleared before the context check, so a later load can start even if this result
                // is discarded.
                messagesTask = null

                // The fragment is no longer attached, so the result is dropped.
                if (context == null) return

                if (direction == "") {
                    // Opened by userId for an existing chat, the response reveals the chat id. The
                    // socket is then created for it, or moved onto its channel.
                    if (chatId == 0 && result.chat.id != null) {
                        chatId = result.chat.id
                        if (webSocketManager == null) {
                            webSocketManager = WebSocketManager(chatId, this@ChatFragment)
                        } else {
                            webSocketManager!!.subscribeOnChannel(chatId, this@ChatFragment)
                        }
                    }
                    // Open the profile of the other chat participant
                    toolbarView.setOnClickListener {
                        for (user in result.users) {
                            if (user.id == UserManager.me().id) continue
                            if (user.isModerator()) {
                                showSnackbar(R.string.moderator_profile_is_hidden)
                            } else {
                                if (user.isUserDeleted) showUserIsBannedDialog(requireContext())
                                else navigateTo(R.id.action_main_to_profile, ProfileFragment.getProfileBundle(user))
                                webSocketManager?.unsubscribeFromChannel(chatId)
                            }
                            break
                        }
                    }
                    // The image from the response replaces the one passed in the arguments.
                    chatImage = result.chat.image
                    bindToolbar()

                    if (result.messages.isNotEmpty()) {
                        loadedMessagesSize = result.messages.size
                        // The last element of the loaded page is posted as the dialog's last
                        // message.
                        NotificationCenter.postNotificationUI(NotificationCenter.dialogLastMessageNotify, result.messages[result.messages.size - 1])
                        listController.hideStates()
                        viewShow(recycler)
                        chatAdapter!!.init(result)
                    } else {
                        // An empty chat still hands the participants to the adapter, so
                        // updateLastMessageInChat can later resolve authors through
                        // chatAdapter.users.
                        chatAdapter!!.init(result.users)
                        listController.showEmpty(R.drawable.olen_no_messages, R.string.empty_chats)
                    }
                } else {
                    // A paged result is merged by the adapter in the requested direction.
                    loadedMessagesSize += result.messages.size
                    chatAdapter!!.processNewMessages(result.messages, direction)
                }
            }

            override fun onError(error: ApiError.Error) {
                messagesTask = null
                // Inside run, this is the Context. Nothing happens once the fragment is detached.
                context?.run {
                    if (error.code == ApiError.ERROR_NO_AUTH) {
                        navigateTo(
                            R.id.action_main_to_auth, LoginFragmentArgs.Builder()
                                .setIsOpenedFromBottomMenu(true)
                                .setIsOpenedFromStart(false)
                                .setIsOpenedFromProfile(false)
                                .build().toBundle(), NavOptions.Builder().setLaunchSingleTop(true).build()
                        )
                    } else if (direction == "earlier") {
                        chatAdapter?.run {
                            // The failed loading row offers a retry that pages again through the
                            // adapter's loadTop or loadBottom.
                            topLoadingViewHolder?.showError(R.string.error_more, { chatAdapter?.loadTop() })
                        }
                    } else if (direction == "later") {
                        chatAdapter?.run {
                            bottomLoadingViewHolder?.showError(R.string.error_more, { chatAdapter?.loadBottom() })
                        }
                    } else {
                        viewGone(recycler)
                        listController.showError(error)
                    }
                }
            }
        }
        // The anonymous HashMap fills the query in its init block, with chat_id preferred over
        // user_id. For example, chatId 7, direction "earlier" and messageId 120 give {chat_id=7,
        // earlier=120}.
        BribeRiaApp.getApi().getMessages(object : HashMap<String, String>() {
            init {
                if (chatId != 0) put("chat_id", "$chatId")
                else if (userId != 0) put("user_id", "$userId")
                if (messageId != 0 && direction != "") put(direction, "$messageId")
            }
        }).enqueue(messagesTask!!)
    }

    /**
     * Sends only non-empty text. On success it appends the returned message and clears the input,
     * which makes the text watcher hide the send button.
     */
    private fun sendMessage() {
        if (sendMessageTask != null) return
        if (messageEditView.text.isNotEmpty()) {
            sendMessageTask = object : ApiCallback<SingleMessage>() {
                override fun onResponse(result: SingleMessage) {
                    // The first message in a chat that was empty replaces the empty state with the
                    // list.
                    if (chatAdapter!!.messages.isEmpty()) {
                        listController.hideStates()
                        viewShow(recycler)
                    }
                    chatAdapter!!.fetchNewMessage(result.message)
                    messageEditView.text = null
                    // Reset only after the result is shown, so a second tap in between is ignored.
                    sendMessageTask = null
                }

                override fun onError(error: ApiError.Error) {
                    sendMessageTask = null
                    context?.run {
                        // Codes 801 to 810 get an alert and unmatched codes a toast. Code 11 falls
                        // back to creating the chat via userId, guarded by createChatTask.
                        when (error.code) {
                            ApiError.ERROR_NO_AUTH -> navigateTo(
                                R.id.action_main_to_auth, LoginFragmentArgs.Builder()
                                    .setIsOpenedFromBottomMenu(true)
                                    .setIsOpenedFromStart(false)
                                    .setIsOpenedFromProfile(false)
                                    .build().toBundle(), NavOptions.Builder().setLaunchSingleTop(true).build()
                            )
                            // A ban opens the ban-info screen with the FAQ bundle.
                            ApiError.ERROR_BANNED -> navigateTo(
                                R.id.action_main_to_ban_info,
                                FAQFragment.getCommentsFAQBundle(requireContext())
                            )
                            in 801..810 -> error.showErrorAlert(this)
                            11 -> createChatAndSendMessage()
                            else -> error.showErrorToast(this)
                        }
                    }
                }
            }

            BribeRiaApp.getApi().sendMessage(chatId, messageEditView.text.toString()).enqueue(sendMessageTask!!)
        }
    }

    /**
     * Creates the chat with userId, using the current text as its first message. It is guarded by
     * createChatTask the same way sendMessage is guarded.
     */
    private fun createChatAndSendMessage() {
        if (createChatTask != null) return
        if (messageEditView.text.isNotEmpty()) {
            createChatTask = object : ApiCallback<SingleChat>() {
                override fun onResponse(result: SingleChat) {
                    createChatTask = null
                    // Adopts the new chat id and moves the socket onto it, as the first load does.
                    if (chatId == 0 && result.chat.id != null) {
                        chatId = result.chat.id
                        if (webSocketManager == null) {
                            webSocketManager = WebSocketManager(chatId, this@ChatFragment)
                        } else {
                            webSocketManager!!.subscribeOnChannel(chatId, this@ChatFragment)
                        }
                    }
                    listController.hideStates()
                    viewShow(recycler)
                    // The adapter starts from just the returned last message.
                    chatAdapter?.init(result.chat.lastMessage)
                    messageEditView.text = null
                    // Evicts a cached API response so that it is requested again.
                    BribeRiaApp.removeFromCache("https://podslyshano.com/api/v3.3/chats")
                }

                override fun onError(error: ApiError.Error) {
                    createChatTask = null
                    context?.run {
                        when (error.code) {
                            ApiError.ERROR_NO_AUTH -> navigateTo(
                                R.id.action_main_to_auth, LoginFragmentArgs.Builder()
                                    .setIsOpenedFromBottomMenu(true)
                                    .setIsOpenedFromStart(false)
                                    .setIsOpenedFromProfile(false)
                                    .build().toBundle(), NavOptions.Builder().setLaunchSingleTop(true).build()
                            )
                            // Unlike sendMessage, the ban screen is opened here without a bundle.
                            ApiError.ERROR_BANNED -> navigateTo(R.id.action_main_to_ban_info)
                            in 801..810 -> error.showErrorAlert(this)
                            // createChatTask was reset above, so this call sends a fresh create
                            // request with whatever text is in the input.
                            11 -> createChatAndSendMessage()
                            else -> error.showErrorToast(this)
                        }
                    }
                }
            }

            BribeRiaApp.getApi().createChat(userId, messageEditView.text.toString()).enqueue(createChatTask!!)
        }
    }

    /**
     * Dispatches on response.type. Unknown types are ignored.
     */
    override fun onObtainSocketMessage(response: SocketMessage?) {
        // Throws if the socket delivers null.
        response!!
        if ("new_message" == response.type) {
            val message = response.message!!
            // While no chat is known, a new message written by the other participant reveals the
            // chat id, and the socket subscribes to it.
            if (chatId == 0 && userId == message.userId) {
                chatId = message.chatId
                webSocketManager!!.subscribeOnChannel(chatId, this)
            }
            // My own messages are skipped because sendMessage already appends them from its
            // response. Messages for other chats only update resultMessages.
            if (chatId == message.chatId) {
                if (UserManager.me().id != message.userId) postUI({ chatAdapter?.fetchNewMessage(message) })
            } else {
                updateLastMessageInChat(message)
            }
        } else if ("user_typing" == response.type) {
            // Only typing by someone other than me shows the indicator.
            if (response.user != null && response.user!!.id != UserManager.me().id) {
                postUI({ showTyping() })
            }
        } else if ("confirm_viewed" == response.type || "message_viewed" == response.type) {
            val message = response.message!!
            if (message.chatId == chatId) {
                message.viewed = true
                if (UserManager.me().id == message.userId) postUI({ chatAdapter?.hideMessageViewedBadge(message) })
            } else {
                addMessageToResultOrUpdate(message)
            }
        } else if ("error" == response.type) {
            // A socket auth error closes the socket and signs out. Other socket errors are
            // ignored.
            if (response.error!!.code == ApiError.ERROR_NO_AUTH) {
                webSocketManager?.close()
                webSocketManager = null
                signOutAndShowAuthScreen()
            }
        }
    }

    /**
     * Keeps one entry per message id: it replaces a match or appends.
     */
    private fun addMessageToResultOrUpdate(message: Message) {
        for (i in resultMessages.indices) {
            if (message.id == resultMessages[i].id) {
                resultMessages[i] = message
                return
            }
        }
        resultMessages.add(message)
    }

    /**
     * Keeps one entry per chat id. Before storing, the author is looked up in chatAdapter.users by
     * userId, with the message's own user passed as the second argument.
     */
    private fun updateLastMessageInChat(message: Message) {
        message.user = chatAdapter!!.users[message.userId, message.user]
        for (i in resultMessages.indices) {
            if (message.chatId == resultMessages[i].chatId) {
                resultMessages[i] = message
                return
            }
        }
        resultMessages.add(message)
    }

    fun sendTyping() {
        // The socket may not be connected yet
        if (webSocketManager == null) return
        webSocketManager!!.sendTyping(chatId)
    }

    /**
     * A second typing event while the indicator is visible is ignored. The hide therefore fires
     * 5000 ms after the first event and is not extended.
     */
    fun showTyping() {
        if (typingView.visibility == View.VISIBLE) return
        viewShow(typingView)
        animateDots()
        Handler().postDelayed({
            for (i in typingDots.indices) {
                // Cancels any dot animation still running before the indicator is hidden.
                typingDots[i].animation?.cancel()
            }
            viewGone(typingView)
        }, 5000)
    }

    /**
     * Each dot rises dp(8) and returns: repeatMode 2 is REVERSE and repeatCount 1 plays it twice,
     * 800 ms in all. Offsets of 0, 100 and 200 ms mean the last dot ends at 1000 ms. The cycle
     * reschedules itself every 2000 ms and stops once typingView is no longer visible.
     */
    private fun animateDots() {
        if (typingView.visibility != View.VISIBLE) return
        for (i in typingDots.indices) {
            val animation = TranslateAnimation(0f, 0f, 0f, dp(-8).toFloat())
            animation.interpolator = AccelerateDecelerateInterpolator()
            animation.repeatMode = 2
            animation.repeatCount = 1
            animation.duration = 400
            animation.startOffset = (i * 100).toLong()
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {}
            })
            typingDots[i].startAnimation(animation)
        }
        Handler().postDelayed({ animateDots() }, 2000)
    }

    /**
     * On success, clears the stored user, logs a logout event and opens the login screen. On
     * failure, only a toast is shown.
     */
    private fun signOutAndShowAuthScreen() {
        BribeRiaApp.getApi().signOut().enqueue(object : ApiCallback<Void>() {
            override fun onResponse() {
                UserManager.clearUserInfoFromPrefsAndMemory()
                BribeRiaApp.sendEvent("user", "logout")
                navigateTo(
                    R.id.action_main_to_auth, LoginFragmentArgs.Builder()
                        .setIsOpenedFromBottomMenu(true)
                        .setIsOpenedFromStart(false)
                        .setIsOpenedFromProfile(false)
                        .build().toBundle(), NavOptions.Builder().setLaunchSingleTop(true).build()
                )
            }

            override fun onError(error: ApiError.Error) {
                context?.let { error.showErrorToast(it) }
            }
        })
    }

    /**
     * Without a manager, one is built for the known chat, or with the constructor that takes no
     * chat id. An existing manager is resubscribed to the chat list, and to the chat when its id
     * is known.
     */
    override fun onResume() {
        super.onResume()
        if (webSocketManager == null) {
            webSocketManager = if (chatId == 0) WebSocketManager(this) else WebSocketManager(chatId, this)
        } else {
            webSocketManager!!.subscribeOnChatsListChannel()
            if (chatId != 0) webSocketManager!!.subscribeOnChannel(chatId, this)
        }
    }

    /**
     * Mirrors onResume by dropping both subscriptions while the fragment is not visible.
     */
    override fun onPause() {
        super.onPause()
        webSocketManager?.let {
            it.unsubscribeFromChannel(chatId)
            it.unsubscribeFromChatListChannel()
        }
    }

    /**
     * Needs chatAdapter, which onViewCreated sets. The socket is closed before the last real
     * message is recorded and the notifications are posted.
     */
    override fun onDestroyView() {
        requireActivity().hideKeyboard(messageEditView)
        webSocketManager?.close()
        webSocketManager = null
        // Walks back to the last entry that is not a LoadMore row. For [m1, m2, LoadMore] it
        // records m2 as this chat's last message. Any other entry is cast to Message.
        var i = chatAdapter!!.messages.size - 1
        while (i >= 0) {
            if (chatAdapter!!.messages[i] !is ChatAdapter.LoadMore) {
                updateLastMessageInChat(chatAdapter!!.messages[i] as Message)
                break
            }
            --i
        }
        // Posts this chat's id with the count of loaded messages, then the collected messages for
        // the dialogs list.
        NotificationCenter.postNotificationUI(NotificationCenter.dialogBadgeNotify, chatId, loadedMessagesSize)
        NotificationCenter.postNotificationUI(NotificationCenter.dialogLastMessageNotify, resultMessages)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val CHAT_ID_KEY = "chatId"
        const val USER_ID_KEY = "userId"
        const val CHAT_NAME_KEY = "chatName"
        const val CHAT_IMAGE_KEY = "chatImage"

        const val LOADED_MESSAGES_SIZE_KEY = "loadedMessagesSize"
        const val UPDATED_MESSAGES_KEY = "updatedMessages"

        /**
         * Builds the arguments that onViewCreated reads. Passing chatId 0 with a userId opens a
         * conversation whose chat is created on the first send.
         */
        fun getBundle(chatId: Int, userId: Int, chatName: String, chatImage: String?) = Bundle(4).apply {
            putInt(CHAT_ID_KEY, chatId)
            putInt(USER_ID_KEY, userId)
            putString(CHAT_NAME_KEY, chatName)
            putString(CHAT_IMAGE_KEY, chatImage)
        }
    }
}
