// Stand-in for React Native: the application-wide React context handed to every module.
package com.facebook.react.bridge;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactApplicationContext extends ReactContext {
  /**
   * React Native's constructor takes only the context.
   */
  public ReactApplicationContext(Context context, ReactInstanceManager instanceManager) {
    super(context.getApplicationContext(), instanceManager);
  }
}
