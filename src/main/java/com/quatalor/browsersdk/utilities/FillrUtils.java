/*
 * Stateless static helpers shared across the SDK: device identity and version checks, dp/pixel
 * conversion, keyboard hiding, lenient JSON parsing, a JSON POST, and a stream reader that the API
 * and toggle clients use to read answers. The display conversions read the system's display
 * metrics, not those of any context. The HTTP helper sends its request and hands back an open
 * connection, which the caller then reads and disconnects.
 */
package com.quatalor.browsersdk.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quatalor.browsersdk.FeatureToggleManagerImp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Device, view and data helpers of the browser SDK.
 */
public class FillrUtils {

    /** The device's Android ID, "NoAndroidID" when it can't be read. */
    public static String getAndroidID(Context context) {
        // The secure setting can come back null, and the fallback keeps callers from having to
        // check for it.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "NoAndroidID" : androidId;
    }

    public static boolean androidApiIceCreamSandwichOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static int convertDpToPixels(int dp) {
        // The cast truncates: 10 dp at density 2.625 is 26.25 px, which becomes 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static float convertPixelsToDp(int px) {
        // Float division keeps the fraction: 100 px at density 2.625 is about 38.1 dp.
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /** A page the toggles turn autofill off for (or no page yet) gets no toolbar. */
    public static boolean excludeByDomain(String url) {
        // The negation turns the toggle manager's "enabled for this URL" answer into "excluded".
        return !FeatureToggleManagerImp.getInstance().isUrlEnabled(url);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input service or a null view is skipped quietly, with no error.
        if (keyboard != null && view != null) {
            // A flags value of 0 hides the keyboard whether it was shown implicitly or explicitly.
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The JSON object in text, null when it is none. */
    public static JSONObject parsedJsonOrNull(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Text that is a JSON array, or malformed, throws here and so also gives null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Posts the JSON body to url, with the developer key when there is one; the request is sent. */
    public static HttpURLConnection postJson(String url, String body, String devKey) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (devKey != null) {
            connection.setRequestProperty("x-dev-key", devKey);
        }
        // Closing the output stream finishes the body. The connection itself stays open, so the
        // caller reads the answer and disconnects.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is read to its end in 4096-byte chunks and is never closed here, so the
        // caller closes it.
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        // The bytes are decoded once, at the end, so a multibyte UTF-8 character split across two
        // chunks still decodes correctly.
        return bytes.toString("UTF-8");
    }
}
