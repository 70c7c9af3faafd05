// Start command of the React Native stand-in: starts the app's Application and MainActivity under
// Robolectric (the Android host here), prints the root's launch options and the registered
// modules, then plays JS from the file given (one "Module.method [args]" a line). Screens that a
// module starts are printed; one started for a result is answered RESULT_OK with its own intent,
// as a user who accepts it.
package com.facebook.react;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.syvato.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

public class ReactNativeLauncher {
  public static void main(String[] args) {
    if (args.length > 0 && !args[0].isEmpty()) {
      System.setProperty("js.calls", args[0]);
    }
    Result result = new JUnitCore().run(App.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** Lets posted work run, then prints the screens started and accepts those that want a result. */
  public static void settle(Activity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    ShadowActivity shadow = shadowOf(activity);
    ShadowActivity.IntentForResult started;
    while ((started = shadow.getNextStartedActivityForResult()) != null) {
      if (started.requestCode < 0) {
        System.out.println("screen " + started.intent.toUri(0));
      } else {
        System.out.println("screen " + started.intent.toUri(0) + " for result " + started.requestCode);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, started.intent);
        shadowOf(Looper.getMainLooper()).idle();
      }
    }
    shadow.clearNextStartedActivities();
  }

  @RunWith(RobolectricTestRunner.class)
  public static class App {
    @Test
    public void run() throws Exception {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      ReactInstanceManager manager =
          ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
      System.out.println("modules " + manager.getModules().keySet());
      String file = System.getProperty("js.calls");
      if (file == null) {
        return;
      }
      for (String line : Files.readAllLines(Paths.get(file))) {
        if (line.isBlank() || line.startsWith("#")) {
          continue;
        }
        System.out.println("> " + line);
        manager.callFromJs(line);
        settle(activity);
      }
    }
  }
}
