/*
 * Supplies the JavaScript interface object for a FillrWebView and the name the widget calls it by.
 */
package com.quatalor.browsersdk.model;

/**
 * A part of the SDK that the page's scripts call: the JavaScript interface it adds to each web
 * view, under the name its widget calls.
 */
public interface FillrJNIBinding {
    Object newJNIInstance(FillrWebView webView);

    String getWidgetInjectionJNI();
}
