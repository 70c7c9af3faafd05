/*
 * Sends PIN-screen analytics events, chosen by an integer code passed to sendEvent. Each handler
 * builds an AnalyticsEvent with fixed screen, category, action and label strings and the embedded
 * SDK version, then posts it with a service from FillrAnalyticsServiceBuilder.build(). Only the
 * authentication event depends on state: the AuthenticationStore_ passed to the constructor
 * decides whether it reports the PIN as on or off. Unknown codes are logged as errors and nothing
 * is sent.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

import net.nordedex.preferences.AuthenticationStore;
import net.nordedex.preferences.AuthenticationStore_;

public class FillrPinScreenAnalytics extends FillrScreenBaseAnalytics {


    /**
     * Fill pin analytics event codes
     */
    public static final int pinScreenInit = 0;
    /**
     * Codes 0 to 4 only mean something to this class. The same numbers stand for other events in
     * the sign-up and form-approve analytics.
     */
    public static final int pinScreenAuth = 1;
    public static final int pinScreenInitSDK = 2;

    public static final int create1stPin = 3;
    public static final int createConfirmPin = 4;

    /**
     * Fill pin activity values
     */
    private static final String mActivityDefault = "PIN_ACTIVITY_DEFAULT";
    /**
     * The three sign-up PIN events share this screen name. The login events use "SDK Pin Screen"
     * instead.
     */
    private static final String mSDKSignUpScreen = "SDK-SignUp Pin Screen";

    /**
     * Authentication store for the SDK
     */
    AuthenticationStore_ mAuthStore;

    public FillrPinScreenAnalytics(Context context, AuthenticationStore_  authStore) {

        super(context);
        // The store may be null, in which case pinScreenAuth reports PIN_OFF.
        this.mAuthStore = authStore;
    }

    /**
     * Signup pin create pin 1
     */
    private void create1stPin(){

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(mSDKSignUpScreen);
        analyticsEvent.setCategory("PIN_ACTIVITY");
        // The create and confirm events differ only in the number, 1 or 2, in the action and
        // label, so reports can tell the two entries apart.
        analyticsEvent.setAction("Pin Entry Event 1");
        analyticsEvent.setLabel("Pin Entry Event 1");
        analyticsEvent.setEmbeddedSdkVersion("10.5.0");
        // A new service is requested for each event, built from the Fillr singleton's current key
        // and package.
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, analyticsEvent);
    }

    /**
     * Signup pin confirm pin.
     */
    private void createConfirmPin(){

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(mSDKSignUpScreen);
        analyticsEvent.setCategory("PIN_ACTIVITY");
        analyticsEvent.setAction("Pin Entry Event 2");
        analyticsEvent.setLabel("Pin Entry Event 2");
        analyticsEvent.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, analyticsEvent);
    }

    /**
     * Authentication pin
     */
    private void pinScreenAuth(){

        AuthenticationStore authStore = this.mAuthStore;
        // PIN_ON is reported when a store exists and holds an encrypted pin
        boolean pinOn = (authStore != null) && (authStore.getEncrptedPin() != null);
        // A null store and a store holding no encrypted pin both give PIN_OFF.
        String analyticsLabel = pinOn ? "PIN_ON" : "PIN_OFF";
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("SDK Pin Screen");
        // The FILLAPP_AUTH category separates this event from pinScreenInit, which sends the same
        // screen and action under PIN_ACTIVITY.
        analyticsEvent.setCategory("FILLAPP_AUTH");
        analyticsEvent.setAction("LOGIN");
        analyticsEvent.setLabel(analyticsLabel);
        analyticsEvent.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, analyticsEvent);
    }

    /**
     * Authentication pin init.
     */
    private void pinScreenInit(){

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("SDK Pin Screen");
        analyticsEvent.setCategory("PIN_ACTIVITY");
        analyticsEvent.setAction("LOGIN");
        analyticsEvent.setLabel("SDK SignUp Screen");
        analyticsEvent.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, analyticsEvent);
    }

    /**
     * Signup pin entry screen analytics
     */
    private void pinScreenInitSDK(){

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(mSDKSignUpScreen);
        analyticsEvent.setCategory("PIN_ACTIVITY");
        // This event is sent under the sign-up screen name, unlike pinScreenInit, which uses the
        // login PIN screen.
        analyticsEvent.setAction("Pin Entry View");
        analyticsEvent.setLabel("Pin Entry View");
        analyticsEvent.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, analyticsEvent);
    }

    /**
     * Send analytics event by event code .
     */
    @Override
    public void sendEvent(int eventCode, String... params) {

        // Each code sends exactly one event.
        switch (eventCode) {
            case pinScreenInit:
                pinScreenInit();
                break;

            case pinScreenAuth:
                pinScreenAuth();
                break;

            case pinScreenInitSDK:
                pinScreenInitSDK();
                break;

            case create1stPin:
                create1stPin();
                break;

            case createConfirmPin:
                createConfirmPin();
                break;

            default:
                // Unlike the other screen analytics, this class does not pass unknown codes to the
                // base class. The only result is this log line.
                Log.e(getClass().getSimpleName(), "Error - Please check analytics method");
                break;
        }
    }

}
