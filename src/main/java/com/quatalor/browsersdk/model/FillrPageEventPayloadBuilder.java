/*
 * Holds a page URL and a widget page event, both fixed when create is called, plus optional extra
 * info set afterwards; buildJson writes them into one JSON object. The timestamp is taken in epoch
 * milliseconds each time buildJson runs, not when the builder is made.
 */
package com.quatalor.browsersdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the page event that is sent to the SDK's API: the page, the event and what the widget
 * added to it.
 */
public class FillrPageEventPayloadBuilder {

    private final String url;
    private final FillrWidgetPageEvent event;
    private JSONObject extraInfo;

    private FillrPageEventPayloadBuilder(String url, FillrWidgetPageEvent event) {
        this.url = url;
        this.event = event;
    }

    public static FillrPageEventPayloadBuilder create(String url, FillrWidgetPageEvent event) {
        return new FillrPageEventPayloadBuilder(url, event);
    }

    public FillrPageEventPayloadBuilder setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /** {"event": "page-click", "url": …, "timestamp": …, "extra_info": {…}}. */
    public JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The event is written by its full name rather than by the enum constant's name.
        json.put("event", event.getFullName());
        // A null url leaves the key out, because JSONObject.put removes a key when it is given a
        // null value.
        json.put("url", url);
        json.put("timestamp", System.currentTimeMillis());
        // When no extra info was set, "extra_info" is left out entirely rather than written as
        // null.
        if (extraInfo != null) {
            json.put("extra_info", extraInfo);
        }
        return json;
    }
}
