/*
 * Registers a React Native module named RNCardVerify; without ReactMethod members it gives
 * JavaScript no methods to call.
 */
package com.beldalio;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The card verify module as React Native registers it.
 */
public class RNCardVerifyModule extends ReactContextBaseJavaModule {

    public RNCardVerifyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNCardVerify";
    }
}
