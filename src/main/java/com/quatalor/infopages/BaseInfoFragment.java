/*
 * Base for info-page fragments. isActive requires the fragment to be both attached and visible,
 * and setTitle shows a string resource as the title of the hosting activity, when one exists.
 */
package com.quatalor.infopages;

import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.BaseFragment;

public class BaseInfoFragment extends BaseFragment {
    public BaseInfoFragment() {
        // Required empty public constructor
    }

    public boolean isActive() {
        return isAdded() && isVisible();
    }

    @Override
    public void onBackStackChanged() {
    }

    public void setTitle(int titleResId) {
        BaseActionbarActivity activity = getMainActivity();
        if (activity != null) {
            activity.setTitle(getString(titleResId));
        }
    }
}
