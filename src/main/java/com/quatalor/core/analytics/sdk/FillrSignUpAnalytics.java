/*
 * Sends sign-up analytics events chosen by an integer code: code 0 reports the sign-up screen view
 * and code 1 a completed sign-up. Each handler fills an AnalyticsEvent with fixed strings and the
 * embedded SDK version, then posts it with a service from FillrAnalyticsServiceBuilder. Other
 * codes go to the base class.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrSignUpAnalytics extends FillrScreenBaseAnalytics {


    /**
     * Sign up analytics event codes
     */
    public static final int initialisationView = 0;
    public static final int trackNewSignUp = 1;

    /**
     * Sign up activity values
     */
    private static final String SIGN_UPSCREEN = "SDK-SignUp SignUp Screen";

    public FillrSignUpAnalytics(Context context) {
        super(context);
    }
    /**
     * SignUp init
     */
    private void initialisationView(){

        AnalyticsEvent signUpEvent = new AnalyticsEvent();
        signUpEvent.setScreen("Signup Screen");
        signUpEvent.setCategory("FILLAPP_LAUNCH");
        signUpEvent.setAction("SIGN_UP");
        signUpEvent.setLabel("Step 1");
        signUpEvent.setEmbeddedSdkVersion("10.5.0");
        // Passing the singleton directly takes the same path as the no-argument build() that
        // trackNewSignUp uses.
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build(Fillr.getInstance());
        service.sendEvent(mContext, signUpEvent);
    }

    /**
     * Track successful sign up of a new user.
     */
    private void trackNewSignUp(){

        AnalyticsEvent newUserSignUpEvent = new AnalyticsEvent();
        newUserSignUpEvent.setScreen("SDK SignUp Screen");
        // The screen, category, action and label all differ from those in initialisationView, so
        // the two events share no field values.
        newUserSignUpEvent.setCategory("Signup_ACTIVITY_DEFAULT");
        newUserSignUpEvent.setAction("User Signed Up");
        newUserSignUpEvent.setLabel("User Signed Up");
        newUserSignUpEvent.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, newUserSignUpEvent);
    }


    /**
     * Send analytics event by event code .
     */
    @Override
    public void sendEvent(int eventCode, String... params) {
        // Params are not passed to either handler or to the base class. Only the code selects the
        // event.
        switch (eventCode) {
            case initialisationView:
                initialisationView();
                break;

            case trackNewSignUp:
                trackNewSignUp();
                break;

            default:
                super.sendEvent(eventCode);
                break;
        }

    }
}
