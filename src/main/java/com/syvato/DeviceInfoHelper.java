/*
 * Exposes build and device facts to JavaScript as constants of a native module, under the name
 * getName returns.
 */
package com.syvato;

import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives JS the app's version code and the device's brand and model as constants.
 */
public class DeviceInfoHelper extends ReactContextBaseJavaModule {

  public DeviceInfoHelper(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // The name JavaScript uses to find this module.
    return "DeviceInfoHelper";
  }

  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    // BuildConfig here is the app's own, from this package.
    constants.put("versionCode", BuildConfig.VERSION_CODE);
    constants.put("brandName", Build.BRAND);
    constants.put("modelName", Build.MODEL);
    return constants;
  }
}
