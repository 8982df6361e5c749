/*
 * Backs a chat RecyclerView with one list of Message entries. A LoadMore marker at index 0 stands
 * for older history, and a virtual footer row, counted only while bottomHistoryEnd is false,
 * stands for newer history. Binding either placeholder calls loadTop or loadBottom, which pass the
 * id of the first or last real message to the owning ChatFragment; the fetched page comes back
 * through processNewMessages, which splices it in and drops or restores the placeholders. Live
 * changes arrive through fetchNewMessage, updateMessage and hideMessageViewedBadge, and integer
 * payloads let ChatViewHolder redo only the padding or the badge instead of a full bind.
 */
package ru.briberia.android.ui.messages;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.messages.Message;
import ru.briberia.android.models.messages.Messages;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BasePagingListAdapter;
import ru.briberia.android.ui.base.BasePagingListAdapter.LoadMoreViewHolder;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.ui.other.BottomSheetList;
import ru.briberia.android.ui.other.BottomSheetList.OnItemClickListener;
import ru.briberia.android.ui.other.BottomSheetList.SheetItem;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.TimeUtil;
import ru.briberia.android.utils.ViewUtil;

public class ChatAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final String TAG = Log.getNormalizedTag(ChatAdapter.class);

    // LoadingViewHolder используется для обновления элемента в
    // зависимости от его положения(вверху или в низу). Должно оставаться так.
    LoadMoreViewHolder topLoadingViewHolder;
    /**
     * Placeholder holders are recycled, so a holder bound at position 0 may later be bound at the
     * bottom. onBindViewHolder stores it in whichever of this field and topLoadingViewHolder
     * matches its new position, and clears the other field if it points to the same holder. The
     * retry click listeners read these fields at click time rather than a captured holder.
     */
    LoadMoreViewHolder bottomLoadingViewHolder;

    /**
     * Holds real messages and at most one LoadMore at index 0; the bottom placeholder is never
     * stored here. init(Messages) assigns the response's own list object to this field, so later
     * edits go into that list.
     */
    public ArrayList<Message> messages = new ArrayList<>();
    /**
     * Users keyed by user id; each init overload rebuilds it from scratch.
     */
    SparseArray<User> users;
    private ChatFragment chatFragment;

    /**
     * Matches neither switch case in processNewMessages, so passing it leaves the list unchanged.
     */
    static final String DIRECTION_DISABLED = "";
    /**
     * These direction strings are passed to ChatFragment.loadMessages and switched on again in
     * processNewMessages.
     */
    static final String DIRECTION_BOT = "later";
    static final String DIRECTION_TOP = "earlier";
    /**
     * While false, getItemCount adds one row after the last stored entry and getItemViewType
     * renders it as a load-more placeholder. Several methods set it to true, and no method here
     * sets it back to false.
     */
    private boolean bottomHistoryEnd = false;


    /**
     * The fragment is kept for the adapter's lifetime and supplies the recycler, state views, page
     * loading and snackbars.
     */
    ChatAdapter(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    /**
     * Left empty because RecyclerView calls the payload overload below for every bind, passing an
     * empty list for a full bind, so all binding happens there.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {}

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(BaseViewHolder rawHolder, int position, List<Object> payloads) {
        // Payloads are the boxed int codes from ChatViewHolder. If several partial updates are
        // merged into one bind, the badge code wins and the padding recalculation is skipped for
        // that pass.
        if (rawHolder instanceof ChatViewHolder) {
            ChatViewHolder holder = (ChatViewHolder) rawHolder;
                                                                        // Если лист payloads пуст, то нужно вызвать
            if (payloads.isEmpty()) {                                     // полный bind сообщения
                Log.d(TAG, "Full bind. Message: " + messages.get(position).text);
                holder.bind(messages.get(position));
            } else if (payloads.contains(ChatViewHolder.PAYLOAD_HIDE_VIEWED_BADGE)) {    // Анимация исчезновения значка непросмотренного
                Log.d(TAG, "Hide viewed badge. Message: " + messages.get(position).text);
                holder.hideViewedBadge();
            } else if (payloads.contains(ChatViewHolder.PAYLOAD_CALCULATE_PADDING_AND_TIME_SHOW_NECESSITY)) {    // Расчёт и установка полей для
                Log.d(TAG, "Check for time showing: " + messages.get(position).text);
                holder.checkForTimeShowing();   // Определение необходимости отображения времени отправки
            }
        } else if (rawHolder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder holder = (LoadMoreViewHolder) rawHolder;
            // Every bind of a placeholder starts a request, so rebinding a placeholder asks for a
            // page again.
            holder.showLoading();
            // Position 0 can be a placeholder only when the top LoadMore entry is there, so any
            // other placeholder position is the footer.
            if (position == 0) {
                /*
                 * Если элемент в самом верху, то его нужно
                 * перезаписать как вверхний элемент по загрузке списка
                 * и установить ему верно логику грузить новые сообщения
                 * в верх
                 * */
                loadTop();
                topLoadingViewHolder = holder;
                if (bottomLoadingViewHolder == holder) bottomLoadingViewHolder = null;
                // The listener retries the load; it reads topLoadingViewHolder when clicked, so it
                // always updates the holder currently registered as the top one.
                holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                topLoadingViewHolder.showLoading();
                                loadTop();
                            }
                        }
                );
            } else {
                loadBottom();
                bottomLoadingViewHolder = holder;
                if (topLoadingViewHolder == holder) topLoadingViewHolder = null;
                holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomLoadingViewHolder.showLoading();
                                loadBottom();
                            }
                        }
                );
            }
        }
    }

    public void init(Messages messages) {
        // Keeps the response's own list object; the optional LoadMore added below is inserted into
        // that list.
        this.messages = messages.messages;
        // More than ten messages is taken as a sign that older history may exist, so a LoadMore
        // goes on top. For example, 11 messages become 12 entries with the marker at index 0,
        // while exactly 10 get no marker.
        if (!(messages.messages.size() <= 10)) {
            this.messages.add(0, new LoadMore());
        }

        // Lets init users list
        this.users = new SparseArray<>(messages.users.length);
        for (User user : messages.users)
            this.users.put(user.id, user);

        // The first page is treated as reaching the newest message, so no footer row is counted.
        bottomHistoryEnd = true;
        notifyDataSetChanged();
        // Scrolls to the last row, the newest message, once the full refresh is requested.
        chatFragment.getRecycler().scrollToPosition(getItemCount() - 1);
    }

    public void init(Message message) {
        // Appends to the current list rather than replacing it, and keeps only this message's
        // sender in users.
        this.messages.add(message);
        // Lets init users list
        this.users = new SparseArray<>(1);
        this.users.put(message.userId, message.user);

        this.notifyItemInserted(0);
        bottomHistoryEnd = true;
    }

    /**
     * Sets up users only; the message list is left as it is.
     */
    public void init(User[] users) {
        this.users = new SparseArray<>(users.length);
        // append is SparseArray's variant tuned for keys arriving in ascending order; it still
        // places keys correctly in any order.
        for (User user : users)
            this.users.append(user.id, user);

        bottomHistoryEnd = true;
    }

    /**
     * View types are the layout resource ids themselves, which onCreateViewHolder compares
     * against. Position 0 is a placeholder only when the stored entry there is LoadMore. The last
     * position is a placeholder only while bottomHistoryEnd is false, because that row has no
     * stored entry.
     */
    @Override
    public int getItemViewType(int position) {
        /*
         * Если 0 элемент грузит новые сообщения, значит пометим
         * его соответствующим макетом
         * */
        if (position == 0 && messages.get(0) instanceof LoadMore)
            return R.layout.item_loadmore;
        /*
         * Кроме сообщений в списке могут быть всего лишь
         * один элемент. Это платформа для подгрузки сообщений
         * в самом низу
         * */
        if (!bottomHistoryEnd && position == getItemCount() - 1) {
            return R.layout.item_loadmore;
        } else {
            return R.layout.item_message;
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_message) { // если обычное сообщение
            return new ChatViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_message, parent, false));
        } else {    // если макет loadmore
            // Every view type other than item_message gets the shared load-more holder from
            // BasePagingListAdapter.
            return BasePagingListAdapter.createLoadMoreHolder(parent);   // вернём реализацию BasePagingListAdapter.LoadMoreViewHolder();
                                                                            // Мы не можем отказаться от создания холдера, т.к. этот холдер нам нужен
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows even while bottomHistoryEnd is false, so no footer
        // appears before any message exists. Otherwise, for example, 20 stored entries with
        // bottomHistoryEnd false give 21 rows, the last being the footer.
        if (messages.isEmpty()) return 0;       // когда сообщений нет вернём 0
        else {
            /*
             * ! Кроме сообщений в списке может быть ещё
             * один элемент снизу. Это платформа для подгрузки сообщений
             * в самом низу
             * */
            return messages.size() + (bottomHistoryEnd ? 0 : 1);
        }
    }

    /*
    *
    * Управление отрисовкой и хранением сообщений
    *
    * */

    /**
     * Метод обновляет ожидающее сообщение вверху или внизу
     *
     * @param newMessages сообщения
     * @param direction   направление сообщений
     */
    void processNewMessages(ArrayList<Message> newMessages, @NonNull String direction) {
        // A switch on a String throws NullPointerException for null, hence the NonNull parameter.
        // DIRECTION_DISABLED or any other value matches no case and changes nothing.
        switch (direction) {
            case DIRECTION_BOT:
                if (!newMessages.isEmpty()) {
                    // Appends after the last stored entry, which places the new rows just above
                    // the footer row.
                    int oldSize = messages.size();
                    messages.addAll(newMessages);
                    notifyItemRangeInserted(oldSize, newMessages.size());
                } else Log.i(TAG, "Can't process new messages. Reason: There are empty");

                /*
                 * Если получили меньше статичного значения элементов,
                 * то Значит это конец исории сообщений с сервера
                 * и нужно убрать LoadMore внизу
                 * */
                if (newMessages.size() < 5) {
                    // Fewer than five results, including none, ends bottom history. The flag is
                    // set first so that getItemCount already excludes the footer. For example,
                    // with 20 stored entries the footer was row 20, and getItemCount now returns
                    // 20, the index to remove.
                    bottomHistoryEnd = true;
                    notifyItemRemoved(getItemCount());
                }
                break;
            case DIRECTION_TOP:
                /*
                 * Удаление LoadMore вверху списка. Он больше не нужен здесь
                 * */
                if (messages.isEmpty() || !(messages.get(0) instanceof LoadMore)) {
                    // Top results are accepted only while a LoadMore sits at index 0; if the
                    // marker is already gone, the page is dropped.
                    Log.i(TAG, "Can't process new messages. Reason: There is no LoadMore on the top");
                    break;
                }
                // The marker is removed before inserting, so the new messages go in at index 0 and
                // the positions reported to RecyclerView match the list.
                messages.remove(0);
                notifyItemRemoved(0);
                if (!newMessages.isEmpty()) {
                    messages.addAll(0, newMessages);
                    notifyItemRangeInserted(0, newMessages.size());
                    // Если получили статичное значение элементов,
                    // то Значит это возможно ещё не конец исории сообщений
                    // и нужно добавить LoadMore вверх
                    if (newMessages.size() >= 5
                            && !(messages.get(0) instanceof LoadMore)) {
                        // Five or more results suggest older history remains, so a fresh marker
                        // goes back on top. For example, 20 messages plus a marker, with 5
                        // results, become 25 messages and then 26 entries with the marker at 0.
                        // The instanceof check keeps a single marker even if the results begin
                        // with one.
                        messages.add(0, new LoadMore());
                        notifyItemInserted(0);
                    }
                } else Log.i(TAG, "Can't process new messages. Reason: There are empty");

                break;
        }
    }

    /**
     * Метод добавляет новое сообщение к нижней части списка
     * */
    void fetchNewMessage(final Message message) {
        // Appends a live message after the stored entries and scrolls to it. The duplicate check
        // below compares only with the last stored entry's id, so a repeat of the message just
        // added is ignored, but a repeat of an older one is not.
        Log.i(TAG, "Need to fetch new message");
        // Проверяем, не добавлено ли это сообщение уже в конец списка
        if (!messages.isEmpty() &&
                messages.get(messages.size() - 1).id == message.id) {
            Log.e(TAG, "Message " + message.text + " is already in messages");
            return;
        }

        if (messages.isEmpty()) {  // Список был пуст — прячем состояния и показываем список
            // An empty list means the fragment's state views are showing, so they are hidden and
            // the recycler made visible before the first row appears.
            chatFragment.getListController().hideStates();
            ViewUtil.viewShow(chatFragment.getRecycler());
        }
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
        if (messages.size() > 1) {
            // Posted so it runs on a later pass of the main loop, after this insertion is handled.
            // The index is read when it runs, so it targets whatever entry is second-to-last at
            // that moment. The previous message needs its bottom padding recomputed because it now
            // has a following message.
            chatFragment.getRecycler().post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(messages.size() - 2,  ChatViewHolder.PAYLOAD_CALCULATE_PADDING_AND_TIME_SHOW_NECESSITY);     // Изменение отступа предыдущего сообщения
                }
            });
        }
        chatFragment.getRecycler().smoothScrollToPosition(messages.size() - 1);     // Прокручиваем вниз к новому сообщению
    }

    /**
     * Нотификует view сообщения об изменении
     * */
    void updateMessage(final Message message) {
        // Finds the first entry with the same id, swaps in the new object and rebinds that row
        // fully; an unknown id changes nothing.
        if (messages == null || messages.isEmpty()) return;
        for (int position = 0; position < messages.size(); position++) {
            if (messages.get(position).id == message.id) {
                messages.set(position, message);
                notifyItemChanged(position);        // Обновление вида обновлённого сообщения. ChatViewHolder.bind();
                return;
            }
        }
    }

    /**
     * Нотификует view сообщения об изменении
     * */
    void hideMessageViewedBadge(final Message message) {
        // Same lookup as updateMessage, but the stored object is kept and only the badge payload
        // is sent, so the holder animates the badge out instead of redrawing the row.
        if (messages == null || messages.isEmpty()) return;
        for (int position = 0; position < messages.size(); position++) {
            if (messages.get(position).id == message.id) {
                notifyItemChanged(position,  ChatViewHolder.PAYLOAD_HIDE_VIEWED_BADGE);
                return;
            }
        }
    }

    /**
     * Метод загружает сообщения снизу
     */
    void loadBottom() {
        // Anchors on the newest stored message with a positive id, scanning from the end; LoadMore
        // and entries with id zero or below are skipped.
        int id = -1;
        if (!messages.isEmpty()) {       // ищем последнее сообщение с валидным id
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message message = messages.get(i);
                if (!(message instanceof LoadMore)        // Если message это ещё не LoadMore то
                        && message.id > 0) {              // not-loading message
                    id = message.id;
                    break;
                }
            }
        }
        // With no usable anchor, bottom history is closed and the footer removed. Its index is
        // again taken from getItemCount after the flag flips.
        if (id == -1) {
            Log.e(TAG, "Can't load messages on the bottom. Can't find message with valid id");
            bottomHistoryEnd = true;
            notifyItemRemoved(getItemCount());
            return;
        }
        chatFragment.loadMessages(DIRECTION_BOT, id);
    }

    /**
     * Метод загружает сообщения сверху
     */
    void loadTop() {
        // Anchors on the oldest stored message with a positive id, skipping the LoadMore at index
        // 0.
        int id = -1;
        if (!messages.isEmpty()) {
            for (Message message1 : messages) {
                if (!(message1 instanceof LoadMore)       // Не в LoadMore ли message заходит
                        && message1.id > 0) {             // test validity
                    id = message1.id;
                    break;
                }
            }
        }
        if (id == -1) {
            Log.e(TAG, "Can't load messages on the top. Can't find message with valid id");
            // Without an anchor, the top marker is dropped, so its placeholder stops starting
            // requests on each bind.
            if (!messages.isEmpty() && messages.get(0) instanceof LoadMore) {
                messages.remove(0);
                notifyItemRemoved(0);
            }
            return;
        }
        chatFragment.loadMessages(DIRECTION_TOP, id);
    }

    /**
     * Holder for one message row. Full binds go through bind; partial updates call
     * checkForTimeShowing or hideViewedBadge. Both read the message field set by the last bind,
     * along with the adapter's messages list at the holder's current adapter position.
     */
    public class ChatViewHolder extends BaseViewHolder {
        // Коды payload для частичного обновления холдера (notifyItemChanged(<payload>))

        static final int PAYLOAD_HIDE_VIEWED_BADGE = 0;                                  // код затем, что надо скрыть значок прочитанного
        /**
         * Расчёт и установка полей для сообщений, а так же показ или
         * скрытие времени отправки
         */
        static final int PAYLOAD_CALCULATE_PADDING_AND_TIME_SHOW_NECESSITY = 1;   // код затем, что надо посчитать padding для свежего сообщения среди имеющихся

        /**
         * Loaded per holder, so each row has its own animation instance and listener.
         */
        private final Animation hideBadgeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.msg_badge_out_anim);

        private final ConstraintLayout constraintLayout;
        /**
         * Reused on each bind: it is cloned from the current layout, given a new horizontal bias
         * for the bubble, then applied back.
         */
        private final ConstraintSet constraintSet = new ConstraintSet();
        private final TextView messageView;
        private final TextView timeView;
        private final TextView updatedTimeView;
        private final CircleImageView unreadBadgeView;
        /**
         * Non-null while a request from this holder is in flight. A second delete, or a second
         * complaint through its own field below, is ignored until the callback clears the field.
         */
        private ApiCallback<Void> deleteMsgTask;
        private ApiCallback<Void> complainOnMsgTask;
        /**
         * Set by bind. Click handlers and partial updates read it when they run, so they act on
         * the message currently shown in this row.
         */
        private Message message;

        ChatViewHolder(View itemView) {
            super(itemView);

            constraintLayout = (ConstraintLayout) itemView;
            messageView = (TextView) findViewById(R.id.message);
            updatedTimeView = (TextView) findViewById(R.id.date);
            unreadBadgeView = (CircleImageView) findViewById(R.id.unread_msg_badge);
            timeView = (TextView) findViewById(R.id.time);

            // A view animation alone does not change visibility, so the end callback sets the
            // badge to gone to keep it hidden after the fade.
            hideBadgeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewUtil.viewGone(unreadBadgeView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Sheet item ids are string resource ids, reused as menu ids in the switch below. The
            // complain entry is offered only for messages not written by the current user.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Show context menu using Bottom sheet
                    BottomSheetList.create(new ArrayList<SheetItem>() {{
                                               add(new SheetItem(R.drawable.copy, R.string.copy));
                                               if (!message.writtenByMe())
                                                   add(new SheetItem(R.drawable.report, R.string.complain));
                                               add(new SheetItem(R.drawable.comment_delete, R.string.delete_from_my));
                                           }}, new OnItemClickListener() {
                                @Override
                                public void onSheetItemClick(Dialog dialog, int menuId) {
                                    switch (menuId) {
                                        case R.string.copy:
                                            copyMessage(message);
                                            break;
                                        case R.string.delete_from_my:
                                            // Deletion asks for confirmation first; copy and
                                            // complain act immediately.
                                            new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
                                                    .setTitle(R.string.want_to_delete_msg)
                                                    .setCancelable(true)
                                                    .setNegativeButton(R.string.no, null)
                                                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            deleteMessage(message);
                                                        }
                                                    }).show();
                                            break;
                                        case R.string.complain:
                                            complainOnMessage(message);
                                    }
                                }
                            }
                    ).show(chatFragment.getFragmentManager(), BottomSheetList.class.getName());
                }
            });
            updatedTimeView.setOnClickListener(null);
        }


        /**
         * Метод руководит общей логикой показа макета сообщения
         */
        public void bind(Message message) {
            // Stored first so that checkForTimeShowing and later clicks see this message. At the
            // end of the bind, a message from someone else whose viewed is still null is reported
            // as viewed through the fragment's web socket manager. Nothing is sent while that
            // manager is null.
            this.message = message;

            messageView.setText(message.text);
            timeView.setText(TimeUtil.getCompactTime(message.createdAt));

            constraintSet.clone(constraintLayout);
            // Own messages sit at the right edge (bias 1) in own-message colors and show the
            // unread badge until viewed is true. Other messages sit at the left edge (bias 0) and
            // never show the badge.
            if (message.writtenByMe()) {
                // For me message...
                constraintSet.setHorizontalBias(R.id.message, 1.f);

                constraintSet.applyTo(constraintLayout);

                messageView.setTextColor(getColor(R.color.my_message_text));
                messageView.setBackgroundResource(R.drawable.my_message_bg_drawable);

                // The time color is changed only outside night mode; in night mode it is left
                // untouched.
                if (!BribeRiaApp.app().isNightModeActivated())
                    timeView.setTextColor(getColor(R.color.chat_bg));

                // viewed is a Boolean that may be null; only an explicit true hides the badge.
                if (message.viewed != null && message.viewed)
                    ViewUtil.viewGone(unreadBadgeView);
                else ViewUtil.viewShow(unreadBadgeView);

            } else {
                // For other message...
                constraintSet.setHorizontalBias(R.id.message, 0.f);
                constraintSet.applyTo(constraintLayout);

                if (!BribeRiaApp.app().isNightModeActivated())
                    timeView.setTextColor(getColor(R.color.message_created_time));
                messageView.setTextColor(getColor(R.color.message_text));
                messageView.setBackgroundResource(R.drawable.message_bg_drawable);
                /*
                 * Прячем значок, даже если при привязке view он не видим
                 * */
                ViewUtil.viewGone(unreadBadgeView);
            }

            /*
             * Определение паддингов и видимости
             * заголовка-даты.
             * */
            checkForTimeShowing();

            /*
             * Check whether we should mark received message
             * to viewed or not. If Message is not mine - mark it
             * as viewed
             * */
            if (!message.writtenByMe() && message.viewed == null &&
                    chatFragment.getWebSocketManager() != null)
                chatFragment.getWebSocketManager()
                        .markedMessageViewed(message.chatId, message.id);
        }

        /**
         * Расчёт и установка полей для сообщений, а так же показ или
         * скрытие времени отправки
         */
        private void checkForTimeShowing() {
            // Times are compared as whole seconds from parseToUnix. The bottom padding is 8dp when
            // the next stored entry is a real message from a different user on the same day. In
            // every other case it is 3dp, including for the last message and for one followed by
            // LoadMore.
            int created = TimeUtil.parseToUnix(message.createdAt);

            /*
             * Paddings calculation
             * */
            // Check according message
            if (getAdapterPosition() != messages.size() && getAdapterPosition() + 1 < messages.size()
                    && !(messages.get(getAdapterPosition() + 1) instanceof LoadMore)
                    && message.userId != messages.get(getAdapterPosition() + 1).userId
                    && isSameDay(created, TimeUtil.parseToUnix(messages.get(getAdapterPosition() + 1).createdAt))) {
                // If next message written by another user on the same day - set larger bottom padding
                itemView.setPadding(0, 0, 0, MainUtil.dp(8));
            } else
                // Otherwise set lesser padding
                itemView.setPadding(0, 0, 0, MainUtil.dp(3));

            /*
            * Показ заголовка-даты, если он не
            * показан на экране
            * */
            if (getAdapterPosition() > 0 && !(messages.get(getAdapterPosition()) instanceof LoadMore)
                    && !(messages.get(getAdapterPosition() - 1) instanceof LoadMore)) {    // previous message is not LoadMore
                // Reached only for a row that follows another real message. The date header is
                // hidden when both messages fall on the same day and shown otherwise.
                int previousMsgCreated = TimeUtil.parseToUnix(messages.get(getAdapterPosition() - 1).createdAt);
                if (isSameDay(previousMsgCreated, created)) {    // previous and cur messages has same day
                    // Hide updated time view
                    ViewUtil.viewGone(updatedTimeView);
                } else {
                    updatedTimeView.setText(TimeUtil.getParsedDate(message.createdAt));
                    ViewUtil.viewShow(updatedTimeView);
                }
            } else {     // First message or neighbour is LoadMore - always show date
                // At position 0, or next to a LoadMore, there is no earlier message to share the
                // date with, so the header always shows.
                updatedTimeView.setText(TimeUtil.getParsedDate(message.createdAt));
                ViewUtil.viewShow(updatedTimeView);
            }
        }

        /**
         * Если сообщение прочитано - уберём значок непрочитанности
         */
        private void hideViewedBadge() {
            // Animates only a visible badge; a badge that is already gone is left alone.
            if (unreadBadgeView.getVisibility() == View.VISIBLE)
                unreadBadgeView.startAnimation(hideBadgeAnim);
        }

        private boolean isSameDay(int time1, int time2) {
            // Whole days are counted by integer division by 86400 seconds, so day boundaries fall
            // at multiples of 86400 rather than at local midnight. For example, 86399 and 86400
            // are different days, while 0 and 86399 are the same day.
            return (time1 / (60 * 60 * 24)) == (time2 / (60 * 60 * 24));
        }

        private void copyMessage(Message message) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // A plain-text clip with no label, holding only the message text.
            ClipData clip = ClipData.newPlainText(null, message.text);
            clipboard.setPrimaryClip(clip);

            chatFragment.showSnackbar(R.string.message_copied);
        }

        private void deleteMessage(final Message message) {
            // Ignored while a delete from this holder is pending or when no message is bound.
            if (deleteMsgTask != null || message == null) return;

            deleteMsgTask = new ApiCallback<Void>() {
                @Override
                public void onResponse() {
                    Log.i(TAG, "Message " + message.text + " has been deleted");
                    deleteMsgTask = null;
                    if (getContext() == null || ChatAdapter.this.messages == null) return;
                    // The position is looked up from the message with indexOf rather than from the
                    // holder, because the holder may show another row by the time the response
                    // arrives. If the entry is already gone, nothing more is done.
                    int position = ChatAdapter.this.messages.indexOf(message);
                    if (position < 0) return;
                    ChatAdapter.this.messages.remove(position);
                    notifyItemRemoved(position);
                    // Removing the last entry switches the fragment to its empty state.
                    if (ChatAdapter.this.messages.isEmpty()) {
                        chatFragment.getListController().showEmpty(R.drawable.olen_no_messages, R.string.empty_chats);
                    }
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.i(TAG, "Message " + message.text + " hasn't deleted. Reason: " + error.toString());
                    // The task is cleared on both outcomes so the user can try again.
                    deleteMsgTask = null;
                    if (getContext() == null) return;
                    error.showErrorToast(chatFragment.getContext());
                }
            };
            BribeRiaApp.getApi().deleteMessage(message.id)
                    .enqueue(deleteMsgTask);
        }

        private void complainOnMessage(final Message message) {
            // The snackbar is shown after a successful response; the task is cleared on either
            // result so another complaint can be sent.
            if (complainOnMsgTask != null) return;

            complainOnMsgTask = new ApiCallback<Void>() {
                @Override
                public void onResponse() {
                    Log.i(TAG, "Message " + message.text + " has been complained");
                    complainOnMsgTask = null;
                    if (getContext() == null) return;
                    chatFragment.showSnackbar("Ваша жалоба была отправлена");
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.e(TAG, "Can't complain on message. Reason: " + error.toString());
                    complainOnMsgTask = null;
                    if (getContext() == null) return;
                    error.showErrorToast(chatFragment.getContext());
                }
            };
            BribeRiaApp.getApi().complainOnMessage(message.id)
                    .enqueue(complainOnMsgTask);
        }
    }

    /**
     * Marker entry, stored only at index 0 of messages, for the top placeholder. loadTop and
     * loadBottom skip it by type, and getItemViewType and checkForTimeShowing check for it.
     */
    class LoadMore extends Message {}
}
