/*
 * Fetches the current user's ban status and shows it, or leaves the screen when the user is not
 * banned. onViewCreated binds the views and hides the toolbar's back icon when the arguments
 * forbid going back. It then starts getBanInfo, with ListController showing loading and error
 * states and retrying through the same method. A successful response updates UserManager and fills
 * in the ban date, the reason and the comment that caused the ban. It also wires an appeal dialog
 * that can compose an email or open the comment rules. An unauthenticated error pops this screen
 * and opens login, and any other error shows the error view.
 */
package ru.briberia.android.ui.auth;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.profile.BanInfo;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.faq.FAQFragment;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.utils.HTMLUtils;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.Text;
import ru.briberia.android.utils.TimeUtil;
import ru.briberia.android.utils.ViewUtil;

public class BanInfoFragment extends BaseFragment {
    /**
     * Non-null only while a request is in flight; getBanInfo uses it as a guard against duplicate
     * requests, for example repeated retry taps.
     */
    private ApiCallback<BanInfo> banInfoTask;
    private ListController listController;
    private ImageView deerView;
    private TextView banUntilView;
    private TextView banReasonView;
    private View banForCommentView;
    private View avatarContainerView;
    private CircleImageView avatarView;
    private TextView userNameView;
    private TextView createdTimeView;
    private Button banAppealView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setRootView(inflater.inflate(R.layout.fragment_ban_info, container, false));
        return getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Back navigation is allowed unless the arguments explicitly say otherwise. With no
        // bundle, or a bundle missing the key, it stays true. Only a bundle holding
        // allowBackNavigation=false removes the icon.
        boolean allowBackNavigation = (arguments == null) || !arguments.containsKey("allowBackNavigation") || BanInfoFragmentArgs.fromBundle(arguments).getAllowBackNavigation();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (!allowBackNavigation) {
            toolbar.setNavigationIcon(null);
        }
        // The click listener is set even when the icon is removed.
        toolbar.setNavigationOnClickListener(view1 -> NavHostFragment.findNavController(BanInfoFragment.this).popBackStack());
        deerView = (ImageView) findViewById(R.id.header_deer);
        banUntilView = (TextView) findViewById(R.id.ban_until);
        banReasonView = (TextView) findViewById(R.id.ban_reason);
        banForCommentView = findViewById(R.id.ban_for_comment);
        avatarContainerView = findViewById(R.id.avatar_container);
        avatarView = (CircleImageView) findViewById(R.id.user_avatar);
        userNameView = (TextView) findViewById(R.id.user_name);
        createdTimeView = (TextView) findViewById(R.id.created_time);
        banAppealView = (Button) findViewById(R.id.ban_appeal);

