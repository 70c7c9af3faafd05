/*
 * Abstract base for autofill prompts that receive calls from the WebView JavaScript bridge. It
 * implements value capture itself by passing values to FillrMappingServiceClient, and leaves
 * field, focus, cookie and page-event handling to subclasses. It keeps a current-URL cache per
 * webview. initializeWidget gets an id from the mapper, sets it on the widget, then calls
 * onWidgetInit. mFillr is not set by the constructor and must be assigned before fillrJNISetValues
 * runs.
 */
package com.quatalor.browsersdk.model;

import android.webkit.WebResourceResponse;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;
import com.quatalor.browsersdk.controllers.AutofillPromptInterface;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base implementation of {@link AutofillPromptInterface}
 */
public abstract class FillrBasePrompt implements AutofillPromptInterface {
    public static final String TAG = "FillrBasePrompt";

    static final String EXTRA_NEW_PAGE = "com.quatalor.isnewpage";
    static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";

    /**
     * Passed with each send and cleared only when the send reports success, so a failed send keeps
     * the new-page marker for the next call.
     */
    protected boolean isNewPage = false;

    final FillrWebViewMapper mWebViewMapper;
    Fillr mFillr;
    /**
     * Weak keys let a cached webview be garbage-collected; its entry then disappears.
     */
    private final Map<Object, String> currentUrlCache;

    FillrBasePrompt(FillrWebViewMapper fillrWebViewMapper) {
        mWebViewMapper = fillrWebViewMapper;
        currentUrlCache = new WeakHashMap<>();
    }

    protected abstract void fillrJNISetFields(String paramMap);

    public void fillrJNISetValues(String activeURL, String params) {
        BrowserSDKLogger.Companion.d(String.format("fillrJNISetValues %s %s", activeURL, params));
        // In headless mode with no capture listener, captured values are dropped without being
        // sent.
        if(mFillr.getFillMode() == Fillr.FillMode.HEADLESS && mFillr.getCaptureValueListener() == null) {
            return;
        }

        FillrMappingServiceClient client = new FillrMappingServiceClient(mFillr);
        if(client.sendValuesToProfile(activeURL, params, isNewPage)) {
            isNewPage = false;
        }
    }

    protected abstract void fillrJNIFieldFocused(String params);

    protected abstract void fillrJNIFieldFocused(String url, String field);

    protected abstract void fillrJNISetFillResult(String url);

    protected abstract void fillrJNIActiveElement(String path);

    protected abstract void fillrJNIFieldBlurred(String path);

    protected abstract void fillrJNIFormMutation(String path);

    protected abstract void fillrJNIStoreCookie(String cookieSPKey, String value, String expiryString, JSNativeInterface nativeInterface);

    protected abstract void fillrJNIGetCookie(String cookieSPKey, String url, JSNativeInterface nativeInterface);

    protected abstract void fillrJNISetWidgetVersion(String version);

    protected abstract void fillrJNIPageEvent(String type, String url, String referrer, String body, JSNativeInterface nativeInterface);

    protected abstract void fillrJNICheckFields(String url);

    protected abstract void showPrompt();

    /**
     * checks to see if any fields are valid or if
     * every field has a param of 'ignore'
     *
     * @param fields Any valid JSONObject
     * @return true if there is fields that can be mapped or false if all fields are ignored
     */
    protected boolean hasFields(JSONObject fields) {
        // Counts entries whose "param" is not "ignore". An entry that is not an object or lacks
        // "param" is logged and not counted. A missing "fields" array returns false. Example:
        // [{"param":"ignore"},{"param":"email"}] gives 1, so true; an empty array gives false.
        try {
            JSONArray array = fields.getJSONArray("fields");
            int total = 0;

            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject formField = array.getJSONObject(i);
                    if (formField != null && !formField.getString("param").equals("ignore")) {
                        total++;
                    }
                } catch (JSONException e) {
                    BrowserSDKLogger.Companion.d(e);
                }
            }

            return total > 0;
        } catch (JSONException e) {
            BrowserSDKLogger.Companion.d(e);
        }
        return false;
    }

    /**
     * assigns an id to the webview and initializes the widget with it
     *
     * @param widget is the webview to assign an id to
     */
    void initializeWidget(FillrWebView widget) {
        // The id is set on the widget before onWidgetInit, so the subclass sees a widget that
        // already carries it.
        final String hashCode = mWebViewMapper.getWebviewReference(widget);
        widget.setViewId(hashCode);
        onWidgetInit(hashCode);
    }

    abstract void onWidgetInit(String viewId);

    @Override
    public void setCurrentWebViewUrl(Object webview, String currentUrl) {
        // Null webviews or URLs are ignored, leaving any earlier URL cached.
        if(currentUrlCache != null && webview != null && currentUrl != null) {
            currentUrlCache.put(webview, currentUrl);
        }
    }

    @Override
    public String getCurrentUrl(Object webview) {
        // Returns null for a webview that never had a URL cached.
        if(webview == null || currentUrlCache == null) {
            return null;
        }
        return currentUrlCache.get(webview);
    }

    /**
     * The base reports no last click, reports no last URL and ignores page events; subclasses
     * override these to supply them.
     */
    @Override
    public String getLastClickForWebview(Object webview) {
        return null;
    }

    @Override
    public String getLastUrlForWebview(Object webview) {
        return null;
    }

    @Override
    public void handlePageEventForView(Object webview, WebResourceResponse response) {}

}
