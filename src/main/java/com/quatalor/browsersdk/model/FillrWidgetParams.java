package com.quatalor.browsersdk.model;

/**
 * Describes where a widget's script comes from. The setters reject null, so isValid only fails for
 * fields that were never set.
 */
public class FillrWidgetParams {

    private String localAssetName;
    private String remoteAssetUrl;

    /* true if the local asset may be used as a fallback */
    private boolean localAssetFallback;
    /*
        This variable hold the widget type
    */
    private FillrWidget.WidgetType type;

    private FillrWidgetAuth widgetAuth;

    String getLocalAssetName() {
        return localAssetName;
    }

    String getRemoteAssetUrl() {
        return remoteAssetUrl;
    }

    /**
     * Validates and sets the local asset name
     *
     * @param localAssetName asset file name. Must be not null
     */
    void setLocalAssetName(String localAssetName) {
        if (localAssetName == null) {
            throw new IllegalArgumentException("Invalid Local Asset");
        }
        this.localAssetName = localAssetName;
    }

    /**
     * Validates and sets the Remote Url
     *
     * @param remoteAssetUrl remote url. Must be not null
     */
    void setRemoteAssetUrl(String remoteAssetUrl) {
        if (remoteAssetUrl == null) {
            throw new IllegalArgumentException("Invalid Remote Asset");
        }
        this.remoteAssetUrl = remoteAssetUrl;
    }

    /**
     * Returns true if widget requires auth
     *
     * @return true if widget type is passed and widget requires auth
     */
    public boolean isUseAuth() {
        return type != null && type.reqAuth;
    }

    /**
     * The widget type
     * @return widget Type
     */
    public FillrWidget.WidgetType getType() {
        return type;
    }

    /**
     * Sets the widget type to the nonNull passed value
     */
    void setType(FillrWidget.WidgetType type) {
        if (type == null) {
            throw new IllegalArgumentException("Widget Type cannot be null");
        }
        this.type = type;
    }

    public FillrWidgetAuth getWidgetAuth() {
        return widgetAuth;
    }

    /**
     * Validates and sets external widget authentication details
     *
     * @param widgetAuth must not be null
     */
    void setWidgetAuth(FillrWidgetAuth widgetAuth) {
        // The auth must also pass its own isValid check, not just be non-null.
        if (widgetAuth == null || !widgetAuth.isValid()) {
            throw new IllegalArgumentException("Widget auth invalid");
        }
        this.widgetAuth = widgetAuth;
    }

    /**
     * Validate the widget params for consistency
     *
     * @return true if all required params are set
     */
    boolean isValid() {
        // Auth is required only when the type demands it. Without a type this is false anyway.
        return localAssetName != null
                && remoteAssetUrl != null
                && type != null
                && (!isUseAuth() || widgetAuth != null);
    }

    public boolean isLocalAssetFallback() {
        return localAssetFallback;
    }

    /**
     * Defaults to false until set.
     */
    public void setLocalAssetFallback(boolean isFallback) {
        localAssetFallback = isFallback;
    }
}
