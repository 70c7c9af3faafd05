/*
 * Wraps a WebView under a random UUID string id, which FillrWebViewMapper indexes and page scripts
 * pass back to name the view. The other methods forward to the WebView: adding the JavaScript
 * interface, enabling JavaScript, reading the current URL and evaluating scripts. A flag records
 * whether the widgets went into the current page, and callers set and clear it.
 */
package com.quatalor.browsersdk.model;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import java.util.UUID;

/**
 * A host's WebView as the SDK tracks it: its id, the scripts the SDK runs in it and whether the
 * widgets have been injected into its current page.
 */
public class FillrWebView {

    private final WebView webView;
    /**
     * Each instance gets a fresh random id. setViewId replaces it, but a mapper that already holds
     * the view keeps it under the old key.
     */
    private String viewId = UUID.randomUUID().toString();
    private boolean widgetInjected;

    public FillrWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The id the page's scripts name this view by. */
    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    /** Adds the SDK's JavaScript interface to the page under the name its widget calls. */
    @SuppressLint("JavascriptInterface")
    public void setJSInterface(JSNativeInterface jsInterface) {
        // By the WebView's rules, the added object becomes visible to JavaScript only once the
        // page is next loaded or reloaded.
        webView.addJavascriptInterface(jsInterface, JSNativeInterface.NAME);
    }

    public String getUrlString() {
        return webView.getUrl();
    }

    /** Lets the page run the SDK's scripts. */
    @SuppressLint("SetJavaScriptEnabled")
    public void setFillrJSClient() {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void loadJavascript(String script) {
        // The null callback drops the script's return value; the WebView requires this call on its
        // UI thread.
        webView.evaluateJavascript(script, null);
    }

    public void setWidgetInjected() {
        widgetInjected = true;
    }

    public void clearWidgetInjected() {
        widgetInjected = false;
    }
}
