package com.quatalor.browsersdk;

import android.app.Activity;

import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;
import com.quatalor.browsersdk.model.FillrIntentBuilder;
import com.quatalor.core.FillrEnv;

/**
 * The browser SDK's entry point: the host starts it with its activity and a FillrConfig.
 */
public class Fillr {

    private static Fillr instance;

    private FillrConfig config;
    private Activity parentActivity;
    private FillrIntentBuilder intentBuilder;
    private FillrAnalyticsManager analyticsManager;

    public static synchronized Fillr getInstance() {
        if (instance == null) {
            instance = new Fillr();
        }
        return instance;
    }

    /**
     * Starts the SDK for the host activity with the config's keys, widget auth and flags, and
     * fetches the feature toggles.
     */
    public void initialise(FillrConfig config, Activity parentActivity) {
        this.config = config;
        this.parentActivity = parentActivity;
        intentBuilder = new FillrIntentBuilder(parentActivity, config.getDevKey());
        analyticsManager = new FillrAnalyticsManager(parentActivity, config.getDevKey());
        intentBuilder.setAnalyticsManager(analyticsManager);
        BrowserSDKLogger.enableLogs();
        FeatureToggleManagerImp.getInstance().initFeatureToggles(parentActivity);
    }

    public String getDeveloperKey() {
        return config == null ? null : config.getDevKey();
    }

    public String getSecretKey() {
        return config == null ? null : config.getSecretKey();
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public FillrIntentBuilder getIntentBuilder() {
        return intentBuilder;
    }

    public boolean isLogsEnabled() {
        return config != null && config.isLogsEnabled();
    }

    public boolean isAffiliateEnabled() {
        return config != null && config.isAffiliateEnabled();
    }

    /** The SDK's API host. */
    public String apiEndpoint() {
        return FillrEnv.host(BuildConfig.FILLR_API_HOST);
    }

    /** Requests go through the global TLS proxy unless the build or the toggles turn it off. */
    public boolean isGlobalTlsProxyEnabled() {
        return !BuildConfig.DISABLE_TLS_PROXY && !FeatureToggleManagerImp.getInstance().isTlsProxyDisabled();
    }

    /** Sends the event through the analytics manager; nothing before the SDK is started. */
    public void trackEvent(FillrAnalyticsEvents event, String... values) {
        if (analyticsManager != null) {
            analyticsManager.trackEvent(event, values);
        }
    }
}
