/*
 * The categories an analytics event can carry; here each constant's text equals its name, which is
 * what AnalyticsEvent stores.
 */
package com.quatalor.analytics.eventparams;

/** Categories of analytics events. */
public enum FillrAnalyticsCategory {
    FILL("FILL"),
    INAPP_SAVE("INAPP_SAVE"),
    INFIELD_CHIP("INFIELD_CHIP"),
    OS_SETTINGS("OS_SETTINGS");

    private final String value;

    FillrAnalyticsCategory(String value) {
        this.value = value;
    }

    /** The text the event carries. */
    public String getValue() {
        return value;
    }
}
