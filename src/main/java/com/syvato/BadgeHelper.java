/*
 * Exposes a bridge method that sets the app icon badge count through an IUpdateBadgeNumber
 * implementation given the system notification manager.
 */
package com.syvato;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.syvato.badge.BaseUpdateBadgeNumber;
import com.syvato.badge.IUpdateBadgeNumber;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BadgeHelper extends ReactContextBaseJavaModule {
    private static final String TAG = "BadgeHelper";

    private final Context context;
    private static IUpdateBadgeNumber mUpdateBadgeNumber;

    public BadgeHelper(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        // The updater is static and is replaced, and wired to the notification manager again, each
        // time a module instance is created.
        mUpdateBadgeNumber = new BaseUpdateBadgeNumber();
        mUpdateBadgeNumber.setNotificationManager((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Override
    public String getName() {
        return "BadgeHelper";
    }

    @ReactMethod
    public void setBadgeCount(int count) {
        // Exceptions from the updater are logged and not rethrown, so JS callers never see a
        // failure.
        try {
            mUpdateBadgeNumber.setBadgeNumber(context, count);
        } catch (Exception e) {
            Log.e(TAG, "Exception about APP badge:", e);
        }
    }
}
