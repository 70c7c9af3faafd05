// Stand-in for ThreatMetrix's Android SDK (not served by the registries here): profiling settings.
package com.lexisnexisrisk.threatmetrix;

import android.content.Context;

public class TMXConfig {
  String orgId;
  String fpServer;
  Context context;
  long disabledOptions;

  public TMXConfig setOrgId(String orgId) {
    this.orgId = orgId;
    return this;
  }

  public TMXConfig setFPServer(String fpServer) {
    this.fpServer = fpServer;
    return this;
  }

  public TMXConfig setContext(Context context) {
    this.context = context;
    return this;
  }

  public TMXConfig disableOption(long option) {
    // The fp server and the disabled options are stored, but profiling here never reads them.
    this.disabledOptions |= option;
    return this;
  }
}
