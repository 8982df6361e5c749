/*
 * Shows a help page whose text and action button depend on a type string read from the fragment
 * arguments, which the static bundle helpers at the end build. onCreate copies the arguments into
 * fields, onCreateView inflates the layout once and keeps it, and onViewCreated binds the toolbar
 * and then picks a branch by type. The plain help branch shows caller-supplied HTML and hides the
 * floating button. The two account branches show fixed text with a button that opens billing for
 * authorized users or login otherwise. The comments branch shows rules with a confirm button that
 * writes preferences and closes the page.
 */
package ru.briberia.android.ui.faq;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.auth.LoginFragmentArgs;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.utils.HTMLUtils;
import ru.briberia.android.utils.ViewUtil;

public class FAQFragment extends BaseFragment {

    /**
     * These four values are the types onViewCreated switches on; any other value, including the
     * empty default of faqType, matches no branch and leaves only the toolbar set up.
     */
    public static final String FAQ = "faq";
    public static final String GET_VIP = "getVip";
    public static final String COMMENTS_FAQ = "commentsFaq";
    public static final String VIP_FAQ = "vipFaq";
    public static final String FAQ_TYPE = "faqType";
    public static final String FAQ_BODY_KEY = "body";
    public static final String FAQ_TITLE_KEY = "title";
    public static final String SHOW_CTA = "showCta";
    /**
     * Stays empty when the fragment has no arguments bundle, so no branch runs; title then stays
     * null and is replaced by R.string.help in onViewCreated.
     */
    private String faqType = "";
    private String body;
    private String title;
    private boolean showCallToActionBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing type falls back to the plain help page, which getFAQBundle relies on
            // because it never stores a type. Bundle.getString with a default also returns the
            // default when the key holds null, so getFAQBundle(body, null) gets the R.string.help
            // title.
            faqType = args.getString(FAQ_TYPE, FAQ);
            title = args.getString(FAQ_TITLE_KEY, getString(R.string.help));
            body = args.getString(FAQ_BODY_KEY);
            showCallToActionBtn = args.getBoolean(SHOW_CTA, false);
        }
    }

    @Override
    protected boolean getAdjustNavBarColor() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once and reused when the view is created again;
        // onViewCreated still runs each time, so texts and listeners are rebound on the same
        // views.
        if (getRootView() == null) {
            setRootView(inflater.inflate(R.layout.fragment_faq, container, false));
        }
        return getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView toolbarTitle = findViewById(R.id.title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView bodyTextView = findViewById(R.id.body);
        TextView callToAction = findViewById(R.id.call_to_action_float);
        TextView callToActionBotBtn = findViewById(R.id.call_to_action_bot);
        toolbarTitle.setText(title != null ? title : getString(R.string.help));
        toolbar.setNavigationOnClickListener(v -> NavHostFragment.findNavController(this).popBackStack());
        // Makes links in the HTML body react to taps; without it the link spans show but do
        // nothing.
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        switch (faqType) {
            case FAQ:
                ViewUtil.viewGone(callToAction);
                bodyTextView.setText(HTMLUtils.fromHtml(body));
                sendScreenName("Help");
                break;
            case VIP_FAQ:
                bodyTextView.setText(HTMLUtils.fromHtml(R.string.faq_advanced_account));
                callToAction.setText(R.string.to_advance_account);
                callToAction.setBackgroundResource(R.drawable.selector_primary);
                callToAction.setOnClickListener(v -> {
                    // Unauthorized users go to login with all three opened-from flags false, and
                    // single-top launch keeps repeated taps from stacking a second login entry.
                    if (BribeRiaApp.app().isAuthorized()) {
                        NavHostFragment.findNavController(this).navigate(R.id.action_main_to_billing);
                    } else {
                        NavHostFragment.findNavController(this)
                            .navigate(R.id.action_main_to_auth, new LoginFragmentArgs.Builder()
                                .setIsOpenedFromBottomMenu(false)
                                .setIsOpenedFromStart(false)
                                .setIsOpenedFromProfile(false)
                                .build()
                                .toBundle(), new NavOptions.Builder().setLaunchSingleTop(true).build());
                    }
                });
                sendScreenName("Help");
                break;
            case GET_VIP:
                bodyTextView.setText(HTMLUtils.fromHtml(getString(R.string.faq_ads)));
                callToAction.setText(R.string.to_advance_account);
                callToAction.setBackgroundResource(R.drawable.selector_primary);
                callToAction.setOnClickListener(v -> {
                    if (BribeRiaApp.app().isAuthorized()) {
                        // Same decision as the VIP_FAQ branch, but billing is reached through the
                        // typed direction and the inherited navigateTo helper rather than a raw
                        // action id.
                        navigateTo(MainNavGraphDirections.actionMainToBilling());
                    } else {
                        NavHostFragment.findNavController(this)
                            .navigate(R.id.action_main_to_auth, new LoginFragmentArgs.Builder()
                                .setIsOpenedFromBottomMenu(false)
                                .setIsOpenedFromStart(false)
                                .setIsOpenedFromProfile(false)
                                .build()
                                .toBundle(), new NavOptions.Builder().setLaunchSingleTop(true).build());
                    }
                });
                break;
            case COMMENTS_FAQ:
                bodyTextView.setText(HTMLUtils.fromHtml(R.string.faq_comments));
                ViewUtil.viewGone(callToAction);
                ViewUtil.viewShow(callToActionBotBtn);
                callToActionBotBtn.setText(R.string.confirm);
                callToActionBotBtn.setOnClickListener(v -> {
                    // Cleared for everyone who confirms, whether signed in or not.
                    PrefsManager.save("comments_is_first_launch", false);
                    // A user about to write the tenth comment has seen the rules now as well
                    if (BribeRiaApp.app().isAuthorized() && UserManager.me().commentsCount == 9) {
                        PrefsManager.save("comments_is_10_launch", false);
                    }
                    // Closing the page returns to whatever screen opened the rules.
                    NavHostFragment.findNavController(FAQFragment.this).popBackStack();
                });
                sendScreenName("Rules Comments");
                break;
        }

    }

    /**
     * Bundle for the plain help page: with no type stored, onCreate falls back to FAQ and shows
     * this body as HTML under this title.
     */
    public static Bundle getFAQBundle(String body, String title) {
        Bundle arguments = new Bundle(2);
        arguments.putString(FAQ_BODY_KEY, body);
        arguments.putString(FAQ_TITLE_KEY, title);
        return arguments;
    }

    /**
     * Bundle for the GET_VIP page, whose body comes from a string resource, so only the type and a
     * title resolved now through the context are stored.
     */
    public static Bundle getVIPBundle(Context context) {
        Bundle bundle = new Bundle(2);
        bundle.putString(FAQ_TYPE, GET_VIP);
        bundle.putString(FAQ_TITLE_KEY, context.getString(R.string.advanced_account));
        return bundle;
    }

    /**
     * Bundle for the comment rules page, titled with R.string.rules; its body and confirm button
     * are fixed in onViewCreated.
     */
    public static Bundle getCommentsFAQBundle(Context context) {
        Bundle commentsBundle = new Bundle(2);
        commentsBundle.putString(FAQ_TYPE, COMMENTS_FAQ);
        commentsBundle.putString(FAQ_TITLE_KEY, context.getString(R.string.rules));
        return commentsBundle;
    }

    /**
     * Bundle for the VIP_FAQ page; it stores the same title as getVIPBundle but selects the branch
     * that also reports the Help screen name.
     */
    public static Bundle getVipFAQBundle(Context context) {
        Bundle bundle = new Bundle(2);
        bundle.putString(FAQ_TYPE, VIP_FAQ);
        bundle.putString(FAQ_TITLE_KEY, context.getString(R.string.advanced_account));
        return bundle;
    }
}
