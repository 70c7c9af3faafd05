/*
 * React Native bridge module whose one method multiplies two numbers and returns the product to
 * JavaScript through a promise.
 */
package com.fendedex

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class FendeDexModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * JavaScript looks up this module under NAME.
   */
  override fun getName(): String {
    return NAME
  }

  // Resolves the promise with the product of both numbers
  @ReactMethod
  fun multiply(a: Double, b: Double, promise: Promise) {
    promise.resolve(a * b)
  }

  companion object {
    const val NAME = "FendeDex"
  }
}
