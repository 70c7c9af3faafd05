package com.syvato;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeLauncher;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher does and plays JS calls against it. */
public abstract class AppHarness {
  protected ActivityController<MainActivity> controller;
  protected MainActivity activity;
  protected ReactInstanceManager manager;

  @Before
  public void startApp() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    manager = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  /** Plays one JS call, lets posted work run and accepts started screens; returns what reached JS meanwhile. */
  protected List<String> js(String call) throws Exception {
    int before = manager.getJsLog().size();
    manager.callFromJs(call);
    ReactNativeLauncher.settle(activity);
    return new ArrayList<>(manager.getJsLog().subList(before, manager.getJsLog().size()));
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
