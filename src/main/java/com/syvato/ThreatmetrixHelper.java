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
    String threatxOrgId = map.getString("orgId");
    String threatxFPServer = map.getString("fingerprintServer");
    // Must run before doProfileRequest, because profiling uses the shared instance that is
    // initialised here.
    TMXConfig config = new TMXConfig()
      .setOrgId(threatxOrgId)
      .setFPServer(threatxFPServer)
      .setContext(getReactApplicationContext())
      .disableOption(4L);
    TMXProfiling.getInstance().init(config);
  }

  @ReactMethod
  public void doProfileRequest(String threatxSessionId, Callback callback) {
    TMXProfilingOptions options = new TMXProfilingOptions()
      .setSessionID(threatxSessionId);

    TMXEndNotifier notifier = new CompletionNotifier(callback);

    // The callback receives the session id as soon as profiling starts, not when it completes.
    TMXProfilingHandle prh = TMXProfiling.getInstance().profile(options, notifier);
    String tmsessionId = prh.getSessionID();
    callback.invoke(tmsessionId);
  }

  /**
   * Holds the callback but never invokes it, so the callback fires only once, from
   * doProfileRequest. The profiling result is dropped.
   */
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
