/*
 * Feeds a RecyclerView with the users who reacted to a post, one row per LikeModel, plus a
 * trailing load-more row while more pages may exist. Binding that trailing row drives paging: it
 * asks the owning EmotionsListFragment to load likes after the id of the last item. The fragment
 * later hands the page back through processNewLikes, which either appends it or, on an empty page,
 * sets historyEnd and drops the footer. Each row adapts its avatar layout to VIP status, shows a
 * role label or a star rank, and routes clicks to a dialog, a snackbar or the profile screen.
 */
package ru.briberia.android.ui.feed.emotions;

import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.briberia.android.R;
import ru.briberia.android.models.feed.LikeModel;
import ru.briberia.android.ui.base.BasePagingListAdapter;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.ui.profile.ProfileFragment;
import ru.briberia.android.utils.DialogUtilsKt;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.ViewUtil;

class EmotionsAdapter extends BasePagingListAdapter {

  /**
   * Loaded likes in display order: positions 0 to size-1 are rows, and position size is the
   * load-more footer.
   */
  private ArrayList<LikeModel> likes;
  /**
   * The owner, used to load the next page, show snackbars and navigate.
   */
  private final EmotionsListFragment fragment;

  EmotionsAdapter(EmotionsListFragment fragment, ArrayList<LikeModel> likes) {
    this.fragment = fragment;
    this.likes = likes;
  }

