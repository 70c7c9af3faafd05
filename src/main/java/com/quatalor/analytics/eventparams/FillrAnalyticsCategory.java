package com.quatalor.analytics.eventparams;

/** Categories of analytics events. */
public final class FillrAnalyticsCategory {
    public static final String FILL = "FILL";
    public static final String INAPP_SAVE = "INAPP_SAVE";
    public static final String INFIELD_CHIP = "INFIELD_CHIP";
    public static final String OS_SETTINGS = "OS_SETTINGS";
}
