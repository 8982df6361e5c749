/*
 * Declares the Retrofit interface for the server API, where each method maps to one HTTP verb and
 * path and turns its arguments into path segments, query parameters, form fields, a multipart part
 * or a serialized body. Calling a method only builds a Call, and the caller must enqueue or
 * execute it; ApiCallback is one Callback that turns non-2xx replies into ApiError values. Many
 * GET methods fix a Cache-Control request header. Several endpoints come in pairs whose second
 * member asks only for a cached copy via only-if-cached, so stored data can be shown without
 * waiting for the network. Query strings written into a path are sent together with the annotated
 * parameters.
 */
package ru.briberia.android.network;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import ru.briberia.android.models.auth.StartModel;
import ru.briberia.android.models.black_list.BlackListResponse;
import ru.briberia.android.models.categories.CategoriesResponseModel;
import ru.briberia.android.models.chat.Chats;
import ru.briberia.android.models.chat.SingleChat;
import ru.briberia.android.models.comments.CommentContainer;
import ru.briberia.android.models.comments.CommentDelete;
import ru.briberia.android.models.comments.CommentsList;
import ru.briberia.android.models.comments.ComplainOnComment;
import ru.briberia.android.models.feed.NewPostsCheckModel;
import ru.briberia.android.models.feed.PostLikesModel;
import ru.briberia.android.models.feed.PostsResponseModel;
import ru.briberia.android.models.feed.SecretContainer;
import ru.briberia.android.models.feed.SecretCreateResponse;
import ru.briberia.android.models.feed.SinglePostModel;
import ru.briberia.android.models.messages.Messages;
import ru.briberia.android.models.messages.SingleMessage;
import ru.briberia.android.models.notifications.ActivitiesResponseModel;
import ru.briberia.android.models.notifications_settings.Notifications;
import ru.briberia.android.models.payments.PaymentModel;
import ru.briberia.android.models.profile.Badges;
import ru.briberia.android.models.profile.BanInfo;
import ru.briberia.android.models.profile.ProfileResponse;
import ru.briberia.android.models.underside.UndersideResponse;

public interface Api {


    /**
     * Request no-store keeps this reply from being written to the HTTP cache, so each call gets it
     * from the server.
     */
    @Headers("Cache-Control: public, no-store")
    @GET("start")
    Call<StartModel> start();

    @FormUrlEncoded
    @POST("auth/sign_in?type=email")
    Call<ProfileResponse> signInByEmail(@Query("email") String email, @Field("password") String password);

    /**
     * The sign-in type is fixed in the path and the token is appended as a second query parameter,
     * giving auth/sign_in?type=fb&token=... on the wire.
     */
    @POST("auth/sign_in?type=fb")
    Call<ProfileResponse> signInByFB(@Query("token") String token);

    /**
     * vkDirectoryUserId is sent under the key user_id, next to the token.
     */
    @POST("auth/sign_in?type=vk")
    Call<ProfileResponse> signInByVK(@Query("user_id") String vkDirectoryUserId, @Query("token") String token);

    /**
     * Besides email and password, every pair in data is appended to the query string, so extra
     * sign-up fields reach the server as query parameters, not in the body.
     */
    @FormUrlEncoded
    @POST("auth/sign_up?device_type=android&type=email")
    Call<ProfileResponse> signUpByEmail(@Query("email") String email,
                                        @Field("password") String password,
                                        @QueryMap Map<String, String> data);

    @POST("auth/sign_up?device_type=android&type=fb")
    Call<ProfileResponse> signUpByFB(@Query("token") String token);

    @POST("auth/sign_up?device_type=android&type=vk")
    Call<ProfileResponse> signUpByVK(@Query("token") String token, @Query("user_id") String vkDirectoryUserId);

    @DELETE("auth/sign_out")
    Call<Void> signOut();

    /**
     * The PUT carries its data only in the query string, one parameter per map entry.
     */
    @PUT("profile/connect_with_fb")
    Call<ProfileResponse> connectProfileWithFB(@QueryMap Map<String, String> fbData);

    @DELETE("profile/unlink_fb")
    Call<ProfileResponse> unlinkFB();

    @PUT("profile/connect_with_vk")
    Call<ProfileResponse> connectProfileWithVK(@QueryMap Map<String, String> vkData);

    @DELETE("profile/unlink_vk")
    Call<ProfileResponse> unlinkVK();

