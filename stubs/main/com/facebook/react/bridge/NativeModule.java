// Stand-in for React Native (not served by the registries here): a module that JS calls by name.
package com.facebook.react.bridge;

/**
 * Only getName here; React Native's interface also declares initialize and invalidate.
 */
public interface NativeModule {
  String getName();
}
