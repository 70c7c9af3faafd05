/*
 * Concrete approve activity for the embedded SDK, filling in the base activity's hooks. It creates
 * the approve fragment once, shows the first-time tour as a plain dialog, and leaves out the
 * profile image in the bar. The approveFragment and hasTourShown fields come from
 * FillrBaseFormApproveActivity.
 */
package com.quatalor.embedded.browsersdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.browsersdk.fragments.FillrFormApproveFragment;
import com.quatalor.core.R;

/**
 * The embedded SDK's fill-approval screen, which FillrIntentBuilder's intent starts.
 */
public class FESDKMainActivity extends FillrBaseFormApproveActivity {

    /** The approve screen, made once; visible: it asks for the form's mappings as soon as it shows. */
    @Override
    public FillrFormApproveFragment getApproveFragment(boolean visible) {
        // The visible flag only matters on the first call. Later calls return the same fragment
        // with its original argument, whatever they pass.
        if (approveFragment == null) {
            approveFragment = new FillrFormApproveFragment();
            Bundle args = new Bundle();
            args.putBoolean(FillrFormApproveFragment.ARG_START_PROCESS, visible);
            approveFragment.setArguments(args);
        }
        return approveFragment;
    }

    /** A first-time user is shown once how the approve screen works. */
    @Override
    public void showTourDialog(DialogInterface.OnDismissListener onDismissListener) {
        // The flag is set before the dialog appears, so the tour counts as shown even if the user
        // dismisses it without pressing OK.
        hasTourShown = true;
        new AlertDialog.Builder(this)
                .setMessage(R.string.com_quatalor_sign_up)
                .setPositiveButton(R.string.com_quatalor_ok, null)
                .setOnDismissListener(onDismissListener)
                .show();
    }

    /** The embedded screen has no profile image in its bar. */
    @Override
    public void setMenuProfileImage() {
    }
}
