/*
 * Formats a Bundle as text for logs.
 */
package com.quatalor.nativeautofill;

import android.os.Bundle;

/**
 * Logging helpers of the autofill service.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /** "{key=value, …}", or "null" for no bundle. */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // The separator goes in only once the builder holds more than the opening brace, so
            // the first entry gets none. A null value prints as "null".
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return text.append('}').toString();
    }
}
