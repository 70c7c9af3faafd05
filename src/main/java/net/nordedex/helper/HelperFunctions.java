/*
 * Static helpers for hiding the soft keyboard, masking strings with bullet characters, converting
 * between dp, sp and pixels, deleting a stored image, and assembling a multi-line build report.
 * The report runs through getQaBuildInfo, which calls getParentAppVersion, the SDK singleton's
 * getters, reflection-based appendVersion for optional version methods, getAvailableWidgets and
 * the feature toggle manager. Each item becomes one "Label: value" line. No method keeps state
 * between calls, and dp2px also sizes views in the dialog and image helpers.
 */
package net.nordedex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrWidget;
import com.quatalor.browsersdk.model.FillrWidgetManager;
import com.quatalor.core.ErrorReportHandler;

import java.io.File;
import java.lang.reflect.Method;

import net.nordedex.DLog;
import net.nordedex.schema.BaseSchema;
import net.nordedex.schema.Schema_;

public class HelperFunctions {

    /**
     * Hides the keyboard only when the activity has a focused view, since the window token comes
     * from that view; flag 0 hides it even if it was forced open.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View currentFocus = activity.getCurrentFocus();

            if (currentFocus != null) {
                InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMgr != null) {
                    inputMgr.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Context context, View targetView) {
        if (targetView != null) {
            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                inputMgr.hideSoftInputFromWindow(targetView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Replaces leading characters with bullets and returns a string of the same length. A positive
     * mask bullets that many leading characters, zero bullets all of them, and a negative mask
     * leaves its absolute value unmasked at the end. For "abcdef", mask 3 gives •••def, mask -2
     * gives ••••ef and mask 0 gives ••••••. A negative mask at least as long as the value leaves
     * it unchanged; null and empty input are returned as given.
     */
    public static String maskValuesIfNecessary(String value, int mask) {
        if (value == null || value.equals(""))
            return value;

        if (value.length() > 0) {
            int length;

            if (mask < 0) {
                length = value.length() - Math.abs(mask);
            } else if (mask == 0) {
                length = value.length();
            } else {
                length = mask;
            }

            char[] maxLengthChar = value.toCharArray();

            int maxSubstring = length;
            // The bounds check makes a mask longer than the value bullet every character instead
            // of running past the array.
            for (int i = 0; i < maxSubstring; i++) {
                if (i < maxLengthChar.length) {
                    maxLengthChar[i] = '\u2022';
                }
            }

            return new String(maxLengthChar);
        }

        return value;
    }

