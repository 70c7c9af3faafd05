/*
 * Routes named events from a GeckoView page into the SDK. Field focus, page-finished URL and fill
 * results go to the Fillr singleton, while captured field values go through a new mapping-service
 * client built on each call. One flag, isNewCaptureValuesPage, is shared between events:
 * DOMContentLoaded sets it and the first successful send clears it, so the client can tell whether
 * values start a fresh page. Toolbar display is declined and fill-button clicks do nothing.
 */
package com.quatalor.browsersdk;

import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;
import com.quatalor.browsersdk.model.FillrGeckoViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class FillrGeckoViewListener implements FillrGeckoViewInterface {
    public static final String LOGTAG = "FillrSDK";

    private final Fillr mFillr;
    /**
     * True until the first successful send on a page; DOMContentLoaded resets it to true.
     */
    private boolean isNewCaptureValuesPage = true;

    public FillrGeckoViewListener(Fillr fillr) {
        mFillr = fillr;
    }

    @Override
    public void handleMessage(String event, JSONObject message) {
        try {
            BrowserSDKLogger.Companion.d("Handling message: " + event + " - " + message.toString());

            // Events matching none of these names are ignored.
            if ("Fillr:FieldFocussed".equals(event)) {
                Fillr.getInstance().onFieldFocussed(message);
            } else if ("Fillr:SetValues".equals(event)) {
                onSetValues(message);
            } else if ("DOMContentLoaded".equals(event)) {
                isNewCaptureValuesPage = true;
            } else if ("Fillr:OnPageFinished".equals(event)) {
                Fillr.getInstance().onUrlChangedListener(message.getString("url"));
            } else if ("Fillr:SetFillResult".equals(event)) {
                Fillr.getInstance().trackEvent(FillrAnalyticsEvents.FillrFillResult, message.toString());
            }
        } catch(Exception e) {
            // Any failure, such as a missing "url" key, is logged and the event is dropped.
            BrowserSDKLogger.Companion.e(e, "handleMessage exception %s");
        }
    }

    private void onSetValues(JSONObject response) {
        try {
            // Both "fields" and "values" are required; if either is missing, JSONException is
            // thrown before the client exists and nothing is sent.
            JSONObject fieldMapping = response.getJSONObject("fields");
            JSONObject values = response.getJSONObject("values");
            FillrMappingServiceClient fillrMappingServiceClient = new FillrMappingServiceClient(mFillr);

            // The flag clears only when the send reports success, so after a failed send the next
            // SetValues still counts as a new page.
            if(fillrMappingServiceClient.sendValuesToProfile(fieldMapping, values, isNewCaptureValuesPage)) {
                isNewCaptureValuesPage = false;
            }

        } catch(JSONException e) {
            BrowserSDKLogger.Companion.e(e, "onSetValues exception ");
        }
    }

    @Override
    public boolean shouldShowFillrToolbar() {
        return false;
    }

    @Override
    public void onFillButtonClicked() {

    }

}
