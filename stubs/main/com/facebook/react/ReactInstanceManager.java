// Stand-in for React Native, which has no JS engine here. It creates the modules of the app's
// packages, runs the root with its launch options, passes host lifecycle to the modules, and plays
// JS: each line "Module.method [args as a JSON array]" calls that @ReactMethod as the bridge would.
// Everything that reaches JS (promise and callback results, events) is printed and kept in order.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private final Map<String, NativeModule> modules = new LinkedHashMap<>();
  private final List<String> jsLog = new CopyOnWriteArrayList<>();
  private ReactApplicationContext reactContext;

  public ReactInstanceManager(Application application, List<ReactPackage> packages) {
    this.application = application;
    this.packages = packages;
  }

  public synchronized ReactApplicationContext getCurrentReactContext() {
    return reactContext;
  }

  /**
   * Runs synchronously on the first lifecycle or JS call; React Native builds its context and
   * modules on a background thread.
   */
  private synchronized ReactApplicationContext createReactContextIfNeeded() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(application, this);
      for (ReactPackage reactPackage : packages) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          // A duplicate name silently replaces the earlier module; React Native throws unless the
          // module allows overriding.
          modules.put(module.getName(), module);
        }
      }
    }
    return reactContext;
  }

  public Map<String, NativeModule> getModules() {
    return modules;
  }

  /** Everything sent to JS so far, a line each. */
  public List<String> getJsLog() {
    return jsLog;
  }

  public void toJs(String line) {
    jsLog.add(line);
    System.out.println(line);
  }

  public void runApplication(String appKey, Bundle launchOptions) {
    createReactContextIfNeeded();
    toJs("run " + appKey + " " + Arguments.toJson(launchOptions));
  }

  public void onHostResume(Activity activity) {
    createReactContextIfNeeded().onHostResume(activity);
  }

  public void onHostPause() {
    createReactContextIfNeeded().onHostPause();
  }

  public void onHostDestroy() {
    createReactContextIfNeeded().onHostDestroy();
  }

  /** Calls "Module.method [args]" as JS would. */
  public void callFromJs(String line) throws Exception {
    String call = line.trim().split("\\s+", 2)[0];
    String json = line.trim().substring(call.length()).trim();
    JSONArray args = json.isEmpty() ? new JSONArray() : new JSONArray(json);
    int dot = call.lastIndexOf('.');
    createReactContextIfNeeded();
    NativeModule module = modules.get(call.substring(0, dot));
    if (module == null) {
      throw new IllegalArgumentException("No native module " + call.substring(0, dot));
    }
    Method method = null;
    for (Method candidate : module.getClass().getMethods()) {
      if (candidate.getName().equals(call.substring(dot + 1)) && candidate.isAnnotationPresent(ReactMethod.class)) {
        method = candidate;
      }
    }
    if (method == null) {
      throw new IllegalArgumentException("No @ReactMethod " + call);
    }
    List<Object> values = new ArrayList<>();
    int next = 0;
    for (Class<?> type : method.getParameterTypes()) {
      if (type == Promise.class) {
        values.add(new JsPromise(call));
      } else if (type == Callback.class) {
        values.add((Callback) results -> toJs(call + " callback " + Arguments.toJson(results)));
      } else {
        // Missing arguments become null; React Native rejects a call whose argument count differs
        // from the method's.
        values.add(toParameter(type, next < args.length() ? args.get(next++) : null));
      }
    }
    try {
      method.invoke(module, values.toArray());
    } catch (InvocationTargetException e) {
      // Only printed here; in React Native the exception is rethrown and fails the call.
      toJs(call + " threw " + e.getCause());
    }
  }

  private static Object toParameter(Class<?> type, Object json) throws Exception {
    Object value = Arguments.fromJson(json);
    if (value instanceof Double && (type == int.class || type == Integer.class)) {
      return ((Double) value).intValue();
    }
    return value;
  }

  private class JsPromise implements Promise {
    private final String call;

    JsPromise(String call) {
      this.call = call;
    }

    @Override
    public void resolve(Object value) {
      toJs(call + " resolve " + Arguments.toJson(value));
    }

    @Override
    public void reject(String code, String message) {
      toJs(call + " reject " + code + " " + message);
    }

    @Override
    public void reject(String code, Throwable throwable) {
      reject(code, String.valueOf(throwable.getMessage()));
    }
  }
}
