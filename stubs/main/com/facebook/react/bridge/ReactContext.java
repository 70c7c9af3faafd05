// Stand-in for React Native: the context modules live in. It knows the current activity, tells
// lifecycle listeners of host resume and pause, and hands JS-module calls to the instance manager.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.ReactInstanceManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
  private final ReactInstanceManager instanceManager;
  private final CopyOnWriteArraySet<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArraySet<>();
  private Activity currentActivity;

  public ReactContext(Context base, ReactInstanceManager instanceManager) {
    super(base);
    this.instanceManager = instanceManager;
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    // A listener added while the host is resumed is not told; React Native calls its onHostResume
    // at once.
    lifecycleListeners.add(listener);
  }

  public boolean hasActiveCatalystInstance() {
    return instanceManager.getCurrentReactContext() == this;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /** Every call on the returned object reaches JS as "event NAME payload" for an event emitter. */
  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
          }
          if (method.getName().equals("emit")) {
            instanceManager.toJs("event " + args[0] + " " + Arguments.toJson(args[1]));
          } else {
            instanceManager.toJs("js " + jsInterface.getSimpleName() + "." + method.getName() + " "
                + Arguments.toJson(args == null ? null : Arrays.asList(args)));
          }
          return null;
        });
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    for (LifecycleEventListener listener : lifecycleListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : lifecycleListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    currentActivity = null;
    for (LifecycleEventListener listener : lifecycleListeners) {
      listener.onHostDestroy();
    }
  }
}
