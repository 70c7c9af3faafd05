// Stand-in for ThreatMetrix's Android SDK: how a profiling request ended.
package com.lexisnexisrisk.threatmetrix;

public enum TMXStatusCode {
  TMX_OK,
  TMX_NOT_YET,
  TMX_NETWORK_TIMEOUT_ERROR
}
