/*
 * Sells VIP access through Google Play billing and confirms each purchase with the app's server.
 * When the view is created, the code checks that the billing service exists, hides the content
 * behind a progress bar and builds a BillingManager whose listener drives the flow. Once setup
 * finishes, products are queried; their prices fill the three buttons and the content fades in.
 * Updated purchases go to sendRequestToServer. A button tap starts the purchase flow only while
 * the billing client reports OK. Pending server requests are kept per product id in
 * paymentsRequests, and the billing manager is released in onDestroyView.
 */
package ru.briberia.android.ui.subscription;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.billing.BillingManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.payments.PaymentModel;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.dialogs.IDialogChild;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.TimeUtil;
import ru.briberia.android.utils.ViewUtil;
import ru.briberia.android.utils.extensions.ContextKt;

public class BillingFragment extends BaseFragment implements View.OnClickListener, IDialogChild {
    /**
     * The request code of a purchase result, which carries the period under
     * VIPFragment.KEY_PERIOD. On a confirmed purchase this screen closes and shows the success
     * dialog with the period.
     */
    public static final int REQUEST_HIDE_ADS = 245;
    /**
     * Equal to Activity.RESULT_OK, so a caller reading the result compares it against the standard
     * OK code.
     */
    public static final int RESULT_HIDE_ADS = Activity.RESULT_OK;
    private static final String TAG = Log.getNormalizedTag(BillingFragment.class);
    /**
     * Server callbacks still in flight, keyed by product id. An id present here is skipped by
     * sendRequestToServer, so the same product is not sent twice while a request is pending. Each
     * callback removes its own entry on success and on error.
     */
    private final Map<String, ApiCallback<PaymentModel>> paymentsRequests = new HashMap<>();
    /**
     * Created in onViewCreated only when the billing service is available and otherwise left null,
     * which is why buySubscription and onDestroyView check it.
     */
    public BillingManager billingManager;
    /**
     * Read from the key_is_dialog argument; it is true when the screen was built by
     * getFragmentAsDialog.
     */
    private boolean isDialog = false;
    private ImageView deerView;
    private TextView titleView;
    private TextView descriptionView;
    private Button monthBtn;
    private Button halfYearBtn;
    private Button yearBtn;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private TextView userAgreementView;
    private TextView privacyPolicyView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setRootView(inflater.inflate(R.layout.fragment_billing, container, false));

        return getRootView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        final ImageView closeView = findViewById(R.id.close);
        deerView = findViewById(R.id.deer);
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        monthBtn = findViewById(R.id.month);
        halfYearBtn = findViewById(R.id.half_year);
        yearBtn = findViewById(R.id.year);
        progressBar = findViewById(R.id.progress_bar);
        userAgreementView = findViewById(R.id.user_agreement);
        privacyPolicyView = findViewById(R.id.privacy_policy);

