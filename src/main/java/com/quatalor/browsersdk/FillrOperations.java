package com.quatalor.browsersdk;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.browsersdk.controllers.AutofillPromptInterface;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrIntentBuilder;
import com.quatalor.browsersdk.model.FillrMapping;
import com.quatalor.browsersdk.model.FillrWebView;

/**
 * Interface for the common Operations in the Fillr SDK
 */

interface FillrOperations {

    /**
     * Sets whether the Fillr context is enabled.
     */
    void setEnabled(boolean isEnabled);

    /**
     * Returns whether the Fillr context is enabled or not.
     */
    boolean isEnabled();


    /**
     * Starts tracking a WebView.
     */
    void trackWebView(Object webView);

    /**
     * Starts tracking a WebView with the given mixed content mode.
     */
    void trackWebView(Object webView, int mixedContentMode);

    /**
     * Removes the webview from the tracked webviews.
     */
    void untrackWebView(Object webView);

    /**
     * Checks if a webview is tracked by Fillr.
     */
    boolean isWebViewTracked(Object webView);

    /**
     * Notifies the SDK that the Android Activity in which the webview is being hosted has been
     * resumed.
     */
    void onResume();

    /**
     * Notifies the SDK that the Android Activity in which the webview is being hosted has been
     * destroyed.
     */
    void onDestroy();

    /**
     * Injects the Fillr interface into the specified webview
     * @param webView The webview to obtain data from
     */
    void injectJSInterface(Object webView);

    /**
     * Injects the Fillr interface into the specified webview for the given mixed content mode
     * @param webView The webview to obtain data from
     * @param mixedContentMode The type of mixed content mode this is injecting the js for
     */
    void injectJSInterface(Object webView, int mixedContentMode);

    /**
     * Method to trigger by activity to signify that page has started loading the url.
     * @param webView The webview being loaded with the page.
     */
    void onPageStarted(Object webView, String url);

    /**
     * Method to trigger by activity to signify that page has finished loaded the url.
     * @param webView The webview being loaded with the page.
     */
    void onPageFinished(Object webView);

    /**
     * Triggers an attempt to capture field values from the given WebView.
     */
    void triggerCaptureValues(Object webView);

    /**
     * Triggers an attempt to autofill the context's target WebView.
     */
    void triggerFill(Object webView);

    /**
     * Triggers an attempt to autofill the context's target WebView.
     * @param startAtField The X-Path of the first field to perform autofill from
     */
    void startProcess(String startAtField);

    /**
     * Returns the current autofill prompt mode of the Fillr SDK instance
     */
    Fillr.FillrAutofillPromptMode getAutofillPromptMode();


    /**
     * Sets the autofill mode of the Fillr SDK instance
     */
    void setAutofillPromptMode(Fillr.FillrAutofillPromptMode autofillMode);


    /**
     * Sets a custom view to trigger autofill.
     * @param autofillButton The view to trigger autofill
     */
    void setAutofillButton(View autofillButton);

    /**
     * Determines whether the Fillr autofill button is displayed (if present)
     */
    void setToolbarVisibility(Fillr.ToolbarViewVisibility visibility);

    /**
     * Trigger fill starting at a specific field on the given webview.
     */
    void startProcess(String startAtField, FillrWebView fillrWebView);

    /**
     * Trigger fill for a webview.
     * @param webView A FillrWebView to perform the fill on.
     * @param fetchedMappings Field mappings to use for the fill.
     */
    void performAutofillOnWebView(FillrWebView webView, FillrMapping fetchedMappings);

    /**
     * Returns the current places where the autofill widget may be shown.
     */
    FillrAuthenticationStore.WidgetSource getWidgetSource();

    /**
     * Sets the widget source where an autofill widget could be shown.
     */
    void setWidgetSource(FillrAuthenticationStore.WidgetSource widgetSource);

    /**
     * Handles a request intercepted in the WebViewClient
     */
    WebResourceResponse shouldInterceptRequest(Object webView, WebResourceRequest request);

    /**
     * Handles an SSL error received by the webview.
     *
     * @param errorHandler The handler to manage error
     */
    boolean onReceivedSslError(WebView webView, SslErrorHandler errorHandler, SslError error);

    /**
     * Sets the listener to be notified when a form has been filled
     * @param fillListener The listener to notify
     */
    void setOnFormFilledListener(Fillr.FormFilledListener fillListener);

    /**
     * Sets the listener to be notified when an event occurs in the Fillr SDK
     * @param formEventListener The listener to notify
     */
    void setFormEventListener(Fillr.FormEventListener formEventListener);


    /**
     * Returns the intent builder kept by this instance.
     */
    FillrIntentBuilder getIntentBuilder();

    /**
     * Get object containing all the properties for controlling the behaviour and appearance of the embedded browser
     * @return An object of FillrBrowserProperties containing all the properties for controlling the behaviour and appearance of the embedded browser
     */
    FillrBrowserProperties getBrowserProps();

    /**
     * Sets the listener to be notified when the toolbar has been clicked
     * @param toolbarEventListener The listener to notify
     */
    void setToolbarEventListener(FillrToolbarEventListener toolbarEventListener);

    /**
     * Sets the toolbar dismiss count threshold.
     */
    boolean setFillrToolbarDismissCountThreshold(int maxToolbarDismissCount);

    /**
     * Returns the controller that interacts with the autofill prompt UI.
     */
    AutofillPromptInterface getAutofillPromptController();

    /**
     * Starts tracking a GeckoView through the given listener. The listener passes field focus,
     * captured values, page loads and fill results back into the SDK.
     */
    void trackGeckoView(FillrGeckoViewListener fillrGeckoViewListener);

    /**
     * Whether the autofill prompt may appear. FillrToolbarManager hides the toolbar whenever this
     * returns false.
     */
    boolean shouldShowAutofillPrompt();
}
