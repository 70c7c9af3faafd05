package com.quatalor.analytics.eventparams;

/** Screen names of analytics events. */
public final class FillrAnalyticsScreen {
    public static final String FILL_SCREEN = "Fill Screen";
    public static final String SDK_SIGNUP = "SDK SignUp Screen";
    public static final String NATIVE_APP = "Native App";
    public static final String ANDROID_SETTINGS = "Android Settings";
}