    @POST("password_resets")
    Call<Void> resetPassword(@Query("email") String email);

    @Deprecated
    @GET("posts/random")
    Call<PostsResponseModel> getRandomPosts(@QueryMap Map<String, Integer> data);

    @GET
    Call<PostsResponseModel> getPosts(@Url String path, @QueryMap Map<String, Integer> data);

    /**
     * only-if-cached forbids a network request: the reply comes from the HTTP cache if a copy at
     * most 2592000 seconds (30 days) stale exists, otherwise OkHttp answers 504, which ApiCallback
     * reports as ERROR_NO_CONNECTION. Use the same path and map as getPosts, since the cache entry
     * is keyed by the request URL.
     */
    @Headers("Cache-Control: public, only-if-cached, max-stale=2592000")
    @GET
    Call<PostsResponseModel> getPostsFromCache(@Url String path, @QueryMap Map<String, Integer> data);

    /**
     * max-age=120 lets a cached copy up to two minutes old be reused instead of a network call.
     */
    @Headers("Cache-Control: public, max-age=120")
    @GET("secrets/published")
    Call<PostsResponseModel> getPublishedSecrets();

    @Headers("Cache-Control: public, max-age=120")
    @GET("secrets/not_published")
    Call<PostsResponseModel> getNotPublishedSecrets();

    /**
     * The new text goes in the query string, not in a request body.
     */
    @PUT("comments/{comment_id}")
    Call<CommentContainer> updateComment(@Path("comment_id") int commentId, @Query("text") String text);

    /**
     * The map is turned into the request body by the Retrofit converter the client is built with.
     */
    @POST("posts/{post_id}/comments")
    Call<CommentContainer> createComment(@Path("post_id") int postId, @Body Map<String, String> data);

    @POST("comments/{comment_id}/like")
    Call<CommentContainer> likeComment(@Path("comment_id") int commentId);

    @DELETE("comments/{comment_id}/cancel_like")
    Call<CommentContainer> cancelCommentLike(@Path("comment_id") int commentId);

    @POST("comments/{comment_id}/dislike")
    Call<CommentContainer> dislikeComment(@Path("comment_id") int commentId);

    @DELETE("comments/{comment_id}")
    Call<CommentDelete> deleteComment(@Path("comment_id") int commentId);

    @POST("comments/{comment_id}/complain")
    Call<ComplainOnComment> complainOnComment(@Path("comment_id") int commentId);

    /**
     * A cached list up to 30 seconds old may be reused; unlike getComments this map takes String
     * values.
     */
    @Headers("Cache-Control: public, max-age=30")
    @GET("posts/{post_id}/comments/top")
    Call<CommentsList> getTopComments(@Path("post_id") int postId, @QueryMap Map<String, String> data);

    @Headers("Cache-Control: public, max-age=30")
    @GET("posts/{post_id}/comments")
    Call<CommentsList> getComments(@Path("post_id") int postId, @QueryMap Map<String, Integer> data);

    /**
     * The postId argument fills the root_comment_id segment, so the value passed must be the id of
     * the branch's root comment.
     */
    @Headers("Cache-Control: public, max-age=30")
    @GET("comments/branch/{root_comment_id}")
    Call<CommentsList> getBranch(@Path("root_comment_id") int postId, @QueryMap Map<String, Integer> data);

    /**
     * Request to get latest comments for a post
     */
    @GET("posts/{post_id}/comments/latest")
    Call<CommentsList> getLatestComments(@Path("post_id") int postId);

    /**
     * All ids travel in one query parameter value that the caller builds.
     */
    @DELETE("secrets/bunch_delete")
    Call<Void> removeBunchOfSecrets(@Query("ids") String ids);

    /**
     * Because a reply up to 60 seconds old may be reused, the reported count can lag behind the
     * server by up to a minute.
     */
    @Headers("Cache-Control: public, max-age=60")
    @GET("posts/{post_id}/new_count")
    Call<NewPostsCheckModel> checkForNewPosts(@Path("post_id") int postId);

    @Headers("Cache-Control: public, max-age=30")
    @GET("bookmarks/comments")
    Call<CommentsList> getCommentsBookmarks(@Query("page") int page);

    @DELETE("bookmarks/comments/{id}")
    Call<Void> removeCommentFromBookmarks(@Path("id") int commentId);

    /**
     * Adding a bookmark passes the id as a query parameter, while removing one puts the id in the
     * path.
     */
    @POST("bookmarks/comments")
    Call<CommentContainer> addCommentToBookmarks(@Query("id") int commentId);

