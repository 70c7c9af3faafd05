/*
 * A React Native native module that lets JavaScript send analytics calls to the Leanplum SDK. Each
 * bridged method forwards its arguments straight to the matching static Leanplum call, turning JS
 * maps into Java maps first.
 */
package com.syvato;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.leanplum.Leanplum;

public class NativeAnalyticsHelper extends ReactContextBaseJavaModule {

    public NativeAnalyticsHelper(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this exact string in NativeModules, so renaming it
        // breaks JS callers.
        return "NativeAnalyticsHelper";
    }

    @ReactMethod
    public void trackEvent(String eventName, ReadableMap params) {
        // With null params the name-only overload is used, because toHashMap cannot be called on
        // null.
        if (params != null) {
            Leanplum.track(eventName, params.toHashMap());
        } else {
            Leanplum.track(eventName);
        }
    }

    @ReactMethod
    public void advanceTo(String state, ReadableMap params) {
        // JS may send null params here too; the state is then advanced to by name alone.
        if (params != null) {
            Leanplum.advanceTo(state, params.toHashMap());
        } else {
            Leanplum.advanceTo(state);
        }
    }

    @ReactMethod
    public void setUserId(String userId) {
        Leanplum.setUserId(userId);
    }

    @ReactMethod
    public void setUserAttributes(ReadableMap params) {
        // Params must be non-null here, since toHashMap is called on it directly.
        Leanplum.setUserAttributes(params.toHashMap());
    }
}
