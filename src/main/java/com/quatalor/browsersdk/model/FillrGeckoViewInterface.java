/*
 * Callbacks a GeckoView host supplies: widget messages by event name, the toolbar choice and
 * fill-button clicks.
 */
package com.quatalor.browsersdk.model;

import org.json.JSONObject;

/**
 * What a GeckoView host hands the SDK: the messages its page's widget sends, and its toolbar.
 */
public interface FillrGeckoViewInterface {
    void handleMessage(String event, JSONObject message);

    boolean shouldShowFillrToolbar();

    void onFillButtonClicked();
}