        // The error view's retry action calls getBanInfo again, which is possible only because
        // both callbacks clear banInfoTask first.
        listController = new ListController(findViewById(R.id.item_error), v -> getBanInfo());
        getBanInfo();
        sendScreenName("Ban Info");
    }

    private void getBanInfo() {
        // A second call while a request is pending returns without touching the views.
        if (banInfoTask != null) {
            return;
        }

        // Content views are hidden before loading starts, so a retry after an error never shows
        // stale ban details next to the spinner.
        hideBanInfo();
        listController.showLoading();
        banInfoTask = new ApiCallback<BanInfo>() {
            @Override
            public void onResponse(BanInfo response) {
                Log.i("BanInfoFragment", "User info has been got. Banned = " + response.banned);
                // The ban fields are saved to UserManager before the context check, so the stored
                // ban state stays current even if the fragment has already detached.
                UserManager.setBanned(response.banned);
                UserManager.setBannedCount(response.bannedCount);
                UserManager.setBannedUntil(response.bannedUntil);
                // Cleared before any early return, so a later getBanInfo call can always start a
                // new request.
                banInfoTask = null;
                if (getContext() == null) {
                    return;
                }
                // A user who is no longer banned is sent back instead of being shown an empty ban
                // screen.
                if (!response.banned) {
                    NavHostFragment.findNavController(BanInfoFragment.this).popBackStack();
                    return;
                }

                ViewUtil.viewShow(deerView, banUntilView, banAppealView);
                // A null bannedUntil means a permanent ban. A bannedCount of 2 picks the plain
                // permanent message, while 3 or more picks the one citing repeated rule
                // violations.
                if (response.bannedUntil == null) {
                    banUntilView.setText((response.bannedCount < 3) ? "Вы заблокированы навсегда" : "Вы заблокированы навсегда за многократное нарушение правил");
                } else {
                    banUntilView.setText(String.format("Вы заблокированы до\n%s", TimeUtil.parseDate(response.bannedUntil)));
                }

                // The reason view is shown only for a non-empty reason, prefixed by the
                // medium-weight label string and a newline.
                if (response.banReason != null && !response.banReason.isEmpty()) {
                    banReasonView.setText(TextUtils.concat(new Text(getString(R.string.reason_for_smth)).medium(), "\n", response.banReason));
                    ViewUtil.viewShow(banReasonView);
                } else {
                    ViewUtil.viewGone(banReasonView);
                }

                // The banned comment is shown only when it and its owner are both present;
                // otherwise the whole comment block is hidden.
                if (response.banForComment != null && response.banForComment.owner != null) {
                    // Sets the comment model's own visible flag to true before it is displayed.
                    response.banForComment.visible = true;

                    // For a non-VIP owner the layout drops the VIP styling. It shrinks the avatar
                    // container to 40dp square, hides the VIP line, removes the avatar border and
                    // zeroes the name's top margin.
                    if (!response.banForComment.owner.vip) {
                        ViewGroup.MarginLayoutParams avatarContainerLayoutParams = (ViewGroup.MarginLayoutParams) avatarContainerView.getLayoutParams();
                        avatarContainerLayoutParams.height = MainUtil.dp(40);
                        avatarContainerLayoutParams.width = MainUtil.dp(40);
                        avatarContainerView.setLayoutParams(avatarContainerLayoutParams);

                        ViewUtil.viewGone(findViewById(R.id.vip_line));
                        avatarView.setBorderWidth(0);

                        ViewGroup.MarginLayoutParams userNameLayoutParams = (ViewGroup.MarginLayoutParams) userNameView.getLayoutParams();
                        userNameLayoutParams.topMargin = 0;
                        userNameView.setLayoutParams(userNameLayoutParams);
                    }

                    Picasso.get()
                            .load(response.banForComment.owner.avatarSmall)
                            .centerCrop()
                            .placeholder(R.drawable.avatar_placeholder)
                            .fit()
                            .into(avatarView);

                    userNameView.setText(response.banForComment.owner.fullname);

                    // A comment with a rating shows its likes counter in the time slot. Without
                    // one, the clock icon is revealed and the created time is shown instead.
                    if (response.banForComment.rating != null) {
                        createdTimeView.setText(response.banForComment.getLikesCounter(requireContext(), response.banForComment.rating));
                    } else {
                        ViewUtil.viewShow(findViewById(R.id.clock));
                        createdTimeView.setText(response.banForComment.getCreatedTime(true));
                    }
                    ((TextView) getRootView().findViewById(R.id.comment)).setText(response.banForComment.text);
                    ViewUtil.viewShow(banForCommentView);
                } else {
                    ViewUtil.viewGone(banForCommentView);
                }

                // The appeal dialog offers cancel, appeal by email and the comment rules, and each
                // dialog is built when the button is tapped.
                banAppealView.setOnClickListener(view ->
                        new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
                                .setTitle(R.string.about_ban)
                                .setMessage(R.string.ban_appdeal_description)
                                .setCancelable(true)
                                .setNeutralButton(R.string.cancel, null)
                                .setNegativeButton(R.string.appeal, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            // ACTION_SENDTO with a bare mailto URI limits the
                                            // chooser to email apps. When no app can handle it,
                                            // startActivity throws ActivityNotFoundException and
                                            // the catch below explains this in a dialog.
                                            Intent emailIntent = new Intent().setAction(Intent.ACTION_SENDTO);
                                            emailIntent.setData(Uri.parse("mailto:"));
                                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"appeal@mail.example"});
                                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ban_appeal));
                                            // The prefilled body holds the user's name and ID, the
                                            // ban reason if one is present, and the unban date or
                                            // the forever string. It ends with the
                                            // reason-for-unban prompt followed by a blank line for
                                            // the user's own text.
                                            StringBuilder message = new StringBuilder(getString(R.string.my_login_and_id, UserManager.me().fullname, UserManager.me().id));
                                            if (response.banReason != null && !response.banReason.isEmpty()) {
                                                message.append(getString(R.string.ban_reason, response.banReason));
                                            }
                                            message.append("\n")
                                                   .append(getString(R.string.unban_date, response.bannedUntil != null ? TimeUtil.parseDate(response.bannedUntil) : getString(R.string.forever)))
                                                   .append("\n")
                                                   .append(getString(R.string.reason_for_unban))
                                                   .append("\n\n");
                                            emailIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
                                            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_msg_with)));
                                        } catch (ActivityNotFoundException e) {
                                            new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
                                                    .setTitle(R.string.error)
                                                    .setMessage(HTMLUtils.fromHtml(getString(R.string.dont_found_email_clients)))
                                                    .setCancelable(true)
                                                    .setPositiveButton(R.string.good, null)
                                                    .show();
                                        }
                                    }
                                })
                                .setPositiveButton(R.string.rules, (dialogInterface, i) ->
                                        NavHostFragment.findNavController(BanInfoFragment.this).
                                                navigate(R.id.action_main_to_faq,
                                                         FAQFragment.getCommentsFAQBundle(requireContext()))
                                ).show()
                );

                // Loading and error states are cleared only after every view has been filled in.
                listController.hideStates();
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e("BanInfoFragment", "Can't get user ban info. Reason: " + error.getMessage());

                // As in onResponse, the guard is released before the context check so retries
                // still work after a detach.
                banInfoTask = null;
                if (getContext() == null) {
                    return;
                }

                // An auth failure pops this screen first, so returning from login does not land
                // back on a ban screen that cannot load. launchSingleTop keeps a login screen
                // already on top from being stacked twice.
                if (error.getCode() == ApiError.ERROR_NO_AUTH) {
                    NavHostFragment.findNavController(BanInfoFragment.this).popBackStack();
                    NavHostFragment.findNavController(BanInfoFragment.this).
                            navigate(R.id.action_main_to_auth,
                                     new LoginFragmentArgs.Builder()
                                             .setIsOpenedFromBottomMenu(false)
                                             .setIsOpenedFromStart(false)
                                             .setIsOpenedFromProfile(false)
                                             .build().toBundle(),
                                     new NavOptions.Builder()
                                             .setLaunchSingleTop(true)
                                             .build()
                            );
                } else {
                    // Other errors hide any ban details and let ListController show the error,
                    // whose retry calls getBanInfo.
                    hideBanInfo();
                    listController.showError(error);
                }
            }
        };
        BribeRiaApp.getApi().getBanInfo().enqueue(banInfoTask);
    }

    /**
     * Hides every ban-content view; avatar and comment details stay inside banForCommentView and
     * are hidden with it.
     */
    private void hideBanInfo() {
        ViewUtil.viewGone(deerView, banUntilView, banReasonView, banForCommentView, banAppealView);
    }
}
