/*
 * Declares what an autofill prompt controller must offer: its prompt mode, field mappings and
 * cache per page URL, enabled state and toolbar visibility, web view tracking and expiry, page
 * events, and URL and last-click queries for each web view.
 */
package com.quatalor.browsersdk.controllers;

import android.webkit.WebResourceResponse;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrMapping;
import com.quatalor.browsersdk.model.FillrWebView;

/**
 * Operations used to drive the autofill prompt.
 */
public interface AutofillPromptInterface {
    Fillr.FillrAutofillPromptMode getMode();

    void setFieldMappings(String url, FillrMapping fillrMapping);

    void refreshFieldMappings(String url, FillrMapping fillrMapping);

    boolean isNewFields(String url, FillrMapping fillrMapping, boolean textFieldsOnly);

    void clearCache(String url);

    void setEnabled(boolean enabled, boolean unlicensed);

    void setVisibility(Fillr.ToolbarViewVisibility visibility);

    void onExpireWebView(FillrWebView view);

    void onTrackWebView(FillrWebView view);

    void fillStarted();

    void onPageFinished(FillrWebView fillrWebView);

    /**
     * This method and the three after it name a web view by an untyped Object tag rather than by a
     * FillrWebView reference.
     */
    void handlePageEventForView(Object tag, WebResourceResponse response);

    void setCurrentWebViewUrl(Object tag, String currentUrl);

    String getCurrentUrl(Object tag);

    String getLastUrlForWebview(Object tag);

    String getLastClickForWebview(Object tag);

    void onInjectJSInterface(FillrWebView fillrWebView);

    void onUrlChanged(String currentUrl);

    void onFieldFocused();
}
