/*
 * Runs the PIN step of the fill flow. onCreate picks create mode when no encrypted PIN is stored,
 * and otherwise verify mode. A text watcher calls onPinEntered once the entry holds exactly four
 * characters. In create mode the first entry is held until a matching second one stores the
 * profile under the new PIN, and a mismatch starts over. In verify mode the entry is set as the
 * profile's passcode before loading, and isValidPasscode decides. A valid PIN goes through
 * processValidPin, then launchFragment, then showFillView, which loads the fill view on first use
 * or else flips to it and requests the fields.
 */
package com.quatalor.browsersdk.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.core.R;
import com.quatalor.core.analytics.sdk.FillrPinScreenAnalytics;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.preferences.AuthenticationStore_;

/**
 * The PIN screen of the fill-approval flow. On first use it creates the PIN (entered twice), which
 * guards the profile from then on; later it asks for the PIN, counts wrong ones and opens the fill
 * once it is right. With "Don't ask for my PIN" ticked, later fills skip it.
 */
public class FillrPinFragment extends FillrBSDKBaseFragment {

    /**
     * The watcher fires only at exactly this length.
     */
    private static final int PIN_LENGTH = 4;

    protected View containerView;
    protected View progBar;
    protected View rLPinCheckbox;
    protected AuthenticationStore_ authStore;
    protected ProfileStore profileStore;
    /**
     * The last entry as characters; validateEnteredPin reads it.
     */
    protected char[] mPasscode;
    /**
     * Counted across wrong tries and shown in the wrong-PIN message.
     */
    protected int incorrectAttempts;
    /** No PIN is stored yet: this screen creates it. */
    protected boolean createNewPIN;
    /** The PIN opens the profile rather than a fill. */
    protected boolean loadProfile;
    /** After the PIN is created, the fill goes on. */
    protected boolean loadFillScreen = true;
    protected boolean isSchemaLoaded;
    protected boolean isFieldsProcessed;
    protected boolean isPasscodeValid;
    protected boolean startedPinView;

    private FillrPinScreenAnalytics analytics;
    private EditText entry;
    private TextView title;
    private TextView message;
    /**
     * In create mode, the first of the two entries; null while waiting for it.
     */
    private String firstEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authStore = AuthenticationStore_.getInstance_(requireContext());
        profileStore = ProfileStore_.getInstance_(requireContext());
        // A null stored PIN means first use, so this screen creates one.
        createNewPIN = authStore.getEncrptedPin() == null;
        isSchemaLoaded = true;
        analytics = new FillrPinScreenAnalytics(requireContext(), authStore);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.com_quatalor_pin_fragment, container, false);
        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rLPinCheckbox = view.findViewById(R.id.pin_remember_row);
        View progress = view.findViewById(getProgressbarIndicator());
        // The progress view may sit in this layout or in the activity's; subclasses can point
        // elsewhere through getProgressbarIndicator.
        progBar = progress != null ? progress : requireActivity().findViewById(getProgressbarIndicator());
        title = view.findViewById(R.id.pin_title);
        message = view.findViewById(R.id.pin_message);
        entry = view.findViewById(R.id.pin_entry);
        title.setText(createNewPIN ? R.string.com_quatalor_create_pin : R.string.com_quatalor_enter_pin);
        // The remember row is hidden while creating, since no PIN exists yet to skip.
        rLPinCheckbox.setVisibility(createNewPIN ? View.GONE : View.VISIBLE);
        entry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the entry gives length 0 and never retriggers; text longer than four
                // never triggers at all.
                if (s.length() == PIN_LENGTH) {
                    onPinEntered(s.toString());
                }
            }
        });
        analytics.sendEvent(createNewPIN ? FillrPinScreenAnalytics.pinScreenInitSDK : FillrPinScreenAnalytics.pinScreenInit);
    }

    public int getProgressbarIndicator() {
        return R.id.pin_progress;
    }

    private void onPinEntered(String pin) {
        mPasscode = pin.toCharArray();
        if (!createNewPIN) {
            validateEnteredPin();
        } else if (firstEntry == null) {
            firstEntry = pin;
            analytics.sendEvent(FillrPinScreenAnalytics.create1stPin);
            title.setText(R.string.com_quatalor_confirm_pin);
            entry.setText("");
        } else if (firstEntry.equals(pin)) {
            analytics.sendEvent(FillrPinScreenAnalytics.createConfirmPin);
            // The profile held so far is kept, now behind the new PIN.
            profileStore.load();
            // load runs first and store runs after the passcode is set, so what was loaded is
            // written under the new PIN.
            profileStore.passcode = pin;
            profileStore.store();
            processValidPin();
        } else {
            // A mismatch discards the first entry, so the user enters both again.
            firstEntry = null;
            title.setText(R.string.com_quatalor_pins_differ);
            entry.setText("");
        }
    }

    /** Checks the entered PIN against the stored one. */
    public void validateEnteredPin() {
        // The passcode is set before load and isValidPasscode is read after it, so the check uses
        // this entry.
        profileStore.passcode = new String(mPasscode);
        profileStore.load();
        if (profileStore.isValidPasscode) {
            processValidPin();
        } else {
            incorrectAttempts++;
            // Clears the entry for the next try and shows the updated count.
            wrongPasscodeTryAgain(true);
        }
    }

    /** The PIN is right (or was just created): the flow goes on. */
    protected void processValidPin() {
        isPasscodeValid = true;
        // When ticked, the PIN preference is turned off, so later fills skip this screen.
        if (((CheckBox) containerView.findViewById(R.id.pin_remember)).isChecked()) {
            authStore.setPinPreference(false);
        }
        analytics.sendEvent(FillrPinScreenAnalytics.pinScreenAuth);
        HelperFunctions.hideKeyboard(requireContext(), entry);
        launchFragment(getSDKProfileActivity());
    }

    protected void wrongPasscodeTryAgain(boolean clearEntry) {
        message.setText(getString(R.string.com_quatalor_wrong_pin, incorrectAttempts));
        if (clearEntry) {
            entry.setText("");
        }
    }

    /** On first use the sign-up is complete with the PIN; the fill screen comes next. */
    protected void launchFragment(FillrBaseFormApproveActivity host) {
        // Only on first use is sign-up marked complete and the passcode preference stored.
        if (createNewPIN) {
            host.getAppPreferenceStore().markSignUpCompleted(true);
            host.getAppPreferenceStore().storePasscodePrefs(true);
        }
        showFillView();
    }

    /** The fill screen: loaded now on first use, else it is behind this screen and flips to the front. */
    public void showFillView() {
        FillrBaseFormApproveActivity host = getSDKProfileActivity();
        if (createNewPIN) {
            // loadFillScreen starts true; a subclass that clears it stays here after creating the
            // PIN.
            if (loadFillScreen) {
                host.loadFillView(true);
            }
        } else {
            // The fill view is already behind this one, so it is flipped to the front and the
            // fields are requested.
            startedPinView = true;
            host.flip();
            host.sendRequestProcessFields();
        }
    }

    protected void showLoading() {
        progBar.setVisibility(View.VISIBLE);
    }
}
