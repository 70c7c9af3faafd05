/*
 * Connects JavaScript to the ThreatMetrix profiling SDK. configure initialises the shared
 * TMXProfiling instance with an org id, a fingerprint server and the application context.
 * doProfileRequest starts profiling for a session id and calls back with the session id taken from
 * the returned handle.
 */
package com.syvato;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lexisnexisrisk.threatmetrix.TMXConfig;
import com.lexisnexisrisk.threatmetrix.TMXEndNotifier;
import com.lexisnexisrisk.threatmetrix.TMXProfiling;
import com.lexisnexisrisk.threatmetrix.TMXProfilingHandle;
import com.lexisnexisrisk.threatmetrix.TMXProfilingOptions;

public class ThreatmetrixHelper extends ReactContextBaseJavaModule {
  public ThreatmetrixHelper(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "ThreatmetrixHelper";
  }

  @ReactMethod
  public void configure(ReadableMap map) {
    // The map keys are "orgId" and "fingerprintServer".
    String orgId = map.getString("orgId");
    String fingerprintServer = map.getString("fingerprintServer");
    TMXConfig config = new TMXConfig()
      .setOrgId(orgId)
      .setFPServer(fingerprintServer)
      .setContext(getReactApplicationContext())
      .disableOption(4L);
    TMXProfiling.getInstance().init(config);
  }

  @ReactMethod
  public void doProfileRequest(String sessionId, Callback callback) {
    TMXProfilingOptions options = new TMXProfilingOptions()
      .setSessionID(sessionId);

    // The notifier keeps the callback, but its complete method is empty.
    TMXEndNotifier notifier = new CompletionNotifier(callback);

    TMXProfilingHandle profilingHandle = TMXProfiling.getInstance().profile(options, notifier);
    // The callback runs as soon as profile returns, without waiting for profiling to complete, and
    // it receives the handle's session id.
    callback.invoke(profilingHandle.getSessionID());
  }

  private class CompletionNotifier implements TMXEndNotifier {
    private Callback callback;

    CompletionNotifier(Callback callback) {
      this.callback = callback;
    }

    @Override
    public void complete(TMXProfilingHandle.Result result) {
    }
  }
}
