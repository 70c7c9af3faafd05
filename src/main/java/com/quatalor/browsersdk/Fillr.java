/*
 * Holds the SDK's shared state for one host activity and routes page events between the host's web
 * views, the autofill prompt and the widget manager. initialise must run first: it builds the
 * intent builder, analytics, widget manager, cart extraction, toolbar manager and prompt, which
 * most later methods use without null checks. trackWebView wraps each host WebView once in a
 * FillrWebView, stores it in a weak map and the mapper, and makes it the current view.
 * onPageStarted and onPageFinished keep that view current and inject widgets into it. A fill runs
 * from triggerFill to startProcess, which opens the approval screen, and its ResultReceiver calls
 * performAutofillOnWebView to write the profile's values into the page.
 */
package com.quatalor.browsersdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;
import com.quatalor.browsersdk.controllers.AutofillPromptInterface;
import com.quatalor.browsersdk.fragments.FillrFormApproveFragment;
import com.quatalor.browsersdk.model.FillrBaseRequestInterceptor;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.browsersdk.model.FillrIntentBuilder;
import com.quatalor.browsersdk.model.FillrMapping;
import com.quatalor.browsersdk.model.FillrWebView;
import com.quatalor.browsersdk.model.FillrWebViewMapper;
import com.quatalor.browsersdk.model.FillrWidget;
import com.quatalor.browsersdk.model.FillrWidgetManager;
import com.quatalor.browsersdk.model.FillrWidgetVersion;
import com.quatalor.browsersdk.model.ToolbarAutofillPrompt;
import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.core.FillrEnv;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The browser SDK's entry point: the host starts it with its activity and a FillrConfig, tracks
 * its web views with it and tells it of their pages.
 */
public class Fillr implements FillrOperations {

    /** HEADFUL: the SDK shows its toolbar and screens; HEADLESS: the host fills without them. */
    public enum FillMode { HEADFUL, HEADLESS }

    /**
     * setToolbarVisibility stores true in the preferences only for VISIBLE and false for anything
     * else.
     */
    public enum ToolbarViewVisibility { VISIBLE, INVISIBLE }

    /** TOOLBAR: the toolbar offers the fill when a mapped field has focus; NONE: nothing is offered. */
    public enum FillrAutofillPromptMode { TOOLBAR, NONE }

    /** Told when a page's form has been filled. */
    public interface FormFilledListener {
        /**
         * performAutofillOnWebView calls this with the web view's URL string right after it queues
         * the populate script, even when no value matched.
         */
        void onFormFilled(String url);
    }

    /** Told when the user focuses a mapped field, with the namespace it is mapped to. */
    public interface FormEventListener {
        /**
         * Called only through notifyFieldFocusedListener, which onFieldFocussed invokes only when
         * the message has a non-null mapped_field.
         */
        void onFieldFocused(String mappedField);
    }

    /** The request code of the fill-approval screen started for a result. */
    public static final int FILL_REQUEST_CODE = 0x46;

    /**
     * Created lazily by getInstance, so there is one per process; each call to initialise replaces
     * its config and activity.
     */
    private static Fillr instance;

    private FillrConfig config;
    private Activity parentActivity;
    private FillrIntentBuilder intentBuilder;
    private FillrAnalyticsManager analyticsManager;
    private FillrWidgetManager widgetManager;
    private FillrCartInformationExtraction cartInformationExtraction;
    private FillrBrowserProperties browserProperties;
    private FillrToolbarManager toolbarManager;
    private AutofillPromptInterface autofillPrompt;
    /**
     * shouldShowAutofillPrompt is true only while this is TOOLBAR; NONE stops the prompt without
     * touching the stored enabled flag.
     */
    private FillrAutofillPromptMode autofillPromptMode = FillrAutofillPromptMode.TOOLBAR;
    /**
     * final and set to HEADFUL, so getFillMode always returns HEADFUL.
     */
    private final FillMode fillMode = FillMode.HEADFUL;
    private final FillrWebViewMapper webViewMapper = new FillrWebViewMapper();
    /**
     * Keyed by the host's own view object with weak keys, so an entry goes away once the host
     * drops its view; untrackWebView removes an entry earlier.
     */
    private final Map<Object, FillrWebView> trackedViews = new WeakHashMap<>();
    /**
     * The current view: set by trackWebView, onPageStarted and startProcess, cleared when that
     * view is untracked, and used by startProcess and onToolbarClicked.
     */
    private FillrWebView fillrWebView;
    private FillrGeckoViewListener geckoViewListener;
    private FormFilledListener formFilledListener;
    private FormEventListener formEventListener;
    private FillrToolbarEventListener toolbarEventListener;
    /**
     * With the default of Integer.MAX_VALUE, isToolbarDismissed stays false until the host sets a
     * real threshold.
     */
    private int toolbarDismissCountThreshold = Integer.MAX_VALUE;
    private int toolbarDismissCount;
    /**
     * toolbarShown and toolbarClicked track one show/hide cycle so that
     * notifyToolbarVisibilityChanged counts only hides that had no tap.
     */
    private boolean toolbarShown;
    private boolean toolbarClicked;

