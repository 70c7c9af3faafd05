/*
 * Builds analytics events and dispatches them through a shared analytics service. The constructor
 * takes the developer key from the shared SDK instance when one exists and creates the service
 * only in that case. trackEvent passes fill results to FillrFillResults, which parses them and
 * sends one event per field through createEvent and sendEvent. Every other event gets its screen,
 * category and action from the enum constant, plus extras for two event kinds. createEvent stamps
 * each event with the PIN-modal flag and an SDK version string.
 */
package com.quatalor.browsersdk.analytics;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.analytics.metrics.FillrAPI;
import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrAuthenticationStore;

public class FillrAnalyticsManager {

    private Context mContext;

    private FillrAnalyticsService mAnalyticsService;

    private final String mFillrDevKey;

    public FillrAnalyticsManager(Context context, String fillrDevKey) {
        mContext = context;
        Fillr fillr = Fillr.getInstance();
        // The instance's key overrides the argument, which is used only when there is no instance.
        if (fillr != null) {
            fillrDevKey = fillr.getDeveloperKey();
        }
        mFillrDevKey = fillrDevKey;

        if (fillr != null) {
            // mAnalyticsService is assigned only here, when the shared instance exists.
            mAnalyticsService = FillrAnalyticsService.getInstance(mFillrDevKey, fillr.getIntentBuilder().getFillrCorePackageName());
        }
    }

    public String getClientID() {
        FillrAPI fillrAPI = FillrAPI.getInstance(mContext, mFillrDevKey);
        return fillrAPI.getDistinctId();
    }

    public void sendEvent(AnalyticsEvent event) {
        mAnalyticsService.sendEvent(mContext, event);
    }

    public void trackEvent(FillrAnalyticsEvents analyticsEvent, String... strings) {
        trackEvent(analyticsEvent, -1, strings);
    }

    public void trackEvent(FillrAnalyticsEvents analyticsEvent, int rateInPercentage,
                           String... strings) {
        switch (analyticsEvent) {
            case FillrFillResult:
                // The first string is expected to be the JSON fill-result document; with no
                // strings nothing is sent.
                sendFillResult(strings);
                break;
            default:
                dispatchTrackedEvent(analyticsEvent, strings);
                break;
        }
    }

    public AnalyticsEvent createEvent() {
        AnalyticsEvent event = new AnalyticsEvent();
        additionalInfo(event);
        return event;
    }

    public boolean abandonmentTrackingEnabled() {
        return false;
    }

    private void sendFillResult(String[] strings) {
        if (strings != null && strings.length > 0) {
            FillrFillResults fillrFillResults = new FillrFillResults(this);
            fillrFillResults.sendReport(strings[0]);
        }
    }

    private void dispatchTrackedEvent(FillrAnalyticsEvents analyticsEvent, String... strings) {
        AnalyticsEvent event = createEvent();
        event.setScreen(analyticsEvent.getScreen());
        event.setCategory(analyticsEvent.getCategory());
        event.setAction(analyticsEvent.getAction());

        appendEventSpecificData(analyticsEvent, event, strings);
        mAnalyticsService.sendEvent(mContext, event);
    }

    private void appendEventSpecificData(FillrAnalyticsEvents analyticsEvent, AnalyticsEvent event, String[] strings) {
        // Headless events need at least four strings, read as extra info, fill id, card count and
        // domain; for example, {"x","f1","3","a.com"} gives a card count of 3. A non-numeric count
        // is logged and leaves the domain unset, while extra info and fill id are already set.
        if (strings != null && strings.length > 3 && analyticsEvent == FillrAnalyticsEvents.FillrFillHeadlessMode) {
            try {
                event.setExtraInfo(strings[0]);
                event.setFillId(strings[1]);
                event.setCardsCount(Integer.valueOf(strings[2]));
                event.setDomain(strings[3]);

            } catch (NumberFormatException ex) {
                BrowserSDKLogger.Companion.e(ex);
            }
        } else if (strings != null &&
                strings.length > 0 &&
                analyticsEvent == FillrAnalyticsEvents.FillrGenerateAffiliateLink) {
            // For affiliate-link events the first string is the generated link.
            event.setHref(strings[0]);
        }
    }

    private void additionalInfo(AnalyticsEvent event) {
        event.setPinModalShown(Boolean.toString(FillrAuthenticationStore.isPinModalShown(mContext)));
        // Every event created here carries this fixed version string.
        event.setBrowserSdkVersion("10.5.0");
    }

    public void timeEvent(String event) {
        mAnalyticsService.timeEvent(mContext, event);
    }
}
