/*
 * Declares the toggle queries the SDK makes before it enables a feature for a page or for the app.
 * Fillr reaches them through FeatureToggleManagerImp.getInstance(), and every result depends on
 * toggles that were fetched earlier. Callers pass a full URL, a bare host or nothing, depending on
 * the query.
 */
package com.quatalor.browsersdk;

import android.content.Context;

import com.quatalor.featuretoggle.repository.FeatureToggleListener;

/**
 * The SDK's feature toggles, as FeatureToggleManagerImp answers them.
 */
public interface FeatureToggleManager {
    /**
     * Fillr.initialise calls this once with the host activity, and Fillr.onResume calls
     * updateFeatureToggles each time the host comes back.
     */
    void initFeatureToggles(Context context);
    void updateFeatureToggles(Context context);
    void setFeatureToggleListener(FeatureToggleListener listener);
    /**
     * Fillr passes the tracked web view's URL string, and isEnabled(FillrWebView) ANDs the result
     * with the stored enabled flag.
     */
    boolean isUrlEnabled(String url);
    boolean isiFrameSupportDisabled(String url);
    boolean isAutofillDisabledForDevKeyUrl(String url);
    boolean isCartInformationExtractionDisabled(String urlDomain);
    boolean isCartInformationExtractionDisabledForDevKeyUrl(String url);
    boolean isCartProductExtractionDisabled();
    boolean isTlsProxyDisabled();
    boolean isStaticResourceBypassDisabled(String url);
    /**
     * Fillr.shouldInterceptRequest passes only the request URI's host, so this takes a domain, not
     * a full URL.
     */
    boolean isTLSInterceptionEnabled(String urlDomain);
    boolean isRefillEnabled(String url);
    boolean isPageClassifierEnabled();
    boolean isPageClassifierDisabledForUrlAndDevKey(String url);
    boolean isOrderConfirmationScrapingEnabled();
    boolean isOrderConfirmationScrapingDisabledForUrlAndDevKey(String url);
    boolean isProductPageScraperEnabled();
    boolean isProductPageScraperDisabledForUrlAndDevKey(String url);
    String getToggleCollectionAsStringOutput();
    boolean isMappingCacheEnabled();
    boolean isUserAuthEnabled(String urlDomain);
    boolean isAbandonmentTrackingEnabled();
    boolean isCaptureCreditCardEnabled();
    boolean isCaptureValueEnabled();
    boolean isRefillPromptEnabled();
    boolean isAndroidNativeAutofillEnabled();
    int getDatadogLogLevel();
}
