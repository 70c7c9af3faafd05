// Stand-in for React Native: starts the React root for an activity with its launch options and
// passes the activity's lifecycle to the instance manager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  /** The root component's initial props. */
  protected Bundle getLaunchOptions() {
    return null;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  public ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  public void onCreate(Bundle savedInstanceState) {
    getReactInstanceManager().runApplication(getMainComponentName(), getLaunchOptions());
  }

  public void onResume() {
    getReactInstanceManager().onHostResume(activity);
  }

  public void onPause() {
    getReactInstanceManager().onHostPause();
  }

  public void onDestroy() {
    getReactInstanceManager().onHostDestroy();
  }

  /**
   * Empty here; React Native's delegate passes the result to the instance manager, which hands it
   * to the modules' activity listeners.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public boolean onNewIntent(Intent intent) {
    return false;
  }
}
