/*
 * Fills the navigation drawer list, where position 0 is the profile header and every later
 * position is a menu row built from menuItems. The selected row is tracked in oldPosition. A click
 * reports the item to selectListener, asks for the previously selected row to be redrawn, and
 * records the new position. The badge and header helpers only request a rebind of fixed positions,
 * and bind then reads the current user state from UserManager and BribeRiaApp. selectListener must
 * be set through setOnItemClickLister before the first click, since both click handlers call it
 * without a check.
 */
package ru.briberia.android.ui.menu;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.menu.MenuItem;
import ru.briberia.android.ui.MainActivity;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;

/**
 * Navigation menu RecyclerView adapter
 */

public class NavigationMenuAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final String TAG = Log.getNormalizedTag(NavigationMenuAdapter.class);

    /**
     * Item count comes straight from this list, so it must hold an entry at index 0 for the header
     * even though the header never reads it.
     */
    public ArrayList<MenuItem> menuItems;

    private MainActivity activity;
    /**
     * Adapter position of the highlighted entry; 0 is the header, so at start no menu row uses the
     * accent colour.
     */
    private int oldPosition;

    private OnItemSelectListener selectListener;

    public NavigationMenuAdapter(ArrayList<MenuItem> menuItems, MainActivity activity) {
        this.menuItems = menuItems;
        this.activity = activity;
        oldPosition = 0;
    }

    public void hideActivityBadge() {
        // Relies on the notifications row being at position 6; the rebind re-reads activityBadge,
        // so the badge disappears only once that count is 0.
        notifyItemChanged(6);
        Log.i(TAG, "Activity badge has been hidden");
    }

    public void hideChatBadge() {
        // Relies on the messages row being at position 5; the rebind hides the badge only when the
        // user is signed out or chatMessageBadge is 0.
        notifyItemChanged(5);
        Log.i(TAG, "Chat badge has been hidden");
    }

    public void updateHeader() {
        notifyItemChanged(0);
        Log.i(TAG, "Header has been updated");
    }

    public void updateMenu() {
        // Rebuilds the menu through the activity instead of notifying this adapter.
        activity.initNavigationDrawerMenu(true);
        Log.i(TAG, "Menu has been updated");
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are layout resource ids, so the type also names the layout to inflate.
        if (viewType == R.layout.nav_header_main) {
            return new NavigationMenuHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_header_main, parent, false));
        }
        return new NavigationMenuItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof NavigationMenuItemViewHolder) {
            ((NavigationMenuItemViewHolder) holder).bind(menuItems.get(position));
        } else if (holder instanceof NavigationMenuHeaderViewHolder) {
            ((NavigationMenuHeaderViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public class NavigationMenuItemViewHolder extends BaseViewHolder {

        /**
         * Field initializers run after super(itemView) returns, so these lookups see the inflated
         * row.
         */
        private final ImageView iconView = (ImageView) findViewById(R.id.icon);
        private final TextView titleView = (TextView) findViewById(R.id.title);
        private final ImageView badgeView = (ImageView) findViewById(R.id.badge);
        private final View dividerView = findViewById(R.id.divider);

        public NavigationMenuItemViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(final MenuItem menuItem) {
            iconView.setImageResource(menuItem.icon);
            titleView.setText(menuItem.title);
            // Every bind redraws the row's colours. A recycled holder may still carry the accent
            // colours, so only the row at oldPosition keeps the highlight.
            setActive(getAdapterPosition() == oldPosition);

            if (menuItem.title == R.string.notifications) {
                badgeView.setVisibility(UserManager.me().activityBadge > 0 ? View.VISIBLE : View.GONE);
            } else if (menuItem.title == R.string.messages) {
                badgeView.setVisibility(BribeRiaApp.app().isAuthorized() ? (UserManager.me().chatMessageBadge > 0 ? View.VISIBLE : View.GONE) : View.GONE);
            } else {
                badgeView.setVisibility(View.GONE);
            }

            // Only the third row from the end shows a divider; with 10 items that is position 7.
            dividerView.setVisibility(getAdapterPosition() == menuItems.size() - 3 ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "position: " + getAdapterPosition());
                    // Passes the title resource id, which is also how the listener tells items
                    // apart.
                    selectListener.onMenuItemSelected(view, menuItem.title);

                    if (oldPosition != getAdapterPosition()) {
                        // The rebind happens on a later layout pass, after oldPosition is
                        // reassigned below, so the old row then draws as inactive.
                        notifyItemChanged(oldPosition);
                    }

                    // Highlights this row at once instead of waiting for a rebind.
                    setActive(true);
                    oldPosition = getAdapterPosition();
                }
            });
        }

        void setActive(boolean isActive) {
            if (isActive) {
                iconView.setColorFilter(getColor(R.color.colorAccent));
                titleView.setTextColor(getColor(R.color.colorAccent));
            } else {
                iconView.setColorFilter(getColor(R.color.nav_menu_item_title));
                titleView.setTextColor(getColor(R.color.nav_menu_item_title));
            }
        }
    }

    public class NavigationMenuHeaderViewHolder extends BaseViewHolder {

        private CircleImageView avatarView = (CircleImageView) findViewById(R.id.user_photo);
        private CircleImageView crownView = (CircleImageView) findViewById(R.id.crown);
        private TextView nameView = (TextView) findViewById(R.id.user_name);

        public NavigationMenuHeaderViewHolder(View itemView) {
            super(itemView);

            ((ImageView) itemView.findViewById(R.id.arrow)).setColorFilter(getColor(R.color.tabs_active));
        }

        private void bind() {
            if (BribeRiaApp.app().isAuthorized()) {
                nameView.setText(UserManager.me().fullname);
                // Clears the previous image before Picasso loads the avatar, cropped to 128 dp
                // square, showing the placeholder until it arrives.
                avatarView.setImageBitmap(null);
                avatarView.setImageResource(0);
                Picasso.get()
                        .load(UserManager.me().avatar)
                        .resize(MainUtil.dp(128), MainUtil.dp(128))
                        .centerCrop()
                        .placeholder(R.drawable.avatar_placeholder)
                        .into(avatarView);

                // The crown and the 3 dp border appear only for a VIP user who has not hidden the
                // crown.
                if (UserManager.me().vip && !UserManager.me().hideCrown) {
                    crownView.setVisibility(View.VISIBLE);
                    avatarView.setBorderWidth(MainUtil.dp(3));
                } else {
                    crownView.setVisibility(View.GONE);
                    avatarView.setBorderWidth(0);
                }
            } else {
                nameView.setText(getContext().getString(R.string.sign_in_or_sign_up));
                avatarView.setImageBitmap(null);
                avatarView.setBackgroundResource(R.drawable.avatar_placeholder);
                crownView.setVisibility(View.GONE);
                avatarView.setBorderWidth(0);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "position: " + getAdapterPosition());
                    // Always reports the profile title. The header is never highlighted, and
                    // setting oldPosition to 0 leaves no menu row highlighted after the old one
                    // redraws.
                    selectListener.onMenuItemSelected(view, R.string.profile);

                    if (oldPosition != getAdapterPosition()) {
                        notifyItemChanged(oldPosition);
                    }

                    oldPosition = getAdapterPosition();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? R.layout.nav_header_main : R.layout.nav_menu_item;
    }

    public void setOnItemClickLister(OnItemSelectListener onItemSelectListener) {
        selectListener = onItemSelectListener;
    }

    /**
     * Receives the clicked view and the string resource id of the chosen item's title.
     */
    public interface OnItemSelectListener {
        void onMenuItemSelected(View view, @StringRes int menuItemTitle);
    }
}
