// Stand-in for ThreatMetrix's Android SDK: told when a profiling request ends.
package com.lexisnexisrisk.threatmetrix;

public interface TMXEndNotifier {
  void complete(TMXProfilingHandle.Result result);
}
