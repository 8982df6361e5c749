/*
 * Tests the help pages, their articles and the paid VIP page reached from settings. No store
 * answers on its own here: purchases are simulated by building Purchase objects and passing them
 * to BillingManager.onPurchasesUpdated. The stub server's recordPurchase supplies a token it will
 * accept. Whether a store service is registered decides which article the VIP row opens and
 * whether the billing screen reports that no store is installed.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.briberia.android.billing.BillingManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.subscription.BillingFragment;
import ru.briberia.android.utils.HTMLUtils;

/** Help pages and VIP: the store never answers here, so only a test's own call buys. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndVipTest extends SettingsAppTest {

    /** What the store reports for a purchase of that product with that token. */
    private static Purchase purchase(String sku, String token) throws JSONException {
        // Purchase parses this JSON. Only the product id and the purchase token change between
        // tests.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"ru.briberia.android\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "signature");
    }

    private static BillingResult ok() {
        // The OK response code that onPurchasesUpdated receives alongside the purchases.
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    @Test
    public void helpListOpensAnArticleAndTheVipPageWhoseButtonLeadsToAnUnpaidStore() {
        // Signs in and returns the token used for direct server calls.
        String token = signedIn("help@mail.example");
        MainActivityNew activity = launch().get();
        openSettings(activity);
        tapRow(shown(activity).requireView(), activity.getString(R.string.help));
        // The help row switches the settings tab to the FAQ list.
        assertEquals(R.id.faq_list, tabDestination(activity));

        tapRow(shown(activity).requireView(), activity.getString(R.string.faq_overhear_title));
        assertEquals(R.id.faq, destination(activity));
        TextView body = shown(activity).requireView().findViewById(R.id.body);
        // The article body is the HTML string resource rendered through HTMLUtils.
        assertEquals(HTMLUtils.fromHtml(activity.getString(R.string.faq_overhear)).toString(), body.getText().toString());
        // Back returns to the FAQ list for the next row.
        activity.onBackPressed();
        idle();

        tapRow(shown(activity).requireView(), activity.getString(R.string.advanced_account));
        View page = shown(activity).requireView();
        // With no store service, the advanced account row opens the faq_advanced_account article.
        assertEquals(HTMLUtils.fromHtml(R.string.faq_advanced_account).toString(),
                ((TextView) page.findViewById(R.id.body)).getText().toString());
        page.findViewById(R.id.call_to_action_float).performClick();
        idle();

        assertEquals(R.id.billing, destination(activity));
        // With no store installed, the billing screen reports this and buys nothing.
        assertEquals("У вас не установлен Google Play", snackbar(activity));
        // The server still records the user as not VIP.
        assertTrue(call("GET", "profile/me", token).contains("\"vip\":false"));
    }

    @Test
    public void adsPageLeadsToBillingWherePurchaseMakesTheUserVip() throws JSONException {
        String token = signedIn("vip@mail.example");
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // Registers a service with the store's billing bind action, so the billing client has
        // something to bind to. The first test registers none and sees the not-installed message.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        MainActivityNew activity = launch().get();
        openSettings(activity);
        tapRow(shown(activity).requireView(), activity.getString(R.string.advanced_account));
        View page = shown(activity).requireView();
        // With a store present, the same row opens the ads article instead.
        assertEquals(HTMLUtils.fromHtml(activity.getString(R.string.faq_ads)).toString(),
                ((TextView) page.findViewById(R.id.body)).getText().toString());
        page.findViewById(R.id.call_to_action_float).performClick();
        idle();
        assertEquals(R.id.billing, destination(activity));

        BillingManager billing = ((BillingFragment) shown(activity)).billingManager;
        List<Purchase> bought = new ArrayList<>();
        // The half-year product with a token the stub server has recorded.
        bought.add(purchase("briberia.vip.half_year", server.recordPurchase("briberia.vip.half_year")));
        // Plays the store's callback directly, as if the user had just paid.
        billing.onPurchasesUpdated(ok(), bought);
        // UserManager's own profile turns VIP once the server accepts the purchase.
        waitUntil("VIP", () -> UserManager.me().vip);

        assertTrue(call("GET", "profile/me", token).contains("\"vip\":true"));
        assertFalse(activity.isFinishing());
        // After the purchase the app goes back to the article and shows the bought dialog. The
        // half-year product is named "6 месяцев".
        assertEquals(R.id.faq, destination(activity));
        DialogManager dialog = (DialogManager) activity.getSupportFragmentManager().findFragmentByTag(DialogManager.TAG);
        assertTrue(visibleTexts(dialog.requireView()).contains(activity.getString(R.string.advanced_account_was_bought, "6 месяцев")));
    }

    @Test
    public void startUpRestoreSkipsAPurchaseTheServerRejectsAndMakesTheUserVip() throws Exception {
        String token = signedIn("restore@mail.example");
        // A first launch that is fully torn down, so the second launch below starts the app's
        // start-up purchase restore anew.
        launch().pause().stop().destroy();
        // The profile loaded by that launch is kept and is not VIP.
        waitUntil("profile kept", () -> !UserManager.me().vip);
        MainActivityNew activity = launch().get();
        // The activity's billingManager is private, so reflection reaches it.
        java.lang.reflect.Field field = MainActivityNew.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        BillingManager billing = (BillingManager) field.get(activity);

        List<Purchase> bought = new ArrayList<>();
        // A token the server never recorded, so it refuses this purchase.
        bought.add(purchase("briberia.vip.month", "a-token-the-store-never-gave"));
        // A yearly purchase the server does know.
        bought.add(purchase("briberia.vip.year", server.recordPurchase("briberia.vip.year")));
        billing.onPurchasesUpdated(ok(), bought);
        // The refused first purchase does not stop the second one from making the user VIP.
        waitUntil("VIP", () -> UserManager.me().vip);
        assertTrue(call("GET", "profile/me", token).contains("\"vip\":true"));
    }
}
