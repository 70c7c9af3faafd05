/*
 * The actions an analytics event can carry; each constant holds the display text AnalyticsEvent
 * stores, e.g. INFIELD_SHOWN gives "In-field Shown", not the constant name.
 */
package com.quatalor.analytics.eventparams;

/** Actions of analytics events. */
public enum FillrAnalyticsAction {
    WEB_FORM_FILLED("Web Form Filled"),
    INAPP_SAVE_CONFIRMED("In-app Save Confirmed"),
    INAPP_SAVE_CANCELED("In-app Save Canceled"),
    INFIELD_SHOWN("In-field Shown"),
    ANDROID_SETTINGS_ENABLE("Android Settings Enable"),
    ANDROID_SETTINGS_DISABLE("Android Settings Disable");

    private final String value;

    FillrAnalyticsAction(String value) {
        this.value = value;
    }

    /** The text the event carries. */
    public String getValue() {
        return value;
    }
}