    @Headers("Cache-Control: public, max-age=30")
    @GET("bookmarks/posts")
    Call<PostsResponseModel> getPostsBookmarks(@Query("page") int page);

    @DELETE("bookmarks/posts/{id}")
    Call<Void> removePostFromBookmarks(@Path("id") int postId);

    @POST("bookmarks/posts")
    Call<SinglePostModel> addPostToBookmarks(@Query("id") int postId);

    /**
     * no-store keeps profile replies, here and in getProfile, out of the HTTP cache.
     */
    @GET("profile/me")
    @Headers("Cache-Control: public, no-store")
    Call<ProfileResponse> getMyProfile();

    @GET("profile/{id}")
    @Headers("Cache-Control: public, no-store")
    Call<ProfileResponse> getProfile(@Path("id") int userId);

    @Headers("Cache-Control: public, max-age=60")
    @GET("comments/for_user/{user_id}")
    Call<CommentsList> getUserComments(@Path("user_id") int userId, @QueryMap Map<String, Integer> data);

    /**
     * Cached for up to 86400 seconds (one day); getBannedUsersFromCache reads the same URL with
     * only-if-cached and accepts a copy up to 5184000 seconds (60 days) stale.
     */
    @GET("profile/banned_users")
    @Headers("Cache-Control: public, max-age=86400")
    Call<BlackListResponse> getBannedUsers();

    @GET("profile/banned_users")
    @Headers("Cache-Control: public, only-if-cached, max-stale=5184000")
    Call<BlackListResponse> getBannedUsersFromCache();

    @GET("profile/ban_info")
    Call<BanInfo> getBanInfo();

    @POST("profile/{user_id}/ban")
    Call<Void> banUser(@Path("user_id") int userId);

    @POST("profile/{user_id}/unban")
    Call<Void> unbanUser(@Path("user_id") int userId);

    /**
     * The reason is sent as the reason_text query parameter.
     */
    @POST("profile/{id}/complain")
    Call<Void> reportUser(@Path("id") int userId, @Query("reason_text") String reason);

    /**
     * Every entry of data becomes a form field in the PUT body.
     */
    @FormUrlEncoded
    @PUT("profile/me")
    Call<ProfileResponse> editProfile(@FieldMap Map<String, String> data);

    @DELETE("profile/me")
    Call<ProfileResponse> deleteAccount();

    @DELETE("profile/avatar")
    Call<ProfileResponse> deleteAvatar();

    /**
     * The caller builds the multipart part, including its form name and media type.
     */
    @Multipart
    @PUT("profile/avatar")
    Call<ProfileResponse> updateAvatar(@Part MultipartBody.Part file);

    /**
     * Creating uses the secrets path and returns SecretCreateResponse, while reading a single item
     * goes through posts/{id} and updating back through secrets/{id}.
     */
    @POST("secrets")
    Call<SecretCreateResponse> createPost(@Body Map<String, String> data);

    @DELETE("secrets/{id}")
    Call<Void> removeSecret(@Path("id") int secretId);

    @GET("posts/{id}")
    Call<SinglePostModel> getPost(@Path("id") int secretId);

    @PUT("secrets/{id}")
    Call<SecretContainer> updateSecret(@Path("id") int secretId, @Body Map<String, String> data);

    /**
     * type names the kind of vote; cancelPostVote removes it with DELETE on the same path.
     */
    @POST("posts/{post_id}/like")
    Call<SinglePostModel> votePost(@Path("post_id") int postId, @Query("type") String type);

    @DELETE("posts/{post_id}/like")
    Call<SinglePostModel> cancelPostVote(@Path("post_id") int postId);

    @Headers("Cache-Control: public, max-age=30")
    @GET("posts/{post_id}/likes")
    Call<PostLikesModel> getPostEmotions(@Path("post_id") int postId, @QueryMap Map<String, String> data);

    @GET("profile/notifications")
    @Headers("Cache-Control: public, no-store")
    Call<Notifications> getNotifications();

    /**
     * Each Boolean entry becomes a query parameter written as key=true or key=false.
     */
    @PUT("profile/notifications")
    Call<Notifications> editNotifications(@QueryMap Map<String, Boolean> data);

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for
     * hideUndersideInPosts sends only excluded_categories.
     */
    @PUT("profile/categories")
    Call<CategoriesResponseModel> editCategories(@Query("excluded_categories") String categories, @Query("hide_underside_in_posts") Boolean hideUndersideInPosts);

