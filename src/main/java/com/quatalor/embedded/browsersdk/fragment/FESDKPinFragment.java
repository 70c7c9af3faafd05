/*
 * Handles the PIN step for a form-approve host activity and routes the user to loading, the fill
 * result or back to the caller. launchFragment picks the next view from inherited flags:
 * isSchemaLoaded, isFieldsProcessed, loadProfile and createNewPIN. validateEnteredPin checks
 * mPasscode against profileStore and either hands off to processValidPin or records a failed
 * attempt. showFillView ends the step by returning the PIN, closing after a new PIN, or flipping
 * the host.
 */
package com.quatalor.embedded.browsersdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.browsersdk.fragments.FillrPinFragment;
import com.quatalor.core.R;
import com.quatalor.embedded.browsersdk.FEAnimations;

/**
 * Fragment to process entered pin and display result views (loading, failed view, success view)
 */
public class FESDKPinFragment extends FillrPinFragment {

    @Override
    protected void launchFragment(FillrBaseFormApproveActivity host) {
        // With the schema loaded, processed fields go straight to the fill view; otherwise the
        // host is asked to process them first.
        if (isSchemaLoaded) {
            // Schema is already loaded at this point
            if (isFieldsProcessed) {
                showFillView();
            } else {
                host.sendRequestProcessFields();
            }
        } else if (loadProfile || createNewPIN) {
            showFillView();
        } else {
            showLoading();
        }
    }

    public int getProgressbarIndicator() {
        return R.id.device_check_spinner;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base setup, so the embedded screen never shows the PIN checkbox row.
        rLPinCheckbox.setVisibility(View.GONE);
    }

    @Override
    public void showFillView() {
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        // For profile loading, the entered PIN goes back to the caller as the "pin" extra with
        // RESULT_OK.
        if (loadProfile) {
            Bundle b = new Bundle();
            b.putString("pin", new String(mPasscode));
            activity.setResult(Activity.RESULT_OK, new Intent().putExtras(b));
            activity.finish();
        } else if (!loadFillScreen && createNewPIN) {
            activity.setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            // A valid passcode flips the host onward; otherwise only isFieldsProcessed is set, so
            // a later launchFragment call with the schema loaded comes back here.
            if (isPasscodeValid) {
                startedPinView = true;
                activity.flip();
            } else {
                isFieldsProcessed = true;
            }
        }
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        // The extra animation and hiding of pinViewController apply only when the progress view is
        // a LinearLayout; the null check covers layouts without that view.
        if (progBar instanceof LinearLayout) {
            FEAnimations animations = new FEAnimations(progBar);
            animations.initProgressbars();
            View pinViewController = containerView.findViewById(R.id.pinViewController);
            if (pinViewController != null) {
                pinViewController.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void validateEnteredPin()
    {
        // A non-zero PIN offset maps the typed code through getPinWithOffset before checking it;
        // an offset of zero uses the code as typed.
        if (authStore != null && authStore.getPinOffSet() != 0)
        {
            String unsaltedPin = profileStore.getPinWithOffset(new String(mPasscode));
            mPasscode = unsaltedPin.toCharArray();
        }
        // The passcode must be set before load(), because the result is read afterwards from
        // isValidPasscode.
        profileStore.passcode = new String(mPasscode);
        profileStore.load();
        if (profileStore.isValidPasscode)
        {
            processValidPin();
        }
        else
        {
            incorrectAttempts++;
            wrongPasscodeTryAgain(true);
        }
    }
}
