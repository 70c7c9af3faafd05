/*
 * Embedded profile screen built on HomeFragment. It turns off the feedback form preference on
 * creation and makes the dashboard, feedback, share and click hooks do nothing. It also resets the
 * action bar title whenever the back stack changes.
 */
package com.quatalor.embedded.profile;

import android.os.Bundle;
import android.view.View;

import com.quatalor.core.R;
import com.quatalor.home.HomeFragment;

/**
 * Profile details screen with feedback, sharing and dashboard data disabled.
 */
public class FEProfileFragment extends HomeFragment
{
    public static final String TAG = "FEProfileFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //disable feedback form from Embedded experience
        mPreferenceStore.setFeedbackFormShow(false);
    }

    @Override
    public void setDashboardData()
    {
        return;
    }

    @Override
    protected void startFeedbackActivity()
    {
        return;
    }

    @Override
    protected void startShareActivity()
    {
        return;
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // Runs after super, so this title is the last one set on each back stack change.
        setFillrActionBarTitleTitle(getString(R.string.fillr_profile_details));
    }

    /**
     * Left empty, so clicks routed to this fragment as a listener have no effect.
     */
    @Override
    public void onClick(View v) {
        //do nothing
    }
}
