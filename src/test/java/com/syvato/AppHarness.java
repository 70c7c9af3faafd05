/*
 * Base for the app tests: before each test it launches MainActivity through Robolectric's full
 * setup lifecycle and keeps the ReactInstanceManager from the application's ReactNativeHost.
 * Subclasses drive native modules with js or answer a started screen with answerScreen. Both
 * record the JS log length first, let the main looper run, then return only the lines appended
 * since, so each call sees just its own output.
 */
package com.syvato;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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

  /** Plays one JS call and lets posted work run; returns what reached JS meanwhile. */
  protected List<String> js(String call) throws Exception {
    int before = manager.getJsLog().size();
    manager.callFromJs(call);
    // Without idling, work a module posts to the main looper would not run, and its answer would
    // be missing from the returned lines.
    idle();
    return since(before);
  }

  /** Answers the screen a module started for a result, as the user would; returns what reached JS. */
  protected List<String> answerScreen(int resultCode, Intent data) {
    int before = manager.getJsLog().size();
    // Returns null when nothing was started for a result, which fails on the next line; callers
    // must first trigger a module that starts such a screen.
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(started.intent, resultCode, data);
    idle();
    return since(before);
  }

  private List<String> since(int before) {
    // Copied so the returned list stays fixed while the log keeps growing.
    return new ArrayList<>(manager.getJsLog().subList(before, manager.getJsLog().size()));
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
