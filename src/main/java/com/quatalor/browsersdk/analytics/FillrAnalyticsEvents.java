/*
 * A fixed set of constants, each holding three strings that the analytics manager reads when
 * Fillr.trackEvent passes it the constant together with any extra values. The strings are set at
 * compile time and have no setters.
 */
package com.quatalor.browsersdk.analytics;

/**
 * The browser SDK's tracked events, each with its screen, category and action.
 */
public enum FillrAnalyticsEvents {
    /**
     * Changing any of these strings changes what gets reported for that event, so keep them stable
     * if past reports need to match.
     */
    FillrBarShown("Browser", "Toolbar", "Fillr Bar Shown"),
    FillrToolbarEnabled("Browser", "Toolbar", "Toolbar Enabled"),
    FillrToolbarDisabled("Browser", "Toolbar", "Toolbar Disabled"),
    FillrUseSecureButton("Browser", "Toolbar", "Use Secure Button"),
    FillrFillHeadlessMode("Browser", "Fill", "Headless Fill"),
    FillrFillResult("Browser", "Field Fill Result", "Fill Result"),
    FillrGenerateAffiliateLink("Browser", "Affiliate", "Generate Affiliate Link");

    private final String screen;
    private final String category;
    private final String action;

    FillrAnalyticsEvents(String screen, String category, String action) {
        this.screen = screen;
        this.category = category;
        this.action = action;
    }

    public String getScreen() {
        return screen;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }
}
