/*
 * Base class for screen analytics, which holds the context given to it. The base sendEvent handles
 * no code at all and only logs an error.
 */
package com.quatalor.core.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Base of the screen analytics: a screen turns its event codes into analytics events; a code that
 * no screen knows ends here.
 */
public class FillrScreenBaseAnalytics {

    protected Context mContext;

    public FillrScreenBaseAnalytics(Context context) {
        mContext = context;
    }

    public void sendEvent(int eventCode, String... params) {
        // The tag is the runtime subclass's simple name, so the log shows which screen sent the
        // unknown code.
        Log.e(getClass().getSimpleName(), "No analytics event for code " + eventCode);
    }
}
