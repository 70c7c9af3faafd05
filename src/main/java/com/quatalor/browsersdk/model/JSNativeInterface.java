/*
 * Exposed to page JavaScript under NAME. Each @JavascriptInterface method passes its string
 * arguments unchanged to the prompt given at construction, and the same prompt is also handed to
 * the base class. The calls that need to answer the page, such as cookie storage and lookup and
 * page events, pass this interface along so the prompt can reply through it. By the WebView's
 * rules, these methods run on a background thread of the WebView, not on the main thread.
 */
package com.quatalor.browsersdk.model;

import android.webkit.JavascriptInterface;

/**
 * The SDK's JavaScript interface in a tracked web view: the widget's calls besides the fields,
 * values and focus that FillrBaseJSInterface takes.
 */
public class JSNativeInterface extends FillrBaseJSInterface {

    /** The name the page's widget calls the interface by. */
    public static final String NAME = "FillrJNI";

    private final FillrBasePrompt prompt;

    public JSNativeInterface(FillrBasePrompt prompt) {
        super(prompt);
        this.prompt = prompt;
    }

    @JavascriptInterface
    public void fieldFocused(String viewId, String mappedField) {
        prompt.fillrJNIFieldFocused(viewId, mappedField);
    }

    @JavascriptInterface
    public void setFillResult(String fillResult) {
        prompt.fillrJNISetFillResult(fillResult);
    }

    @JavascriptInterface
    public void activeElement(String path) {
        prompt.fillrJNIActiveElement(path);
    }

    @JavascriptInterface
    public void fieldBlurred(String viewId) {
        prompt.fillrJNIFieldBlurred(viewId);
    }

    @JavascriptInterface
    public void formMutation(String params) {
        prompt.fillrJNIFormMutation(params);
    }

    @JavascriptInterface
    public void storeCookie(String name, String value, String url) {
        // Passes this interface so the prompt can report back to the page once the cookie is
        // stored.
        prompt.fillrJNIStoreCookie(name, value, url, this);
    }

    @JavascriptInterface
    public void getCookie(String name, String url) {
        // The lookup's answer goes back through this interface rather than as a return value,
        // which is why the method is void.
        prompt.fillrJNIGetCookie(name, url, this);
    }

    @JavascriptInterface
    public void setWidgetVersion(String version) {
        prompt.fillrJNISetWidgetVersion(version);
    }

    @JavascriptInterface
    public void pageEvent(String viewId, String event, String url, String data) {
        // Passes the raw event name, URL and data strings, with this interface for any reply to
        // the page.
        prompt.fillrJNIPageEvent(viewId, event, url, data, this);
    }

    @JavascriptInterface
    public void checkFields(String metaData) {
        prompt.fillrJNICheckFields(metaData);
    }
}
