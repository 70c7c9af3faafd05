// Stand-in for React Native: the default delegate; this stand-in has no new architecture to switch on.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName,
      boolean fabricEnabled, boolean concurrentReactEnabled) {
    // fabricEnabled and concurrentReactEnabled are dropped here, while React Native's delegate
    // uses them for the root view it creates.
    super(activity, mainComponentName);
  }
}
