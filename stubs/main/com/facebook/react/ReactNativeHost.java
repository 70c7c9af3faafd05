// Stand-in for React Native: holds the app's package list and the one instance manager made from it.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (reactInstanceManager == null) {
      reactInstanceManager = new ReactInstanceManager(application, getPackages());
    }
    return reactInstanceManager;
  }

  /**
   * Never read here; React Native turns developer support on from it.
   */
  public abstract boolean getUseDeveloperSupport();

  protected String getJSMainModuleName() {
    return "index";
  }

  protected abstract List<ReactPackage> getPackages();
}
