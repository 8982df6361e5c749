/*
 * Shows one conversation: it pages messages in from the REST API, posts new ones, and listens on a
 * web socket for incoming messages, typing signals and viewed receipts. chatId may start as 0 when
 * only the other participant's userId is known. It is then filled in from the first page response,
 * from a chat-creation response, or from a socket message, and the socket is subscribed to that
 * chat. The three ApiCallback fields double as in-flight flags, so each kind of request runs one
 * at a time. resultMessages and loadedMessagesSize build up during the session and are handed back
 * to the caller in finish.
 */
package ru.briberia.android.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.chat.SingleChat;
import ru.briberia.android.models.messages.Message;
import ru.briberia.android.models.messages.Messages;
import ru.briberia.android.models.messages.SingleMessage;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.network.sockets.SocketMessage;
import ru.briberia.android.network.sockets.WebSocketManager;
import ru.briberia.android.ui.ContainerActivity;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.utils.KeyboardUtils;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.ViewUtil;

public class ChatActivity extends BaseActivity implements WebSocketManager.SocketListener {

    public static final String TAG = Log.getNormalizedTag(ChatActivity.class);

    /**
     * Extra keys used both by openChat and by the result intent; LOADED_MESSAGES_SIZE_KEY and
     * UPDATED_MESSAGES_KEY appear only in the result set by finish.
     */
    public static final String CHAT_ID_KEY = "chat_id_key";
    public static final String USER_ID_KEY = "user_id_key";
    public static final String LOADED_MESSAGES_SIZE_KEY = "loaded_messages_size_key";
    public static final String CHAT_NAME_KEY = "chat_name_key";
    public static final String CHAT_IMAGE_KEY = "chat_image_key";
    public static final String UPDATED_MESSAGES_KEY = "updated_messages_key";

    // Toolbar
    private String chatName;
    private String chatImage;
    private Toolbar toolbarView;
    private TextView chatNameView;
    private CircleImageView chatImageView;
    // Toolbar

    // Main content
    public ListController listController;
    public RecyclerView recycler;
    private ChatAdapter chatAdapter;
    /**
     * Each task field is non-null only while its request is pending; the matching method returns
     * early while it is set, and the callbacks reset it to null.
     */
    private ApiCallback<Messages> messagesTask;
    private ApiCallback<SingleMessage> sendMessageTask;
    private ApiCallback<SingleChat> createChatTask;
    /**
     * 0 means unknown; the activity then identifies the chat by userId, the other participant,
     * until a chat id arrives from the server or the socket.
     */
    public int chatId;
    public int userId;
    /**
     * Running total of messages received across the first page and every later page, reported to
     * the caller.
     */
    private int loadedMessagesSize;
    private EditText messageEditView;
    private ImageView sendView;
    private Intent resultIntent = new Intent();
    /**
     * Messages the caller should refresh in its own list; updateLastMessageInChat keeps at most
     * one entry per chat id, while addMessageToResultOrUpdate matches by message id.
     */
    private ArrayList<Message> resultMessages = new ArrayList<>(1);
    // Sockets
    public WebSocketManager webSocketManager;
    private View typingView;
    private View[] typingDots;
    // Sockets
    // Main content

    private final int messageEditTextMargin = MainUtil.dp(6);
    /**
     * Time of the last keyboard-hide check, used to throttle the scroll listener to one check per
     * second.
     */
    private long lastScrollCheckTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Without extras, chatId and userId stay 0, so the send button does nothing and the load
        // request carries neither id.
        if (getIntent().getExtras() != null) {
            chatId = getIntent().getIntExtra(CHAT_ID_KEY, 0);
            userId = getIntent().getIntExtra(USER_ID_KEY, 0);
            chatName = getIntent().getStringExtra(CHAT_NAME_KEY);
            chatImage = getIntent().getStringExtra(CHAT_IMAGE_KEY);
        }

        // The result carries the chat id only when it was known at start; an id learned later in
        // the session is not put into resultIntent.
        if (chatId != 0) {
            resultIntent.putExtra(CHAT_ID_KEY, chatId);
        }

