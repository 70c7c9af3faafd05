/*
 * Copies a type's remote URL and file name into fresh params, adds the fallback flag and wraps the
 * params in a new widget. The auth is attached only for types whose reqAuth is set, so for other
 * types it stays unset even when it is passed.
 */
package com.quatalor.browsersdk.model;

/**
 * Builds a widget of a type from the type's remote URL and file name, with the widget auth where
 * the type's fetch needs it.
 */
public class FillrWidgetFactory {

    public FillrWidget getWidget(FillrWidget.WidgetType type, FillrWidgetAuth widgetAuth, boolean localAssetFallback) {
        FillrWidgetParams params = new FillrWidgetParams();
        params.setType(type);
        params.setRemoteAssetUrl(type.remoteUrl);
        params.setLocalAssetName(type.localAssetName);
        params.setLocalAssetFallback(localAssetFallback);
        if (type.reqAuth) {
            // Every type declared in FillrWidget.WidgetType has reqAuth true, so each of them gets
            // the auth passed here, even when that auth is null.
            params.setWidgetAuth(widgetAuth);
        }
        return new FillrWidget(params);
    }
}
