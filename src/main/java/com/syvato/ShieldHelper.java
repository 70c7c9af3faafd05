/*
 * Bridges the NorvoMex SDK to JavaScript. start initialises it once with a key and a list of
 * request configs, getHeaders resolves the SDK's headers as a map, and checkResponse passes a
 * response's status code and headers back to the SDK. Each method calls NorvoMex.getInstance with
 * the application context before making its static call.
 */
package com.syvato;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import io.norvomex.sdk.HeadersCallback;
import io.norvomex.sdk.NorvoMex;
import io.norvomex.sdk.RequestHeaderReason;
import io.norvomex.sdk.config.Config;
import io.norvomex.sdk.config.Method;

import java.util.HashMap;
import java.util.Map;

public class ShieldHelper extends ReactContextBaseJavaModule {
  /**
   * Once this flag is false, later start calls return without doing anything, even if they pass a
   * different key or base URL. It is volatile so a write on one thread is seen on others.
   */
  private volatile boolean firstTime = true;

  public ShieldHelper(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "ShieldHelper";
  }

  @ReactMethod
  public void start(String key, String baseUrl) {
    if (firstTime) {
      // The configs register POST requests on these ten paths, each under the baseUrl passed to
      // start.
      Config[] configs = {
        Config.create(Method.POST, baseUrl, "/v2/login/basic"),
        Config.create(Method.POST, baseUrl, "/v1/emails/lookup"),
        Config.create(Method.POST, baseUrl, "/v1/registrations"),
        Config.create(Method.POST, baseUrl, "/v1/reset-password/send"),
        Config.create(Method.POST, baseUrl, "/v1/consumers/change-email/start"),
        Config.create(Method.POST, baseUrl, "/v1/consumers/change-mobile/start"),
        Config.create(Method.POST, baseUrl, "/v1/consumers/cards/complete"),
        Config.create(Method.POST, baseUrl, "/v1/consumers/pre-approvals/*"),
        Config.create(Method.POST, baseUrl, "/v1/login/device"),
        Config.create(Method.POST, baseUrl, "/v1/consumers/pos-card/card-provision")
      };
      // The instance is fetched with the application context before init, and the return value is
      // not used.
      NorvoMex.getInstance(getReactApplicationContext());
      NorvoMex.init(key, configs);
      firstTime = false;
    }
  }

  @ReactMethod
  public void getHeaders(final Promise promise) {
    NorvoMex.getInstance(getReactApplicationContext());
    NorvoMex.getHeaders(new HeadersCallback() {
      @Override
      public void onSuccess(Map<String, String> headers) {
        WritableMap headersMap = Arguments.createMap();

        // Every header entry is copied into the map unchanged, under its own key.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          headersMap.putString(
            entry.getKey(),
            entry.getValue()
          );
        }

        promise.resolve(headersMap);
      }

      @Override
      public void onFailure(RequestHeaderReason requestHeaderReason) {
        // A failure resolves an empty map and drops the reason, so JavaScript always receives a
        // map.
        WritableMap headersMap = Arguments.createMap();

        promise.resolve(headersMap);
      }
    });
  }

  @ReactMethod
  public void checkResponse(int statusCode, ReadableMap headersMap){
    Map<String, String> headers = new HashMap<>();
    for (Map.Entry<String, Object> entry : headersMap.toHashMap().entrySet()) {
      // Values are converted with toString; a JavaScript number reaches this code as a Double, so
      // 5 becomes "5.0".
      headers.put(entry.getKey(), entry.getValue().toString());
    }
    NorvoMex.getInstance(getReactApplicationContext());
    NorvoMex.checkResponse(statusCode, headers);
  }
}
