/*
 * Sets up the React Native host for the app and, at start, the Leanplum library.
 */
package com.syvato;

import android.app.Application;

import com.beldalio.RNCardVerifyPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.fendedex.FendeDexPackage;
import com.leanplum.Leanplum;

import java.util.Arrays;
import java.util.List;

/**
 * The React Native application: its host lists the app's own package and the library packages.
 */
public class MainApplication extends Application implements ReactApplication {

  /**
   * Created once with the application and returned on every getReactNativeHost call.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Developer support follows the build type, so release builds run without it.
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.asList(new SyvaToPackage(), new FendeDexPackage(), new RNCardVerifyPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The application context is handed to Leanplum before NativeOpenURL.registerLeanplum runs,
    // both once per process start.
    Leanplum.setApplicationContext(this);
    NativeOpenURL.registerLeanplum();
  }
}