    /**
     * synchronized so that two threads calling this first cannot each create their own instance.
     */
    public static synchronized Fillr getInstance() {
        if (instance == null) {
            instance = new Fillr();
        }
        return instance;
    }

    /**
     * Starts the SDK for the host activity with the config's keys, widget auth and flags: fetches
     * the feature toggles, downloads the widgets and sets up the toolbar.
     */
    public void initialise(FillrConfig config, Activity parentActivity) {
        this.config = config;
        this.parentActivity = parentActivity;
        // The analytics manager is attached to the intent builder before any fill intent is built
        // in startProcess.
        intentBuilder = new FillrIntentBuilder(parentActivity, config.getDevKey());
        analyticsManager = new FillrAnalyticsManager(parentActivity, config.getDevKey());
        intentBuilder.setAnalyticsManager(analyticsManager);
        BrowserSDKLogger.enableLogs();
        FeatureToggleManagerImp.getInstance().initFeatureToggles(parentActivity);
        // Built before the cart extraction because the next line takes its cart scraper widget.
        widgetManager = new FillrWidgetManager(config, config.getRemoteDependencyAuth());
        cartInformationExtraction = new FillrCartInformationExtraction(analyticsManager, widgetManager.getCartScraperWidget(), webViewMapper);
        // Cart extraction is switched on at every start, whatever state it had before.
        cartInformationExtraction.setEnabled(true);
        // The host app's label from the package manager becomes the browser name the toolbar
        // manager gets; the second argument is null.
        browserProperties = new FillrBrowserProperties(parentActivity.getApplicationInfo().loadLabel(parentActivity.getPackageManager()).toString(), null);
        toolbarManager = new FillrToolbarManager(parentActivity, browserProperties);
        // The prompt is built last because it needs this instance, the toolbar manager and the
        // shared mapper.
        autofillPrompt = new ToolbarAutofillPrompt(this, toolbarManager, webViewMapper);
    }

    public String getDeveloperKey() {
        // null before initialise; getSecretKey does the same.
        return config == null ? null : config.getDevKey();
    }

