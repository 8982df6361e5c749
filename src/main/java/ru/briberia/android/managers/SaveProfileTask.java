/*
 * Writes the user's profile fields into the "app_user_prefs" preference group on a background
 * thread. If ads are still shown and the user is not VIP, it then starts a billing helper to look
 * for owned VIP purchases. Once billing is initialized, it orders any purchases it finds as year,
 * half-year, then month, and posts the first one to the server as a payments request. On success
 * it stores ads-hidden and VIP flags and releases the helper. The fields user, billingHelper, subs
 * and paymentsRequest are shared between the background step and these later callbacks.
 */
package ru.briberia.android.managers;

import android.os.AsyncTask;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.billing.BillingHelper;
import ru.briberia.android.billing.TransactionDetails;
import ru.briberia.android.models.EmptyModel;
import ru.briberia.android.models.profile.ProfileResponseModel;
import ru.briberia.android.network.Api;
import ru.briberia.android.utils.Log;

public class SaveProfileTask extends AsyncTask<Void, Void, Void> {

    /**
     * Tag built by Log.getNormalizedTag and used by every log line in this task.
     */
    private final static String TAG = Log.getNormalizedTag(SaveProfileTask.class);

    /**
     * Profile to persist. When null, no prefs are written and the VIP check is skipped, but the
     * preference dump is still logged.
     */
    private ProfileResponseModel.User user;
    /**
     * Created only inside the VIP check. The server response callbacks release it once an answer
     * arrives.
     */
    private BillingHelper billingHelper;
    /**
     * Owned VIP purchases in priority order: year, half-year, month. The list is built only when
     * at least one exists, and the error handler reads it to pick the next request.
     */
    private ArrayList<TransactionDetails> subs;
    /**
     * The request in flight. While it is non-null, sendRequestToServer does nothing. Both response
     * callbacks set it back to null.
     */
    private Api.Methods.Payments.Create paymentsRequest;

    public SaveProfileTask(ProfileResponseModel.User user) {
        this.user = user;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (user != null) {
            PrefsManager.save("app_user_prefs", "user_id", user.id);
            PrefsManager.save("app_user_prefs", "user_rating", user.rating);
            PrefsManager.save("app_user_prefs", "user_rank", user.rank);
            PrefsManager.save("app_user_prefs", "user_avatar", user.avatar);
            PrefsManager.save("app_user_prefs", "user_role", user.role);
            PrefsManager.save("app_user_prefs", "user_location", user.location);
            PrefsManager.save("app_user_prefs", "user_show_likes", user.showLikes);
            PrefsManager.save("app_user_prefs", "user_show_comments", user.showComments);
            PrefsManager.save("app_user_prefs", "likes_count", user.likesCount);
            PrefsManager.save("app_user_prefs", "comments_count", user.commentsCount);
            PrefsManager.save("app_user_prefs", "posts_count", user.postsCount);
            PrefsManager.save("app_user_prefs", "iznanka_limit", user.undersidePostsCount);
            // Falls back to getName() when the server sent no fullname.
            PrefsManager.save("app_user_prefs", "user_fullname", user.fullname != null ? user.fullname : user.getName());
            PrefsManager.save("app_user_prefs", "iznanka_limit", user.undersidePostsCount);
            PrefsManager.save("app_user_prefs", "user_email", user.email);
            PrefsManager.save("app_user_prefs", "user_vk_name", user.vkName);
            PrefsManager.save("app_user_prefs", "user_fb_name", user.fbName);
            PrefsManager.save("app_user_prefs", "user_vk", user.fb);
            PrefsManager.save("app_user_prefs", "user_fb", user.fb);
            PrefsManager.save("app_user_prefs", "user_badge", user.badge);
            PrefsManager.save("app_user_prefs", "user_banned", user.banned);
            PrefsManager.save("app_user_prefs", "user_banned_count", user.bannedCount);
            PrefsManager.save("app_user_prefs", "user_banned_until", user.bannedUntil);
            PrefsManager.save("app_user_prefs", "user_remain_posts_today", user.remainPostsToday);
            PrefsManager.save("app_user_prefs", "user_default_avatar", user.defaultAvatarUrl);
            PrefsManager.save("app_user_prefs", "user_avatar_small", user.avatarSmall);
            PrefsManager.save("app_user_prefs", "user_is_authorized", user.isAuthorized());
            // adShow is concatenated into a string, so a null Boolean is stored as "null" and true
            // as "true". The success handler later writes the string "false" to this key.
            PrefsManager.save("app_user_prefs", "user_ad_show", user.adShow + "");
            PrefsManager.save("app_user_prefs", "user_ad_hide_until", user.adHideUntil);
            PrefsManager.save("app_user_prefs", "user_vip", user.vip);
        }

        // Dumps the whole preference group after writing, so the log shows the stored state.
        Log.i(TAG, "Account was updated!\nPrefs:" + PrefsManager.getAll("app_user_prefs"));
        VIPAccountProlongationCheck();

        return null;
    }

