/*
 * Registers the app's own native modules with React Native, each built with the same React
 * context; it adds no view managers.
 */
package com.syvato;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.NetworkingModuleUtils;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules. Networking is the module with the app's User-Agent, in place of
 * React Native's default one.
 */
public class SyvaToPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Arrays.asList gives a fixed-size list, so React Native receives exactly these modules; a new
    // module must be added here to reach JavaScript.
    return Arrays.asList(
        new NativeOpenURL(reactContext),
        new ReactViewEvent(reactContext),
        new BadgeHelper(reactContext),
        new NativeAnalyticsHelper(reactContext),
        new DeviceInfoHelper(reactContext),
        NetworkingModuleUtils.createNetworkingModuleWithCustomClient(reactContext),
        new AfterpayCardHelper(reactContext),
        new SeonHelper(reactContext),
        new ThreatmetrixHelper(reactContext),
        new SamsungPayModule(reactContext),
        new ZendeskNative(reactContext),
        new ShieldHelper(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // No custom views are registered, so an immutable shared empty list is enough.
    return Collections.emptyList();
  }
}
