/*
 * Reports main-screen button taps as analytics events. sendEvent maps four integer codes to
 * private tracking methods. Each method builds an AnalyticsEvent with screen, category, action and
 * SDK version, then sends it through FillrAnalyticsServiceBuilder using mContext. Any other code
 * falls through to the base class. The optional originatingView adds a label to the PIN modal
 * events.
 */
package com.quatalor.embedded.core.analytics.sdk;

import android.app.Activity;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

/**
 * Analytics for Main screen data
 */
public class MainScreenAnalytics extends FillrScreenBaseAnalytics
{
    /**
     * Codes 0 to 3 are handled here; any other value passed to sendEvent goes to the base class.
     */
    public static final int PinModalCreatePin = 0;
    public static final int PinModalSkip = 1;
    public static final int GoogleInfoSkip = 2;
    public static final int GoogleInfoNext = 3;

    /**
     * Only whether this is blank matters: its text is never sent, and any non-blank value yields
     * the label "settings".
     */
    private String originatingView;

    /**
     * Leaves originatingView null, so PIN modal events from this instance carry no label.
     */
    public MainScreenAnalytics(Activity activity)
    {
        super(activity);
    }

    public MainScreenAnalytics(Activity activity, String originatingView)
    {
        super(activity);
        this.originatingView = originatingView;
    }

    /**
     * Track button tap event of Google info next page
     */
    private void trackGoogleInfoNext()
    {
        // Each call builds a new event and calls FillrAnalyticsServiceBuilder.build() again before
        // sending.
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("MAIN");
        event.setCategory("GOOGLE_INFO");
        event.setAction("Google Info Next");
        event.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    /**
     * Track button tap event of Google info skip page
     */
    private void trackGoogleInfoSkip()
    {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("MAIN");
        event.setCategory("GOOGLE_INFO");
        event.setAction("Google Info Skip");
        event.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    /**
     * Track button tap event of create pin view
     */
    private void trackPinModalCreatePin()
    {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("MAIN");
        event.setCategory("PIN_MODAL");
        event.setAction("Pin Modal Create");
        // Trimming means a value such as "  " counts as empty and adds no label, while "home" adds
        // "settings".
        if(originatingView != null && !originatingView.trim().equals(""))
        {
            event.setLabel("settings");
        }
        event.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    /**
     * Track button tap event of skip on pin view
     */
    private void trackPinModalSkip()
    {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("MAIN");
        event.setCategory("PIN_MODAL");
        event.setAction("Pin Modal Skip");
        if(originatingView != null && !originatingView.trim().equals(""))
        {
            event.setLabel("settings");
        }
        event.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    /**
     * For example, sendEvent(1) runs trackPinModalSkip and ignores vars, while sendEvent(4) passes
     * both arguments to the base class.
     */
    @Override
    public void sendEvent(int event, String... vars)
    {
        switch (event)
        {
            case PinModalCreatePin:
                trackPinModalCreatePin();
                break;
            case PinModalSkip:
                trackPinModalSkip();
                break;
            case GoogleInfoSkip:
                trackGoogleInfoSkip();
                break;
            case GoogleInfoNext:
                trackGoogleInfoNext();
                break;
            default:
                super.sendEvent(event, vars);
        }
    }
}
