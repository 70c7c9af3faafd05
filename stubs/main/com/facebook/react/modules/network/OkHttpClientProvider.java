// Stand-in for React Native: makes the OkHttp client that JS networking runs on.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
  public static OkHttpClient createClient() {
    // A plain OkHttp client with OkHttp's default timeouts, without the cookie jar that React
    // Native's client carries.
    return new OkHttpClient();
  }
}
