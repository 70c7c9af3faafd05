/*
 * Shows the first-fill sign-up text as a single TextView; Next swaps the front frame to a new PIN
 * screen, which creates the PIN on this path.
 */
package com.quatalor.browsersdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalor.browsersdk.FillrSDKNavigationListener;
import com.quatalor.core.R;

/**
 * The sign-up step of a first fill: it tells what Autofill keeps and how; Next goes on to the PIN.
 */
public class FillrSignUpFragment extends FillrBSDKBaseFragment implements FillrSDKNavigationListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        text.setText(R.string.com_quatalor_sign_up);
        return text;
    }

    @Override
    public void onNextPressed() {
        // Replaces whatever the front view frame holds, tagged with the PIN fragment's class name.
        getSDKProfileActivity().replaceFragment(new FillrPinFragment(), "FillrPinFragment", R.id.frontViewFrame);
    }
}