    @Headers("Cache-Control: public, no-store")
    @GET("categories")
    Call<CategoriesResponseModel> getCategories();

    @Headers("Cache-Control: public, no-store")
    @GET("profile/categories")
    Call<CategoriesResponseModel> getCategoriesToEdit();

    @Headers("Cache-Control: public, no-store")
    @GET("profile/badges")
    Call<Badges> getBadges();

    @Headers("Cache-Control: public, max-age=30")
    @GET("activities")
    Call<ActivitiesResponseModel> getActivities();

    /**
     * Cache-only twin of getActivities, accepting a copy up to 604800 seconds (seven days) stale
     * and otherwise failing with 504.
     */
    @Headers("Cache-Control: public, only-if-cached, max-stale=604800")
    @GET("activities")
    Call<ActivitiesResponseModel> getActivitiesFromCache();

    /**
     * max-age=10 reuses a chat page only while it is at most ten seconds old.
     */
    @GET("chats")
    @Headers("Cache-Control: public, max-age=10")
    Call<Chats> getChats(@Query("page") int page);

    /**
     * The page is fixed to 1 in the path, so this hits the same URL as getChats(1) and can only
     * return the first page from the cache.
     */
    @GET("chats?page=1")
    @Headers("Cache-Control: public, only-if-cached, max-stale=604800")
    Call<Chats> getChatsFromCache();

    /**
     * Same DELETE as clearChatHistory plus hide=true in the query; the two calls differ only in
     * that flag.
     */
    @DELETE("chats/{id}?hide=true")
    Call<Void> deleteChat(@Path("id") int chatId);

    @DELETE("chats/{id}")
    Call<Void> clearChatHistory(@Path("id") int chatId);

    @POST("chats")
    Call<SingleChat> createChat(@Query("user_id") int userId, @Query("message") String message);

    /**
     * Both the chat id and the message text ride in the query string.
     */
    @POST("chat_messages")
    Call<SingleMessage> sendMessage(@Query("chat_id") int chatId, @Query("message") String message);

    @DELETE("chat_messages/{message_id}")
    Call<Void> deleteMessage(@Path("message_id") int messageId);

    @PUT("chat_messages/{message_id}")
    Call<SingleMessage> updateMessage(@Path("message_id") int messageId, @Query("message") String message);

    @POST("chat_messages/{message_id}/complain")
    Call<Void> complainOnMessage(@Path("message_id") int messageId);

    @Headers("Cache-Control: public, max-age=10")
    @GET("chat_messages")
    Call<Messages> getMessages(@QueryMap Map<String, String> data);

    /**
     * Cache-only twin of getMessages; pass the same map so the URL, and with it the cache entry,
     * matches.
     */
    @Headers("Cache-Control: public, only-if-cached, max-stale=5184000")
    @GET("chat_messages")
    Call<Messages> getMessagesFromCache(@QueryMap Map<String, String> data);

    @POST("profile/email_confirmation")
    Call<Void> resentEmailConfirmationMessage();

    /**
     * device_type is fixed to android in the path and the push token is sent as device_token.
     */
    @POST("profile/register_device?device_type=android")
    Call<ProfileResponse> registerDevice(@Query("device_token") String token);

    @POST("activities/clear")
    Call<Void> clearActivities();

    @Headers("Cache-Control: public, no-store")
    @GET("underside/categories")
    Call<CategoriesResponseModel> getUndersideCategories();

    /**
     * A fetched secret may be reused from the cache for up to 86400 seconds (one day);
     * rateUndersideSecret returns the same UndersideResponse shape.
     */
    @Headers("Cache-Control: public, max-age=86400")
    @GET("underside/secret")
    Call<UndersideResponse> getUndersideSecret();

    @POST("underside/rate")
    Call<UndersideResponse> rateUndersideSecret(@QueryMap Map<String, String> query);

    @POST("post_view")
    Call<Void> sendViewedPosts(@Query("ids") String ids);

    /**
     * platform=android is fixed in the path, and data[resource_id] and data[purchase_token] are
     * literal query keys carrying the order id and purchase token.
     */
    @POST("payments?platform=android")
    Call<PaymentModel> buyVipAccount(@Query("type") String type,
                                     @Query("data[resource_id]") String orderID,
                                     @Query("data[purchase_token]") String token);

}
