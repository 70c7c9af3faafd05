/*
 * Sends fill-screen analytics events, chosen by an integer code passed to sendEvent. Each handler
 * fills an AnalyticsEvent with a fixed screen, category and action and with the forms-filled count
 * from the preference store. It then adds profile completeness and the embedded SDK version
 * through additionalFillData, and posts the event with a service from
 * FillrAnalyticsServiceBuilder.build(). The constructor fetches the profile store, schema and
 * preference store once, and the handlers share them. The static missingFieldsPrompt needs no
 * instance and adds no completeness data.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Schema_;

public class FillrFormApproveScreenAnalytics extends FillrScreenBaseAnalytics {


    /**
     * Form approve analytics event codes
     */
    public static final int initScreen = 0;
    /**
     * These codes only mean something to this class. The PIN and sign-up analytics reuse the same
     * numbers for other events.
     */
    public static final int trackSignUpFill = 1;
    public static final int trackFill = 2;
    public static final int trackFirstTimeFill = 3;

    private ProfileStore mProfileStore;
    private Schema_ mSchema;
    private AppPreferenceStore mPreferenceStore;

    public FillrFormApproveScreenAnalytics(Context context) {
        super(context);
        // All three stores are fetched with the context given here and kept for the life of this
        // object.
        mProfileStore = ProfileStore_.getInstance_(context);
        mSchema = Schema_.getInstance_(context);
        mPreferenceStore = new AppPreferenceStore(context);
    }

    /**
     * Set additional form filling data
     */
    private void additionalFillData(AnalyticsEvent event) {
        int schemaCount = mSchema.getTotalCountFields();
        int profileStoreCount = mProfileStore.getProfileDataCount(mSchema);
        // Multiplying by 100f before dividing keeps the fraction. For example, 2 of 3 fields gives
        // 66.67, which is rounded below to 67. A schema with no fields yields 0 instead of
        // dividing by zero.
        float profileCompletenessFloat = ((schemaCount > 0) ? ((profileStoreCount*100f)/schemaCount):0f); // Percentage of schema fields with profile data
        event.setProfileCompleteness(Math.round(profileCompletenessFloat));
        event.setFormsFilled(mPreferenceStore.getCountOfFormsFilled());
        event.setEmbeddedSdkVersion("10.5.0");
    }

    /**
     * Fill init screen analytics.
     */
    private void initScreen(){

        AnalyticsEvent fillpageEvent = new AnalyticsEvent();
        fillpageEvent.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        fillpageEvent.setCategory("FILLEXT");
        fillpageEvent.setAction("FILL");
        fillpageEvent.setLabel("Fill Initiated");
        // The label is fixed, so the forms-filled count travels as the value string, for example
        // "3".
        fillpageEvent.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
        additionalFillData(fillpageEvent);

        // The no-argument builder reads the key and package from the Fillr singleton on every
        // call.
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, fillpageEvent);
    }

    /**
     * Track the missing fields prompt with the number of missing fields.
     */
    public static void missingFieldsPrompt(Context context, int count) {

        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction("Missing Fields Prompt");
        // The missing-field count is sent as the label, not as the value, and no completeness data
        // is added.
        event.setLabel(Integer.toString(count));
        event.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(context, event);
    }

    /**
     * Track fill screen analytics.
     */
    private void trackFill(String[] params){

        AnalyticsEvent fillEvent = new AnalyticsEvent();
        // This event is recorded under the sign-up screen, like the other two fill events, not
        // under the fill screen that initScreen uses.
        fillEvent.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        fillEvent.setCategory(FillrAnalyticsCategory.FILL);
        fillEvent.setAction(FillrAnalyticsAction.WEB_FORM_FILLED);
        fillEvent.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
        // The first param, when given, is the domain.
        if (params != null && params.length > 0) {
            // Any params beyond the first are ignored. With no params, no domain is set.
            fillEvent.setDomain(params[0]);
        }
        additionalFillData(fillEvent);

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, fillEvent);
    }

    /**
     * Track first time fill analytics.
     */
    private void trackFillFirstTimeFill(){

        AnalyticsEvent signupFillEvent = new AnalyticsEvent();
        signupFillEvent.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        signupFillEvent.setCategory(FillrAnalyticsCategory.FILL);
        // Differs from trackFill only in the action text and in carrying no domain.
        signupFillEvent.setAction("Web Form Filled First Time");
        signupFillEvent.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
        additionalFillData(signupFillEvent);
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, signupFillEvent);
    }

    /**
     * Track fill sign up analytics.
     */
    private void trackSignUpFill(){

        AnalyticsEvent signupFillEvent = new AnalyticsEvent();
        signupFillEvent.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        signupFillEvent.setCategory(FillrAnalyticsCategory.FILL);
        signupFillEvent.setAction("Sign Up Fill");
        signupFillEvent.setLabel("Sign Up Fill");
        signupFillEvent.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        additionalFillData(signupFillEvent);

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, signupFillEvent);
    }

    /**
     * Send analytics event by event code .
     */
    @Override
    public void sendEvent(int eventCode, String... params) {

        // Codes 0 to 3 map to the handlers. Any other code goes to the base class, which receives
        // only the code and not the params.
        switch (eventCode) {
            case initScreen:
                initScreen();
                break;

            case trackSignUpFill:
                trackSignUpFill();
                break;

            case trackFill:
                trackFill(params);
                break;

            case trackFirstTimeFill:
                trackFillFirstTimeFill();
                break;

            default:
                super.sendEvent(eventCode);
                break;
        }
    }

}
