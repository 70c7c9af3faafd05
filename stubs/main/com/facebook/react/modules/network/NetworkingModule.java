// Stand-in for React Native's networking module: runs JS's fetch requests on the given OkHttp
// client, with the default User-Agent where the request sets none, and sends the response to JS
// as the events RN's networking sends.
package com.facebook.react.modules.network;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkingModule extends ReactContextBaseJavaModule {
  private final String defaultUserAgent;
  private final OkHttpClient client;

  public NetworkingModule(ReactApplicationContext context, String defaultUserAgent, OkHttpClient client) {
    super(context);
    this.defaultUserAgent = defaultUserAgent;
    this.client = client;
  }

  @Override
  public String getName() {
    return "Networking";
  }

  /** headers: [[name, value], ...]; data: {string: body} or null. */
  @ReactMethod
  public void sendRequest(String method, String url, double requestId, ReadableArray headers,
      ReadableMap data, String responseType, boolean useIncrementalUpdates, double timeout,
      boolean withCredentials) {
    // responseType, useIncrementalUpdates and timeout are ignored here, while React Native applies
    // the timeout to the call and reads the body as text, base64 or blob by responseType.
    Request.Builder request = new Request.Builder().url(url);
    boolean hasUserAgent = false;
    for (Object header : headers.toArrayList()) {
      List<?> pair = (List<?>) header;
      hasUserAgent |= "user-agent".equalsIgnoreCase((String) pair.get(0));
      request.addHeader((String) pair.get(0), (String) pair.get(1));
    }
    if (!hasUserAgent && defaultUserAgent != null) {
      request.header("User-Agent", defaultUserAgent);
    }
    // Only a "string" body is sent, always as text/plain, and OkHttp writes that over any
    // Content-Type header added above; React Native also takes uri, formData, base64 and blob
    // bodies and uses the request's own Content-Type.
    RequestBody body = data != null && data.hasKey("string")
        ? RequestBody.create(data.getString("string"), MediaType.parse("text/plain")) : null;
    request.method(method, body);
    DeviceEventManagerModule.RCTDeviceEventEmitter emitter = getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    client.newCall(request.build()).enqueue(new okhttp3.Callback() {
      @Override
      public void onResponse(Call call, Response response) throws IOException {
        emitter.emit("didReceiveNetworkResponse", Arrays.asList(requestId, response.code(),
            response.headers().toMultimap(), url));
        emitter.emit("didReceiveNetworkData", Arrays.asList(requestId, response.body().string()));
        emitter.emit("didCompleteNetworkResponse", Arrays.asList(requestId, null));
      }

      @Override
      public void onFailure(Call call, IOException e) {
        emitter.emit("didCompleteNetworkResponse", Arrays.asList(requestId, e.getMessage()));
      }
    });
  }
}
