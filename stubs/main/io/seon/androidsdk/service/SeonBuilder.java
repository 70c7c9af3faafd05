// Stand-in for Seon's Android SDK: the process-wide Seon instance.
package io.seon.androidsdk.service;

public class SeonBuilder {
  private static final Seon INSTANCE = new Seon();

  public static Seon getInstance() {
    return INSTANCE;
  }
}