        toolbarView = (Toolbar) findViewById(R.id.toolbar);
        chatNameView = (TextView) findViewById(R.id.chat_name);
        chatImageView = (CircleImageView) findViewById(R.id.chat_image);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        messageEditView = (EditText) findViewById(R.id.message_edit);
        sendView = (ImageView) findViewById(R.id.send);
        typingView = findViewById(R.id.typing);
        typingDots = new View[] {
                findViewById(R.id.typing_dot_1),
                findViewById(R.id.typing_dot_2),
                findViewById(R.id.typing_dot_3)
        };

        // With no image extra, the toolbar is bound only once the first page response supplies the
        // chat name and image.
        if (chatImage != null && !chatImage.isEmpty()) {
            bindToolbar();
        }

        listController = new ListController(findViewById(R.id.item_error), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button on the error state repeats the initial load, with an empty
                // direction and no anchor message.
                loadMessages("", 0);
            }
        });

        chatAdapter = new ChatAdapter(this);
        recycler.setAdapter(chatAdapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                /**
                 * Если человек быстро скроллит или находится в процессе скролла - не к чему лишний
                 * раз дергать клавиатуру.
                 */
                if (dx != 0 || dy >= -10) {
                    return;
                }

                long currentTime = System.currentTimeMillis();
                // At most one check per second: with a previous check at 10000 ms, an event at
                // 10500 is ignored, one at 11000 is still ignored because the comparison is
                // strict, and one at 11001 runs.
                if (lastScrollCheckTime + 1000 < currentTime) {
                    lastScrollCheckTime = currentTime;
                    if (messageEditView.isFocused()) {
                        KeyboardUtils.hideKeyboard(ChatActivity.this, messageEditView, 50);
                    }
                }
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A known chat gets a plain send; otherwise the first message creates the chat
                // with userId; with neither id the click is ignored.
                if (chatId != 0) {
                    sendMessage();
                } else if (userId != 0){
                    createChatAndSendMessage();
                }
            }
        });
        // The send button stays hidden until text is typed, and the typing indicator until a
        // socket typing event arrives.
        ViewUtil.viewGone(sendView, typingView);

        messageEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every change, including the clearing done after a send, and does
                // nothing but log while the socket manager is missing.
                sendTyping();

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageEditView
                        .getLayoutParams();

                /*
                    Дополняем EditText, если количество строк > 1 и < 5 для того,
                    чтобы текст был визуально отцентрирован. При количестве
                    строк == 1 доп. отступы не нужны
                 */
                if (messageEditView.getLineCount() == 1) {
                    // One line gets no margins, two to four lines get 6 dp margins, and five or
                    // more keep whatever was set last, which is 6 dp after passing through four
                    // lines.
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 0;
                } else if (messageEditView.getLineCount() < 5) {
                    layoutParams.topMargin = messageEditTextMargin;
                    layoutParams.bottomMargin = messageEditTextMargin;
                }

                messageEditView.setLayoutParams(layoutParams);

                if (editable.length() > 0) {
                    // The visibility checks keep the show or hide animation from restarting on
                    // every keystroke; hiding fades and shrinks to half size first and sets GONE
                    // only in the end action.
                    if (sendView.getVisibility() != View.VISIBLE) {
                        ViewUtil.viewShow(sendView);
                        sendView.animate()
                                .alpha(1f)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setInterpolator(new AccelerateInterpolator())
                                .setDuration(200)
                                .start();
                    }
                } else {
                    if (sendView.getVisibility() != View.GONE) {
                        sendView.animate()
                                .alpha(0)
                                .scaleX(0.5f)
                                .scaleY(0.5f)
                                .setInterpolator(new DecelerateInterpolator())
                                .setDuration(200)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sendView != null) {
                                            ViewUtil.viewGone(sendView);
                                        }
                                    }
                                })
                                .start();
                    }
                }
            }
        });

        // The first load runs from onCreate; onResume has not yet created the socket manager at
        // this point, so the response handler must create it if it is still null.
        loadMessages("", 0);
    }

    /**
     * Uses the chatName and chatImage fields as they are at call time, so the response handler
     * assigns them before calling this again.
     */
    private void bindToolbar() {
        chatNameView.setText(chatName);
        Picasso.get()
                .load(chatImage)
                .centerCrop()
                .fit()
                .placeholder(R.drawable.avatar_placeholder)
                .into(chatImageView);
    }

    /**
     * An empty direction is the initial load: it hides the list and shows loading, then
     * initializes the adapter. "earlier" and "later" fetch pages next to messageId and are merged
     * by the adapter. Any call made while another load is pending is dropped, whatever its
     * direction.
     */
    public void loadMessages(final String direction, final int messageId) {
        if (messagesTask != null) {
            return;
        }

        if (direction.equals("")) {
            ViewUtil.viewGone(recycler);
            listController.showLoading();
        }

        messagesTask = new ApiCallback<Messages>() {
            @Override
            public void onResponse(final Messages response) {
                Log.i(TAG, "Messages were got. Size: " + response.messages.size());
                messagesTask = null;
                if (direction.equals("")) {
                    // chat.id is checked for null before unboxing; adopting it here also
                    // subscribes the socket, creating the manager if none exists yet.
                    if (chatId == 0 && response.chat.id != null) {
                        chatId = response.chat.id;
                        if (webSocketManager == null) {
                            webSocketManager = new WebSocketManager(chatId, ChatActivity.this);
                        } else {
                            webSocketManager.subscribeOnChannel(chatId, ChatActivity.this);
                        }
                    }

                    // Opens the first participant whose id differs from the current user's; if
                    // every participant is the current user, the click does nothing. Leaving for a
                    // profile unsubscribes from the chat channel, and onResume subscribes again on
                    // return.
                    toolbarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Если чат с самим собой, то ничего не делаем
                            for (User user : response.users) {
                                if (user.id != UserManager.me().id) {
                                    if (user.isModerator()) {
                                        showToast(ChatActivity.this, R.string.moderator_profile_is_hidden);
                                    } else {
                                        startActivity(ContainerActivity.openProfile(ChatActivity.this, user));
                                        if (webSocketManager != null) {
                                            webSocketManager.unsubscribeFromChannel(chatId);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    });

                    chatImage = response.chat.image;
                    chatName = response.chat.name;
                    bindToolbar();

                    // The last element of the first page goes into resultMessages. An empty chat
                    // still hands its users to the adapter, so messages that arrive later have
                    // their senders available.
                    if (!response.messages.isEmpty()) {
                        loadedMessagesSize = response.messages.size();
                        resultMessages.add(response.messages.get(response.messages.size() - 1));
                        listController.hideStates();
                        ViewUtil.viewShow(recycler);
                        chatAdapter.init(response);
                    } else {
                        chatAdapter.init(response.users);
                        listController.showEmpty(R.drawable.olen_no_messages, R.string.empty_chats);
                    }
                } else {
                    // Paging responses only add to the running count and are merged by the adapter
                    // according to direction.
                    loadedMessagesSize += response.messages.size();
                    chatAdapter.processNewMessages(response.messages, direction);
                }
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e(TAG, "Can't load messages. Reason: " + error.toString());
                messagesTask = null;
                // Code 1 sends the user to sign-up whatever the direction. Paging errors put a
                // retry button on the adapter's top or bottom loader if that holder exists. An
                // initial-load error replaces the list with the error state.
                if (error.code == 1) {
                    error.showErrorToast(ChatActivity.this);
                    startActivity(ContainerActivity.openStartSignUp(ChatActivity.this));
                    ChatActivity.this.finish();
                } else if (direction.equals("earlier")) {
                    if (chatAdapter.topLoadingViewHolder != null) {
                        chatAdapter.topLoadingViewHolder.showError(R.string.error_more, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chatAdapter.loadTop();
                            }
                        });
                    }
                } else if (direction.equals("later")) {
                    if (chatAdapter.bottomLoadingViewHolder != null) {
                        chatAdapter.bottomLoadingViewHolder.showError(R.string.error_more, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chatAdapter.loadBottom();
                            }
                        });
                    }
                } else {
                    ViewUtil.viewGone(recycler);
                    listController.showError(error);
                }
            }
        };

        // chat_id takes precedence over user_id. A page anchor is added under the direction's name
        // only for a non-empty direction and a non-zero id; for example, chatId 42, "earlier" and
        // 120 send {chat_id=42, earlier=120}.
        BribeRiaApp.getApi().getMessages(new HashMap<String, String>() {
            {
                if (chatId != 0) {
                    put("chat_id", "" + chatId);
                } else if (userId != 0) {
                    put("user_id", "" + userId);
                }

                if (messageId != 0 && !direction.equals("")) {
                    put(direction, "" + messageId);
                }
            }
        }).enqueue(messagesTask);
    }

    private void sendMessage() {
        // Ignored while a send is pending or the field is empty; the text is read again when the
        // request is built.
        if (sendMessageTask != null || messageEditView.getText().length() == 0) {
            return;
        }

        sendMessageTask = new ApiCallback<SingleMessage>() {
            @Override
            public void onResponse(SingleMessage response) {
                Log.i(TAG, "Message " + response.message.text + " has been sent");
                // The first message of an empty chat must hide the empty state and show the list
                // before the adapter appends it.
                if (chatAdapter.messages.isEmpty()) {
                    listController.hideStates();
                    ViewUtil.viewShow(recycler);
                }
                chatAdapter.fetchNewMessage(response.message);
                messageEditView.setText(null);
                sendMessageTask = null;
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e(TAG, "Message " + messageEditView.getText().toString()
                        + " wasn't sent. Reason: " + error.toString());
                // Code 1 signs the user out to sign-up, code 3 opens the ban screen, codes 801 to
                // 810 show an alert, and code 11 falls back to creating the chat by userId with
                // the same text. Every other code shows a toast. The task is cleared only after
                // the branch runs.
                if (error.code == 1) {
                    error.showErrorToast(ChatActivity.this);
                    startActivity(ContainerActivity.openStartSignUp(ChatActivity.this));
                    ChatActivity.this.finish();
                } else if (error.code == 3) {
                    startActivity(ContainerActivity.openBanInfo(ChatActivity.this));
                } else if (error.code >= 801 && error.code < 811) {
                    error.showErrorAlert(ChatActivity.this);
                } else if (error.code == 11) {
                    createChatAndSendMessage();
                } else {
                    error.showErrorToast(ChatActivity.this);
                }
                sendMessageTask = null;
            }
        };
        BribeRiaApp.getApi().sendMessage(chatId, messageEditView.getText().toString()).enqueue(sendMessageTask);
    }

    /**
     * The chat is created together with its first message; on success the adapter is initialized
     * from that one message and the field is cleared. Codes are handled as in sendMessage, except
     * that code 11 issues this same request again, which is possible because the task was already
     * cleared.
     */
    private void createChatAndSendMessage() {
        if (createChatTask != null || messageEditView.getText().length() == 0) {
            return;
        }

        createChatTask = new ApiCallback<SingleChat>() {
            @Override
            public void onResponse(SingleChat response) {
                Log.i(TAG, "Chat has been created. Id: " + response.chat.id);
                createChatTask = null;

                // As in loadMessages, a chat id adopted here subscribes the socket, so later
                // messages of the new chat reach this screen.
                if (chatId == 0 && response.chat.id != null) {
                    chatId = response.chat.id;
                    if (webSocketManager == null) {
                        webSocketManager = new WebSocketManager(chatId, ChatActivity.this);
                    } else {
                        webSocketManager.subscribeOnChannel(chatId, ChatActivity.this);
                    }
                }

                listController.hideStates();
                ViewUtil.viewShow(recycler);
                chatAdapter.init(response.chat.lastMessage);
                messageEditView.setText(null);
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e(TAG, "Can't create chat and send message. Reason: " + error.toString());
                createChatTask = null;
                if (error.code == 1) {
                    error.showErrorToast(ChatActivity.this);
                    startActivity(ContainerActivity.openStartSignUp(ChatActivity.this));
                    ChatActivity.this.finish();
                } else if (error.code == 3) {
                    startActivity(ContainerActivity.openBanInfo(ChatActivity.this));
                } else if (error.code >= 801 && error.code < 811) {
                    error.showErrorAlert(ChatActivity.this);
                } else if (error.code == 11) {
                    createChatAndSendMessage();
                } else {
                    error.showErrorToast(ChatActivity.this);
                }
            }
        };
        BribeRiaApp.getApi().createChat(userId, messageEditView.getText()
                .toString()).enqueue(createChatTask);
    }

    // Socket

    @Override
    public void onObtainSocketMessage(SocketMessage socketMessage) {
        // May be called off the main thread, so every adapter or view change below is posted with
        // runOnUiThread.
        Log.i(TAG, "Socket message has been received");
        if ("new_message".equals(socketMessage.type)) {
            final Message message = Objects.requireNonNull(socketMessage.message);

            // While the chat is still unknown, a message written by the other participant supplies
            // the chat id and triggers the channel subscription.
            if (chatId == 0 && userId == message.userId) {
                chatId = message.chatId;
                webSocketManager.subscribeOnChannel(chatId, this);
            }

            // Messages for another chat are only recorded for the caller's
            // result.
            if (chatId != message.chatId) {
                updateLastMessageInChat(message);
            } else if (UserManager.me().id != message.userId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.fetchNewMessage(message);
                    }
                });
            }
        } else if ("user_typing".equals(socketMessage.type)) {
            // Only typing by someone other than the current user shows the indicator.
            if (socketMessage.user != null && socketMessage.user.id != UserManager.me().id) {
                Log.i(TAG, socketMessage.user.fullname + " печатает...");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTyping();
                    }
                });
            }
        } else if ("confirm_viewed".equals(socketMessage.type) ||
                "message_viewed".equals(socketMessage.type)) {
            final Message message = Objects.requireNonNull(socketMessage.message);

            // A receipt for this chat marks the message viewed and updates the badge only on the
            // current user's own messages; receipts for other chats are recorded by message id for
            // the caller.
            if (message.chatId == chatId) {
                message.viewed = true;
                if (UserManager.me().id == message.userId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.hideMessageViewedBadge(message);
                        }
                    });
                }
            } else {
                addMessageToResultOrUpdate(message);
            }
        } else if ("error".equals(socketMessage.type) &&
                Objects.requireNonNull(socketMessage.error).code == 1) {
            webSocketManager.close();
            webSocketManager = null;
            signOutAndShowAuthScreen();
        }
    }

    /**
     * Replaces the entry with the same message id, or appends; for example, a second receipt for
     * message 7 overwrites the first instead of adding a duplicate.
     */
    private void addMessageToResultOrUpdate(Message message) {
        for (int i = 0; i < resultMessages.size(); i++) {
            if (message.id == resultMessages.get(i).id) {
                resultMessages.set(i, message);
                return;
            }
        }
        resultMessages.add(message);
    }

    /**
     * Attaches a user from the adapter's users lookup, passing the message's own user as the
     * second argument. It then replaces the entry for the same chat, or appends. For example, with
     * [chat 5] stored, a chat 5 message replaces it and a chat 7 message is appended.
     */
    private void updateLastMessageInChat(Message message) {
        message.user = chatAdapter.users.get(message.userId, message.user);
        for (int i = 0; i < resultMessages.size(); i++) {
            if (message.chatId == resultMessages.get(i).chatId) {
                resultMessages.set(i, message);
                return;
            }
        }

        resultMessages.add(message);
    }

    /**
     * Sends for the current chatId, which may still be 0 before the chat is known.
     */
    public void sendTyping() {
        if (webSocketManager == null) {
            Log.e(TAG, "Can't send typing. Reason: SocketManager is NULL");
            return;
        }
        Log.i(TAG, "Typing has been sent");
        webSocketManager.sendTyping(chatId);
    }

    /**
     * Repeated typing events while the indicator shows are ignored, so each showing ends 5000 ms
     * after it started; hiding also stops the dot loop, which checks visibility.
     */
    public void showTyping() {
        if (typingView.getVisibility() == View.VISIBLE) {
            return; // Аниматор уже запущен
        }

        ViewUtil.viewShow(typingView);
        animateDots();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (View dot : typingDots) {
                    if (dot.getAnimation() != null) {
                        dot.getAnimation().cancel();
                    }
                }

                ViewUtil.viewGone(typingView);
            }
        }, 5000);
    }

    /**
     * Each dot rises 8 dp and returns, 400 ms each way, with start offsets of 0, 100 and 200 ms;
     * the last dot lands at 200 + 800 = 1000 ms. The cycle restarts every 2000 ms and stops once
     * typingView is no longer visible.
     */
    private void animateDots() {
        if (typingView.getVisibility() != View.VISIBLE) {
            return;
        }

        for (int i = 0, size = typingDots.length; i < size; i++) {
            final View dot = typingDots[i];
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, MainUtil.dp(-8));
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);
            animation.setDuration(400);
            animation.setStartOffset(i * 100);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            dot.startAnimation(animation);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateDots();
            }
        }, 2000);
    }

    // Socket

    private void signOutAndShowAuthScreen() {
        // Local user data is cleared and the sign-up screen opened only after the server confirms;
        // a failed sign-out shows a toast and leaves the activity open.
        BribeRiaApp.getApi().signOut().enqueue(new ApiCallback<Void>() {
            @Override
            public void onResponse() {
                Log.i(TAG, "Sign out has been success");
                UserManager.clearUserInfoFromPrefsAndMemory();
                BribeRiaApp.sendEvent("user", "logout");
                startActivity(ContainerActivity.openStartSignUp(ChatActivity.this));
                ChatActivity.this.finish();
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e(TAG, "Can't sign out. Reason: " + error.message);
                error.showErrorToast(ChatActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if(webSocketManager == null) {
            Log.i(TAG ,"SocketsManager initialization");
            if (chatId != 0) {
                webSocketManager = new WebSocketManager(chatId, this);
            } else {
                webSocketManager = new WebSocketManager(this);
            }
        } else {
            webSocketManager.subscribeOnChatsListChannel();
            if (chatId != 0) {
                webSocketManager.subscribeOnChannel(chatId, this);
            }
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        if(webSocketManager == null) {
            Log.e(TAG,"Can't unsubscribe from channel. Reason: SocketManager is NULL");
            return;
        }
        webSocketManager.unsubscribeFromChannel(chatId);
        webSocketManager.unsubscribeFromChatListChannel();

    }

    @Override
    public void finish() {
        Log.i(TAG, "onFinish");
        for (int i = chatAdapter.messages.size() - 1; i >= 0; i--) {
            if (!(chatAdapter.messages.get(i) instanceof ChatAdapter.LoadMore)) {
                updateLastMessageInChat(chatAdapter.messages.get(i));
                break;
            }
        }

        resultIntent.putExtra(LOADED_MESSAGES_SIZE_KEY, loadedMessagesSize);
        resultIntent.putExtra(UPDATED_MESSAGES_KEY, resultMessages);
        setResult(1, resultIntent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if(webSocketManager != null) {
            webSocketManager.close();
        } else {
            Log.i(TAG, "Can't close SocketManager. Reason SocketManager is NULL");
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 240 && resultCode == 14 && data != null) {
            Message updatedMessage = data.getParcelableExtra("updated_message");
            if (updatedMessage != null) {
                chatAdapter.updateMessage(updatedMessage);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back);
        if (BribeRiaApp.app().isNightModeActivated()) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.tint),
                    PorterDuff.Mode.SRC_ATOP);
        }
        actionBar.setHomeAsUpIndicator(drawable);
        return true;
    }

    /**
     * Pass chatId 0 to open a conversation by userId alone; it is then found or created on first
     * load or send.
     */
    public static Intent openChat(Context context, int chatId, int userId, String chatName,
                                  String chatImage) {
        return new Intent(context, ChatActivity.class)
                .putExtra(CHAT_ID_KEY, chatId)
                .putExtra(USER_ID_KEY, userId)
                .putExtra(CHAT_NAME_KEY, chatName)
                .putExtra(CHAT_IMAGE_KEY, chatImage);
    }
}
