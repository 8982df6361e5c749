/*
 * Feed post mapped from JSON by Gson and carried between Android components as a Parcelable;
 * subclasses such as the native-ad container reuse it by setting type. getItemViewType picks a
 * layout from type and the fixed flag, and the text helpers return the note either raw or
 * converted from markdown links, optionally clipped to a preview. Converted text, the clipped
 * preview and an image placeholder bitmap are cached in transient fields, which Gson skips and the
 * parcel does not carry, so they are rebuilt after a restore.
 */
package ru.briberia.android.models.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import ru.briberia.android.R;
import ru.briberia.android.models.FeedItem;
import ru.briberia.android.utils.HTMLUtils;
import ru.briberia.android.utils.TimeUtil;

public class PostModel extends FeedItem implements Parcelable {
    public int id;
    public String note;
    @SerializedName("note_type")
    private String noteType;
    @SerializedName("category_id")
    public int categoryId;
    @SerializedName("category_name")
    public String categoryName;
    @SerializedName("likes_count")
    public int likesCount;
    @SerializedName("top_likes")
    public LikeTypeModel[] topLikes;
    @SerializedName("comments_count")
    public int commentsCount;
    @SerializedName("enable_comments")
    public boolean enableComments;
    public boolean commented;
    @SerializedName("hide_comment_button")
    public boolean hideCommentButton;
    @SerializedName("hide_like_button")
    public boolean hideLikeButton;
    @SerializedName("hide_share_button")
    public boolean hideShareButton;
    @SerializedName("hide_category")
    public boolean hideCategory;
    @SerializedName("hide_bookmarks_button")
    public boolean hideBookmarksButton;
    @SerializedName("created_at")
    public String createdAt;
    public boolean fixed;
    @SerializedName("hot_discussion")
    public boolean hotDiscussion;
    @SerializedName("image_uri")
    public String imageUri;
    @SerializedName("image_width_px")
    public Integer imageWidth;
    @SerializedName("image_height_px")
    public Integer imageHeight;
    public boolean liked;
    @SerializedName("liked_type")
    public String likedType;
    public String status;
    public boolean bookmarked;
    public boolean editable;
    /**
     * Protected so subclasses can set it; the is...() checks compare it with fixed strings.
     */
    protected String type;
    @SerializedName("underside_can_vote")
    public boolean undersideCanVote;
    @SerializedName("underside_vote_result")
    public String undersideVoteResult;

    private transient CharSequence clippedNote;
    private transient CharSequence noteWithMarkdown;
    private transient Bitmap imagePlaceholder;

    @Override
    public int getItemViewType() {
        // Checks run in priority order: an external ad wins over an underside secret, then a
        // candidate post, then a pinned post; anything else, including a null type, gets the plain
        // post layout.
        if (isExternalAd())
            return R.layout.item_native_ad;
        else if (isSecretFromUnderside())
            return R.layout.item_underside_secret;
        else if (isCandidatePost())
            return R.layout.item_unpublished_secret;
        else if (fixed)
            return R.layout.item_pinned_post;

        return R.layout.item_post;
    }

    /**
     * Converts note on the first call and caches the result; later calls ignore changes to note.
     */
    public CharSequence getNoteWithMarkdown() {
        if (noteWithMarkdown == null) {
            noteWithMarkdown = HTMLUtils.parseMarkdownLinksToHTML(note);
        }

        return noteWithMarkdown;
    }

    /**
     * Находим самую оптимальную точку для обрезки поста
     * @return NOT null
     */
    private CharSequence getClippedNote() {
        // Starts from the cached preview in a local copy; the preview is built from the
        // markdown-converted text when noteType asks for it.
        CharSequence clippedNote = this.clippedNote;
        if (clippedNote == null) {
            CharSequence withSplitter = isNoteContainsMarkdown() ? getNoteWithMarkdown() : note;
            // Notes of 510 characters or fewer are returned whole; note must be non-null here.
            if (withSplitter.length() > 510) {

                // Если подстрока до максимально допустимого предела содержит сепаратор,
                // - режем по нему
                for (int i = 510; i < withSplitter.length(); i++) {
                    // Scans forward from index 510, so the cut never falls earlier; e.g. a
                    // 600-character text whose first separator at or after 510 sits at 515 keeps
                    // characters 0 to 514 plus an ellipsis.
                    if (withSplitter.charAt(i) == ' ' || withSplitter.charAt(i) == ',' || withSplitter.charAt(i) == '.' ||
                        withSplitter.charAt(i) == '?' || withSplitter.charAt(i) == '\n') {

                        this.clippedNote = TextUtils.concat(withSplitter.subSequence(0, i), "\u2026");
                        return this.clippedNote;
                    }
                }

                // Не содержит - режем по максимуму
                clippedNote = TextUtils.concat(withSplitter.subSequence(0, 510), "\u2026");
            } else {
                clippedNote = withSplitter;
            }
        }

        return clippedNote;
    }

    /**
     * Formats the compact relative age of createdAt.
     */
    public String getUpdatedTime() {
        return TimeUtil.getCompactPastTime(TimeUtil.parseToUnix(createdAt));
    }