  /**
   * An empty page ends paging. historyEnd makes getItemCount stop counting the footer, and
   * notifyItemRemoved(size) removes the footer at that index. Otherwise new items go after the old
   * ones; for example, with 20 loaded and 15 arriving, rows 20 to 34 are reported as inserted.
   */
  void processNewLikes(ArrayList<LikeModel> likes) {
    if (likes.isEmpty()) {
      historyEnd = true;
      notifyItemRemoved(this.likes.size());
    } else {
      int start = this.likes.size();
      this.likes.addAll(likes);
      notifyItemRangeInserted(start, this.likes.size() - start);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // A position equal to likes.size() is one past the last like, which is the footer slot; with 3
    // likes, position 3 is the footer.
    if (position == likes.size()) {
      return R.layout.item_loadmore;
    } else {
      return R.layout.item_like_type;
    }
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The layout resource id doubles as the view type, so the two layouts must keep distinct ids.
    if (viewType == R.layout.item_loadmore) {
      return createLoadMoreHolder(parent);
    } else {
      return new EmotionHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like_type, parent, false));
    }
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, final int position) {
    if (holder instanceof EmotionHolder) {
      ((EmotionHolder) holder).bind(likes.get(position));
    } else if (holder instanceof LoadMoreViewHolder) {
      // The bound footer is stored in the inherited loadMoreHolder field each time it is bound.
      loadMoreHolder = (LoadMoreViewHolder) holder;
      if (!historyEnd) {
        showLoading();
        // The footer sits at position size, so position - 1 is the last loaded like, and its id is
        // the paging cursor. loadLikesList returns at once while a request is running, so
        // rebinding the footer does not start a second load.
        fragment.loadLikesList(likes.get(position - 1).id);
      }
    }
  }

  @Override
  public int getItemCount() {
    // An empty list gives zero rows and no footer, so an empty adapter never triggers paging.
    // Otherwise one extra row is counted until historyEnd is set; for example, 20 likes with more
    // pending gives 21 rows.
    return !likes.isEmpty() ? likes.size() + (historyEnd ? 0 : 1) : 0;
  }

  /**
   * A row holder whose view lookups run once, in field initializers, when the holder is created.
   */
  private class EmotionHolder extends BaseViewHolder {

    @NonNull
    private final CircleImageView avatarView = findViewById(R.id.user_avatar);

    @NonNull
    private final ImageView likeTypeView = findViewById(R.id.like_type);

    @NonNull
    private final TextView userNameView = findViewById(R.id.user_name);

    /**
     * Captures the layout's original name colours so that a row reused after showing a deleted
     * user can restore them.
     */
    @NonNull
    private final ColorStateList defaultNameColors = userNameView.getTextColors();

    @NonNull
    private final RatingBar userRatingView = findViewById(R.id.rating);

    @NonNull
    private final TextView userTextRatingView = findViewById(R.id.text_rank);

    @NonNull
    private final FrameLayout avatarContainer = findViewById(R.id.avatar_container);

    @NonNull
    private final CircleImageView crownView = findViewById(R.id.crown);

    EmotionHolder(View itemView) {
      super(itemView);
    }

    /**
     * Every branch below sets the layout, name, avatar, rating and click listener again. Holders
     * are recycled, so skipping any of these would leave the previous user's state visible.
     */
    public void bind(LikeModel like) {
      final ViewGroup.MarginLayoutParams containerLayoutParams =
          (ViewGroup.MarginLayoutParams) avatarContainer.getLayoutParams();
      final FrameLayout.LayoutParams avatarLayoutParams =
          (FrameLayout.LayoutParams) avatarView.getLayoutParams();
      // VIP rows use a 48dp container with 9dp margins, a 2dp border, the crown and a centred
      // avatar. Other rows use 45dp, 12dp margins, no border and top-start gravity. In both cases
      // margin plus width is 57dp, so the container's far edge lands at the same place.
      if (like.user.vip) {
        containerLayoutParams.width = MainUtil.dp(48);
        containerLayoutParams.height = MainUtil.dp(48);
        containerLayoutParams.leftMargin = MainUtil.dp(9);
        containerLayoutParams.topMargin = MainUtil.dp(9);
        avatarView.setBorderWidth(MainUtil.dp(2));
        ViewUtil.viewShow(crownView);
        avatarLayoutParams.gravity = Gravity.CENTER;
      } else {
        containerLayoutParams.width = MainUtil.dp(45);
        containerLayoutParams.height = MainUtil.dp(45);
        containerLayoutParams.leftMargin = MainUtil.dp(12);
        containerLayoutParams.topMargin = MainUtil.dp(12);
        avatarView.setBorderWidth(0);
        ViewUtil.viewGone(crownView);
        avatarLayoutParams.gravity = Gravity.TOP | Gravity.START;
      }
      // Reassigning the mutated params makes the views request a new layout pass.
      avatarContainer.setLayoutParams(containerLayoutParams);
      avatarView.setLayoutParams(avatarLayoutParams);
      if (like.user.isUserDeleted) {
        userNameView.setText(R.string.user_deleted);
        userNameView.setTextColor(getColor(R.color.gray));
      } else {
        userNameView.setText(like.user.fullname);
        userNameView.setTextColor(defaultNameColors);
      }
      Picasso.get()
          .load(like.user.avatarSmall)
          .fit()
          .centerCrop()
          .placeholder(R.drawable.avatar_placeholder)
          .into(avatarView);
      // Both rating views are hidden first, and then at most one is shown. Admin, keeper and
      // moderator are checked in that order, so a user with several roles shows the first match.
      ViewUtil.viewGone(userTextRatingView, userRatingView);
      if (like.user.isAdmin()) {
        userTextRatingView.setText(R.string.admin);
        ViewUtil.viewShow(userTextRatingView);
        ViewUtil.viewGone(userRatingView);
      } else if (like.user.isKeeper()) {
        userTextRatingView.setText(R.string.keeper);
        ViewUtil.viewShow(userTextRatingView);
        ViewUtil.viewGone(userRatingView);
      } else if (like.user.isModerator()) {
        userTextRatingView.setText(R.string.moderator);
        ViewUtil.viewShow(userTextRatingView);
        ViewUtil.viewGone(userRatingView);
      } else if (like.user.rank > 0) {
        userRatingView.setNumStars(like.user.rank);
        ViewUtil.viewShow(userRatingView);
      } else if (like.user.isUserDeleted) {
        ViewUtil.viewGone(userRatingView, userTextRatingView);
      } else {
        ViewUtil.viewGone(userTextRatingView, userRatingView);
      }
      // The drawable is looked up by a name built from the like type, so a type value t needs a
      // drawable named t_with_bg.
      likeTypeView.setImageResource(getResourceIdByName(like.type + "_with_bg"));

      // The click reads the like captured at bind time. Deleted users are checked before
      // moderators: deleted users get the dialog, moderators get a snackbar, and only other users
      // open the profile, with a bundle built from the user.
      itemView.setOnClickListener(v -> {
        if (like.user.isUserDeleted) {
          DialogUtilsKt.showUserIsBannedDialog(getContext());
        } else if (like.user.isModerator()) {
          fragment.showSnackbar(R.string.moderator_profile_is_hidden);
        } else {
          fragment.navigateTo(R.id.action_main_to_profile, ProfileFragment.Companion.getProfileBundle(like.user));
        }
      });
    }
  }
}
