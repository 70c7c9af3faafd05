/*
 * Sends a request through the Networking module to a local MockWebServer. It checks that the app's
 * User-Agent, built from the version code, Build.BRAND and Build.MODEL, is added, while the Accept
 * header supplied by JS is kept.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkingTest extends AppHarness {

  @Test
  public void jsRequestsCarryTheAppUserAgent() throws Exception {
    try (MockWebServer server = new MockWebServer()) {
      server.enqueue(new MockResponse().setBody("ok"));
      server.start();
      // Arguments follow the module's sendRequest order; the URL comes from the server, so it
      // carries the port just started.
      js("Networking.sendRequest [\"GET\", \"" + server.url("/v1/ping") + "\", 1, [[\"Accept\", \"text/plain\"]], null, \"text\", false, 0, false]");
      // Waits up to 10 seconds because the request runs off the test thread; a timeout yields
      // null, and the header read then fails the test.
      RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
      assertEquals("SyvaTo/5200 Android/" + Build.BRAND + "/" + Build.MODEL, request.getHeader("User-Agent"));
      assertEquals("text/plain", request.getHeader("Accept"));
    }
  }
}
