/*
 * JavaScript bridge object for a WebView: each annotated method forwards its string arguments
 * unchanged to the matching fillrJNI method on the wrapped prompt.
 */
package com.quatalor.browsersdk.model;

import android.webkit.JavascriptInterface;

/**
 * Note: when the minimum api level set to
 *
 * @see android.os.Build.VERSION_CODES#JELLY_BEAN_MR1
 * these methods must have the @JavascriptInterface annotation.
 */
public class FillrBaseJSInterface {

    /**
     * WebView calls bridge methods on its own background thread, so the prompt's handlers run off
     * the UI thread.
     */
    private final FillrBasePrompt baseJSInterface;

    public FillrBaseJSInterface(FillrBasePrompt fillrBasePrompt) {
        this.baseJSInterface = fillrBasePrompt;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setFields(String jsonFields) {
        baseJSInterface.fillrJNISetFields(jsonFields);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setValues(String url, String jsonFieldsValues) {
        baseJSInterface.fillrJNISetValues(url, jsonFieldsValues);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void fieldFocused(String jsonField) {
        baseJSInterface.fillrJNIFieldFocused(jsonField);
    }

}
