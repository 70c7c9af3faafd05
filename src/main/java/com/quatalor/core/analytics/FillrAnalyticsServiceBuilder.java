/*
 * Builds a FillrAnalyticsService from a developer key and a core package name, taken either from
 * the caller or from the Fillr singleton. The singleton path reads both values only when an
 * instance exists and has a parent activity. Otherwise it passes nulls on to
 * FillrAnalyticsService.getInstance.
 */
package com.quatalor.core.analytics;

import android.util.Log;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrIntentBuilder;

public class FillrAnalyticsServiceBuilder {

    private static final String LOGTAG = "FillrAnalytics";

    @Deprecated
    public static FillrAnalyticsService build() {
        return build(Fillr.getInstance());
    }

    /**
     * Treats null the same as a zero-length string.
     */
    private static boolean empty(String str) {
        return str == null || "".equals(str);
    }

    @Deprecated
    public static FillrAnalyticsService build(String className) {
        Fillr fillr = Fillr.getInstance();

        String developerKey = null;
        String packageName = null;
        // The parent activity check guards the intent builder read. Without an instance or an
        // activity, both values stay null and only a warning is logged.
        if(fillr != null && fillr.getParentActivity() != null) {
            FillrIntentBuilder fillrIntentBuilder = fillr.getIntentBuilder();
            developerKey = fillr.getDeveloperKey();
            packageName = fillrIntentBuilder.getFillrCorePackageName();
        } else {
            Log.w(LOGTAG, "Unable to find a devKey or packageName when building the Analytics service!");
        }

        return FillrAnalyticsService.getInstance(developerKey, packageName);
    }

    public static FillrAnalyticsService build(Fillr fillr) {

        String packageName = null;
        String developerKey = null;
        FillrIntentBuilder fillrIntentBuilder = null;

        if(fillr != null && fillr.getParentActivity() != null) {
            fillrIntentBuilder = fillr.getIntentBuilder();
            developerKey = fillr.getDeveloperKey();
            packageName = fillrIntentBuilder.getFillrCorePackageName();
        }

        return FillrAnalyticsService.getInstance(developerKey, packageName);
    }

    public static FillrAnalyticsService build(String developerKey, String packageName) {
        // The given pair is used only when both values are non-empty. If either is missing, both
        // are dropped and read from the singleton instead.
        if (!empty(packageName) && !empty(developerKey)) {
            return FillrAnalyticsService.getInstance(developerKey, packageName);
        } else {
            return FillrAnalyticsServiceBuilder.build(Fillr.getInstance());
        }
    }
}
