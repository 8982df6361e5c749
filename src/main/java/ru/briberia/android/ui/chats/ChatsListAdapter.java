package ru.briberia.android.ui.chats;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.NotificationCenter;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.chat.Chat;
import ru.briberia.android.models.messages.Message;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BasePagingListAdapter;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.ui.messages.ChatFragment;
import ru.briberia.android.ui.other.BottomSheetList;
import ru.briberia.android.utils.DialogUtilsKt;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.TimeUtil;
import ru.briberia.android.utils.ViewUtil;

/**
 * The list shows the chats plus one trailing load-more row until historyEnd is set. chats stays
 * null until init or addNewChat, and getItemCount and getItemViewType expect it to be non-null.
 */
public class ChatsListAdapter extends BasePagingListAdapter {

    private static final String TAG = Log.getNormalizedTag(ChatsListAdapter.class);

    private final ChatsListFragment fragment;

    public ArrayList<Chat> chats;

    public ChatsListAdapter(ChatsListFragment fragment) {
        this.fragment = fragment;

        Log.i(TAG, "Adapter has been created");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void init(ArrayList<Chat> chats) {
        this.chats = chats;
        historyEnd = false;

        // Three or fewer chats are taken as the whole history. notifyItemRemoved(size) targets the
        // load-more row, which sits at index chats.size().
        if (this.chats.size() <= 3) {
            historyEnd = true;
            notifyItemRemoved(this.chats.size());
        }

        notifyDataSetChanged();

        Log.i(TAG, "Adapter has been initialized");
    }

    public boolean isInitialized() {
        return chats != null;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void processNewChats(ArrayList<Chat> chats) {
        // An empty page ends paging and drops the footer row.
        if (chats.isEmpty()) {
            Log.i(TAG, "Don't need to fetch new chats");
            historyEnd = true;
            notifyItemRemoved(this.chats.size());
        } else {
            int currentItemsCount = this.chats.size();

            this.chats.addAll(chats);
            // New chats are inserted after the existing ones. With 20 loaded and 10 new, positions
            // 20 to 29 are notified, and the footer shifts down behind them.
            notifyItemRangeInserted(currentItemsCount, this.chats.size() - currentItemsCount);

            Log.i(TAG, "Chats were added");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void showTyping(int chatId) {
        // chatId 0 is never looked up.
        if (chats == null || chats.isEmpty() || chatId == 0)
            return;

        for (int i = 0; i < chats.size(); i++) {
            if (chats.get(i).id == chatId) {
                ChatViewHolder holder = (ChatViewHolder) fragment.recycler
                        .getChildViewHolder(fragment.recycler.getLayoutManager().getChildAt(i));

                holder.showTyping();
                break;
            }
        }
    }

    public void addNewChat(Chat chat) {
        if (chats == null) {
            chats = new ArrayList<>(1);
        }

        // New chats go to the top, matching the newest-first order kept by moveChatToTop.
        chats.add(0, chat);
        notifyItemInserted(0);

        Log.i(TAG, "Chat " + chat.name + " has been added");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void moveChatToTop(int position) {
        // Position 0 is already on top and is skipped. notifyItemMoved lets the row animate
        // instead of rebinding everything.
        if (chats != null && !chats.isEmpty() && position > 0) {
            Chat chat = chats.get(position);

            chats.remove(position);
            chats.add(0, chat);

            notifyItemMoved(position, 0);

            Log.i(TAG, "Chat " + chat.name + "has been moved from " + position + " to 0 position");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateLastMessageInChat(Message newMsg, boolean isForeground) {
        if (chats == null) {
            // The list isn't loaded yet
            if (newMsg.user != null) {
                // Then just stub an incoming message into a conversation
                addNewChat(generateChatFromMessage(newMsg));
            } else {
                // Without a sender to build a chat from, the list is reloaded from the first page.
                fragment.nextPage = 1;
                fragment.loadChats();
            }
            return;
        }

        for (int i = 0; i < chats.size(); i++) {
            if (newMsg.chatId == chats.get(i).id) {
                Chat chat = chats.get(i);

                // The old text is kept before it is overwritten so the move check below compares
                // the new text against it.
                String lastMessageText = chat.lastMessage != null ? chat.lastMessage.text : null;

                chat.lastMessage = newMsg;
                chat.updatedAt = newMsg.updatedAt;

                // And also increment unread counter
                if (isForeground && !chat.lastMessage.writtenByMe()) {
                    chat.unreadCount++;
                }

                notifyItemChanged(i);

                Log.i(TAG, "Last message in chat " + chat.id + " has been updated");

                // The chat moves up only when the text changed; a message with the same text as
                // the previous one leaves the order alone. Row i is refreshed before the move, so
                // the move starts from the old position.
                if (!chat.lastMessage.text.equals(lastMessageText))
                    moveChatToTop(i);

                return;
            }
        }

        if (newMsg.user != null) {
            addNewChat(generateChatFromMessage(newMsg));
        } else {
            fragment.nextPage = 1;
            fragment.loadChats();
        }
    }

    /**
     * Both counters are clamped at zero, so a chat with 3 unread and countToSubtract 5 ends at 0.
     * The global badge drops by the full countToSubtract even when the chat's own counter fell by
     * less.
     */
    public void updateUnreadBadge(int chatId, int countToSubtract) {
        if (chats == null) return;

        for (int i = 0; i < chats.size(); i++) {
            if (chatId == chats.get(i).id) {
                Chat chat = chats.get(i);

                // Counters change only when the chat has unread messages
                if (chat.unreadCount > 0) {
                    // Update unread messages count for the chat
                    int newUnreadCount = chat.unreadCount - countToSubtract;
                    if (newUnreadCount > 0) {
                        chat.unreadCount = newUnreadCount;
                    } else {
                        chat.unreadCount = 0;
                    }

                    // Update global unread messages counter
                    int newGlobalUnreadCount = UserManager.me().chatMessageBadge - countToSubtract;
                    if (newGlobalUnreadCount > 0) {
                        UserManager.setChatMessageBadge(newGlobalUnreadCount);
                    } else {
                        UserManager.setChatMessageBadge(0);
                    }

                    // Update navigation drawer badge
                    NotificationCenter.INSTANCE.postNotificationUI(NotificationCenter.badgesNotify);
                }

                notifyItemChanged(i);

                Log.i(TAG, "Last message in chat " + chat.id + " has been updated");

                return;
            }
        }

        // If there is no a such chat in a list then load chats again
        fragment.nextPage = 1;
        fragment.loadChats();
    }

    /**
     * Replaces the last message of the message's chat and decrements its unread counter
     * */
    public void updateUnreadBadge(Message msg) {
        // Unlike the other update methods, this one expects chats to be loaded. The unread counter
        // drops by one and never below zero, and the row keeps its place in the list.
        for (int i = 0; i < chats.size(); i++) {
            if (msg.chatId == chats.get(i).id) {
                // Need to update last message and the unread messages counter of this chat
                Chat chat = chats.get(i);
                chat.lastMessage = msg;
                chat.updatedAt = msg.updatedAt; // update sorting param as well

                if (chat.unreadCount > 0) {
                    chat.unreadCount--;
                }

                notifyItemChanged(i);

                Log.i(TAG, "Last message in chat " + chat.id + " has been updated");

                return;
            }
        }

        // If there is no a such chat in a list then load chats again
        fragment.nextPage = 1;
        fragment.loadChats();
    }

    /**
     * Builds a conversation object from a message whose chat
     * isn't in the list yet.
     * */
    private Chat generateChatFromMessage(Message msg) {
        Log.i(TAG, "Chats list hasn't contained this message's chat. Need to create own");
        // Both callers check that msg.user is non-null before calling this.
        return new Chat(msg.chatId, msg.user.fullname, msg.user.avatarSmall, 1, msg.createdAt, msg.updatedAt, msg);
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last chat is the load-more row.
        return (position == chats.size()) ? R.layout.item_loadmore : R.layout.item_chat;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return (viewType == R.layout.item_chat)
                ? new ChatViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false))
                : createLoadMoreHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof ChatViewHolder) {
            ((ChatViewHolder) holder).bind(chats.get(position));
        } else {
            // Binding the footer means the list was scrolled to its end, which loads the next page
            // until historyEnd is set.
            loadMoreHolder = (LoadMoreViewHolder) holder;

            if (!historyEnd) fragment.loadChats();
        }
    }

    @Override
    public int getItemCount() {
        return chats.size() + (!historyEnd ? 1 : 0);
    }

    private class ChatViewHolder extends BaseViewHolder {

        private final CircleImageView chatImageView;
        private final TextView chatNameView;
        private final TextView lastMessageView;
        private final TextView createdTimeView;
        private final TextView unreadMessagesCountView;
        private final View viewedView;

        private ApiCallback<Void> clearChatHistoryTask;
        private ApiCallback<Void> deleteChatTask;

        private Chat chat;

        public ChatViewHolder(View itemView) {
            super(itemView);

            chatImageView            = (CircleImageView) findViewById(R.id.chat_image);
            chatNameView             = (TextView) findViewById(R.id.chat_name);
            lastMessageView          = (TextView) findViewById(R.id.last_message);
            createdTimeView          = (TextView) findViewById(R.id.created_time);
            viewedView               = findViewById(R.id.unread_msg_badge);
            unreadMessagesCountView  = (TextView) findViewById(R.id.unread_msgs_count);
        }

        @SuppressLint("SetTextI18n")
        public void bind(Chat chat) {
            if (chat == null) return;

            this.chat = chat;

            // Load chat avatar
            Picasso.get()
                    .load(chat.image)
                    .centerCrop()
                    .fit()
                    .placeholder(R.drawable.avatar_placeholder)
                    .into(chatImageView);

            if (chat.lastMessage != null) {
                // Last message in the chat
                lastMessageView.setText(chat.lastMessage.text);

                // If the message wasn't written by me
                if (chat.lastMessage.userId != UserManager.me().id) {
                    // Then hide 'viewed' status
                    viewedView.setVisibility(View.GONE);
                } else {
                    // Otherwise show the badge until the message is viewed
                    viewedView.setVisibility(chat.lastMessage.viewed ? View.GONE : View.VISIBLE);
                }

                // If the last message and the user who has written the message isn't null,
                // then there is possible what user has deleted own account
                if (chat.lastMessage.user != null) {
                    if (chat.lastMessage.user.isUserDeleted) {
                        // Then paints the chat name into gray
                        chatNameView.setTextColor(getColor(R.color.gray));
                        chatNameView.setText(itemView.getContext().getString(R.string.user_deleted));
                    } else {
                        chatNameView.setText(chat.name);
                        chatNameView.setTextColor(getColor(R.color.nav_menu_badge));
                    }
                }
            } else {
                chatNameView.setText(chat.name);
                chatNameView.setTextColor(getColor(R.color.nav_menu_badge));
                // Clear last message text
                lastMessageView.setText(null);
            }

            // Time of the last chat update
            createdTimeView.setText(TimeUtil.getCompactParsedDate(chat.updatedAt));

            if (chat.unreadCount > 0) {
                unreadMessagesCountView.setText(Integer.toString(chat.unreadCount));

                int paddingVer = MainUtil.dp(2);
                // Two-digit counts get narrower horizontal padding, 6dp instead of 8dp, so the
                // badge widens less.
                int paddingHor = MainUtil.dp((chat.unreadCount >= 10) ? 6 : 8);

                unreadMessagesCountView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);

                // The unread count replaces the 'viewed' badge, so the two are never shown
                // together.
                ViewUtil.viewGone(viewedView);
                ViewUtil.viewShow(unreadMessagesCountView);
            } else {
                ViewUtil.viewGone(unreadMessagesCountView);
            }

            chatImageView.setOnClickListener(v -> {
                // Tapping the avatar of a deleted user shows a dialog instead of opening the chat.
                if (chat.lastMessage != null && chat.lastMessage.user != null
                        && chat.lastMessage.user.isUserDeleted) {
                    DialogUtilsKt.showUserIsBannedDialog(getContext());
                } else {
                    fragment.navigateTo(
                            R.id.action_main_to_chat,
                            ChatFragment.Companion.getBundle(chat.id, 0, chat.name, chat.image));
                }
            });

            String deletedUserName = itemView.getContext().getString(R.string.user_deleted);

            // The chat opens under the deleted-user title whenever the last message or its author
            // is missing, or the author is deleted.
            itemView.setOnClickListener(v -> {
                if (chat.lastMessage != null) {
                    if (chat.lastMessage.user == null) {
                        navigateToMessage(deletedUserName);
                    } else {
                        if (chat.lastMessage.user.isUserDeleted) {
                            navigateToMessage(deletedUserName);
                        } else {
                            navigateToMessage(chat.name);
                        }
                    }
                } else {
                    navigateToMessage(deletedUserName);
                }
            });

            // Returning true consumes the long press so the regular click does not fire as well.
            itemView.setOnLongClickListener(v -> {
                BottomSheetList.create(new ArrayList<BottomSheetList.SheetItem>(2) {{
                    add(new BottomSheetList.SheetItem(R.drawable.alert_hide, R.string.clear_msgs_history));
                    add(new BottomSheetList.SheetItem(R.drawable.comment_delete, R.string.delete));
                }}, (bottomSheetDialog, title) -> {
                    // The sheet reports the picked entry by its title resource, so these cases
                    // must match the titles given above. Each action asks for confirmation first.
                    switch (title) {
                        case R.string.clear_msgs_history:
                            new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
                                    .setTitle(R.string.want_to_clear_chat_history)
                                    .setCancelable(true)
                                    .setNegativeButton(R.string.no, null)
                                    .setPositiveButton(R.string.clear, (dialog, which) -> clearChatHistory())
                                    .show();
                            break;

                        case R.string.delete:
                            new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
                                    .setTitle(R.string.want_to_delete_chat)
                                    .setCancelable(true)
                                    .setNegativeButton(R.string.no, null)
                                    .setPositiveButton(R.string.delete, (dialog, which) -> deleteChat())
                                    .show();
                            break;
                    }
                }).show(fragment.getFragmentManager(), BottomSheetList.class.getName());

                return true;
            });
        }

        private void navigateToMessage(String chatName) {
            fragment.navigateTo(
                    R.id.action_main_to_chat,
                    ChatFragment.Companion.getBundle(chat.id, 0, chatName, chat.image));
        }

        private void clearChatHistory() {
            // A request already in flight blocks another one. The field is reset on both success
            // and error, so the action can be retried.
            if (clearChatHistoryTask != null) return;

            clearChatHistoryTask = new ApiCallback<Void>() {
                @Override
                public void onResponse() {
                    Log.i(TAG, "Chat " + chat.id + " history was cleared");

                    clearChatHistoryTask = null;

                    // Drops the cached chats response so the next load fetches fresh data.
                    BribeRiaApp.removeFromCache(BribeRiaApp.getApi().getChatsFromCache().request().url().toString());
                }

                @Override
                public void onError(ApiError.Error e) {
                    Log.e(TAG, "Can't clear chat " + chat.id + " history. Reason: " + e.getMessage());

                    e.showErrorToast(getContext());

                    clearChatHistoryTask = null;
                }
            };

            BribeRiaApp.getApi().clearChatHistory(chat.id).enqueue(clearChatHistoryTask);
        }

        private void deleteChat() {
            // Same single-request guard as in clearChatHistory.
            if (deleteChatTask != null) return;

            deleteChatTask = new ApiCallback<Void>() {
                @Override
                public void onResponse(Void data) {
                    Log.i(TAG, "Chat " + chat.id + " was deleted");

                    // The position is looked up when the response arrives, since the list may have
                    // changed while the request ran.
                    int index = chats.indexOf(chat);
                    chats.remove(index);

                    notifyItemRemoved(index);

                    // Deleting the last chat switches the screen to its empty state.
                    if (chats.isEmpty()) {
                        fragment.listController.showEmpty(R.drawable.olen_send_msg, R.string.empty_chats_list);
                    }

                    deleteChatTask = null;

                    BribeRiaApp.removeFromCache(BribeRiaApp.getApi().getChatsFromCache().request().url().toString());
                }

                @Override
                public void onError(ApiError.Error e) {
                    Log.e(TAG, "Can't to delete chat " + chat.id + ". Reason: " + e.getMessage());

                    e.showErrorToast(getContext());

                    deleteChatTask = null;
                }
            };

            BribeRiaApp.getApi().deleteChat(chat.id).enqueue(deleteChatTask);
        }

        /**
         * The last message gives way to the typing note for 5 s, as long as the chat screen shows
         * its typing dots; then the row is bound again.
         */
        public void showTyping() {
            Chat typingChat = chat;
            lastMessageView.setText(R.string.typing);
            lastMessageView.postDelayed(() -> {
                int index = chats.indexOf(typingChat);
                if (index >= 0) notifyItemChanged(index);
            }, 5000);
        }
    }
}
