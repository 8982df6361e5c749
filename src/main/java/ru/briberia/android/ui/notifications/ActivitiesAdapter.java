/*
 * Fills a RecyclerView with the user's notifications, optionally split by two marker headers into
 * sections. The constructor copies the server list and inserts the headers, and getItemViewType
 * tells markers from notifications by their class so each gets its own holder. A notification row
 * shows a time, an avatar or alert image and a text built from styled clickable chunks. Taps open
 * the post, profile, blacklist or FAQ page that matches the notification kind. clearNotifications
 * asks the server to clear everything, empties the list and after a short delay swaps the list for
 * the fragment's empty state.
 */
package ru.briberia.android.ui.notifications;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.notifications.ActivitiesResponseModel;
import ru.briberia.android.network.Api;
import ru.briberia.android.ui.ContainerActivity;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.Text;
import ru.briberia.android.utils.ViewUtil;

class ActivitiesAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View types: -1 for section headers and 0 for notification rows. bind also reuses ALERT as
     * the action code for approve and next_rank rows.
     */
    private static final int STICKY_HEADER = -1;
    private static final int ALERT = 0;

    /**
     * Holds real notifications mixed with ActivitiesStickyHeader markers, so adapter positions
     * count the headers too.
     */
    private ArrayList<ActivitiesResponseModel.NotificationModel> activities = new ArrayList<>();
    private final ActivitiesFragment fragment;

    ActivitiesAdapter(ActivitiesFragment fragment, ActivitiesResponseModel response) {
        this.fragment = fragment;
        activities.addAll(response.activities);

        // The badge count sets where the second header goes: the first seenCount entries form the
        // top section.
        int seenCount = PrefsManager.getInt("app_user_prefs", "user_badge");

        // Split the list into "recent" and "viewed" sections
        if (activities.size() > 8 && seenCount > 0 && seenCount <= activities.size()) {
            activities.add(0, new ActivitiesStickyHeader());
            activities.add(seenCount + 1, new ActivitiesStickyHeader());
        }
    }

    /**
     * Does nothing on an empty list. Otherwise it queues the server-side clear, removes every row
     * locally with one range notification and hides the third toolbar menu item. Half a second
     * later it hides the recycler and shows the empty state.
     */
    void clearNotifications() {
        if (!activities.isEmpty()) {
            BribeRiaApp.requestQueue().add(new Api.Methods.Notifications.ClearNotifications());

            int size = activities.size();
            activities.clear();
            notifyItemRangeRemoved(0, size);
            fragment.getToolbar().getMenu().getItem(2).setVisible(false);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ViewUtil.viewGone(fragment.recycler);
                        fragment.listController.showEmpty(R.drawable.olen_nonotifications, R.string.empty_notifications);
                    } catch (NullPointerException e) {
                        Log.e(fragment.TAG, "Can't hide show empty activities splash");
                    }
                }
            }, 500);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header markers are recognised only by their class and carry no data of their own.
        return activities.get(position) instanceof ActivitiesStickyHeader ? STICKY_HEADER : ALERT;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than the header, including ALERT, inflates the notification row layout.
        if (viewType != STICKY_HEADER) {
            return new ActivityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
        } else {
            return new StickyHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activities_sticky_header, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding branches on the holder type, so markers never reach ActivityViewHolder.bind. The
        // header at position 0 gets the recent-events title and the other header gets the viewed
        // title.
        if (holder instanceof ActivityViewHolder) {
            ((ActivityViewHolder) holder).bind(activities.get(position));
        } else if (holder instanceof StickyHeaderViewHolder) {
            ((TextView) holder.find(R.id.title)).setText(position == 0 ? "НЕДАВНИЕ СОБЫТИЯ" : "ПРОСМОТРЕННЫЕ");
        }
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    private class ActivityViewHolder extends BaseViewHolder {
        /**
         * These initializers run after super(itemView) returns, so find can already look inside
         * the row view.
         */
        private final CircleImageView photoView = (CircleImageView) find(R.id.placeholder);
        private final ImageView alertIcoView = (ImageView) find(R.id.alert_ico);
        private final TextView createdTimeView = (TextView) find(R.id.created_time);
        private final TextView legendChunksView = (TextView) find(R.id.legend_chunks);

        ActivityViewHolder(View itemView) {
            super(itemView);

            // Needed so the clickable spans built in bind receive taps.
            legendChunksView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        public void bind(final ActivitiesResponseModel.NotificationModel notification) {

            // Recycled holders keep the previous row's state, so the icon, avatar tag, image and
            // background are reset before anything new is set.
            createdTimeView.setText(notification.getUpdatedTime());
            ViewUtil.viewGone(alertIcoView);
            photoView.setTag(null);
            photoView.setImageDrawable(null);
            photoView.setBackgroundResource(R.drawable.placeholder_drawable);

            // Approve and next_rank rows get a fixed alert image instead of an avatar, so no image
            // load starts for them.
            if (!notification.kind.equals("approve") && !notification.kind.equals("next_rank")) {
                if (notification.user != null && notification.user.avatarSmall != null) {
                    photoView.setBackgroundResource(R.drawable.placeholder_drawable);
                    // The tag records which URL this view currently wants. Both callbacks check
                    // it, so a late result for an earlier binding of a recycled row cannot
                    // overwrite the current one.
                    photoView.setTag(notification.user.avatarSmall);
                    ImageLoader.getInstance().loadImage(notification.user.avatarSmall, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (imageUri.equals(photoView.getTag())) {
                                photoView.setImageBitmap(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (imageUri.equals(photoView.getTag())) {
                                photoView.setImageBitmap(null);
                            }
                        }
                    });
                }
            }

            // Tapping the avatar opens the notification user's profile; rows without a user ignore
            // the tap.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notification.user != null) {
                        fragment.startActivity(ContainerActivity.openProfile(getContext(), notification.user));
                    }
                }
            });

            CharSequence text = "";

            // Each chunk becomes one styled, clickable span appended to text. A chunk with a link
            // opens the notification user's profile rather than the link itself, and does nothing
            // without a user. A chunk without a link runs the same action as tapping the row.
            for (final ActivitiesResponseModel.LegendChunk legendChunk : notification.legendChunks) {
                Text spanText = new Text(legendChunk.text);
                spanText.clickable(null, new Text.OnSpanClickListener() {
                    @Override
                    public void onClick(String str, Object obj, View view) {
                        if (legendChunk.link != null) {
                            if (notification.user != null) {
                                fragment.startActivity(ContainerActivity.openProfile(getContext(), notification.user));
                            }
                        } else {
                            onClickAction(notification);
                        }
                    }
                });

                // Bold-only chunks get medium weight and italic-only chunks get italics, both in
                // the category colour. Plain chunks, and chunks that are both bold and italic, use
                // regular weight in the text colour.
                if (legendChunk.bold && !legendChunk.italic) {
                    spanText.medium();
                    spanText.color(getColor(R.color.colorSecretCategory));
                } else if (!legendChunk.bold && legendChunk.italic) {
                    spanText.italic();
                    spanText.color(getColor(R.color.colorSecretCategory));
                } else {
                    spanText.regular();
                    spanText.color(getColor(R.color.colorSecretText));
                }

                // Secret id chunk
                if (legendChunk.text.contains("#") && legendChunk.text.contains(": ")) {
                    spanText.regular();
                    spanText.color(getColor(R.color.colorSecretId));
                }

                text = TextUtils.concat(text, spanText);
            }

            legendChunksView.setText(text);

            // Maps the kind to an icon action: like gives 1, comment_like 2, reply 3, and approve
            // and next_rank give ALERT (0). Any other kind keeps -1, matches no case below and
            // leaves the alert icon hidden.
            int action = -1;
            switch (notification.kind) {
                case "like":
                    action = 1;
                    break;
                case "comment_like":
                    action = 2;
                    break;
                case "reply":
                    action = 3;
                    break;
                case "next_rank":
                    action = ALERT;
                    break;
                case "approve":
                    action = ALERT;
                    break;
            }

            switch (action) {
                case ALERT:
                    // Alert rows replace the avatar with a level-up or posted image on a
                    // transparent background.
                    photoView.setBackgroundColor(getColor(R.color.colorTransparent));
                    photoView.setImageResource(notification.kind.equals("next_rank") ? R.drawable.alert_levelup : R.drawable.alert_posted);
                    break;
                case 1:
                    ViewUtil.viewShow(alertIcoView);
                    alertIcoView.setImageResource(R.drawable.alert_love);
                    break;
                case 2:
                    ViewUtil.viewShow(alertIcoView);
                    alertIcoView.setImageResource(R.drawable.alert_love);
                    break;
                case 3:
                    ViewUtil.viewShow(alertIcoView);
                    alertIcoView.setImageResource(R.drawable.alert_comment);
                    break;
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAction(notification);
                }
            });
        }

        /**
         * Kinds that refer to a post (comment, approve, like, comment_like, reply) log a select
         * event and open the post at the given comment. user_ban opens the blacklist, next_rank
         * the levels FAQ and user_unban the profile when a user is present. Kinds not listed do
         * nothing.
         */
        private void onClickAction(ActivitiesResponseModel.NotificationModel notification) {
            switch (notification.kind) {
                case "comment":
                    BribeRiaApp.sendEvent("notifications", "select");
                    fragment.startActivity(ContainerActivity.openPost(getContext(), notification.postId, notification.commentId));
                    break;

                case "approve":
                    BribeRiaApp.sendEvent("notifications", "select");
                    fragment.startActivity(ContainerActivity.openPost(getContext(), notification.postId, notification.commentId));
                    break;

                case "like":
                case "comment_like":
                case "reply":
                    BribeRiaApp.sendEvent("notifications", "select");
                    fragment.startActivity(ContainerActivity.openPost(getContext(), notification.postId, notification.commentId));
                    break;

                case "user_unban":
                    if (notification.user != null) {
                        fragment.startActivity(ContainerActivity.openProfile(getContext(), notification.user));
                    }
                    break;

                case "user_ban":
                    fragment.startActivity(ContainerActivity.openBlackList(getContext()));
                    break;
                case "next_rank":
                    fragment.startActivity(ContainerActivity.openFAQ(getContext(), R.string.faq_levels));
                    break;
            }
        }
    }

    /**
     * Empty marker type that lets headers share the list with notifications. The adapter detects
     * it with instanceof.
     */
    private static class ActivitiesStickyHeader extends ActivitiesResponseModel.NotificationModel {
        ActivitiesStickyHeader() {
        }
    }

    /**
     * Plain holder; onBindViewHolder sets the header title.
     */
    private class StickyHeaderViewHolder extends BaseViewHolder {
        StickyHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
