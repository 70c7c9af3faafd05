/*
 * Receives cart data that a page script reports through a JavaScript interface, turns it into cart
 * and product value objects, and sends an analytics event for every report. A listener is then
 * told about a cart only when it differs from the last one told for the same view id or is more
 * than CACHE_TIMEOUT newer. The object from newJNIInstance is the entry point: cartDetected parses
 * the JSON and passes it to onCartDetected, and versionDetected stores the widget version that
 * getVersion otherwise reads from the widget source. Enabling extraction asks the widget to
 * download.
 */
package com.quatalor.browsersdk.model;

import android.webkit.JavascriptInterface;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.FeatureToggleManager;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillrCartInformationExtraction implements FillrJNIBinding {

    /**
     * Compared with the difference of two carts' "timestamp" values in isNewCart, so it is in
     * whatever unit the page script reports.
     */
    public static final int CACHE_TIMEOUT = 2000;
    public static final String jniName = "fillrCartInformationExtractionJNI";
    private final String LOGTAG = "FillrSDK";
    private final FillrWebViewMapper mWebViewMapper;
    private FillrAnalyticsManager mFillrAnalyticsManager;
    private final FillrWidget mCartScraperWidget;
    private FillrCartInformationExtractionListener mCartInformationExtractionListener;
    private boolean enabled;
    private String version;
    /**
     * Keyed by the "view_id" string from the report, and an empty key when that field is absent.
     * It holds the last cart passed to the listener for each view and is written only while a
     * listener is set.
     */
    private HashMap<String, FillrCartInformation> lastDetectedCart = new HashMap<>();

    public FillrCartInformationExtraction(
            FillrAnalyticsManager analyticsEventHandler,
            FillrWidget cartScraperWidget,
            FillrWebViewMapper webViewMapper
    ) {
        if (webViewMapper == null) {
            throw new IllegalArgumentException("webViewMapper cannot be null");
        }
        if (analyticsEventHandler == null) {
            throw new IllegalArgumentException("fillrAnalyticsManager cannot be null");
        }
        if (cartScraperWidget == null) {
            throw new IllegalArgumentException("widget cannot be null");
        }
        this.mFillrAnalyticsManager = analyticsEventHandler;
        this.mCartScraperWidget = cartScraperWidget;
        this.mWebViewMapper = webViewMapper;
        // Because enabled starts false, this call never downloads, and a download happens only
        // after setEnabled(true).
        this.init();
    }

    /**
     * If CS is enabled initialize a call to download a CS widget if one is available
     */
    private void init() {
        if (cartInformationExtractionEnabled() && mCartScraperWidget != null) {
            this.mCartScraperWidget.download();
        }
    }

    /**
     * Sets whether or not cart information extraction is enabled and possible to use
     *
     * @param enabled Cart information extraction enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Each call with true requests the download again unless the widget is force-disabled. A
        // call with false only changes the flag.
        init();
    }

    /**
     * @return Returns true if cart scraper can be used
     */
    public boolean cartInformationExtractionEnabled() {
        return enabled && !mCartScraperWidget.isWidgetForceDisabled();
    }

    /**
     * Returns true (disabled) for a null view, a missing toggle manager, a URL the manager does
     * not enable, or either cart-specific toggle. The checks short-circuit, so a later check runs
     * only when every earlier one passed.
     */
    public boolean isCartScraperDisabledByFeatureToggle(FillrWebView view) {
        return view == null || getFeatureToggleManager() == null ||
                !getFeatureToggleManager().isUrlEnabled(view.getUrlString()) ||
                getFeatureToggleManager().isCartInformationExtractionDisabled(view.getUrlString()) ||
                getFeatureToggleManager().isCartInformationExtractionDisabledForDevKeyUrl(view.getUrlString());
    }

    private FeatureToggleManager getFeatureToggleManager() {
        return FeatureToggleManagerImp.getInstance();
    }

    /**
     * Set the listener for Cart detected events
     *
     * @param listener Listener for cart detected events
     */
    public void setListener(FillrCartInformationExtractionListener listener) {
        this.mCartInformationExtractionListener = listener;
    }

    /**
     * Returns the cached version when set, either by an earlier scan or by versionDetected.
     * Otherwise it takes the first exports="..." token in the widget source: for exports="4.1"
     * splitting on quotes gives [exports=, 4.1], so the version becomes 4.1. With no match the
     * version stays null and the source is scanned again on the next call.
     */
    public String getVersion() {
        if (version == null && validCSWidget()) {
            String source = mCartScraperWidget.getWidgetJavaScript();
            Pattern findVersionPattern = Pattern.compile("exports=\"\\S+\"");
            Matcher versionMatcher = findVersionPattern.matcher(source);
            if (versionMatcher.find()) {
                // Guards the index access so a split without a second element leaves the version
                // null.
                if (versionMatcher.group().split("\"").length > 1) {
                    version = versionMatcher.group().split("\"")[1];
                    BrowserSDKLogger.Companion.d("CS version", "from widget source: " + version);
                }
            }
        }
        return version;
    }

    private boolean validCSWidget() {
        return mCartScraperWidget != null && mCartScraperWidget.getWidgetJavaScript() != null;
    }

    /**
     * Returns false only for a null object, and true in every other case, whether or not a
     * listener was notified.
     */
    boolean onCartDetected(JSONObject cartInformationObject) throws JSONException {
        if (cartInformationObject == null) {
            return false;
        }

        String pageUrl = cartInformationObject.optString("page_url", "");
        String version = cartInformationObject.optString("version", "");
        String currency = cartInformationObject.optString("currency", "");
        // -1 marks a report without a timestamp.
        long timestamp = cartInformationObject.optLong("timestamp", -1);
        Integer total = null;
        Integer cart_total_qty = null;
        final ArrayList<FillrCartProduct> products = new ArrayList<>();

        // Total stays null when the key is absent. A present but non-numeric value becomes -1
        // here, unlike the product fields below, which drop negatives to null.
        if (cartInformationObject.has("cart_total")) {
            total = cartInformationObject.optInt("cart_total", -1);
        }
        if (cartInformationObject.has("cart_total_qty")) {
            cart_total_qty = cartInformationObject.optInt("cart_total_qty", -1);
        }

        if (cartInformationObject.has("product_list")) {
            final JSONArray productList = cartInformationObject.optJSONArray("product_list");
            if (productList != null) {
                // Entries that are not JSON objects are skipped, so the product list can be
                // shorter than the array.
                for (int i = 0; i < productList.length(); i++) {
                    final JSONObject productObject = productList.optJSONObject(i);
                    if (productObject != null) {
                        final String productName = productObject.optString("name", null);
                        final String productUrl = productObject.optString("url", null);
                        final String productImageUrl = productObject.optString("image_url", null);
                        Integer itemPrice = null;
                        if (productObject.has("item_price")) {
                            // optInt truncates decimals, so an item_price of 12.99 is stored as
                            // 12.
                            int price = productObject.optInt("item_price", -1);
                            // A negative number, or the -1 fallback for a non-numeric value,
                            // leaves the field null.
                            if (price >= 0) {
                                itemPrice = price;
                            }
                        }
                        Integer lineTotal = null;
                        if (productObject.has("line_total")) {
                            int lineTotalValue = productObject.optInt("line_total", -1);
                            if (lineTotalValue >= 0) {
                                lineTotal = lineTotalValue;
                            }
                        }
                        Integer quantity = null;
                        if (productObject.has("quantity")) {
                            int quantityValue = productObject.optInt("quantity", -1);
                            if (quantityValue >= 0) {
                                quantity = quantityValue;
                            }
                        }

                        products.add(new FillrCartProduct(productName, productUrl, productImageUrl, itemPrice, lineTotal, quantity));
                    }
                }
            }
        }

        FillrCartInformation cartInformation = new FillrCartInformation(pageUrl, total, currency, products, version, cart_total_qty, timestamp);
        // The raw report is kept on the cart for listeners. equals ignores it.
        cartInformation.json = cartInformationObject.toString();
        // Analytics goes out for every report, including repeats and reports that arrive while no
        // listener is set. Only listener calls are de-duplicated.
        sendAnalyticsEvent(cartInformation, cartInformationObject);

        if (mCartInformationExtractionListener != null) {
            String viewId = cartInformationObject.optString("view_id");
            // isNewCart also records the cart, so it must run once per report and before the
            // listener call.
            if (isNewCart(cartInformation, viewId)) {
                FillrWebView view = mWebViewMapper.getWebViewForId(viewId);
                mCartInformationExtractionListener.onCartDetected(view.getWebView(), cartInformation);
            }
        }

        return true;
    }


    /**
     * The first cart for a view is always new and gets stored. A later one is new when it differs
     * under equals, which ignores timestamps, or when its timestamp is more than CACHE_TIMEOUT
     * past the stored cart's. The stored cart is replaced only when the new one counts as new.
     * Example: stored at 10000, an identical cart at 11500 has a gap of 1500 and is not new. The
     * same cart at 12100 has a gap of 2100 and is new, and it becomes the stored cart.
     */
    private boolean isNewCart(FillrCartInformation currentCart, String viewId) {
        boolean isNewCart = false;
        if (lastDetectedCart != null && currentCart != null) {
            FillrCartInformation lastCart = lastDetectedCart.get(viewId);
            if (lastCart == null) {
                isNewCart = true;
                this.lastDetectedCart.put(viewId, currentCart);
            } else {
                boolean greaterThanCacheTimeout = currentCart.currentTimestamp - lastCart.currentTimestamp > CACHE_TIMEOUT;

                if (!lastCart.equals(currentCart) || greaterThanCacheTimeout) {
                    isNewCart = true;
                }

                if (isNewCart) {
                    this.lastDetectedCart.put(viewId, currentCart);
                }
            }

        }

        return isNewCart;
    }

    @Override
    public Object newJNIInstance(FillrWebView webView) {
        // Each instance is an inner object of this class, so every view's interface shares the
        // listener, cache and version held here.
        return new FillrCartInformationExtractionJNI();
    }

    private void sendAnalyticsEvent(FillrCartInformation cartInformation, JSONObject extraInfoJSON) {
        if (mFillrAnalyticsManager != null) {
            // Href falls back to empty when no URL is present, value is the cart total as text or
            // empty, and extra info carries the full report JSON.
            AnalyticsEvent event = mFillrAnalyticsManager.createEvent();
            event.setType("cart_information_extraction");
            event.setCategory("Cart Information Extraction");
            event.setAction("Cart Detected");
            event.setHref(cartInformation.pageUrl != null ? cartInformation.pageUrl : "");
            event.setValue(cartInformation.total != null ? cartInformation.total.toString() : "");
            event.setExtraInfo(extraInfoJSON != null ? extraInfoJSON.toString() : "");

            mFillrAnalyticsManager.sendEvent(event);
        } else {
            BrowserSDKLogger.Companion.e("Could not send cart extraction event");
        }
    }

    @Override
    public String getWidgetInjectionJNI() {
        // Returns the constant name that goes with the object built by newJNIInstance.
        return jniName;
    }

    public interface FillrCartInformationExtractionListener {
        void onCartDetected(Object webView, FillrCartInformation cartInformation);
    }

    /**
     * Non-static, so each cart keeps a reference to the extraction object that built it. equals
     * and hashCode cover six fields and leave out currentTimestamp and json, which lets isNewCart
     * treat repeated reports of the same cart as equal.
     */
    public class FillrCartInformation {
        public final Integer total;
        public final String currency;
        public final ArrayList<FillrCartProduct> products;
        public final String pageUrl;
        public final String version;
        public final Integer cart_total_qty;
        public final long currentTimestamp;
        public String json;

        public FillrCartInformation(
                String pageUrl,
                Integer total,
                String currency,
                ArrayList<FillrCartProduct> products,
                String version,
                Integer cart_total_qty,
                long currentTimestamp
        ) {
            this.pageUrl = pageUrl;
            this.total = total;
            this.currency = currency;
            this.products = products;
            this.version = version;
            this.cart_total_qty = cart_total_qty;
            this.currentTimestamp = currentTimestamp;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FillrCartInformation)){
                return false;
            }

            FillrCartInformation that = (FillrCartInformation) other;

            // Products are compared element by element in order, so the same items in a different
            // order make a different cart.
            return
                    Objects.equals(total, that.total) &&
                    Objects.equals(currency, that.currency) &&
                    Objects.equals(products, that.products) &&
                    Objects.equals(pageUrl, that.pageUrl) &&
                    Objects.equals(version, that.version) &&
                    Objects.equals(cart_total_qty, that.cart_total_qty);
        }

        @Override
        public int hashCode() {
            return Objects.hash(total, currency, products, pageUrl, version, cart_total_qty);
        }
    }

    /**
     * Any field may be null: text fields when their key is missing, and numbers when missing,
     * negative or non-numeric.
     */
    public static class FillrCartProduct {
        public final String name;
        public final String url;
        public final String imageUrl;
        public final Integer itemPrice;
        public final Integer lineTotal;
        public final Integer quantity;

        public FillrCartProduct(String productName, String productUrl, String productImage, Integer itemPrice, Integer lineTotal, Integer quantity) {
            this.name = productName;
            this.url = productUrl;
            this.imageUrl = productImage;
            this.itemPrice = itemPrice;
            this.lineTotal = lineTotal;
            this.quantity = quantity;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FillrCartProduct)){
                return false;
            }

            FillrCartProduct that = (FillrCartProduct) other;

            return
                    Objects.equals(name, that.name) &&
                    Objects.equals(url, that.url) &&
                    Objects.equals(imageUrl, that.imageUrl) &&
                    Objects.equals(itemPrice, that.itemPrice) &&
                    Objects.equals(lineTotal, that.lineTotal) &&
                    Objects.equals(quantity, that.quantity);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, url, imageUrl, itemPrice, lineTotal, quantity);
        }
    }

    /**
     * JNI Class represents the JavascriptInterface called from the CS widget JS file
     */
    public class FillrCartInformationExtractionJNI {

        @JavascriptInterface
        public void cartDetected(String jsonData) {
            JSONObject rootObject;
            try {
                // A malformed payload, or a JSONException raised while building the cart, is
                // logged and the report is dropped.
                rootObject = new JSONObject(jsonData);
                onCartDetected(rootObject);
            } catch (JSONException e) {
                BrowserSDKLogger.Companion.e("Could not parse cart information from JNI");
            }
        }

        @JavascriptInterface
        public void versionDetected(String version) {
            BrowserSDKLogger.Companion.d("CS version", "from jni method: " + version);
            // Overwrites any cached value, so getVersion returns this value from then on without
            // scanning the widget source.
            FillrCartInformationExtraction.this.version = version;
        }
    }
}
