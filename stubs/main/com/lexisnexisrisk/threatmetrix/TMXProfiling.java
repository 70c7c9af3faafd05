// Stand-in for ThreatMetrix's Android SDK. The fingerprint server can't be had here: a profiling
// request keeps its session (or makes one), and ends without reaching the server.
package com.lexisnexisrisk.threatmetrix;

import java.util.UUID;

public class TMXProfiling {
  private static final TMXProfiling INSTANCE = new TMXProfiling();
  private TMXConfig config;

  public static TMXProfiling getInstance() {
    return INSTANCE;
  }

  public synchronized void init(TMXConfig config) {
    if (config.orgId == null || config.context == null) {
      throw new IllegalArgumentException("ThreatMetrix needs an org id and a context");
    }
    this.config = config;
  }

  public synchronized TMXProfilingHandle profile(TMXProfilingOptions options, TMXEndNotifier notifier) {
    String sessionId = options.sessionId != null ? options.sessionId
        : UUID.randomUUID().toString().replace("-", "");
    // No request is made: after init every profile ends as a network timeout, and before init as
    // not yet.
    TMXStatusCode status = config == null ? TMXStatusCode.TMX_NOT_YET : TMXStatusCode.TMX_NETWORK_TIMEOUT_ERROR;
    new Thread(() -> notifier.complete(new TMXProfilingHandle.Result(sessionId, status))).start();
    return new TMXProfilingHandle(sessionId);
  }
}
