/*
 * The screen names an analytics event can carry; each constant's text, e.g. "SDK SignUp Screen"
 * for SDK_SIGNUP, is what AnalyticsEvent stores.
 */
package com.quatalor.analytics.eventparams;

/** Screen names of analytics events. */
public enum FillrAnalyticsScreen {
    FILL_SCREEN("Fill Screen"),
    SDK_SIGNUP("SDK SignUp Screen"),
    NATIVE_APP("Native App"),
    ANDROID_SETTINGS("Android Settings");

    private final String value;

    FillrAnalyticsScreen(String value) {
        this.value = value;
    }

    /** The text the event carries. */
    public String getValue() {
        return value;
    }
}
