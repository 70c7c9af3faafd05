package com.quatalor.analytics;

import android.content.Context;

import com.quatalor.FillrAnalyticsLogger;
import com.quatalor.analytics.metrics.FillrAPI;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fillr analytics service.
 */
public class FillrAnalyticsService {

    // Static, singleton class instance.
    private static FillrAnalyticsService _instance = null;

    /**
     * Static, unlike the other fields, so one client ID is shared by every instance. Calling
     * setClientID on any instance replaces it for all of them.
     */
    private static String mClientID = null;

    private Context mAppContext;

    // Developer key.
    private final String mDevKey;

    // Application package name.
    private String mPackageName;

    // SDK client instance.
    private FillrAPI mFillrApi;

    // Flag specifying whether OK to send analytic logging messages.
    private boolean isTrackingDisabled = false;

    // interface listener for sendEvent callback
    public static interface FillrAnalyticsServiceSendEventListener {
        public void sendEventCalled(AnalyticsEvent anEvent);
    }

    private FillrAnalyticsServiceSendEventListener fillrAnalyticsServiceSendEventListener;

    /**
     * Initialises the singleton service instance.
     *
     * @param devKey      developer key.
     * @param packageName package name of Application.
     */
    protected FillrAnalyticsService(String devKey, String packageName) {
        mDevKey = devKey;
        mPackageName = packageName;
    }

    /**
     * Returns class instance, but creates it first, if necessary.
     * <p/>
     * In the case that the supplied devKey is found to be null, the developer key is defaulted to
     * an empty string to allow subsequent key checking in the send method.
     *
     * @param devKey      developer key.
     * @param packageName package name of Application.
     * @return the singleton class instance.
     */
    public static FillrAnalyticsService getInstance(String devKey, String packageName) {
        // The arguments count only on the first call. Later calls return the existing instance and
        // ignore both devKey and packageName. The package name can be changed afterwards through
        // setPackageName, but the developer key cannot.
        if (_instance == null) {
            // Replaced with "" so that mDevKey is never null for instances created here.
            if (devKey == null) devKey = "";

            _instance = new FillrAnalyticsService(devKey, packageName);
        }

        return _instance;
    }


    /**
     * Sets the FillrAPI instance used to send events.
     *
     * @param fillrApi The FillrApi instance to inject
     */
    public void setFillrApi(FillrAPI fillrApi) {
        mFillrApi = fillrApi;
    }

    /**
     * Sets the client ID.
     *
     * @param clientID unique client id.
     */
    public void setClientID(String clientID) {
        mClientID = clientID;
    }

    /**
     * Sets the package name.
     *
     * @param packageName package name of Application.
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Logs a given event in the service.
     *
     * @param context the current context.
     * @param event   the event to log.
     */
    public void sendEvent(Context context, AnalyticsEvent event) {
        if (context == null) {
            FillrAnalyticsLogger.d("FillrAnalyticsService.sendEvent requires a non null context");
            return;
        }

        if (event == null) {
            FillrAnalyticsLogger.d("FillrAnalyticsService.sendEvent requires a non null event");
            return;
        }

        if (isTrackingDisabled()) {
            FillrAnalyticsLogger.d("Tracking has been disabled");
            return;
        }

        // Create SDK handle if not already done.
        if (mFillrApi == null) {
            // Created lazily from the first context that reaches this point, unless setFillrApi
            // has already supplied an instance.
            mFillrApi = FillrAPI.getInstance(context, mDevKey);
        }

        if (mFillrApi == null) {  // At this point, still can't get API
            return;
        }

        // If the event has a developer key set and it differs from the service one, we have a problem.
        if (event.getDevKey() != null) {
            // A mismatch is only logged. The event's key is overwritten with mDevKey just below
            // and the event is still sent.
            if (!event.getDevKey().equals(mDevKey)) {
                FillrAnalyticsLogger.d("FillrAnalyticsService.sendEvent devKey mismatch detected; expectedKey=" + mDevKey + ", actualKey=" + event.getDevKey());
            }
        }

        // Ensure event is correctly initialised for logging:
        event.setDevKey(mDevKey);
        event.setPackageName(mPackageName);

        // Aliases only when a client ID is set and differs, ignoring case, from the API's distinct
        // ID. Otherwise the event's client ID is left as it was.
        if (mClientID != null && !mClientID.equalsIgnoreCase(mFillrApi.getDistinctId())) {
            mFillrApi.alias(mClientID, mFillrApi.getDistinctId());
            event.setClientId(mClientID);
        }

        // Called before serialisation, so any changes the listener makes to the event are included
        // in what is tracked. It is not called when tracking is disabled or when no API instance
        // could be obtained.
        if (fillrAnalyticsServiceSendEventListener != null) {
            fillrAnalyticsServiceSendEventListener.sendEventCalled(event);
        }

        // Obtain the JSON representation of the event.
        Gson gson = new Gson();
        String propsJson = gson.toJson(event);

        // Have the data, log it!
        try {
            // Read again because the flag may have changed since the earlier check, for example
            // from inside the listener.
            if (!isTrackingDisabled) {
                JSONObject eventData = new JSONObject(propsJson);
                mFillrApi.track(event.getAction(), eventData);
            } else {
                FillrAnalyticsLogger.d("Tracking Disabled");
            }
        } catch (JSONException json) {
            // The event is dropped, and only its JSON text is logged.
            FillrAnalyticsLogger.e("The props json: " + propsJson);
        } catch (Exception ex) {
            FillrAnalyticsLogger.e(ex.getMessage());
        }
    }

    /**
     * Starts event timing
     *
     * @param context
     * @param eventName
     */
    public void timeEvent(Context context, String eventName) {

        // Looks up its own instance rather than using mFillrApi, and runs even when tracking is
        // disabled.
        FillrAPI api = FillrAPI.getInstance(context, mDevKey);
        if (api != null) {
            api.timeEvent(eventName);
        }
    }

    /**
     * Sends all recorded events to the analytics service.
     *
     * @param context the context used to obtain a FillrAPI instance
     */
    public void flushEvents(Context context) {
        FillrAPI api = FillrAPI.getInstance(context, mDevKey);
        if (api != null) {
            api.flush();
        }
    }

    /**
     * Optional subscription to listen for any sendEvent calls - enables extensibility on top of core event message.
     * @param aFillrAnalyticsServiceSendEventListener
     */
     public void registerSubscriber(FillrAnalyticsServiceSendEventListener aFillrAnalyticsServiceSendEventListener) {
         // Only one listener is kept. Registering another replaces it, and passing null stops
         // notifications.
         fillrAnalyticsServiceSendEventListener = aFillrAnalyticsServiceSendEventListener;
     }

    /**
     * Gets the tracking disable flag state.
     *
     * @return True if the tracking is disabled
     */
    public boolean isTrackingDisabled() {
        return isTrackingDisabled;
    }

    /**
     * Sets the tracking disable flag state.
     *
     * @param aTrackingDisabled True if the tracking is disabled
     */
    public void setTrackingDisabled(boolean aTrackingDisabled) {
        isTrackingDisabled = aTrackingDisabled;
    }
}
