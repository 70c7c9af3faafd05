package com.quatalor.analytics.eventparams;

/** Actions of analytics events. */
public final class FillrAnalyticsAction {
    public static final String WEB_FORM_FILLED = "Web Form Filled";
    public static final String INAPP_SAVE_CONFIRMED = "In-app Save Confirmed";
    public static final String INAPP_SAVE_CANCELED = "In-app Save Canceled";
    public static final String INFIELD_SHOWN = "In-field Shown";
    public static final String ANDROID_SETTINGS_ENABLE = "Android Settings Enable";
    public static final String ANDROID_SETTINGS_DISABLE = "Android Settings Disable";
}
