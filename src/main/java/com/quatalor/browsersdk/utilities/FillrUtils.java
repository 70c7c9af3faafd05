package com.quatalor.browsersdk.utilities;

import android.content.Context;
import android.provider.Settings;

/**
 * Device helpers of the browser SDK.
 */
public class FillrUtils {

    /** The device's Android ID, "NoAndroidID" when it can't be read. */
    public static String getAndroidID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "NoAndroidID" : androidId;
    }
}