    /**
     * needToClip chooses the preview; gate it on isNeedToClipNote, which also ensures note is
     * non-null.
     */
    public CharSequence getNote(boolean needToClip) {
        if (needToClip) {
            return getClippedNote();
        } else {
            return isNoteContainsMarkdown() ? getNoteWithMarkdown() : note;
        }
    }

    /**
     * Clips only notes over 750 characters that are neither pinned nor external ads; e.g. an
     * 800-character note is clipped and then cut near 510, while a 700-character one is shown
     * whole.
     */
    public boolean isNeedToClipNote() {
        return note != null && note.length() > 750 && !fixed && !isExternalAd();
    }

    public boolean isNoteContainsMarkdown() {
        return "markdown".equals(noteType);
    }

    public boolean isExternalAd() {
        return "external_ad".equals(type);
    }

    public boolean isInternalAd() {
        return "internal_ad".equals(type);
    }

    public boolean isSecretFromUnderside() {
        return "underside".equals(type);
    }

    public boolean isPost() {
        return "post".equals(type);
    }

    public boolean isCandidatePost() {
        return "candidate_post".equals(type);
    }

    public boolean isPending() {
        return "pending".equals(status);
    }

    /**
     * Если все кнопки поста скрыты, то можно скрыть нижнюю панель
     */
    public boolean isNeedToHideBottomPanel() {
        // hideCategory is not part of this test.
        return hideLikeButton && hideShareButton && hideBookmarksButton && hideCommentButton;
    }

    public boolean isContainsImage() {
        // An empty string counts as no image.
        return imageUri != null && !imageUri.isEmpty();
    }

    /**
     * Builds once and caches a solid RGB_565 bitmap, two bytes per pixel, of the server-given
     * image size, filled with the divider colour; e.g. 1080 × 720 takes 1,555,200 bytes.
     * imageWidth and imageHeight must be non-null and positive, and the context is used only on
     * the first call.
     */
    public Bitmap getImagePlaceholder(Context context) {
        if (imagePlaceholder == null) {
            imagePlaceholder = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
            imagePlaceholder.eraseColor(ContextCompat.getColor(context, R.color.colorProfileDividerBg));
        }

        return imagePlaceholder;
    }

    /**
     * Used by Gson and subclasses; leaves every field at its default.
     */
    public PostModel() {
    }


    /**
     * Reads in exactly the order writeToParcel writes; each image size has a presence byte, 0 for
     * null, before the int. The transient caches are not restored.
     */
    protected PostModel(Parcel in) {
        id = in.readInt();
        note = in.readString();
        noteType = in.readString();
        categoryId = in.readInt();
        categoryName = in.readString();
        likesCount = in.readInt();
        topLikes = in.createTypedArray(LikeTypeModel.CREATOR);
        commentsCount = in.readInt();
        enableComments = in.readByte() != 0;
        commented = in.readByte() != 0;
        hideCommentButton = in.readByte() != 0;
        hideLikeButton = in.readByte() != 0;
        hideShareButton = in.readByte() != 0;
        hideCategory = in.readByte() != 0;
        hideBookmarksButton = in.readByte() != 0;
        createdAt = in.readString();
        fixed = in.readByte() != 0;
        hotDiscussion = in.readByte() != 0;
        imageUri = in.readString();
        if (in.readByte() == 0) {
            imageWidth = null;
        } else {
            imageWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            imageHeight = null;
        } else {
            imageHeight = in.readInt();
        }
        liked = in.readByte() != 0;
        likedType = in.readString();
        status = in.readString();
        bookmarked = in.readByte() != 0;
        editable = in.readByte() != 0;
        type = in.readString();
        undersideCanVote = in.readByte() != 0;
        undersideVoteResult = in.readString();
    }

    public static final Creator<PostModel> CREATOR = new Creator<PostModel>() {
        @Override
        public PostModel createFromParcel(Parcel in) {
            return new PostModel(in);
        }

        @Override
        public PostModel[] newArray(int size) {
            return new PostModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(note);
        dest.writeString(noteType);
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeInt(likesCount);
        // Writes the array with its length, and writes a null array in a form that
        // createTypedArray reads back as null.
        dest.writeTypedArray(topLikes, flags);
        dest.writeInt(commentsCount);
        dest.writeByte((byte) (enableComments ? 1 : 0));
        dest.writeByte((byte) (commented ? 1 : 0));
        dest.writeByte((byte) (hideCommentButton ? 1 : 0));
        dest.writeByte((byte) (hideLikeButton ? 1 : 0));
        dest.writeByte((byte) (hideShareButton ? 1 : 0));
        dest.writeByte((byte) (hideCategory ? 1 : 0));
        dest.writeByte((byte) (hideBookmarksButton ? 1 : 0));
        dest.writeString(createdAt);
        dest.writeByte((byte) (fixed ? 1 : 0));
        dest.writeByte((byte) (hotDiscussion ? 1 : 0));
        dest.writeString(imageUri);
        if (imageWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(imageWidth);
        }
        if (imageHeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(imageHeight);
        }
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeString(likedType);
        dest.writeString(status);
        dest.writeByte((byte) (bookmarked ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeString(type);
        dest.writeByte((byte) (undersideCanVote ? 1 : 0));
        dest.writeString(undersideVoteResult);
    }
}
