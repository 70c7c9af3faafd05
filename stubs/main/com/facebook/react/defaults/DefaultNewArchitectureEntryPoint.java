// Stand-in for React Native: the new architecture is off, as BuildConfig.IS_NEW_ARCHITECTURE_ENABLED says.
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {
  public static boolean getFabricEnabled() {
    return false;
  }

  public static boolean getConcurrentReactEnabled() {
    return false;
  }
}
