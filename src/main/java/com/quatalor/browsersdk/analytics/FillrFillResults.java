/*
 * Parses a fill-result JSON object whose "fields" array holds one result per field, and sends one
 * analytics event per field, tagged with the top-level fill_id and widget_version. Malformed JSON
 * or a missing array is logged and stops the loop, but events already sent for earlier fields stay
 * sent.
 */
package com.quatalor.browsersdk.analytics;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.browsersdk.BrowserSDKLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillrFillResults {

    private final FillrAnalyticsManager mAnalyticsManager;


    public FillrFillResults(FillrAnalyticsManager analyticsManager) {
        mAnalyticsManager = analyticsManager;
    }

    public void sendReport(String resultStr){
        try {
            JSONObject resultObj = new JSONObject(resultStr);
            JSONArray results = resultObj.getJSONArray("fields");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                // optString yields an empty string when fill_id or widget_version is absent.
                createEvent(result, resultObj.optString("fill_id"), resultObj.optString("widget_version"));
            }
        } catch (JSONException ex) {
            BrowserSDKLogger.Companion.d("Could not parse Filled Result");
        }
    }

    /**
     * Returns true only when an event was sent.
     */
    private boolean createEvent(JSONObject result, String fillID, String widgetVersion) {

        if (mAnalyticsManager == null) {
            BrowserSDKLogger.Companion.e("Analytics Manager is null in FillrFillrResults");
            return false;
        }
        String action = null;

        AnalyticsEvent event = mAnalyticsManager.createEvent();
        event.setCategory("Field Fill Result");
        event.setFillId(fillID);
        // A missing pop_id gives the value "0".
        event.setValue(String.valueOf(result.optInt("pop_id", 0)));

        // If successfully_filled is present, the action is Successful or Error. Otherwise the
        // action is "Mapped But No Value" only when mapped_but_no_value is true, so a field like
        // {"mapped_but_no_value":false} sends nothing.
        if (result.has("successfully_filled")) {
            if (result.optBoolean("successfully_filled")) {
                action = "Successful";
            } else if (!result.optBoolean("successfully_filled")) {
                action = "Error";
            }
        } else {
            if (result.optBoolean("mapped_but_no_value")) {
                action = "Mapped But No Value";
            }
        }
        if (action == null) return false;
        event.setLabel(result.optString("param"));
        event.setAction(action);
        event.setWidgetVersion(widgetVersion);
        mAnalyticsManager.sendEvent(event);
        return true;
    }
}
