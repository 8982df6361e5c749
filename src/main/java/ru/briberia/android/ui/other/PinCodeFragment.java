/*
 * Shows a four-digit keypad that creates, changes or removes a stored PIN, or checks the PIN
 * before the user continues to a protected screen. onCreate reads the mode from the opened_from
 * argument. onViewCreated then sets the title, prompt and key listeners for that mode, and onClick
 * builds the entry digit by digit, calling check once four digits are typed. check encrypts the
 * entry with encrypt and compares it with the value saved under the pin_code preference. It then
 * saves, deletes or verifies the PIN, or pops this screen and opens the one it guards. The prompt
 * text in pinInfoView serves as the step marker for the multi-step create and change flows.
 */
package ru.briberia.android.ui.other;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.profile.ProfileFragmentDirections;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class PinCodeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = Log.getNormalizedTag(PinCodeFragment.class);
    /**
     * Key under which callers may pass a nested Bundle. onCreate keeps it in additionalArgs, and
     * only the MY_EMOTIONS branch of check forwards it as navigation arguments.
     */
    public static final String KEY_ADDITIONAL_ARGS = "additional_args";

    /**
     * Values for opened_from: the first three select a PIN management flow, and the rest name the
     * screen to open once the entered PIN passes.
     */
    public static final int CREATE_PIN = 0;
    public static final int DELETE_PIN = 1;
    public static final int CHANGE_PIN = 2;
    public static final int NOTIFICATIONS = 3;
    public static final int MY_SECRETS = 4;
    public static final int MY_COMMENTS = 5;
    public static final int MY_EMOTIONS = 6;
    public static final int BOOKMARKS = 7;
    public static final int CHAT_LIST = 8;
    private static final String KEY_OPENED_FROM = "opened_from";
    private static final String KEY_PIN = "pin_code";

    /**
     * Password for the PBE key built in encrypt. With this fixed password and a per-device salt,
     * the same PIN gives the same string each time on one device, which is what lets check compare
     * entries with equals.
     */
    private final char[] SECRET = "PIN_SECRET_PLACEHOLDER".toCharArray();

    private TextView pinInfoView;
    private TextView pinView;
    private TextView resetPinCodeView;
    /**
     * Encrypted first entry of the create flow, held until the repeated entry is compared with it
     * and reset to null when the two differ.
     */
    private String createPinFirstStep;
    /**
     * Stays -1 when no arguments or no opened_from were passed; no switch case matches it, so the
     * title stays unset and check only calls removePinFromScreen.
     */
    private int openedFrom = -1;

    private PinCodeViewModel pinCodeVm;
    @Nullable
    private Bundle additionalArgs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null when the fragment was built without arguments, and the field
        // defaults above then stand.
        if (getArguments() != null) {
            this.openedFrom = getArguments().getInt(KEY_OPENED_FROM, -1);
            this.additionalArgs = getArguments().getBundle(KEY_ADDITIONAL_ARGS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRootView(inflater.inflate(R.layout.fragment_pin_code, container, false));

        return getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Activity-scoped, so the same view model instance is returned for other fragments of
            // this activity; it stays null when there is no activity, which is why later uses
            // check it for null.
            pinCodeVm = ViewModelProviders.of(activity).get(PinCodeViewModel.class);
        }

        TextView pinTitleView = findViewById(R.id.title);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Screens reached from the chat list or notifications lose the back arrow; the navigation
        // listener below is still set but has no icon to tap.
        final boolean openFromOutSide = openedFrom == CHAT_LIST || openedFrom == NOTIFICATIONS;

        if (openFromOutSide) {
            toolbar.setNavigationIcon(null);
        }

        toolbar.setNavigationOnClickListener(v -> NavHostFragment.findNavController(PinCodeFragment.this).popBackStack());

        switch (openedFrom) {
            case CREATE_PIN:
                pinTitleView.setText(R.string.create_pin);
                break;
            case DELETE_PIN:
                pinTitleView.setText(R.string.delete_pin);
                break;
            case CHANGE_PIN:
                pinTitleView.setText(R.string.change_pin);
                break;
            case NOTIFICATIONS:
                pinTitleView.setText(R.string.notifications);
                break;
            case MY_SECRETS:
                pinTitleView.setText(R.string.my_secrets);
                break;
            case MY_COMMENTS:
                pinTitleView.setText(R.string.my_comments);
                break;
            case MY_EMOTIONS:
                pinTitleView.setText(R.string.emotions);
                break;
            case BOOKMARKS:
                pinTitleView.setText(R.string.bookmarks);
                break;
            case CHAT_LIST:
                pinTitleView.setText(R.string.messages);
                break;
        }

        pinInfoView = findViewById(R.id.pin_info);
        pinView = findViewById(R.id.pin_code);
        resetPinCodeView = findViewById(R.id.reset_pin_code);

        int[] digits = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
                R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.zero, R.id.delete_char};
        // All eleven keys share onClick, which tells them apart by view id.
        for (int digit : digits) findViewById(digit).setOnClickListener(this);

        // Creation has no current PIN to forget, so the reset link is hidden. In every other mode
        // it offers sign-out, which also removes the saved PIN.
        if (openedFrom == CREATE_PIN) {
            pinInfoView.setText(R.string.enter_pin_code);
            ViewUtil.viewHide(resetPinCodeView);
        } else {
            // Only delete and change replace the prompt; the protected-screen modes keep whatever
            // prompt the layout sets.
            if (openedFrom == DELETE_PIN || openedFrom == CHANGE_PIN) {
                pinInfoView.setText(R.string.enter_current_pin);
            }

            resetPinCodeView.setOnClickListener(v -> new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
                    .setTitle(R.string.forgot_pin_code)
                    .setMessage(R.string.forgot_pin_code_description)
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sign_out_from_account, (dialogInterface, i) -> signOutAndShowAuthScreen())
                    .show());
        }
    }

    @Override
    public void onClick(View view) {
        // Input is capped at four digits: presses beyond that are ignored, and delete drops the
        // last character and does nothing on an empty field.
        String pin = pinView.getText().toString();
        if (view.getId() == R.id.delete_char) {
            if (pin.length() > 0) {
                pinView.setText(pin.substring(0, pin.length() - 1));
            }
        } else if (pin.length() < 4) {
            String enteredDigit;
            switch (view.getId()) {
                case R.id.one:
                    enteredDigit = "1";
                    break;
                case R.id.two:
                    enteredDigit = "2";
                    break;
                case R.id.three:
                    enteredDigit = "3";
                    break;
                case R.id.four:
                    enteredDigit = "4";
                    break;
                case R.id.five:
                    enteredDigit = "5";
                    break;
                case R.id.six:
                    enteredDigit = "6";
                    break;
                case R.id.seven:
                    enteredDigit = "7";
                    break;
                case R.id.eight:
                    enteredDigit = "8";
                    break;
                case R.id.nine:
                    enteredDigit = "9";
                    break;
                // delete_char is handled above, so the default catches only ids outside the key
                // list, which then count as zero.
                case R.id.zero:
                default:
                    enteredDigit = "0";
                    break;
            }
            pinView.setText(pin + enteredDigit);
            // The fourth digit triggers check. For example, a shown entry of 123 plus key 4
            // displays 1234 and checks 1234.
            if ((pin + enteredDigit).length() == 4) {
                check(pin + enteredDigit);
            }
        }
    }

    /**
     * Called with the four digits just shown in pinView; it first tests them against the stored
     * PIN and then advances the flow chosen by openedFrom.
     */
    private void check(String pin) {
        String encryptedPin = encrypt(pin);
        String existingPin = PrefsManager.getString(KEY_PIN);
        // An entry is rejected only when a PIN is stored and the prompt is not a new-PIN step.
        // With nothing stored, any entry passes, and entries typed as a new PIN or its repeat are
        // never tested against the old one.
        if (!encryptedPin.equals(existingPin) && !existingPin.isEmpty()
                && !pinInfoView.getText().equals(getString(R.string.enter_new_pin_code))
                && !pinInfoView.getText().equals(getString(R.string.re_enter_pin_code))) {
            pinView.setText("");
            showSnackbar(R.string.pin_code_error);
            return;
        }

        // Runs for every entry that passes the test, including the intermediate steps of create
        // and change.
        if (pinCodeVm != null) {
            pinCodeVm.removePinFromScreen(openedFrom);
        }

        switch (openedFrom) {
            case DELETE_PIN:
                PrefsManager.remove(KEY_PIN);
                NavHostFragment.findNavController(this).popBackStack();
                break;
            case CREATE_PIN:
                // Second pass of creation compares both entries in encrypted form. For example,
                // 1234 then 1243 give different strings, so the flow restarts at the first prompt
                // with the first entry cleared.
                if (pinInfoView.getText().equals(getString(R.string.re_enter_pin_code))) {
                    if (encryptedPin.equals(createPinFirstStep)) {
                        BribeRiaApp.sendEvent("settings", "pin", "set");
                        setPin(encryptedPin);
                    } else {
                        pinInfoView.setText(R.string.enter_pin_code);
                        pinView.setText("");
                        createPinFirstStep = null;
                        showSnackbar(R.string.pin_code_error_not_match);
                    }
                } else {
                    // First pass: remember the encrypted entry and ask again with an empty field.
                    createPinFirstStep = encryptedPin;
                    pinInfoView.setText(R.string.re_enter_pin_code);
                    pinView.setText("");
                }
                break;
            case CHANGE_PIN:
                // In the change flow, the first valid entry must equal the stored PIN and switches
                // the prompt to enter-new. The next entry then fails this test on the prompt text
                // and is saved as the new PIN.
                if (!pinInfoView.getText().equals(getString(R.string.enter_new_pin_code))
                        && encryptedPin.equals(PrefsManager.getString(KEY_PIN))) {
                    pinInfoView.setText(R.string.enter_new_pin_code);
                    pinView.setText("");
                } else {
                    setPin(encryptedPin);
                }
                break;
            case NOTIFICATIONS:
                // Each protected target first pops this screen, so the keypad is not left on the
                // back stack below the target.
                NavHostFragment.findNavController(this).popBackStack();
                navigateTo(R.id.activities_graph);
                break;
            case MY_COMMENTS:
                NavHostFragment.findNavController(this).popBackStack();
                navigateTo(R.id.action_profile_to_user_comments);
                break;
            case MY_SECRETS:
                NavHostFragment.findNavController(this).popBackStack();
                navigateTo(ProfileFragmentDirections.profileToUserSecrets());
                break;
            case MY_EMOTIONS:
                NavHostFragment.findNavController(this).popBackStack();

                // Only this local class's action id is used for navigation; the arguments sent are
                // additionalArgs, which may be null.
                final class ActionProfileToUserEmotions implements NavDirections {
                    @Override
                    public int getActionId() {
                        return R.id.action_profile_to_user_emotions;
                    }

                    @SuppressWarnings("unused")
                    @Override
                    public Bundle getArguments() {
                        Bundle __outBundle = new Bundle();
                        __outBundle.putInt("userId", UserManager.me().id);
                        return __outBundle;
                    }
                }

                navigateTo(new ActionProfileToUserEmotions().getActionId(), additionalArgs);
                break;
            case BOOKMARKS:
                NavHostFragment.findNavController(this).popBackStack();
                navigateTo(ProfileFragmentDirections.actionProfileToBookmarks());
                break;
            case CHAT_LIST:
                NavHostFragment.findNavController(this).popBackStack();
                navigateTo(R.id.chats_graph);
                break;
        }
    }

    /**
     * Saves the encrypted PIN, leaves the screen and then resets the shared view model's PIN
     * state.
     */
    private void setPin(String encryptedPin) {
        PrefsManager.save(KEY_PIN, encryptedPin);
        NavHostFragment.findNavController(this).popBackStack();

        if (pinCodeVm != null) {
            pinCodeVm.clearPinStates();
        }
    }

    /**
     * Builds the fragment with opened_from only, so additional_args is absent and additionalArgs
     * stays null.
     */
    public static PinCodeFragment newInstance(int openedFrom) {
        PinCodeFragment fragment = new PinCodeFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_OPENED_FROM, openedFrom);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Argument bundle for navigating here by destination id, holding the same single key as
     * newInstance.
     */
    public static Bundle getBundle(int openedFrom) {
        Bundle args = new Bundle(1);
        args.putInt(KEY_OPENED_FROM, openedFrom);

        return args;
    }

    public static Bundle getCreateBundle() {
        return getBundle(PinCodeFragment.CREATE_PIN);
    }

    public static Bundle getDeleteBundle() {
        return getBundle(PinCodeFragment.DELETE_PIN);
    }

    public static Bundle getChangeBundle() {
        return getBundle(PinCodeFragment.CHANGE_PIN);
    }

    // Encrypts the PIN with the device id as salt before it is stored or compared.
    private String encrypt(String input) {
        // Null input encrypts an empty byte array. The cipher output is Base64 without line
        // breaks, so it fits one preference string, and the key derivation uses 20 iterations.
        try {
            byte[] bytes = input != null ? input.getBytes("utf-8") : new byte[0];
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(SECRET));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.ENCRYPT_MODE, key,
                    new PBEParameterSpec(BribeRiaApp.getOrGenerateDeviceId().getBytes("utf-8"), 20));
            return new String(Base64.encode(pbeCipher.doFinal(bytes), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            // Any crypto or encoding failure is rethrown unchecked, so it propagates out of check
            // and onClick.
            throw new RuntimeException(e);
        }
    }

    /**
     * Non-null while a sign-out request is in flight, so repeated taps on the dialog button send
     * only one request.
     */
    private ApiCallback<Void> signOutTask;

    private void signOutAndShowAuthScreen() {
        if (signOutTask != null) {
            return;
        }

        // On success, user data and the stored PIN are cleared before the auth screen opens. On
        // failure, only the error is shown and the guard is cleared, so the user stays on the
        // keypad and can try again.
        signOutTask = new ApiCallback<Void>() {
            @Override
            public void onResponse() {
                Log.i(TAG, "Sign out has been success");
                signOutTask = null;

                UserManager.clearUserInfoFromPrefsAndMemory();
                PrefsManager.remove(KEY_PIN);
                BribeRiaApp.sendEvent("user", "logout");

                NavHostFragment.findNavController(PinCodeFragment.this).popBackStack();
                navigateTo(R.id.action_main_to_auth);
            }

            @Override
            public void onError(ApiError.Error apiError) {
                Log.e(TAG, "Can't sign out. Reason: " + apiError.getMessage());
                apiError.showErrorToast(PinCodeFragment.this.getContext());

                signOutTask = null;
            }
        };

        BribeRiaApp.getApi().signOut().enqueue(signOutTask);
    }
}