    public String getSecretKey() {
        return config == null ? null : config.getSecretKey();
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    @Override
    public FillrIntentBuilder getIntentBuilder() {
        return intentBuilder;
    }

    public boolean isLogsEnabled() {
        return config != null && config.isLogsEnabled();
    }

    public boolean isAffiliateEnabled() {
        return config != null && config.isAffiliateEnabled();
    }

    /** The API's sandbox is for the vendor's own builds; an integrating app always uses the API. */
    public boolean isUseSandboxApi() {
        // Always false, so no caller ever gets the sandbox.
        return false;
    }

    /** The SDK's API host. */
    public String apiEndpoint() {
        // The host name comes from the build config and is resolved through FillrEnv.host.
        return FillrEnv.host(BuildConfig.FILLR_API_HOST);
    }

    /** Requests go through the global TLS proxy unless the build or the toggles turn it off. */
    public boolean isGlobalTlsProxyEnabled() {
        // Both checks must pass. For example, with the build flag false and the toggle not
        // disabling the proxy, the result is true.
        return !BuildConfig.DISABLE_TLS_PROXY && !FeatureToggleManagerImp.getInstance().isTlsProxyDisabled();
    }

    /** Sends the event through the analytics manager; nothing before the SDK is started. */
    public void trackEvent(FillrAnalyticsEvents event, String... values) {
        // Events sent before initialise are dropped, not queued.
        if (analyticsManager != null) {
            analyticsManager.trackEvent(event, values);
        }
    }

    public FillrWidgetManager getWidgetManager() {
        return widgetManager;
    }

    public FillrWidget getAutofillWidget() {
        return widgetManager == null ? null : widgetManager.getAutofillWidget();
    }

    public FillMode getFillMode() {
        return fillMode;
    }

    public EmbeddedBrowser getEmbeddedBrowser() {
        return EmbeddedBrowser.getEmbeddedBrowser(getDeveloperKey());
    }

    /** The version the autofill widget reported from the page. */
    public String getAutofillWidgetVersion() {
        // Read from the shared FillrWidgetVersion object, not from this instance's widget manager.
        return FillrWidgetVersion.INSTANCE.getMobileWidgetVersion();
    }

    public String getCartScraperVersion() {
        return cartInformationExtraction == null ? null : cartInformationExtraction.getVersion();
    }

    public boolean cartInformationExtractionEnabled() {
        return cartInformationExtraction != null && cartInformationExtraction.cartInformationExtractionEnabled();
    }

    public boolean isRefillPromptEnabled() {
        // Needs both the build flag and the toggle; isCaptureValueEnabled combines them the same
        // way.
        return BuildConfig.REFILL_PROMPT_ENABLED && FeatureToggleManagerImp.getInstance().isRefillPromptEnabled();
    }

    public boolean isCaptureValueEnabled() {
        return BuildConfig.CAPTURE_VALUE_ENABLED && FeatureToggleManagerImp.getInstance().isCaptureValueEnabled();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Needs initialise and no onDestroy since, because parentActivity, config and
        // autofillPrompt are used unchecked. The flag is saved before the prompt is told, and the
        // second argument is true when the config is not valid.
        FillrAuthenticationStore.setEnabled(parentActivity, isEnabled);
        autofillPrompt.setEnabled(isEnabled, !config.isValid());
    }

    @Override
    public boolean isEnabled() {
        // false once onDestroy has cleared parentActivity, even when the stored flag is still
        // true.
        return parentActivity != null && FillrAuthenticationStore.isEnabled(parentActivity);
    }

    /** Enabled, and the page is one the toggles allow. */
    public boolean isEnabled(FillrWebView webView) {
        // For example, with the stored flag on and the toggles allowing the URL it is true; a null
        // view gives false.
        return isEnabled() && webView != null && FeatureToggleManagerImp.getInstance().isUrlEnabled(webView.getUrlString());
    }

    public boolean isAutoFillDisabled() {
        // Only the inverse of the stored flag; the URL toggles are not consulted.
        return !isEnabled();
    }

    public boolean isAutofillDisabledByFeatureToggle(FillrWebView webView) {
        // Opposite sense to isEnabled: true means the toggles block autofill, and a null view
        // counts as blocked.
        return webView == null || FeatureToggleManagerImp.getInstance().isAutofillDisabledForDevKeyUrl(webView.getUrlString());
    }

    @Override
    public void trackWebView(Object webView) {
        trackWebView(webView, WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    @Override
    public void trackWebView(Object webView, int mixedContentMode) {
        // Tracking a view a second time only makes it current again, and the mixedContentMode
        // passed the second time is ignored.
        FillrWebView view = trackedViews.get(webView);
        if (view == null) {
            view = newFillrWebView(webView, mixedContentMode);
            trackedViews.put(webView, view);
            webViewMapper.add(view);
            autofillPrompt.onTrackWebView(view);
            // The cart extraction's Java object is exposed under the name it gives, and WebView
            // makes such objects visible to pages only from the next page load onward.
            view.getWebView().addJavascriptInterface(cartInformationExtraction.newJNIInstance(view),
                    cartInformationExtraction.getWidgetInjectionJNI());
        }
        fillrWebView = view;
    }

    @Override
    public void untrackWebView(Object webView) {
        // Views that were never tracked are ignored.
        FillrWebView view = trackedViews.remove(webView);
        if (view != null) {
            autofillPrompt.onExpireWebView(view);
            webViewMapper.remove(view);
            // Clears the current view so that startProcess and onToolbarClicked never target a
            // view that is no longer tracked.
            if (view == fillrWebView) {
                fillrWebView = null;
            }
        }
    }

    @Override
    public boolean isWebViewTracked(Object webView) {
        return trackedViews.containsKey(webView);
    }

    /** The toggles are fetched again when the host comes back. */
    @Override
    public void onResume() {
        if (parentActivity != null) {
            // Before initialise or after onDestroy nothing is fetched.
            FeatureToggleManagerImp.getInstance().updateFeatureToggles(parentActivity);
        }
    }

    @Override
    public void onDestroy() {
        // The keys are copied to an array first because untrackWebView removes entries from the
        // map, which would break a live iteration over keySet.
        for (Object webView : trackedViews.keySet().toArray()) {
            untrackWebView(webView);
        }
        // After this, isEnabled is false and the preference-based calls need a new initialise.
        parentActivity = null;
    }

    @Override
    public void injectJSInterface(Object webView) {
        injectJSInterface(webView, WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    @Override
    public void injectJSInterface(Object webView, int mixedContentMode) {
        // Each call wraps the view in a fresh FillrWebView that is not put into trackedViews or
        // the mapper.
        autofillPrompt.onInjectJSInterface(newFillrWebView(webView, mixedContentMode));
    }

    private FillrWebView newFillrWebView(Object webView, int mixedContentMode) {
        // The cast means any object other than an android WebView throws ClassCastException, even
        // though the parameters are typed Object.
        WebView view = (WebView) webView;
        view.getSettings().setMixedContentMode(mixedContentMode);
        return new FillrWebView(view);
    }

    @Override
    public void onPageStarted(Object webView, String url) {
        FillrWebView view = trackedViews.get(webView);
        if (view != null) {
            // Clears the view's widget-injected mark for the new page and makes the view current.
            view.clearWidgetInjected();
            fillrWebView = view;
        }
        // The prompt hears the new URL even for views that were never tracked.
        autofillPrompt.setCurrentWebViewUrl(webView, url);
        autofillPrompt.onUrlChanged(url);
    }

    /** Injects the widgets the toggles enable for the page. */
    @Override
    public void onPageFinished(Object webView) {
        FillrWebView view = trackedViews.get(webView);
        if (view != null) {
            // The prompt hears about every tracked page, but widgets are injected only when the
            // SDK is enabled and the toggles allow the URL.
            autofillPrompt.onPageFinished(view);
            if (isEnabled(view)) {
                widgetManager.injectEnabledWidgets(view);
            }
        }
    }

    @Override
    public void triggerCaptureValues(Object webView) {
        FillrWebView view = trackedViews.get(webView);
        if (view != null) {
            // Does nothing for untracked views; otherwise it runs the widget's capture call in the
            // page.
            view.loadJavascript("PopWidgetInterface.captureValues();");
        }
    }

    /** Asks the page's widget for its fields; they come back through the JS interface and start the fill. */
    @Override
    public void triggerFill(Object webView) {
        FillrWebView view = trackedViews.get(webView);
        if (view != null) {
            view.loadJavascript("PopWidgetInterface.getFields();");
        }
    }

    @Override
    public void startProcess(String startAtField) {
        // Fills the current view, which may be null.
        startProcess(startAtField, fillrWebView);
    }

    /** Opens the fill-approval screen for the fields the page's widget sent; the approved values fill the page. */
    @Override
    public void startProcess(String startAtField, FillrWebView fillrWebView) {
        // A null argument keeps the current view. If both are null, the approval screen still
        // opens, but its result fills nothing.
        if (fillrWebView != null) {
            this.fillrWebView = fillrWebView;
        }
        autofillPrompt.fillStarted();
        // Captured so that the receiver fills the view that was current when the screen opened,
        // even if the current view changes before the result arrives.
        final FillrWebView target = this.fillrWebView;
        Intent intent = intentBuilder.buildIntent(startAtField);
        // The handler is on the main looper, so onReceiveResult runs on the UI thread, where
        // WebView calls must be made.
        intent.putExtra(FillrFormApproveFragment.EXTRA_FILL_RESULT_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                JSONObject filled = FillrUtils.parsedJsonOrNull(resultData.getString(FillrFormApproveFragment.EXTRA_FILLED_FIELDS));
                // The page is filled only when the result is RESULT_OK, the filled-fields extra
                // parses as JSON and there is a target view.
                if (resultCode == Activity.RESULT_OK && filled != null && target != null) {
                    performAutofillOnWebView(target, new FillrMapping(filled));
                }
            }
        });
        // Needs a live parentActivity, so this fails after onDestroy.
        parentActivity.startActivityForResult(intent, FILL_REQUEST_CODE);
    }

    /**
     * Fills the page with the profile's values for the fields that the mapping maps:
     * {"fields": [{"field": id, "param": namespace}]}.
     */
    @Override
    public void performAutofillOnWebView(FillrWebView webView, FillrMapping fetchedMappings) {
        // The prompt gets the mapping for this view's id before the values are read.
        autofillPrompt.setFieldMappings(webView.getViewId(), fetchedMappings);
        ProfileStore profile = ProfileStore_.getInstance_(parentActivity);
        JSONObject values = new JSONObject();
        try {
            // Fields with no namespace, or with no stored value, are left out. For example, with
            // the mapping {a: n1, b: none} and the profile holding n1 = "x", the result is values
            // {"a":"x"}.
            for (String field : fetchedMappings.getFields()) {
                String namespace = fetchedMappings.getFieldMapping(field);
                String value = namespace == null ? null : profile.getData(namespace);
                if (value != null) {
                    values.put(field, value);
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the loop, but the values gathered so far are still sent to the
            // page.
            BrowserSDKLogger.Companion.e(e);
        }
        // The JSONObject's string form is embedded as a JS object literal; when nothing matched,
        // populate({}) still runs and the listener is still told.
        webView.loadJavascript("PopWidgetInterface.populate(" + values + ");");
        if (formFilledListener != null) {
            formFilledListener.onFormFilled(webView.getUrlString());
        }
    }

    @Override
    public FillrAutofillPromptMode getAutofillPromptMode() {
        return autofillPromptMode;
    }

    @Override
    public void setAutofillPromptMode(FillrAutofillPromptMode autofillMode) {
        autofillPromptMode = autofillMode;
    }

    /** The host's own view starts the fill in place of the toolbar. */
    @Override
    public void setAutofillButton(View autofillButton) {
        // A FillrActionView is handed to the toolbar manager, which shows and hides it. Any other
        // view only gets a click listener that calls onToolbarClicked. Both paths need initialise.
        if (autofillButton instanceof FillrActionView) {
            toolbarManager.setActionView((FillrActionView) autofillButton);
        } else {
            autofillButton.setOnClickListener(v -> onToolbarClicked());
        }
    }

    /** The toolbar view tells the SDK it is there; it becomes the view that starts the fill. */
    public void setToolbarView(FillrToolbarView toolbarView) {
        if (toolbarManager != null) {
            toolbarManager.setActionView(toolbarView);
        }
    }

    @Override
    public void setToolbarVisibility(ToolbarViewVisibility visibility) {
        // Saved to the preferences first, then applied to the prompt.
        FillrAuthenticationStore.setVisible(parentActivity, visibility == ToolbarViewVisibility.VISIBLE);
        autofillPrompt.setVisibility(visibility);
    }

    /**
     * The toolbar showed or hid; hiding without a tap counts as a dismiss, and from the threshold
     * on the toolbar stays hidden.
     */
    public void notifyToolbarVisibilityChanged(ToolbarViewVisibility visibility) {
        // Example with threshold 3: VISIBLE sets shown; a hide with no tap adds 1 to the count; a
        // tap before the hide adds nothing; a hide while not shown changes nothing. After the
        // third untapped hide, isToolbarDismissed is true. The count is never reset here.
        if (visibility == ToolbarViewVisibility.VISIBLE) {
            toolbarShown = true;
            toolbarClicked = false;
        } else if (toolbarShown) {
            toolbarShown = false;
            if (!toolbarClicked) {
                toolbarDismissCount++;
            }
        }
        // The listener hears every call, including repeated hides that change no state.
        if (toolbarEventListener != null) {
            toolbarEventListener.onToolbarVisibilityChanged(visibility);
        }
    }

    @Override
    public boolean setFillrToolbarDismissCountThreshold(int maxToolbarDismissCount) {
        // Zero or negative values are rejected with false and the old threshold stays.
        if (maxToolbarDismissCount < 1) {
            return false;
        }
        toolbarDismissCountThreshold = maxToolbarDismissCount;
        return true;
    }

    public boolean isToolbarDismissed() {
        // For example, with threshold 2 and two untapped hides, 2 >= 2 gives true.
        return toolbarDismissCount >= toolbarDismissCountThreshold;
    }

    public boolean hasValidWebViewInstance() {
        // true with a GeckoView listener even when no WebView is current.
        return fillrWebView != null || geckoViewListener != null;
    }

    @Override
    public boolean shouldShowAutofillPrompt() {
        // Needs TOOLBAR mode and, if a GeckoView host is set, its agreement as well.
        return autofillPromptMode == FillrAutofillPromptMode.TOOLBAR
                && (geckoViewListener == null || geckoViewListener.shouldShowFillrToolbar());
    }

    /** A tap on the toolbar (or the host's button) starts a fill of the page it shows for. */
    public void onToolbarClicked() {
        // Set before the listeners run so that the next hide in notifyToolbarVisibilityChanged is
        // not counted as a dismiss.
        toolbarClicked = true;
        if (toolbarEventListener != null) {
            toolbarEventListener.onToolbarClicked();
        }
        // A GeckoView listener wins over the current WebView; with neither, a tap only notifies
        // the listener.
        if (geckoViewListener != null) {
            geckoViewListener.onFillButtonClicked();
        } else if (fillrWebView != null) {
            // triggerFill looks the raw WebView up again, so a fill starts only while that view is
            // still tracked.
            triggerFill(fillrWebView.getWebView());
        }
    }

    public FillrWebView getFillrWebView() {
        return fillrWebView;
    }

    @Override
    public FillrAuthenticationStore.WidgetSource getWidgetSource() {
        // Reads the stored value, which is TOOLBAR if none was saved.
        return FillrAuthenticationStore.getWidgetSource(parentActivity);
    }

    @Override
    public void setWidgetSource(FillrAuthenticationStore.WidgetSource widgetSource) {
        FillrAuthenticationStore.setWidgetSource(parentActivity, widgetSource);
    }

    /** Page events that the widget posts are taken out of pages whose host the toggles let the SDK intercept. */
    @Override
    public WebResourceResponse shouldInterceptRequest(Object webView, WebResourceRequest request) {
        Uri url = request.getUrl();
        // Returning null lets the WebView load the request itself; this happens for URIs without a
        // host and for hosts the toggles don't enable.
        if (url == null || !FeatureToggleManagerImp.getInstance().isTLSInterceptionEnabled(url.getHost())) {
            return null;
        }
        // A new interceptor is created for every request.
        FillrBaseRequestInterceptor interceptor = new FillrBaseRequestInterceptor();
        WebResourceResponse response = interceptor.wrapResponse(interceptor.intercept(request), null);
        // The prompt gets the response keyed by the host's view object, not by the FillrWebView.
        autofillPrompt.handlePageEventForView(webView, response);
        return response;
    }

    /** A page with a bad certificate is not loaded. */
    @Override
    public boolean onReceivedSslError(WebView webView, SslErrorHandler errorHandler, SslError error) {
        // Every SSL error cancels the load, and true is always returned.
        errorHandler.cancel();
        return true;
    }

    @Override
    public void setOnFormFilledListener(FormFilledListener fillListener) {
        // Passing null removes the listener.
        formFilledListener = fillListener;
    }

    @Override
    public void setFormEventListener(FormEventListener formEventListener) {
        this.formEventListener = formEventListener;
    }

    /** Values are captured in headless mode only for a host that listens to the form's events. */
    public FormEventListener getCaptureValueListener() {
        // Returns the same listener that setFormEventListener stored.
        return formEventListener;
    }

    public void notifyFieldFocusedListener(String mappedField) {
        if (formEventListener != null) {
            formEventListener.onFieldFocused(mappedField);
        }
    }

    @Override
    public FillrBrowserProperties getBrowserProps() {
        return browserProperties;
    }

    @Override
    public void setToolbarEventListener(FillrToolbarEventListener toolbarEventListener) {
        this.toolbarEventListener = toolbarEventListener;
    }

    @Override
    public AutofillPromptInterface getAutofillPromptController() {
        return autofillPrompt;
    }

    /** Told of each new cart the cart scraper finds in a tracked page. */
    public void setCartInformationExtractionListener(FillrCartInformationExtraction.FillrCartInformationExtractionListener listener) {
        // Needs initialise, because cartInformationExtraction is null before it.
        cartInformationExtraction.setListener(listener);
    }

    /** The GeckoView host routes its page's widget messages through the listener. */
    @Override
    public void trackGeckoView(FillrGeckoViewListener fillrGeckoViewListener) {
        // Replaces any earlier listener. While one is set, toolbar taps go to it instead of the
        // WebView, and hasValidWebViewInstance is true.
        geckoViewListener = fillrGeckoViewListener;
    }

    /** A GeckoView page's field got focus: the toolbar may show. */
    public void onFieldFocussed(JSONObject message) {
        // The prompt is told of every focus, whether or not the message names a mapped field.
        autofillPrompt.onFieldFocused();
        // optString with a null fallback returns null when the key is absent, so only messages
        // that carry mapped_field reach the host's listener.
        String mappedField = message.optString("mapped_field", null);
        if (mappedField != null) {
            notifyFieldFocusedListener(mappedField);
        }
    }

    public void onUrlChangedListener(String url) {
        // Unlike onPageStarted, this only passes the URL to the prompt and does no web view
        // bookkeeping.
        autofillPrompt.onUrlChanged(url);
    }
}