    /**
     * Returns each available widget type name followed by ", ", the last one included. An SDK with
     * no available types gives an empty string, while a missing instance or widget manager gives
     * the fixed "No widgets" text; unavailable types are only logged.
     */
    public static String getAvailableWidgets() {

        Fillr fillr = Fillr.getInstance();

        if (fillr == null || fillr.getWidgetManager() == null) {
            return "No widgets";
        }

        StringBuilder stringBuilder = new StringBuilder();
        FillrWidgetManager fillrWidgetManager = fillr.getWidgetManager();
        for (FillrWidget.WidgetType type : FillrWidget.WidgetType.values()) {
            if (fillrWidgetManager.isWidgetAvailable(type)) {
                stringBuilder.append(type.name()).append(", ");
            } else {
                DLog.d("Widget is not available:  " + type.name());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Looks up a public no-argument method by name through reflection, so a line is added only
     * when the handler's class has that method. Any Throwable returns initial unchanged; otherwise
     * prefix, result and a newline are appended, and a null result prints as "null".
     */
    private static String appendVersion(String initial, String prefix, String method, Fillr handler) {
        try {
            Method sourceVersion = handler.getClass().getMethod(method);
            Object result = sourceVersion.invoke(handler);
            initial += prefix + result + "\n";
        } catch (Throwable ignored) {

        }
        return initial;
    }

    /**
     * Returns the running package's versionName, or the empty string after reporting a failed
     * lookup.
     */
    public static String getParentAppVersion(Context context) {
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * For the two package names checked below, the host app's versionName is put before the
     * embedded version; a failed lookup is reported and leaves the empty string.
     */
    public static String getFillrVersion(Context context) {
        String buildInfo = "";
        try {
            String versionDot = "10.5.0";
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if ("com.quatalor".equals(packageInfo.packageName) || "com.quatalor.dolphin".equals(packageInfo.packageName)) {
                buildInfo = "Fillr App Version: " + packageInfo.versionName + ", Fillr Embedded Version: " + versionDot;
            } else {
                buildInfo = "Fillr Embedded Version: " + versionDot;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
        }
        return buildInfo;
    }

    /**
     * Returns null when no schema instance is available.
     */
    public static String getSchemaVersion(Context context) {
        String version = null;

        BaseSchema baseSchema = Schema_.getInstance_(context);
        if (baseSchema != null) {
            version = baseSchema.getVersion();
        }

        return version;
    }

    /**
     * Header lines are built before the try block, so they survive an SDK failure. Inside it, each
     * += stores the grown string before the next call, so an exception keeps the lines appended so
     * far and drops the rest; a null SDK instance fails at the first getter.
     */
    public static String getQaBuildInfo(Context context) {
        final String FEATURE_TOGGLE_FEATURE = "Feature Toggles";
        final String NEWLINE = "\n";
        final String COLON_SPACE = ": ";
        final String COLON_NEWLINE = ": \n\n";
        String buildInfo;

        boolean useSandboxApi = Fillr.getInstance() != null && Fillr.getInstance().isUseSandboxApi();

        // The mapping-cache toggle picks between the cache and API hosts, and the sandbox flag on
        // the next line overrides both.
        String endpointUrl = FeatureToggleManagerImp.getInstance().isMappingCacheEnabled()
                ? "https://cache.vendor.example" : "https://api.vendor.example";

        endpointUrl = useSandboxApi ? "https://sandbox.vendor.example" : endpointUrl;

        buildInfo = "\nClient App Version" + COLON_SPACE + getParentAppVersion(context) + NEWLINE;

        buildInfo += "Endpoint" + COLON_SPACE + endpointUrl + NEWLINE;

        buildInfo += "Flavour" + COLON_SPACE + "fillrEmbeddedLite" + NEWLINE;

        buildInfo += "Variant" + COLON_SPACE + "release" + NEWLINE;

        try {
            Fillr fillrManager = Fillr.getInstance();

            buildInfo += "Mobile Widget Version" + COLON_SPACE + fillrManager.getAutofillWidgetVersion() + NEWLINE;

            buildInfo += "Cart Scraper Version" + COLON_SPACE + fillrManager.getCartScraperVersion().replaceAll("\"", "") + NEWLINE;

            // These two versions go through appendVersion, so a missing method drops only its own
            // line instead of ending the report.
            buildInfo = appendVersion(buildInfo, "Page Classifier Version" + COLON_SPACE, "pageClassifierVersion", fillrManager);

            buildInfo = appendVersion(buildInfo, "Order Scraper Version" + COLON_SPACE, "orderScraperVersion", fillrManager);

            buildInfo += "Widget Source" + COLON_SPACE + fillrManager.getWidgetSource() + NEWLINE;

            buildInfo += "Widget URL" + COLON_SPACE + "https://widget.vendor.example/widget/android/sdk/Widget-Android.js.gz" + NEWLINE;

            buildInfo += "Cart Scraper Widget URL" + COLON_SPACE + "https://cart-scraper.vendor.example/widget/cart-information-extraction/CartScraperWidget.js.gz" + NEWLINE;

            buildInfo += "Abandonment Tracking Widget URL" + COLON_SPACE + "N/A (deprecated)" + NEWLINE;

            buildInfo += "Dev Key" + COLON_SPACE + fillrManager.getDeveloperKey() + NEWLINE;

            buildInfo += "Secret Key" + COLON_SPACE + fillrManager.getSecretKey() + NEWLINE;

            buildInfo += "Affiliates Enabled" + COLON_SPACE + fillrManager.isAffiliateEnabled() + NEWLINE;

            buildInfo += "Fill Mode" + COLON_SPACE + fillrManager.getFillMode() + NEWLINE;

            buildInfo += "Cart Information Extraction" + COLON_SPACE + fillrManager.cartInformationExtractionEnabled() + NEWLINE;

            buildInfo += "Available widgets" + COLON_SPACE + getAvailableWidgets() + NEWLINE;

            // Toggles close the report as their own section: a blank line, the heading with a
            // colon, a blank line, then the manager's text.
            buildInfo += NEWLINE + FEATURE_TOGGLE_FEATURE + COLON_NEWLINE + FeatureToggleManagerImp.getInstance().getToggleCollectionAsStringOutput() + NEWLINE;
        } catch (Exception e) {
            ErrorReportHandler.reportException(e);

            DLog.d("Could not reference com.quatalor.browsersdk package to retrieve build info.");
        }

        return buildInfo;
    }

    /**
     * Multiplies by scaledDensity, which includes the user's font scale, with no rounding; at
     * scaledDensity 2.0, 14sp gives 28.0.
     */
    public static float sp2px(Resources resources, float sp){
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * Adding 0.5 makes a later int cast round to the nearest pixel: at density 1.5, 15dp gives
     * 23.0 and so 23, where 22.5 alone would cast to 22.
     */
    public static float dp2px(Resources resources, float dp){
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }


    /**
     * Divides by densityDpi / DENSITY_DEFAULT (160). At 320 dpi, 16 gives 8.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    /**
     * Targets the non-temporary file name in the app's internal files directory; a missing file is
     * skipped.
     */
    public static void deleteImage(Context context, String photoName) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        String path = contextWrapper.getFilesDir().getPath() + "/" + getFileName(photoName, false);
        File f = new File(path);

        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * "a1" becomes "a1.jpg", or "a1.tmp.jpg" when temporary.
     */
    private static String getFileName(String photoId, boolean temporary) {
        if (temporary) {
            photoId += ".tmp";
        }

        photoId += ".jpg";
        return photoId;
    }
}
