/*
 * Returns a device fingerprint to JavaScript through a callback. getDeviceInfo configures the
 * shared SDK instance with logging and version code, binds it to the application context and an
 * optional session id, and then passes back the Base64 fingerprint.
 */
package com.syvato;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import io.seon.androidsdk.service.Seon;
import io.seon.androidsdk.service.SeonBuilder;

public class SeonHelper extends ReactContextBaseJavaModule {
  public SeonHelper(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "SeonHelper";
  }

  @ReactMethod
  public void getDeviceInfo(String sessionID, Callback callback) {
    // The instance comes from getInstance, so the settings below are applied again on every call.
    Seon seonBuilder = SeonBuilder.getInstance();
    seonBuilder.setLoggingEnabled(true);
    seonBuilder.setIncludeVersionCode(true);
    Seon seon = seonBuilder.withContext(getReactApplicationContext());
    // A null session id skips withSessionId.
    if (sessionID != null) {
      seon.withSessionId(sessionID);
    }
    // If getting the fingerprint throws, the stack trace is printed and the callback gets null.
    try {
      callback.invoke(seonBuilder.getFingerprintBase64());
    } catch (Exception e) {
      e.printStackTrace();
      callback.invoke((Object) null);
    }
  }
}
