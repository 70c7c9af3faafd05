/*
 * Base fragment for the SDK's screens. It creates a preference store each time it attaches to a
 * context and finds its host activity only when that activity is a BaseActionbarActivity.
 * mPreferenceStore is null until onAttach runs, so subclasses must not read it before then.
 */
package com.quatalor.core;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quatalor.core.utilities.AppPreferenceStore;

/**
 * Base of the SDK's screens: they run in a BaseActionbarActivity and read the app's preferences.
 */
public class BaseFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

    protected AppPreferenceStore mPreferenceStore;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new store is made on every attach, so it always wraps the current context.
        mPreferenceStore = new AppPreferenceStore(context);
    }

    @Override
    public void onBackStackChanged() {
    }

    /** Shows the title in the activity's bar. */
    public void setFillrActionBarTitleTitle(String title) {
        BaseActionbarActivity activity = getMainActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /** The activity the screen runs in, null when it is not attached to one. */
    public BaseActionbarActivity getMainActivity() {
        // The instanceof test also gives null when getActivity() is null, which happens before
        // attach or after detach.
        return getActivity() instanceof BaseActionbarActivity ? (BaseActionbarActivity) getActivity() : null;
    }
}
