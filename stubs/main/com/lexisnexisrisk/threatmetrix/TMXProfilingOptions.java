// Stand-in for ThreatMetrix's Android SDK: options of one profiling request.
package com.lexisnexisrisk.threatmetrix;

public class TMXProfilingOptions {
  String sessionId;

  public TMXProfilingOptions setSessionID(String sessionId) {
    this.sessionId = sessionId;
    return this;
  }
}
