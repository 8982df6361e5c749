/*
 * A comment as parsed from JSON by Gson field names, plus locally set tree links (parent, replies)
 * that place it in a reply thread. It also builds the styled text shown for it. getText prefixes
 * replies with the parent author's name as a clickable colored span and appends a likes counter.
 * getAllReplies walks the tree down and getRootParent walks it up.
 */
package ru.briberia.android.models.comments;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.profile.ProfileResponseModel;
import ru.briberia.android.ui.comments.adapters.CommentsAbsAdapter;
import ru.briberia.android.utils.Text;
import ru.briberia.android.utils.TimeUtil;

/**
 * Response or request model of a comment
 */
public class CommentModel {
    public interface OnUserClickListener {
        void onClick(ProfileResponseModel.User user);
    }

    public int id;

    @SerializedName("rating")
    public int likesCount;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("text_fixed")
    public String text;

    @SerializedName("disliked_by_me")
    public boolean dislikedByMe;

    @SerializedName("liked_by_me")
    public boolean likedByMe;

    @SerializedName("by_admin")
    public boolean byAdmin;

    @SerializedName("parent_id")
    public int parentId;

    @SerializedName("root_id")
    public Integer rootId;

    @SerializedName("parent_user_fullname")
    public String parentName;

    @SerializedName("parent_user_id")
    public Integer parentUserId;

    @SerializedName("post_id")
    public Integer postId;

    @SerializedName("user_fullname")
    public String ownerFullname;

    @SerializedName("user_avatar_url")
    public String userAvatarUrl;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("parent_user")
    public ProfileResponseModel.User parentUser;

    @SerializedName("user")
    public ProfileResponseModel.User owner;

    /**
     * Starts empty, so hasReplies and getAllReplies never meet a null list.
     */
    public ArrayList<CommentModel> replies = new ArrayList<>();
    /**
     * Parent link set locally rather than from JSON; getRootParent and isReply rely on it.
     */
    public CommentModel parent;
    public int visibility;
    public int order;
    public Integer depth;

    // local expander
    public CommentsAbsAdapter.RepliesModelExpander expander;

    /**
     * Parses createdAt to Unix time and formats it as elapsed-time text through TimeUtil.
     */
    public String getCreatedTime() {
        return TimeUtil.getPastTime(TimeUtil.parseToUnix(createdAt));
    }

    /**
     * For a reply, builds "name, text" followed by the counter. The name comes from the parent's
     * owner, else parentName, else an empty string. A non-reply gets its text plus the counter, or
     * an empty string when text is null.
     */
    public CharSequence getText(final int likesCount, final OnUserClickListener clickListener) {
        CharSequence userName;
        if (parentId > 0) {
            String name = "";
            if (parent != null && parent.owner != null) {
                name = parent.owner.getName();
            } else if (parentName != null) {
                name = parentName;
            }
            Text text = new Text(name)
                    .medium()
                    .clickable(null, new Text.OnSpanClickListener() {
                        @Override
                        public void onClick(String url, Object tag, View view) {
                            // The click passes parentUser, not parent.owner, to the listener.
                            clickListener.onClick(CommentModel.this.parentUser);
                        }
                    })
                    .color(BribeRiaApp.app().getResources().getColor(R.color.colorSecretCategory));

            userName = TextUtils.concat(text, ", ", this.text, getLikesCounter(likesCount));
        } else if (text != null) {
            userName = TextUtils.concat(text, getLikesCounter(likesCount));
        } else {
            userName = "";
        }
        return userName;
    }

    public CharSequence getLikesCounter(int likesCount) {
        CharSequence sequence;
        // Zero returns an empty sequence, so neither the divider nor the number is shown.
        if (likesCount == 0) {
            sequence = "";
        } else {
            Text divider = new Text("  |  ")
                    .regular()
                    .color(BribeRiaApp.app().getResources().getColor(R.color.colorDividerBg));
            // Positive counts get a plus sign: 3 becomes "+3", while -2 stays "-2".
            String likesCounter = likesCount > 0 ? "+" + likesCount : likesCount + "";
            Text counter = new Text(likesCounter)
                    .medium()
                    .color(BribeRiaApp.app().getResources().getColor(R.color.colorSecretCategory));
            sequence = TextUtils.concat(divider, counter);
        }
        return sequence;
    }

    public boolean hasReplies() {
        return !replies.isEmpty();
    }

    public boolean isReply() {
        // Treated as a reply when it has a positive parentId or a local parent link.
        return parentId > 0 || parent != null;
    }

    /**
     * Depth-first, pre-order traversal: each reply is followed by all of its descendants. For
     * example, A with replies B (which has child C) and D yields [B, C, D].
     */
    public ArrayList<CommentModel> getAllReplies() {
        ArrayList<CommentModel> replies = new ArrayList<>();
        for (CommentModel r : this.replies) {
            replies.add(r);
            replies.addAll(r.getAllReplies());
        }
        return replies;
    }

    public CommentModel getRootParent() {
        // Recurses up the parent links until it reaches a comment that is not a reply, and returns
        // that comment.
        return isReply() ? parent.getRootParent() : this;
    }
}
