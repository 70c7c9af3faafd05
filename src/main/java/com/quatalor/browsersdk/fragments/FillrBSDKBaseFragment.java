/*
 * Gives the fill-approval screens typed access to their host activity.
 */
package com.quatalor.browsersdk.fragments;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.core.BaseFragment;

/**
 * Base of the fill-approval flow's screens, which run in a FillrBaseFormApproveActivity.
 */
public class FillrBSDKBaseFragment extends BaseFragment {

    public FillrBaseFormApproveActivity getSDKProfileActivity() {
        // Throws ClassCastException when hosted by another activity, and returns null once
        // detached.
        return (FillrBaseFormApproveActivity) getActivity();
    }
}
