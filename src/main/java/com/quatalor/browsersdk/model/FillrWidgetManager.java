/*
 * Selects, builds and injects the widget JavaScript for a FillrWebView. The constructor gets five
 * widgets from FillrWidgetFactory, maps widget types to them and starts their downloads.
 * enabledWidgetsForUrl picks the types allowed on a page from feature toggles and widget
 * availability. buildPayload joins their scripts in dependency order and wraps them with a
 * day-based auth token. injectEnabledWidgets queues the work on the main looper; when a type has a
 * pre-injection step it stops there, and resumeInjectionIfAble injects once every such step is
 * complete.
 */
package com.quatalor.browsersdk.model;

import android.os.Handler;
import android.os.Looper;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.FeatureToggleManager;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrConfig;
import com.google.android.gms.common.util.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FillrWidgetManager {

    /**
     * Milliseconds in 24 hours. Dividing epoch milliseconds by it gives the whole UTC day count,
     * which both the token key and the token value rotate on.
     */
    private static final long MILLIS_PER_DAY = 86_400_000L;
    /**
     * devKey and secretKey are only read by authTokenValue, to derive the daily token.
     */
    private final String devKey;
    private final String secretKey;

    private final FillrWidget productPageScraperWidget;

    private static final String ALGO_MD5 = "MD5";
    private static final String WIDGET_PLATFORM_PARAM = "$$platform";
    private static final String FILLR_HOME_WIDGET_PARAM = "$$fillrHome";
    private static final String REFILL_PROMPT_WIDGET_PARAM = "$$refillPromptDisabled";
    private static final String CAPTURE_VALUES_WIDGET_PARAM = "$$captureValuesDisabled";

    /**
     * Filled once in the constructor and read by buildPayload and the availability checks. MOBILE
     * and LEGACY_MOBILE both point at the same autofill widget.
     */
    private final Map<FillrWidget.WidgetType, FillrWidget> widgetMap;
    private final FillrWidget autofillWidget;
    private final FillrWidget cartScraperWidget;
    private final FillrWidget pageClassifierWidget;
    private final FillrWidget orderScraperWidget;

    /**
     * Always throws, so a manager can only be built through the constructor that takes a config
     * and an auth object.
     */
    private FillrWidgetManager() {
        throw new IllegalArgumentException("FillrWidgetManager must be initialized with a valid configuration!");
    }

    public FillrWidgetManager(FillrConfig config, FillrWidgetAuth widgetAuth) {
        // Both arguments are needed up front, because the keys are copied and every widget is
        // created with the same auth.
        if (config == null || widgetAuth == null) {
            throw new IllegalArgumentException("Both config and auth cannot be null!");
        }
        this.devKey = config.getDevKey();
        this.secretKey = config.getSecretKey();

        // All five widgets come from one factory and the same auth, each with true as the third
        // argument.
        final FillrWidgetFactory factory = new FillrWidgetFactory();
        this.autofillWidget = factory.getWidget(FillrWidget.WidgetType.MOBILE, widgetAuth, true);
        this.cartScraperWidget = factory.getWidget(FillrWidget.WidgetType.CART_SCRAPER, widgetAuth, true);
        this.pageClassifierWidget = factory.getWidget(FillrWidget.WidgetType.PAGE_CLASSIFIER, widgetAuth, true);
        this.orderScraperWidget = factory.getWidget(FillrWidget.WidgetType.ORDER_SCRAPER, widgetAuth, true);
        this.productPageScraperWidget = factory.getWidget(FillrWidget.WidgetType.PRODUCT_PAGE_SCRAPER, widgetAuth, true);

        widgetMap = new HashMap<>();
        widgetMap.put(FillrWidget.WidgetType.MOBILE, autofillWidget);
        // LEGACY_MOBILE shares the MOBILE widget, so a payload asking for both would repeat the
        // autofill script without the containment check in buildPayload.
        widgetMap.put(FillrWidget.WidgetType.LEGACY_MOBILE, autofillWidget);
        widgetMap.put(FillrWidget.WidgetType.CART_SCRAPER, cartScraperWidget);
        widgetMap.put(FillrWidget.WidgetType.PAGE_CLASSIFIER, pageClassifierWidget);
        widgetMap.put(FillrWidget.WidgetType.ORDER_SCRAPER, orderScraperWidget);
        widgetMap.put(FillrWidget.WidgetType.PRODUCT_PAGE_SCRAPER, productPageScraperWidget);

        // Downloads start as soon as the manager exists. Until a widget reports widgetAvailable(),
        // enabledWidgetsForUrl leaves its type out.
        downloadWidgets();
    }

    public FillrWidget getAutofillWidget() {
        return autofillWidget;
    }

    public FillrWidget getCartScraperWidget() {
        return cartScraperWidget;
    }

    public FillrWidget getPageClassifierWidget() {
        return pageClassifierWidget;
    }

    public FillrWidget getOrderScraperWidget() {
        return orderScraperWidget;
    }

    public FillrWidget getProductPageScraperWidget() {
        return productPageScraperWidget;
    }

    public void injectEnabledWidgets(FillrWebView fillrWebView) {
        if (fillrWebView == null) {
            return;
        }
        // Clears the injected flag, so the setWidgetInjected call queued at the end of this pass
        // marks its completion.
        fillrWebView.clearWidgetInjected();

        final String url = fillrWebView.getUrlString();
        final List<Runnable> preInjectionRunnables = new ArrayList<>();
        final List<FillrWidget.WidgetType> widgetTypes = enabledWidgetsForUrl(url);
        for (FillrWidget.WidgetType type : widgetTypes) {
            if (type.hasPreInjectionListener()) {
                // preInjectionComplete lives on the enum constant, so it is shared by every web
                // view and every manager. Resetting it here makes resumeInjectionIfAble wait for
                // this page's step.
                type.preInjectionComplete = false;
                // Add all pre-injection Runnables before firing any of them
                preInjectionRunnables.add(type.preInjectionListener(fillrWebView));
            }
        }

        // Posts run in FIFO order on the main thread, so the JS client is set before any
        // pre-injection runnable or payload load queued after it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(fillrWebView::setFillrJSClient);
        // With no pre-injection step the payload is injected at once. Otherwise only the runnables
        // are posted, and injection waits for a later resumeInjectionIfAble call.
        if (preInjectionRunnables.isEmpty()) {
            injectAndRunTasks(widgetTypes, fillrWebView, handler);
        } else {
            for (Runnable runnable : preInjectionRunnables) {
                handler.post(runnable);
            }
        }
    }

    /**
     * Returns false without injecting while any enabled type still has preInjectionComplete false.
     * It recomputes the types from the view's current URL, so a URL change between the two calls
     * can change the set. It does not post setFillrJSClient again.
     */
    boolean resumeInjectionIfAble(FillrWebView fillrWebView) {
        if (fillrWebView == null) {
            return false;
        }
        List<FillrWidget.WidgetType> types = enabledWidgetsForUrl(fillrWebView.getUrlString());
        for (FillrWidget.WidgetType type : types) {
            if (type.hasPreInjectionListener() && !type.preInjectionComplete) {
                return false;
            }
        }

        injectAndRunTasks(types, fillrWebView, new Handler(Looper.getMainLooper()));
        return true;
    }

    private void injectAndRunTasks(
            Collection<FillrWidget.WidgetType> types,
            FillrWebView fillrWebView,
            Handler handler
    ) {
        // Perform injection of the payload
        final String payload = buildPayload(types.toArray(new FillrWidget.WidgetType[types.size()]));
        // The payload string is built on the calling thread; only the loadJavascript call is
        // queued.
        handler.post(() -> fillrWebView.loadJavascript(payload));
        // Run post injection tasks
        runPostInjectionTasks(types, fillrWebView, handler);
    }

    private void runPostInjectionTasks(
            Collection<FillrWidget.WidgetType> types,
            FillrWebView fillrWebView,
            Handler handler
    ) {
        // Post-injection runnables are queued after the loadJavascript post, and setWidgetInjected
        // after them, so they execute in that order on the main thread.
        for (FillrWidget.WidgetType type : types) {
            if (type.hasPostInjectionListener()) {
                handler.post(type.postInjectionListener(fillrWebView));
            }
        }
        handler.post(fillrWebView::setWidgetInjected);
        // notifyInjectionListeners runs right away on the calling thread, so listeners can be
        // notified before the queued load and post-injection tasks have executed.
        for (FillrWidget.WidgetType type : types) {
            type.notifyInjectionListeners(fillrWebView);
        }
    }

    public String buildPayloadForUrl(final String url) {
        // Gives the payload for a URL without touching any web view, using the same selection and
        // ordering as injection.
        final Collection<FillrWidget.WidgetType> types = enabledWidgetsForUrl(url);
        return buildPayload(types.toArray(new FillrWidget.WidgetType[types.size()]));
    }

    String buildPayload(FillrWidget.WidgetType... types) {
        // Sorts the passed array itself, because Arrays.asList writes through to it.
        final List<FillrWidget.WidgetType> typeList = widgetsSortedByDependencies(types);
        final StringBuilder jsBuilder = new StringBuilder();
        for (FillrWidget.WidgetType type : typeList) {
            try {
                final FillrWidget currentWidget = widgetMap.get(type);
                // Skips a missing widget, a widget with no script yet, and a script already in the
                // builder. For example, a request for MOBILE and LEGACY_MOBILE yields one autofill
                // copy.
                if (currentWidget == null || currentWidget.getWidgetJavaScript() == null
                        || jsBuilder.toString().contains(currentWidget.getWidgetJavaScript())) {
                    BrowserSDKLogger.Companion.w("Unknown JS asset requested in payload, type=%s" + type.name());
                    continue;
                }
                jsBuilder.append("\n").append(currentWidget.getWidgetJavaScript());
            } catch (Exception e) {
                BrowserSDKLogger.Companion.w(String.format(
                        "Unexpected exception when bundling JS asset with type=%s; err=%s", type.name(), e.getMessage()));
                e.printStackTrace();
            }
        }

        // Each script was prefixed with a newline; trim drops the leading one. With no scripts,
        // the wrapper is produced with an empty body.
        return wrapJsModule(jsBuilder.toString().trim());
    }


    /**
     * Returns {@code true} if the widget type is known and has loaded successfully. False otherwise
     */
    public boolean isWidgetAvailable(FillrWidget.WidgetType type) {
        // False for a null type, a type with no map entry, or a widget that has not finished
        // loading.
        return (type != null)
                && widgetMap.containsKey(type)
                && widgetMap.get(type) != null
                && widgetMap.get(type).widgetAvailable();
    }

    /**
     * Returns {@code true} if all declared FillrWidgets have been downloaded. False otherwise
     */
    public boolean widgetsAvailable() {
        // Checks every WidgetType constant, so any constant with no entry in widgetMap keeps this
        // false whatever the download state.
        for (FillrWidget.WidgetType type : FillrWidget.WidgetType.values()) {
            final FillrWidget widget = widgetMap.get(type);
            if (widget == null || !widget.widgetAvailable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the custom widget lifecycle listener for the specified widget types.
     *
     * @return {@code true} if the widget lifecycle listener has been added successfully.
     */
    public boolean addWidgetLifecycleListener(FillrWidget.FillrWidgetListener listener, FillrWidget.WidgetType... types) {
        // Every type is tried even after a failure. The result is false if any add failed, and
        // true when no types are passed.
        boolean result = true;
        for (FillrWidget.WidgetType type : types) {
            if (!type.addCustomListener(listener) || !result) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Removes the custom widget lifecycle listener
     *
     * @return {@code true} if the widget lifecycle listener has been removed successfully.
     */
    public boolean removeWidgetLifecycleListener(FillrWidget.FillrWidgetListener listener) {
        // Removal is tried on every WidgetType constant. The result is true if at least one of
        // them held the listener.
        boolean result = false;
        for (FillrWidget.WidgetType type : FillrWidget.WidgetType.values()) {
            if (type.removeCustomListener(listener) || result) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Adds the widget storage listener for the specified widget types.
     *
     * @return {@code true} if the widget storage listener has been added successfully.
     */
    public boolean addWidgetStorageListener(SaveWidgetToLocalStorageAsynTask.LocalWidgetUpdateListener listener, FillrWidget.WidgetType... types) {
        // Same rule as the lifecycle listeners: every type is tried, false if any add failed, true
        // for no types.
        boolean result = true;
        for (FillrWidget.WidgetType type : types) {
            if (!type.addCustomStorageListener(listener) || !result) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Removes the widget storage listener
     *
     * @return {@code true} if the widget storage listener has been removed successfully.
     */
    public boolean removeWidgetStorageListener(SaveWidgetToLocalStorageAsynTask.LocalWidgetUpdateListener listener) {
        // Tried on every WidgetType constant; true if any of them removed the listener.
        boolean result = false;
        for (FillrWidget.WidgetType type : FillrWidget.WidgetType.values()) {
            if (type.removeCustomStorageListener(listener) || result) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns a new List of enabled WidgetTypes for a given Web page url
     * using FeatureToggleManager.
     *
     * @param url the page url
     * @return List of WidgetsTypes enabled for the given url
     */
    List<FillrWidget.WidgetType> enabledWidgetsForUrl(final String url) {
        // A set, so PAGE_CLASSIFIER added by several branches appears once.
        final Set<FillrWidget.WidgetType> widgetTypes = new HashSet<>();
        final FeatureToggleManager featureToggleManager = FeatureToggleManagerImp.getInstance();
        // Without a toggle manager no widget is enabled and the list is empty.
        if (featureToggleManager == null) {
            return widgetsSortedByDependencies(widgetTypes);
        }

        // Every branch below requires this to be false, so a devKey and URL autofill block enables
        // no widget on that page.
        final boolean isAutofillDisabledForUrlAndDevKey = featureToggleManager.isAutofillDisabledForDevKeyUrl(url);

        // AUTOFILL WIDGET
        if (isWidgetAvailable(FillrWidget.WidgetType.MOBILE) // widget availability
                && !isAutofillDisabledForUrlAndDevKey // check devKey-level autofill feature
                && !Fillr.getInstance().isAutoFillDisabled())
        {
            widgetTypes.add(FillrWidget.WidgetType.MOBILE);
        }

        // CART WIDGET
        if (isWidgetAvailable(FillrWidget.WidgetType.CART_SCRAPER) // widget availability
                && !isAutofillDisabledForUrlAndDevKey // check devKey-level autofill feature
                && !featureToggleManager.isCartProductExtractionDisabled()
                && !featureToggleManager.isCartInformationExtractionDisabled(url) // feature for a given url
                && !featureToggleManager.isCartInformationExtractionDisabledForDevKeyUrl(url)) { // feature for a given url + devKey
            // The cart scraper brings PAGE_CLASSIFIER in as a dependency. It is added even when
            // the classifier's own toggle is off and without checking its availability;
            // buildPayload skips it if it has no script.
            widgetTypes.add(FillrWidget.WidgetType.PAGE_CLASSIFIER);
            widgetTypes.add(FillrWidget.WidgetType.CART_SCRAPER);
        }

        // PAGE CLASSIFIER WIDGET
        if (isWidgetAvailable(FillrWidget.WidgetType.PAGE_CLASSIFIER) // widget availability
                && !isAutofillDisabledForUrlAndDevKey // check devKey-level autofill feature
                && featureToggleManager.isPageClassifierEnabled()
                && !featureToggleManager.isPageClassifierDisabledForUrlAndDevKey(url)) // feature for given url + devKey
        {
            widgetTypes.add(FillrWidget.WidgetType.PAGE_CLASSIFIER);
        }

        // ORDER WIDGET
        if (isWidgetAvailable(FillrWidget.WidgetType.ORDER_SCRAPER) // widget availability
                && !isAutofillDisabledForUrlAndDevKey //check devKey-level autofill feature
                && featureToggleManager.isOrderConfirmationScrapingEnabled()
                && !featureToggleManager.isOrderConfirmationScrapingDisabledForUrlAndDevKey(url)) // feature for given url + devKey
        {
            // Order scraping also adds PAGE_CLASSIFIER regardless of the classifier's own toggle.
            widgetTypes.add(FillrWidget.WidgetType.PAGE_CLASSIFIER);
            widgetTypes.add(FillrWidget.WidgetType.ORDER_SCRAPER);
        }

        // PRODUCT PAGE SCRAPER WIDGET
        if (isWidgetAvailable(FillrWidget.WidgetType.PRODUCT_PAGE_SCRAPER) // widget availability
                && !isAutofillDisabledForUrlAndDevKey // check devKey-level autofill feature
                && featureToggleManager.isProductPageScraperEnabled()
                && !featureToggleManager.isProductPageScraperDisabledForUrlAndDevKey(url)) // feature for given url + devKey
        {
            widgetTypes.add(FillrWidget.WidgetType.PRODUCT_PAGE_SCRAPER);
        }

        return widgetsSortedByDependencies(widgetTypes);
    }


    private Comparator<FillrWidget.WidgetType> widgetDependencySort() {
        // MOBILE and LEGACY_MOBILE sort before everything, PAGE_CLASSIFIER after everything, and
        // other pairs tie. For example, CART_SCRAPER, PAGE_CLASSIFIER, MOBILE becomes MOBILE,
        // CART_SCRAPER, PAGE_CLASSIFIER.
        return (o1, o2) -> {
            if (o1 == FillrWidget.WidgetType.MOBILE || o1 == FillrWidget.WidgetType.LEGACY_MOBILE) return -1;
            if (o2 == FillrWidget.WidgetType.MOBILE || o2 == FillrWidget.WidgetType.LEGACY_MOBILE ) return 1;
            if (o1 == FillrWidget.WidgetType.PAGE_CLASSIFIER) return 1;
            if (o2 == FillrWidget.WidgetType.PAGE_CLASSIFIER) return -1;
            return 0;
        };
    }

    private List<FillrWidget.WidgetType> widgetsSortedByDependencies(Collection<FillrWidget.WidgetType> list) {
        // Sorts a copy, leaving the caller's collection as it is. When the source is a HashSet,
        // tied types keep the set's unspecified iteration order.
        final List<FillrWidget.WidgetType> widgetTypeList = new ArrayList<>(list);
        Collections.sort(widgetTypeList, widgetDependencySort());
        return widgetTypeList;
    }

    private List<FillrWidget.WidgetType> widgetsSortedByDependencies(FillrWidget.WidgetType... list) {
        // The list is backed by the varargs array, so sorting also reorders the caller's array.
        final List<FillrWidget.WidgetType> widgetTypeList = Arrays.asList(list);
        Collections.sort(widgetTypeList, widgetDependencySort());
        return widgetTypeList;
    }

    private void downloadWidgets() {
        // The autofill widget appears once here, though the map holds it under two types.
        final FillrWidget[] widgets = {autofillWidget, cartScraperWidget, pageClassifierWidget, orderScraperWidget, productPageScraperWidget};
        for (final FillrWidget widget : widgets) {
            widget.download();
        }
    }

    private String md5Hash(final String secret) throws NoSuchAlgorithmException {
        final MessageDigest messageDigest = MessageDigest.getInstance(ALGO_MD5);
        // Uses the platform default charset for the input bytes, and returns the 16-byte digest as
        // 32 lowercase hex characters.
        final byte[] hashBytes = messageDigest.digest(secret.getBytes());
        return Hex.bytesToStringLowercase(hashBytes);
    }

    private String authTokenValue() throws NoSuchAlgorithmException {
        final int DAILY_ROTATION_CYCLE = 30;
        // Example with a 40-character secret on day 19000: sliceLength = min(30, 20) = 20, rot =
        // 19000 % 30 + 1 = 11, offset = (40 - 11) / 2 = 14. The suffix is secretKey[14..25) and
        // the token is MD5 of devKey + suffix + "19000". A secret shorter than 2 characters gives
        // an empty suffix.
        final int sliceLength = Math.min(DAILY_ROTATION_CYCLE, secretKey.length() / 2);
        final long days = new Date().getTime() / MILLIS_PER_DAY;
        final int rot = (int) ((days % DAILY_ROTATION_CYCLE) + 1);
        final int offset = (secretKey.length() - Math.min(rot, sliceLength)) / 2;
        final String dailySuffix = secretKey.substring(offset, offset + Math.min(rot, sliceLength));

        return md5Hash(devKey + dailySuffix + days);
    }

    private Map<String, String> widgetParamsFromSettings() {
        final Map<String, String> params = new HashMap<>();
        final Fillr fillr = Fillr.getInstance();

        if (fillr != null) {
            // The script takes "disabled" flags, so each setting is negated; a refill prompt that
            // is enabled becomes "false". With no Fillr instance the map stays empty and the
            // placeholders remain in the script.
            params.put(REFILL_PROMPT_WIDGET_PARAM, Boolean.toString(!fillr.isRefillPromptEnabled()));
            params.put(CAPTURE_VALUES_WIDGET_PARAM, Boolean.toString(!fillr.isCaptureValueEnabled()));
            params.put(FILLR_HOME_WIDGET_PARAM, "https://api.quatalor.com");
            params.put(WIDGET_PLATFORM_PARAM, "android");
        }
        return params;
    }

    private String replaceWidgetParams(String js, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // String.replace swaps every literal occurrence of each placeholder. HashMap order is
            // unspecified, which would only matter if one value contained another key.
            js = js.replace(entry.getKey(), entry.getValue());
        }
        return js;
    }

    private String authTokenKey() {
        // The same day count used in authTokenValue; wrapJsModule prefixes it with "F" to form the
        // window key.
        return Long.toString(new Date().getTime() / MILLIS_PER_DAY);
    }

    /**
     * Wraps a JS snippet in an IIFE that stores a daily auth token on 'window'
     * under a key that changes every 24 hours, after replacing the widget params.
     *
     * @param js String that is a JS snippet
     * @return the wrapped snippet, or the processed snippet if the token cannot be computed
     */
    private String wrapJsModule(String js) {
        try {
            if (js == null) {
                js = "";
            }
            js = js.trim();
            js = replaceWidgetParams(js, widgetParamsFromSettings());

            // Produces (function(arg1, arg2){ window[arg1] = arg2; <js> }('F<days>', '<token>'));
            // so the token is set on window before the widget code in the body runs.
            return "(function(arg1, arg2){\nwindow[arg1] = arg2;\n" + js + "\n}('F" + authTokenKey()
                    + "', '" + authTokenValue() + "'));";
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 it returns the script with its parameters replaced, but with no wrapper
            // or token.
            BrowserSDKLogger.Companion.w(String.format("Unable to wrap JS module, err=%s", e.getMessage()));
            return js;
        }

    }

}
