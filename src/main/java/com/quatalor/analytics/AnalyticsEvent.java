/*
 * Holds one analytics event as plain fields, all nullable, so any field never set stays null.
 * Screen, category and action can be set either as raw text or from the eventparams enums, whose
 * getValue text is what ends up stored, so the event holds only strings either way. The
 * three-argument constructor goes through the enum setters; a null enum there throws
 * NullPointerException when getValue is called. Apart from action and devKey the fields have only
 * setters.
 */
package com.quatalor.analytics;

import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;

/**
 * One analytics event; FillrAnalyticsService sends it as the JSON of its fields (unset ones left out).
 */
public class AnalyticsEvent {

    private String screen;
    private String category;
    private String action;
    private String label;
    private String value;
    private String type;
    private String devKey;
    private String packageName;
    private String clientId;
    private String embeddedSdkVersion;
    private String browserSdkVersion;
    private String widgetVersion;
    private String domain;
    private String href;
    private String extraInfo;
    private String fillId;
    private Integer cardsCount;
    private String pinModalShown;
    private Integer profileCompleteness;
    private Integer formsFilled;

    public AnalyticsEvent() {
    }

    /**
     * Builds the usual event in one call, e.g. FILL_SCREEN, FILL, WEB_FORM_FILLED stores "Fill
     * Screen", "FILL" and "Web Form Filled".
     */
    public AnalyticsEvent(FillrAnalyticsScreen screen, FillrAnalyticsCategory category, FillrAnalyticsAction action) {
        setScreen(screen);
        setCategory(category);
        setAction(action);
    }

    public String getAction() { return action; }
    public String getDevKey() { return devKey; }

    public void setScreen(String screen) { this.screen = screen; }
    public void setCategory(String category) { this.category = category; }
    public void setAction(String action) { this.action = action; }
    public void setScreen(FillrAnalyticsScreen screen) { this.screen = screen.getValue(); }
    public void setCategory(FillrAnalyticsCategory category) { this.category = category.getValue(); }
    public void setAction(FillrAnalyticsAction action) { this.action = action.getValue(); }
    public void setLabel(String label) { this.label = label; }
    public void setValue(String value) { this.value = value; }
    public void setType(String type) { this.type = type; }
    public void setDevKey(String devKey) { this.devKey = devKey; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setEmbeddedSdkVersion(String version) { this.embeddedSdkVersion = version; }
    public void setBrowserSdkVersion(String version) { this.browserSdkVersion = version; }
    public void setWidgetVersion(String widgetVersion) { this.widgetVersion = widgetVersion; }
    public void setDomain(String domain) { this.domain = domain; }
    public void setHref(String href) { this.href = href; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public void setFillId(String fillId) { this.fillId = fillId; }
    public void setCardsCount(Integer cardsCount) { this.cardsCount = cardsCount; }
    public void setPinModalShown(String pinModalShown) { this.pinModalShown = pinModalShown; }
    /**
     * Takes an int and boxes it, so once set, profileCompleteness and formsFilled are never null.
     */
    public void setProfileCompleteness(int profileCompleteness) { this.profileCompleteness = profileCompleteness; }
    public void setFormsFilled(int formsFilled) { this.formsFilled = formsFilled; }
}