        closeView.setOnClickListener(this);
        monthBtn.setOnClickListener(this);
        halfYearBtn.setOnClickListener(this);
        yearBtn.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);

        if (getArguments() != null) {
            isDialog = getArguments().getBoolean("key_is_dialog", false);
        }

        // As a full screen, the toolbar back arrow pops the navigation stack and the title, image
        // and buttons are enlarged. As a dialog, both toolbars are hidden and the image only gets
        // a top margin.
        if (!isDialog) {
            toolbar.setNavigationOnClickListener(v -> NavHostFragment.findNavController(this).popBackStack());

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);

            deerView.getLayoutParams().height = MainUtil.dp(140);
            deerView.getLayoutParams().width = MainUtil.dp(140);

            monthBtn.getLayoutParams().height = MainUtil.dp(50);
            halfYearBtn.getLayoutParams().height = MainUtil.dp(50);
            yearBtn.getLayoutParams().height = MainUtil.dp(50);
        } else {
            ViewUtil.viewGone(toolbar);

            ViewUtil.viewGone(getManager().getToolbar());

            ((ViewGroup.MarginLayoutParams) deerView.getLayoutParams()).topMargin = MainUtil.dp(20);
        }

        // Without the billing service the content stays visible and no BillingManager is created.
        // A purchase tap then reaches buySubscription with a null manager and does nothing beyond
        // the VIP check.
        if (!BillingManager.Companion.isIabServiceAvailable(requireContext())) {
            Log.e(TAG, "Missing Google Play");

            showSnackbar("У вас не установлен Google Play");

            return;
        }

        // The content stays hidden until prices arrive; showContentWithFadeAnimation shows it
        // again and removes the progress bar.
        ViewUtil.viewHide(closeView, deerView, titleView, descriptionView, monthBtn, halfYearBtn, yearBtn,
                userAgreementView, privacyPolicyView);
        ViewUtil.viewShow(progressBar);

        billingManager = new BillingManager(getMainActivity(), new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Products are queried only once setup has finished, so the query runs on a
                // connected client.
                billingManager.querySkuDetailsAsync();
            }

            @Override
            public void onObtainSkuDetails(int responseCode, @NotNull Set<? extends SkuDetails> productDetails) {
                // An empty product set finishes the whole activity, not just this screen.
                if (productDetails.isEmpty()) {
                    Log.e(TAG, "Sku details is empty");
                    showSnackbar(R.string.error);

                    getMainActivity().finish();

                    return;
                }

                // Each known product id puts its localized price into the matching button text. An
                // unknown id is logged and skipped, and a product missing from the set leaves its
                // button with the layout text.
                for (SkuDetails details : productDetails) {
                    if ("briberia.vip.month".equals(details.getSku())) {
                        monthBtn.setText(getString(R.string.billing_subscription_1_month,
                                details.getPrice()));
                    } else if ("briberia.vip.half_year".equals(details.getSku())) {
                        halfYearBtn.setText(getString(R.string.billing_subscription_6_months,
                                details.getPrice()));
                    } else if ("briberia.vip.year".equals(details.getSku())) {
                        yearBtn.setText(getString(R.string.billing_subscription_12_months,
                                details.getPrice()));
                    } else {
                        Log.e(TAG, "Unexpected product_id");
                    }
                }

                showContentWithFadeAnimation();
            }

            @Override
            public void onPurchasesUpdated(@NotNull List<? extends Purchase> purchases) {
                Log.i(TAG, "PurchasesUpdated");

                // Purchases go to the server only while the current user is not VIP, starting from
                // index 0. The raw cast lets the wildcard list pass as List<Purchase>.
                if (!purchases.isEmpty() && !UserManager.me().vip) {
                    sendRequestToServer((List) purchases, 0);
                } else {
                    Log.i(TAG, "Do not need to update purchases");
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {
                Log.i(TAG, "Consume finished");

                // Purchases are read again after a consume. In this class consumeAsync is called
                // only for the year product, after the server accepts it.
                billingManager.queryPurchases();
            }
        });

        sendScreenName("Payments");
    }

    /**
     * Confirms the purchase at currentIndex with the server, sending one request per product id it
     * holds. The modal progress dialog is shown first and hidden by each callback. With three
     * purchases where the first two fail with 603, the walk reaches index 2 and sends the third;
     * any other error stops the walk at that purchase.
     */
    private void sendRequestToServer(List<Purchase> purchases, int currentIndex) {
        ArrayList<String> skus = purchases.get(currentIndex).getSkus();

        showSplash();

        for (String sku : skus) {
            if (paymentsRequests.containsKey(sku)) {
                continue;
            }

            ApiCallback<PaymentModel> callback = new ApiCallback<PaymentModel>() {
                @Override
                public void onResponse(PaymentModel payment) {
                    Log.i(TAG, "Billing data was checked");

                    // Only the year product is consumed after server approval. It is also the only
                    // id sent below with type product rather than subscription.
                    if ("briberia.vip.year".equals(sku) && billingManager != null) {
                        billingManager.consumeAsync(purchases.get(currentIndex).getPurchaseToken());
                    }

                    UserManager.setVip(true);

                    hideSplash();

                    // Period label for the success dialog: one month by default, six months for
                    // the half-year id and twelve months for the year id.
                    String period = "1 месяц";
                    switch (sku) {
                        case "briberia.vip.half_year":
                            period = "6 месяцев";

                            break;
                        case "briberia.vip.year":
                            period = "12 месяцев";

                            break;
                    }

                    // The entry is freed before navigating, so a later purchase of the same id is
                    // not skipped as pending.
                    paymentsRequests.remove(sku);

                    // The billing screen closes and the purchase ends as result 245 ends on the
                    // screens that read it: the success dialog with the period.
                    NavHostFragment.findNavController(BillingFragment.this).popBackStack();
                    DialogManager.getSuccessBillingDialog(period)
                            .show(getMainActivity().getSupportFragmentManager(), DialogManager.TAG);
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.e(TAG, "Billing wasn't success. Reason: " + error.getMessage());

                    hideSplash();

                    paymentsRequests.remove(sku);

                    if (error.getCode() == 603 || error.getCode() == 604) {
                        // The bounds check keeps the recursion inside the list, so a failure on
                        // the last purchase ends the walk.
                        if (currentIndex + 1 < purchases.size()) {
                            sendRequestToServer(purchases, currentIndex + 1);
                        }
                    } else if (error.getCode() == 1) {
                        NavHostFragment.findNavController(BillingFragment.this).popBackStack();
                        NavHostFragment.findNavController(BillingFragment.this)
                                .navigate(R.id.action_main_to_auth);
                    } else {
                        error.showErrorToast(getContext());
                    }
                }
            };

            // Registered before enqueue, so the id counts as pending from the moment the request
            // is queued.
            paymentsRequests.put(sku, callback);
            // The year id is sent as type product and the other ids as subscription, each with the
            // purchase's token.
            BribeRiaApp.getApi().buyVipAccount("briberia.vip.year".equals(sku) ? "product" : "subscription",
                    sku,
                    purchases.get(currentIndex).getPurchaseToken())
                    .enqueue(callback);
        }
    }

    /**
     * A user who is already VIP gets an alert with the VIP end date and no purchase. Otherwise the
     * flow starts only when the manager exists and its client reported OK; in any other state the
     * tap is ignored without feedback.
     */
    private void buySubscription(String productId) {
        if (UserManager.me().vip) {
            new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
                    .setTitle(R.string.attention)
                    .setMessage(getString(R.string.you_already_vip, TimeUtil.parseDate(UserManager.me().vipUntil)))
                    .setCancelable(true)
                    .setPositiveButton(R.string.good, null)
                    .show();

            return;
        }

        if (billingManager != null && billingManager.getBillingClientResponseCode() ==
                BillingClient.BillingResponseCode.OK) {
            billingManager.initiatePurchaseFlow(productId);
        }
    }

    private void showContentWithFadeAnimation() {
        // Switches to the UI thread before touching any views.
        getActivity().runOnUiThread(() -> {
            ViewUtil.viewShow(deerView, titleView, descriptionView, monthBtn, halfYearBtn, yearBtn,
                    userAgreementView, privacyPolicyView);

            // One animation instance is shared by all eight views, so they fade in together over
            // 300 ms.
            final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);

            deerView.startAnimation(fadeIn);
            titleView.startAnimation(fadeIn);
            descriptionView.startAnimation(fadeIn);
            monthBtn.startAnimation(fadeIn);
            halfYearBtn.startAnimation(fadeIn);
            yearBtn.startAnimation(fadeIn);
            userAgreementView.startAnimation(fadeIn);
            privacyPolicyView.startAnimation(fadeIn);

            ViewUtil.viewGone(progressBar);
        });
    }

    @Override
    public void showSplash() {
        // The dialog is built once and reused. It cannot be cancelled by the user, so only
        // hideSplash closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Загрузка…");
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    @Override
    public void hideSplash() {
        // Does nothing when the dialog was never built or is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each purchase button passes its own product id; close hands control back to the dialog
        // manager.
        switch (v.getId()) {
            case R.id.close:
                getManager().closeManager();

                break;
            case R.id.month:
                buySubscription("briberia.vip.month");

                break;
            case R.id.half_year:
                buySubscription("briberia.vip.half_year");

                break;
            case R.id.year:
                buySubscription("briberia.vip.year");

                break;
            case R.id.user_agreement:
                ContextKt.openUserAgreement(getContext());

                break;
            case R.id.privacy_policy:
                ContextKt.openPrivacyPolicy(getContext());

                break;
        }
    }

    @Override
    protected boolean getAdjustStatusBarColor() {
        return true;
    }

    @Override
    protected boolean getAdjustNavBarColor() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // The manager is null when billing was unavailable, so it is released only when it was
        // created.
        if (billingManager != null) {
            billingManager.destroy();
        }

        super.onDestroyView();
    }

    /**
     * Builds the dialog form. The manager is attached and key_is_dialog is set to true, so
     * onViewCreated takes the dialog layout branch.
     */
    @NotNull
    public static BillingFragment getFragmentAsDialog(@NotNull DialogManager dialog) {
        BillingFragment fragment = new BillingFragment();
        fragment.setDialog(dialog);

        Bundle arguments = new Bundle();
        arguments.putBoolean("key_is_dialog", true);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The dialog becomes this fragment's manager, which the close button and the toolbar hiding
     * rely on.
     */
    @Override
    public void setDialog(@NotNull DialogManager dialog) {
        setManager(dialog);
    }
}
