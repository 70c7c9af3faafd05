// Stand-in for React Native: the answer of a module method that JS awaits.
package com.facebook.react.bridge;

/**
 * React Native's Promise also has further reject overloads, such as code, message and throwable
 * together.
 */
public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);
}
