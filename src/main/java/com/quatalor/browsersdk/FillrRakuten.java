/*
 * Holds hooks for extended features; each method returns at once and never uses its arguments, so
 * calling them has no effect.
 */
package com.quatalor.browsersdk;

import android.app.Activity;

import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;
import com.quatalor.browsersdk.model.FillrWebView;
import com.quatalor.browsersdk.model.FillrWidgetManager;

class FillrRakuten {

    public void initExtendedFeature(FillrAnalyticsManager fillrAnalyticsManager, FillrWidgetManager fillrWidgetManager) {
        return;
    }

    public void onPageFinishedExtendedFeature(Activity activity, FillrWebView fillrWebView) {
        return;
    }

    public void extendedBindings(FillrWebView mFillrWebView) {
        return;
    }
}