    private void VIPAccountProlongationCheck() {
        // adShow and vip are boxed Booleans tested for null first. The check runs only when adShow
        // is exactly true and vip is exactly false; null in either skips it.
        if (user != null && user.adShow != null && user.adShow && user.vip != null && !user.vip) {
            Log.i(TAG, "Need to check subscriptions prolongation");
            billingHelper = new BillingHelper(new BillingHelper.IBillingHandler() {
                @Override
                public void onProductPurchased(String productId, TransactionDetails transactionDetails) {

                }

                @Override
                public void onPurchaseHistoryRestored() {

                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {

                }

                @Override
                public void onBillingInitialized() {
                    Log.i(TAG, "Billing helper was initialized");
                    if (billingHelper != null) {
                        // Purchase lookups happen only if loading owned purchases succeeds;
                        // otherwise the callback ends quietly.
                        if (billingHelper.loadOwnedPurchasesFromGoogle()) {
                            Log.i(TAG, "User purchases were loaded from Google Play");
                            TransactionDetails subsMonth = billingHelper.getSubscriptionTransactionDetails("briberia.vip.month");
                            TransactionDetails subs6Months = billingHelper.getSubscriptionTransactionDetails("briberia.vip.half_year");
                            TransactionDetails subsYear = billingHelper.getPurchaseTransactionDetails("briberia.vip.year");
                            if (subsMonth != null || subs6Months != null || subsYear != null) {
                                subs = new ArrayList<>();
                                // The add order sets priority. For example, with month and year
                                // owned, subs becomes [year, month] and the year purchase is sent
                                // first with index 0.
                                if (subsYear != null) subs.add(subsYear);
                                if (subs6Months != null) subs.add(subs6Months);
                                if (subsMonth != null) subs.add(subsMonth);
                                TransactionDetails details = subs.get(0);
                                sendRequestToServer(details, 0);
                            } else {
                                Log.i(TAG, "User haven't purchased subscriptions");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts one purchase to the server. The type is "product" for the year id and "subscription"
     * otherwise, sent with the product id and purchase token.
     */
    private void sendRequestToServer(final TransactionDetails details, final int currentIndex) {
        if (paymentsRequest == null) {
            paymentsRequest = new Api.Methods.Payments.Create(
                    details.purchaseInfo.purchaseData.productId.equals("briberia.vip.year") ? "product" : "subscription",
                    details.purchaseInfo.purchaseData.productId,
                    details.purchaseInfo.purchaseData.purchaseToken
            ) {
                @Override
                public void onResponse(EmptyModel response) {
                    Log.i(TAG, "Billing data was checked");
                    // The server accepted the purchase, so ads are switched off and VIP is stored
                    // locally without waiting for the next profile save.
                    PrefsManager.save("app_user_prefs", "user_ad_show", "false");
                    PrefsManager.save("app_user_prefs", "user_vip", true);

                    if (details.purchaseInfo.purchaseData.productId.equals("briberia.vip.year") && billingHelper != null) {
                        billingHelper.consumePurchase(details.purchaseInfo.purchaseData.productId);
                    }
                    // Clearing the field lets a later call to sendRequestToServer issue a new
                    // request.
                    paymentsRequest = null;
                    if (billingHelper != null) {
                        billingHelper.release();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Billing is not valid or else");
                    paymentsRequest = null;
                    if (error.networkResponse != null) {
                        // A further request is made only for an HTTP 400 response, and only while
                        // currentIndex + 1 does not exceed the size of subs. Errors without a
                        // network response never trigger one.
                        if (error.networkResponse.statusCode == 400 && currentIndex + 1 <= subs.size()) {
                            sendRequestToServer(subs.get(currentIndex), currentIndex + 1);
                        }
                    }
                    if (billingHelper != null) {
                        billingHelper.release();
                    }
                }
            };
            // Requests go through the app-wide Volley queue, so the callbacks run after
            // doInBackground has already returned.
            BribeRiaApp.requestQueue().add(paymentsRequest);
        }
    }

}
