/*
 * Connects the autofill widget running inside web views to the toolbar in toolbar prompt mode.
 * onTrackWebView installs a JSNativeInterface in each web view and records it in viewCache, so
 * later JS callbacks can find their web view. Field, mapping and page-event callbacks from the
 * page update lastNotifiedMapping, which is keyed by view id, plus the per-view URL and click
 * caches. Results go out to the toolbar manager, the focus listener or the mapping service.
 * fieldFocusedListenerFlag is shared between focus debouncing and fill start, and many branches
 * depend on isHeadfull().
 */
package com.quatalor.browsersdk.model;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.EmbeddedBrowser;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrContentType;
import com.quatalor.browsersdk.FillrToolbarManager;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;
import com.quatalor.browsersdk.utilities.FillrCookieManager;
import com.quatalor.browsersdk.utilities.FillrUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarAutofillPrompt extends FillrBasePrompt {

    /**
     * Maps each bridge created in onTrackWebView to its web view, so callbacks that carry only the
     * bridge (page events, cookie reads) can find the web view. Weak keys let an entry disappear
     * once the bridge is no longer referenced elsewhere.
     */
    private final Map<JSNativeInterface, FillrWebView> viewCache;
    /**
     * Last click payload per native view. Only the page-event path for one embedded browser fills
     * it, and the entry is cleared once an event response for that view is handled.
     */
    private final Map<View, String> clickCache;
    /**
     * Last load URL per native view, with the same lifecycle as clickCache.
     */
    private final Map<View, String> urlCache;
    /**
     * Latest mapping per view id. It decides whether fields are new and whether a focused field is
     * fillable, and it records clicks; entries are dropped by onWidgetInit and clearCache.
     */
    protected Map<String, FillrCachedMapping> lastNotifiedMapping;
    /**
     * Mapped field from the latest focus callback, read by fieldInFocusIsFillable. It is assigned
     * even when the value is null.
     */
    protected String lastFieldClicked;
    /**
     * While true, focus notifications are dropped. It is set for the debounce window in
     * notifyListener and for FILL_DELAY after fillStarted.
     */
    protected boolean fieldFocusedListenerFlag = false;
    protected boolean fieldHasFocus = false;

    /**
     * Delays in milliseconds, as passed to postDelayed.
     */
    public static final int FIELD_FOCUS_DELAY_LISTENER = 500;
    public static final int FILL_DELAY = 1500;
    /**
     * Option token: triggerGetFieldsRequest sends it to getFields in headful mode, and
     * fillrJNISetFields then ignores payloads whose options contain it.
     */
    private static final String SUPPRESS_FILL_VIEW = "suppressFillView";

    private FillrToolbarManager mFillrToolbarManager;
    private FillrMappingServiceClient mClient;

    public ToolbarAutofillPrompt(Fillr fillr, FillrToolbarManager toolbarManager, FillrWebViewMapper webViewMapper) {
        super(webViewMapper);
        mFillr = fillr;
        mFillrToolbarManager = toolbarManager;
        mClient = new FillrMappingServiceClient(mFillr);
        viewCache = new WeakHashMap<>();
        // synchronizedMap serializes single get, put and remove calls on these maps; viewCache has
        // no such wrapper.
        clickCache = Collections.synchronizedMap(new WeakHashMap<>());
        urlCache = Collections.synchronizedMap(new WeakHashMap<>());
        lastNotifiedMapping = Collections.synchronizedMap(new HashMap<>());
    }

    @Override
    public void onExpireWebView(FillrWebView webView) {
        JSNativeInterface key = null;
        // Searches by identity over the values because the cache is keyed by bridge. If nothing
        // matches, key stays null and the remove finds no entry.
        for (Map.Entry<JSNativeInterface, FillrWebView> entry : this.viewCache.entrySet()) {
            if (entry.getValue() == webView) {
                key = entry.getKey();
                break;
            }
        }

        this.viewCache.remove(key);
    }

    @Override
    public void onTrackWebView(final FillrWebView fillrWebView) {
        // Registers the lifecycle listener for this widget type and starts the download, so a
        // later injection reaches initializeWidget. Both steps are skipped when the widget or the
        // manager is null.
        FillrWidgetManager widgetManager = mFillr.getWidgetManager();
        FillrWidget widget = mFillr.getAutofillWidget();
        if (widget != null && widgetManager != null) {
            widgetManager.addWidgetLifecycleListener(widgetListener, widget.getFillrWidgetParams().getType());
            widget.download();
        }
        // A fresh bridge for each tracked view; storing it as the key is what lets
        // fillrJNIPageEvent and fillrJNIGetCookie look up this web view.
        JSNativeInterface jsni = new JSNativeInterface(this);
        fillrWebView.setJSInterface(jsni);
        this.viewCache.put(jsni, fillrWebView);

    }

    @Override
    public void onInjectJSInterface(FillrWebView fillrWebView) {
        // This bridge is not added to viewCache, so page events and cookie requests that arrive
        // through it resolve to no web view.
        JSNativeInterface jsInterface = new JSNativeInterface(this);
        fillrWebView.setJSInterface(jsInterface);
    }

    @Override
    public void onPageFinished(FillrWebView fillrWebView) {
        // State is reset only when autofill is enabled for the view and not switched off by
        // feature toggle; isNewPage is inherited.
        if (Fillr.getInstance().isEnabled(fillrWebView)
                && !Fillr.getInstance().isAutofillDisabledByFeatureToggle(fillrWebView)) {
            isNewPage = true;
            fieldHasFocus = false;
        }
    }

    @Override
    public void onUrlChanged(String currentUrl) {
        if (mFillrToolbarManager != null) {
            mFillrToolbarManager.urlChanged(currentUrl);
        }
    }

    @Override
    public void setEnabled(boolean enabled, boolean enabledChanged) {
        // enabledChanged controls only the analytics events; visibility is set in both cases.
        if (enabled) {
            mFillr.setToolbarVisibility(Fillr.ToolbarViewVisibility.VISIBLE);
            if (enabledChanged) {
                mFillr.trackEvent(FillrAnalyticsEvents.FillrToolbarEnabled);
            }
        } else {
            mFillr.setToolbarVisibility(Fillr.ToolbarViewVisibility.INVISIBLE);
            if (enabledChanged) {
                mFillr.trackEvent(FillrAnalyticsEvents.FillrToolbarDisabled);
            }
        }
    }

    @Override
    public void setVisibility(Fillr.ToolbarViewVisibility visibility) {
        // Any value other than VISIBLE hides the toolbar.
        mFillrToolbarManager.setToolbarVisible(visibility == Fillr.ToolbarViewVisibility.VISIBLE);
    }

    @Override
    public void showPrompt() {
    }

    @Override
    public Fillr.FillrAutofillPromptMode getMode() {
        return Fillr.FillrAutofillPromptMode.TOOLBAR;
    }

    @Override
    public void onFieldFocused() {
        mFillrToolbarManager.fieldFocused();
    }


    @Override
    public void fillrJNISetFields(String fillMetaData) {
        try {
            JSONObject json = new JSONObject(fillMetaData);
            // In headful mode, a payload whose options string contains suppressFillView is dropped
            // and no process starts; headless mode ignores the option.
            if (json.has("options")) {
                String options = json.getString("options");
                if (isHeadfull() && options.contains(SUPPRESS_FILL_VIEW)) {
                    return;
                }
            }
            // With a view_id, the id is sanitized and resolved so the fill targets that web view;
            // without one, startProcess gets no view. Parse and lookup errors are logged and
            // swallowed.
            if (json.has("view_id")) {
                String viewId = safelyGetViewId(json);
                FillrWebView fillrWebView = mWebViewMapper.getWebViewForId(viewId);
                mFillr.startProcess(fillMetaData, fillrWebView);
            } else {
                mFillr.startProcess(fillMetaData);
            }
        } catch (Exception e) {
            BrowserSDKLogger.Companion.e(e);
        }
    }

    @Override
    public void fillrJNISetFillResult(String fillResult) {
        mFillr.trackEvent(FillrAnalyticsEvents.FillrFillResult, fillResult);
    }

    @Override
    protected void fillrJNIFieldFocused(String viewId, String mappedField) {
        // Stored before parsing, so fieldInFocusIsFillable sees it even if the JSON below fails.
        lastFieldClicked = mappedField;
        //For FieldFocusedEvent
        if (mappedField != null) {
            try {
                // The viewId argument is itself JSON, and its view_id value becomes the cache key.
                // A notification goes out only if a cached mapping exists and maps the field to a
                // name.
                JSONObject data = new JSONObject(viewId);
                viewId = data.optString("view_id");
                FillrCachedMapping cached = lastNotifiedMapping.get(viewId);
                if (cached != null) {
                    FillrMapping mapping = cached.getFillrMapping();
                    String mappedFieldName = mapping.getFieldMapping(mappedField);
                    if (mappedFieldName != null) {
                        notifyListener(viewId, mappedFieldName);
                    }
                }
            } catch (JSONException e) {
                BrowserSDKLogger.Companion.e(e);
            }
        }

    }

    private void notifyListener(String viewId, final String mappedField) {
        // Focus is recorded even when the notification below is suppressed.
        fieldHasFocus = true;
        // we don't need to stack field focused events while we're filling
        if (!fieldFocusedListenerFlag && fieldInFocusIsFillable(viewId)) {
            fieldFocusedListenerFlag = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fieldFocusedListenerFlag = false;
                    mFillr.notifyFieldFocusedListener(mappedField);
                }
            }, FIELD_FOCUS_DELAY_LISTENER);
        }

    }

    boolean fieldInFocusIsFillable(String viewId) {

        // Returns true whenever the decision can't be made (no Fillr, no lastFieldClicked, or no
        // cached mapping for viewId), so unknown fields count as fillable. Only a cached mapping
        // can yield false.
        if (mFillr != null && lastNotifiedMapping != null && lastFieldClicked != null) {
            FillrCachedMapping cached = lastNotifiedMapping.get(viewId);
            if (cached != null) {
                return cached.getFillrMapping().isFieldFillable(lastFieldClicked);
            }
        }
        return true;
    }

    @Override
    public void fillrJNISetWidgetVersion(String widgetPath) {
        FillrWidgetVersion.INSTANCE.setMobileWidgetVersion(widgetPath);
    }

    @Override
    public void fillrJNIFormMutation(String params) {
        triggerGetFieldsRequest(params);
    }

    private void triggerGetFieldsRequest(final String params) {
        try {
            JSONObject json = new JSONObject(params);
            // The sanitized id must parse as a UUID inside the UI-thread runnable; otherwise that
            // exception is logged there. Without a parent activity, nothing is requested.
            final String viewId = safelyGetViewId(json);
            Activity parent = mFillr.getParentActivity();
            if (parent != null) {
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FillrWebView fillrWebView = mWebViewMapper.getByUUID(UUID.fromString(viewId));
                            if (fillrWebView != null) {
                                // Headful mode adds the suppress option, so the resulting
                                // setFields callback is ignored by fillrJNISetFields. Example
                                // script:
                                // PopWidgetInterface.getFields('options=suppressFillView');
                                // headless mode calls getFields() with no argument.
                                String options = isHeadfull() ? "'options=suppressFillView'" : "";
                                fillrWebView.loadJavascript("PopWidgetInterface.getFields(" + options + ");");
                            }
                        } catch (Exception e) {
                            BrowserSDKLogger.Companion.e(e);
                        }

                    }
                });
            }
        } catch (JSONException e) {
            BrowserSDKLogger.Companion.e(e);
        }
    }

    @Override
    public void fillrJNIFieldBlurred(String viewId) {
        // A blur re-runs the field check, which only happens in headful mode.
        triggerCheckFields();
    }

    @Override
    public void fillrJNICheckFields(String fillrMetaData) {
        sendRequestForToolbarDisplay(fillrMetaData);
    }

    private void sendRequestForToolbarDisplay(final String fillrMetaData) {

        // Headful only: on the main thread, the metadata is sent to the mapping service and the
        // reply sets the toolbar's fillable-fields flag. Headless mode does nothing.
        if (isHeadfull()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A Handler made without a looper binds to the current thread's looper.
                        // This code runs in a runnable posted to the main looper, so results
                        // arrive on the main thread.
                        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                // The reply is read from raw_response, and the inherited hasFields
                                // sets the flag. A null bundle is ignored, and parse failures are
                                // only printed.
                                if (resultData != null) {
                                    try {
                                        String rawRes = resultData.getString("raw_response");
                                        JSONObject responseJsonObj = new JSONObject(rawRes);
                                        if(mFillrToolbarManager != null){
                                            mFillrToolbarManager.setFillableFieldsFlag(hasFields(responseJsonObj));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };

                        getClient().getMappingsForToolBarDisplay(fillrMetaData, resultReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public String getLastUrlForWebview(Object view) {
        // Null when no load URL was cached for the view, or after an event response cleared it.
        return urlCache.get(view);
    }

    @Override
    public String getLastClickForWebview(Object view) {
        // Null when no click was cached for the view, or after an event response cleared it.
        return clickCache.get(view);
    }

    @Override
    public void handlePageEventForView(Object view, WebResourceResponse response) {
        if ((view != null) && (response != null)) {
            String mimeType = response.getMimeType();
            String eventMime = FillrContentType.EVENT_CONTENT.getMime();

            // Only responses whose MIME type matches the event content type, ignoring case, are
            // consumed. Their JSON body goes to the mapping service and the view's cached URL and
            // click are cleared; a body that isn't JSON leaves the caches intact.
            if (eventMime.equalsIgnoreCase(mimeType)) {
                try {
                    InputStream data = response.getData();
                    String dataString = FillrUtils.streamToString(data);
                    JSONObject eventJson = FillrUtils.parsedJsonOrNull(dataString);
                    if (eventJson != null) {
                        dispatchPageEvent(eventJson);
                        clearCachedDataForView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void fillStarted() {
        // Blocks focus notifications for 1500 ms from the start of a fill, so focus changes made
        // by filling are not reported.
        fieldFocusedListenerFlag = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fieldFocusedListenerFlag = false;
            }
        }, FILL_DELAY);

    }

    @Override
    public void setFieldMappings(String viewId, FillrMapping latestMapping) {
        // save our new mapping to compare against later and determine if anything has changed
        FillrCachedMapping mapping = new FillrCachedMapping(latestMapping);
        // When the new wrapper equals the cached one, the existing object is kept, together with
        // any click or refill state it holds.
        if (!mapping.equals(lastNotifiedMapping.get(viewId))) {
            lastNotifiedMapping.put(viewId, mapping);
        }
    }

    @Override
    public boolean isNewFields(String viewId, FillrMapping latestMapping, boolean loadStarted) {

        // Checks run in order. No cache gives true, and a mapping unequal to the last gives true.
        // With fillable fields, a higher count from countVisibleFields(false) gives true, for
        // example 5 against 3. Otherwise a cache that allows refill gives true and calls refill();
        // this is the only branch that changes the cache.
        FillrCachedMapping lastNotified = lastNotifiedMapping.get(viewId);
        if (lastNotified == null) {
            return true;
        } else {
            FillrMapping lastMapping = lastNotified.getFillrMapping();
            if (!lastMapping.equals(latestMapping)) {
                // return if current mapping differs from the last one
                return true;
            } else if (latestMapping.hasFillableFields() && latestMapping.countVisibleFields(false) > lastMapping.countVisibleFields(false)) {
                // return if new mapping has more visible fields than the last mapping for the same page
                return true;
            } else if (lastNotified.canRefill(loadStarted) && latestMapping.hasFillableFields()) {
                //return when the cached mapping allows a refill
                lastNotified.refill();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void refreshFieldMappings(String viewId, FillrMapping latestMapping) {
        FillrCachedMapping mapping = lastNotifiedMapping.get(viewId);
        // Only an existing entry is updated; no entry is created here.
        if (mapping != null && latestMapping != null) {
            mapping.refreshFlags(latestMapping);
        }
    }

    @Override
    public void clearCache(String viewId) {
        if (lastNotifiedMapping != null) {
            lastNotifiedMapping.remove(viewId);
        }
    }


    @Override
    protected void fillrJNIActiveElement(String jsonString) {

    }

    private void handleClickEvent(String viewId, FillrWidgetPageEvent pageEvent) {
        // Clicks are recorded on the cached mapping only when not headful.
        if (!isHeadfull() && pageEvent == FillrWidgetPageEvent.CLICK) {
            //active mapping while clicked should be updated
            FillrCachedMapping cached = lastNotifiedMapping.get(viewId);
            if (cached != null) {
                cached.recordClick();
            }
        }
    }

    private void handlePageEventForRakuten(Fillr fillr, FillrWidgetPageEvent pageEvent, View view, String contextUrl, String payloadData) {
        //if embedded browser is not rakuten, return
        if (fillr.getEmbeddedBrowser() != EmbeddedBrowser.RAKUTEN) {
            return;
        }
        //add to the cache if it's a click event
        if (pageEvent == FillrWidgetPageEvent.CLICK) {
            clickCache.put(view, payloadData);
        } else {
            try {
                if (pageEvent == FillrWidgetPageEvent.LOAD) {
                    urlCache.put(view, contextUrl);
                }
                // Null when the payload isn't JSON; the builder then receives null extra info.
                JSONObject extraInfoData = FillrUtils.parsedJsonOrNull(payloadData);

                FillrPageEventPayloadBuilder builder = FillrPageEventPayloadBuilder.create(contextUrl, pageEvent);

                JSONObject eventJson = builder.setExtraInfo(extraInfoData).buildJson();

                // dispatch the event request for Rakuten
                if (eventJson != null) {
                    dispatchPageEvent(eventJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void fillrJNIPageEvent(String mappedField, String pageEvent, String contextUrl, String data, JSNativeInterface fillrJsni) {
        Fillr fillr = Fillr.getInstance();
        if (fillr != null) {
            JSONObject dataJson = FillrUtils.parsedJsonOrNull(data);
            FillrWidgetPageEvent widgetPageEvent = FillrWidgetPageEvent.eventForName(pageEvent);
            // The web view is found through the bridge, and its wrapped object must be an Android
            // View for the event to proceed.
            FillrWebView fillrWebView = this.viewCache.get(fillrJsni);
            View view = null;
            if (fillrWebView != null && fillrWebView.getWebView() instanceof View) {
                view = (View) fillrWebView.getWebView();
            }

            String viewId = mappedField;
            // mappedField may be a bare id or JSON holding view_id. On a parse failure the raw
            // string stays as the id.
            if (mappedField.contains("view_id")) {
                try {
                    viewId = new JSONObject(mappedField).getString("view_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // All four are required: a resolved view, a known event name, data valid for that
            // event, and a non-empty URL.
            if (view != null
                    && widgetPageEvent != null
                    && widgetPageEvent.isValidWithJson(dataJson)
                    && !TextUtils.isEmpty(contextUrl)) {
                //handle the event when headless
                handleClickEvent(viewId, widgetPageEvent);
                //handle RakuTen app events if embedded browser is rakuten
                handlePageEventForRakuten(fillr, widgetPageEvent, view, contextUrl, data);
            }
        }
    }

    @Override
    public void fillrJNIFieldFocused(String data) {

    }

    @Override
    protected void fillrJNIStoreCookie(String name, String value, String urlString, JSNativeInterface fillrJsni) {
    }

    @Override
    protected void fillrJNIGetCookie(String name, String urlString, JSNativeInterface fillrJsni) {
        try {
            // The cookie is read from FillrCookieManager for the URL. Only when both the cookie
            // and the web view exist is it pushed into the page, with path=/ and max-age=14400
            // seconds (four hours). A malformed URL throws, and the error is printed.
            FillrWebView fillrWebView = viewCache.get(fillrJsni);
            FillrCookieManager cookieManager = FillrCookieManager.getInstance();
            URL url = new URL(urlString);
            String cookieValue = cookieManager.getCookieValue(name, url);
            if (cookieValue != null && fillrWebView != null) {
                String cookie = name + "=" + cookieValue + "; path=/; max-age=14400";
                // Serializing through a JSON array quotes and escapes the cookie, producing a
                // valid JS argument such as ["sid=abc; path=/; max-age=14400"].
                JSONArray params = new JSONArray();
                params.put(cookie);
                fillrWebView.loadJavascript("PopWidgetInterface.addCookie(" + params.toString() + ");");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String safelyGetViewId(JSONObject json) throws JSONException {
        if (json != null && json.has("view_id")) {
            String viewId = json.getString("view_id");
            // Keeps only hex digits and hyphens, so "a1b2-c3!x" becomes "a1b2-c3". Returns null
            // when json is null or has no view_id.
            return viewId.replaceAll("[^0-9a-fA-F\\-]", "");
        }
        return null;
    }

    private void dispatchPageEvent(JSONObject eventJson) {
        Handler handler = new Handler(Looper.getMainLooper());
        // The reply is ignored; the receiver is created only because sendPageEvent takes one.
        ResultReceiver receiver = new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

            }
        };
        getClient().sendPageEvent(eventJson, receiver);
    }

    private void clearCachedDataForView(Object view) {
        urlCache.remove(view);
        clickCache.remove(view);
    }

    private FillrMappingServiceClient getClient() {
        // Recreates the client on demand if the field is null.
        if (mClient == null) {
            mClient = new FillrMappingServiceClient(mFillr);
        }
        return mClient;
    }

    private boolean isHeadfull() {
        // Headful requires a Fillr, a parent activity and a fill mode other than HEADLESS.
        // Suppression, getFields options, toolbar checks and click recording all branch on this.
        return mFillr != null && mFillr.getParentActivity() != null && !(mFillr.getFillMode() == Fillr.FillMode.HEADLESS);
    }


    /**
     * Only injection does anything: it runs initializeWidget, which triggers a field check.
     */
    private final FillrWidget.FillrWidgetListener widgetListener = new FillrWidget.FillrWidgetListener() {
        @Override
        public void onWidgetDownloadFailed(FillrWidget.WidgetType type) {
        }

        @Override
        public void onWidgetDownloaded(String path) {
        }

        @Override
        public void onWidgetInjected(FillrWebView fillrWebView) {
            initializeWidget(fillrWebView);
        }

        @Override
        public void onWidgetAuthenticationFailed(FillrWidget.WidgetType type) {
        }
    };

    @Override
    void initializeWidget(FillrWebView fillrWebView) {
        // Base initialization runs first, then a field check, so the toolbar flag reflects the
        // freshly injected widget.
        super.initializeWidget(fillrWebView);
        triggerCheckFields();
    }

    @Override
    void onWidgetInit(String viewId) {
        // Drops the cached mapping for a re-initialized widget, so the next isNewFields call for
        // that id returns true.
        if (lastNotifiedMapping != null && viewId != null) {
            lastNotifiedMapping.remove(viewId);
        }
    }

    private void triggerCheckFields() {
        if (isHeadfull()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Targets whatever web view mFillr currently holds, not a specific view. The
                    // script catches its own error in case the widget has not been injected yet.
                    if (mFillr != null && mFillr.getFillrWebView() != null) {
                        mFillr.getFillrWebView().loadJavascript("try { PopWidgetInterface.checkFields(); } catch (e) { console.log('Cannot check fields until widget is injected'); }");
                    }
                }
            });
        }
    }
}
