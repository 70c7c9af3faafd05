/*
 * Exercises the NorvoMex protection SDK end to end inside the app. ShieldHelper or NorvoMex.init
 * loads a challenge page into a ChallengeLoader's WebView. The test plays the page's part by
 * calling its localJS bridge directly, with pMessage carrying token JSON or with failedToLoad,
 * then checks readiness, headers, caching, retries and request interception. NorvoMex holds
 * process-wide state, so disposeProtection disposes it and resets the logger after every test.
 * Tests that need timed work, such as retries, run it with idle or advance on the main looper.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import io.norvomex.sdk.ClientCallback;
import io.norvomex.sdk.HeadersCallback;
import io.norvomex.sdk.NorvoMex;
import io.norvomex.sdk.NorvoMexInterface;
import io.norvomex.sdk.NorvoMexReadinessListener;
import io.norvomex.sdk.Priority;
import io.norvomex.sdk.RequestHeaderReason;
import io.norvomex.sdk.config.Config;
import io.norvomex.sdk.config.Method;
import io.norvomex.sdk.config.Protocol;
import io.norvomex.sdk.logger.LogEvent;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvara.CacheFileStore;
import org.zalvara.ChallengeLoader;
import org.zalvara.JsBridge;
import org.zalvara.SdkException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProtectionTest extends AppHarness {
  static final String CHALLENGE_PATH = "/149e9513-01fa-4fb0-aad4-566afd725d1b/2d206a39-8ed7-437e-a3be-862e0f06eea3/fp";
  static final String HOST = "api.syvato.example";

  @After
  public void disposeProtection() {
    NorvoMex.dispose();
    NorvoMex.logger(null, 16);
  }

  /**
   * Token JSON as the page would post it: the token plus an absolute expiry in epoch milliseconds;
   * e.g. 3_600_000 gives one hour from now.
   */
  static String tokenMessage(String token, long lifetimeMs) throws Exception {
    return new JSONObject().put("token", token).put("expiry", System.currentTimeMillis() + lifetimeMs).toString();
  }

  /** The challenge page's WebView of the newest loader. */
  static WebView page() {
    // Takes the last loader in the list, so the page checked is the one created most recently.
    List<ChallengeLoader> loaders = NorvoMexInterface.Companion.getLoaders();
    return loaders.get(loaders.size() - 1).getWebView();
  }

  static JsBridge localJs() {
    // The object the page calls back into; tests call it directly to stand in for the page's
    // answers.
    return (JsBridge) shadowOf(page()).getJavascriptInterface("localJS");
  }

  static void advance(long millis) {
    // Moves the main looper's clock forward and runs whatever comes due, so back-off delays pass
    // without real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * Starts protection for HOST from JS and feeds a one-hour token, so the domain is ready before
   * the test goes on.
   */
  private void startWithToken(String token) throws Exception {
    js("ShieldHelper.start [\"SyvaTo/5200\", \"" + HOST + "\"]");
    localJs().pMessage(tokenMessage(token, 3_600_000));
    idle();
  }

  @Test
  public void startLoadsTheChallengeAndTheTokenIsKeptAcrossClients() throws Exception {
    js("ShieldHelper.start [\"SyvaTo/5200\", \"" + HOST + "\"]");
    // The first load goes to the challenge path on HOST and carries the SDK version header.
    assertEquals("https://" + HOST + CHALLENGE_PATH, shadowOf(page()).getLastLoadedUrl());
    assertEquals("a-1.10.0", shadowOf(page()).getLastAdditionalHttpHeaders().get("x-kpsdk-v"));
    // The domain is not ready until the page posts a token.
    assertFalse(NorvoMex.INSTANCE.isReadyForDomain(HOST));

    localJs().pMessage(tokenMessage("token-1", 3_600_000));
    idle();
    assertTrue(NorvoMex.INSTANCE.isReadyForAllDomains());
    // The cache file is written off the test thread, so the test polls for up to 5 s before
    // starting a new client.
    long deadline = System.currentTimeMillis() + 5000;
    while (CacheFileStore.loadCache(activity).isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(20);
    }
    // A fresh init for the same host is ready at once, so the token was kept across clients
    // through the file cache.
    NorvoMex.init(activity, "SyvaTo/5200", null, Priority.LOW, Config.create(Method.POST, HOST, "/v2/login/basic"));
    assertTrue(NorvoMex.INSTANCE.isReadyForDomain(HOST));

    // deleteData clears both readiness and the file cache.
    NorvoMex.INSTANCE.getNorvoMex().deleteData();
    assertFalse(NorvoMex.INSTANCE.isReadyForDomain(HOST));
    assertTrue(CacheFileStore.loadCache(activity).isEmpty());
  }

  @Test
  public void headersComeFromTheTokenAndAnAnsweredChallengeLoadsItAgain() throws Exception {
    startWithToken("token-1");
    List<String> headers = js("ShieldHelper.getHeaders");
    assertTrue(headers.toString(), headers.get(0).contains("\"x-kpsdk-token\":\"token-1\""));
    // mergeHeaders adds the token header and keeps the headers the caller passed in.
    Map<String, String> merged = NorvoMex.INSTANCE.mergeHeaders(HOST, Map.of("Accept", "application/json"));
    assertEquals("token-1", merged.get("x-kpsdk-token"));
    assertEquals("application/json", merged.get("Accept"));

    // A 200 keeps the domain ready, while a 429 takes readiness away until the page posts a new
    // token.
    js("ShieldHelper.checkResponse [200, {\"content-type\": \"application/json\"}]");
    assertTrue(NorvoMex.INSTANCE.isReadyForDomain(HOST));
    js("ShieldHelper.checkResponse [429, {\"retry-after\": 5}]");
    assertFalse(NorvoMex.INSTANCE.isReadyForDomain(HOST));
    // The new token replaces the old one in what getHeaders returns.
    localJs().pMessage(tokenMessage("token-2", 3_600_000));
    idle();
    assertTrue(js("ShieldHelper.getHeaders").get(0).contains("\"x-kpsdk-token\":\"token-2\""));
  }

  @Test
  public void failuresAreRetriedAfterTheBackOffAndReportedMeanwhile() throws Exception {
    List<String> readiness = new ArrayList<>();
    List<LogEvent> logged = new ArrayList<>();
    // The second argument acts as a ceiling: every collected event has level 2 or lower.
    NorvoMex.logger(logged::add, 2);
    NorvoMex.getInstance(activity);
    NorvoMex.init(activity, "SyvaTo/5200", new NorvoMexReadinessListener() {
      @Override public void onReady() { readiness.add("ready"); }
      @Override public void onInitialisationInProgress() { readiness.add("in progress"); }
      @Override public void onUnreachableServer(int errorCode) { readiness.add("unreachable " + errorCode); }
    }, Priority.LOW, Config.create(Method.POST, HOST, "/v2/login/basic"));
    idle();
    // The page reports a load failure; the listener hears RETRY, and an event with code 2300 is
    // logged.
    localJs().failedToLoad();
    assertEquals("unreachable " + NorvoMexReadinessListener.RETRY, readiness.get(readiness.size() - 1));
    assertTrue(logged.stream().allMatch(event -> event.getLogLevel() <= 2) && logged.stream().anyMatch(event -> event.getLogCode() == 2300L));
    List<RequestHeaderReason> reasons = new ArrayList<>();
    // While a retry is pending, getHeaders fails with a RETRY reason, and the JS side resolves
    // with an empty object rather than rejecting.
    NorvoMex.getHeaders(new HeadersCallback() {
      @Override public void onSuccess(Map<String, String> headers) { }
      @Override public void onFailure(RequestHeaderReason reason) { reasons.add(reason); }
    });
    assertEquals(List.of(new RequestHeaderReason(NorvoMexReadinessListener.RETRY)), reasons);
    assertEquals(List.of("ShieldHelper.getHeaders resolve {}"), js("ShieldHelper.getHeaders"));

    // Blanks the page, so the reload after the back-off shows up as a change of the last loaded
    // URL.
    page().loadUrl("about:blank");
    // 7 s matches the first exponential delay in ProtectionRulesTest; 10 s more passes its 10 s
    // timeout with no token, and the timeout is logged.
    advance(7_000);
    assertEquals("https://" + HOST + CHALLENGE_PATH, shadowOf(page()).getLastLoadedUrl());
    advance(10_000);
    assertTrue(logged.stream().anyMatch(event -> event.getExtraMessage().contains("no token in time")));

    // A token posted after the timeout with a 23-hour lifetime does not make the domain ready; the
    // listener hears PROTECTION_FAILED instead.
    localJs().pMessage(tokenMessage("late", 23 * 3_600_000L));
    assertEquals("unreachable " + NorvoMexReadinessListener.PROTECTION_FAILED, readiness.get(readiness.size() - 1));
    // 28 s matches the second exponential delay, after which a normal token brings the listener to
    // ready.
    advance(28_000);
    localJs().pMessage(tokenMessage("token-3", 3_600_000));
    idle();
    assertEquals("ready", readiness.get(readiness.size() - 1));
    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    // Losing the network, signalled through every registered callback, moves the listener to
    // NETWORK_NOT_AVAILABLE.
    shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onLost(connectivity.getActiveNetwork()));
    assertEquals("unreachable " + NorvoMexReadinessListener.NETWORK_NOT_AVAILABLE, readiness.get(readiness.size() - 1));
  }

  @Test
  public void interceptorAndProtectAddHeadersToMatchingRequestsOnly() throws Exception {
    try (MockWebServer server = new MockWebServer()) {
      for (int i = 0; i < 4; i++) {
        server.enqueue(new MockResponse().setBody("{}"));
      }
      server.start();
      // Host and port together form the protected domain; Protocol.HTTP lets the plain
      // MockWebServer URL match.
      String domain = server.getHostName() + ":" + server.getPort();
      NorvoMex.init(activity, "SyvaTo/5200", null, Priority.LOW,
          Config.create(Protocol.HTTP, Method.POST, domain, "/v1/consumers/pre-approvals/*"));
      idle();
      localJs().pMessage(tokenMessage("token-9", 3_600_000));
      idle();

      OkHttpClient client = new OkHttpClient.Builder().addInterceptor(NorvoMex.obtainInterceptor(2000)).build();
      RequestBody body = RequestBody.create("{}", MediaType.parse("application/json"));
      // This path differs from the pattern only in case and is a POST, so it is protected; the
      // same path as a GET and a POST to an unmatched path are not.
      client.newCall(new Request.Builder().url(server.url("/V1/Consumers/Pre-Approvals/42")).post(body).build()).execute().close();
      client.newCall(new Request.Builder().url(server.url("/v1/consumers/pre-approvals/42")).build()).execute().close();
      client.newCall(new Request.Builder().url(server.url("/v1/registrations")).post(body).build()).execute().close();
      // Requests arrive in send order, since each call finishes before the next one starts.
      assertEquals("token-9", server.takeRequest(5, TimeUnit.SECONDS).getHeader("x-kpsdk-token"));
      assertNull(server.takeRequest(5, TimeUnit.SECONDS).getHeader("x-kpsdk-token"));
      assertNull(server.takeRequest(5, TimeUnit.SECONDS).getHeader("x-kpsdk-token"));

      HttpURLConnection connection = (HttpURLConnection) new URL(server.url("/v1/consumers/pre-approvals/7").toString()).openConnection();
      connection.setRequestMethod("POST");
      CompletableFuture<String> protectedWith = new CompletableFuture<>();
      // protect runs on its own thread and reports through the callback; the future captures the
      // header set on the connection, or the failure reason.
      new Thread(() -> NorvoMex.INSTANCE.protect(connection, new ClientCallback() {
        @Override public void onSuccess() { protectedWith.complete(connection.getRequestProperty("x-kpsdk-token")); }
        @Override public void onFailure(RequestHeaderReason reason) { protectedWith.complete("failed " + reason); }
      })).start();
      assertEquals("token-9", protectedWith.get(5, TimeUnit.SECONDS));
    }
  }

  @Test
  public void updateProtectsTheNewOriginsAndDisposeEndsProtection() throws Exception {
    startWithToken("token-1");
    // update switches the user agent and the protected origin; the page reloads on the new host,
    // and readiness drops until its token arrives.
    NorvoMex.update("SyvaTo/5201", Config.create(Method.POST, "auth.syvato.example", "/v1/login/device"));
    idle();
    assertFalse(NorvoMex.INSTANCE.isReadyForAllDomains());
    assertEquals("https://auth.syvato.example" + CHALLENGE_PATH, shadowOf(page()).getLastLoadedUrl());
    assertEquals("SyvaTo/5201", page().getSettings().getUserAgentString());
    localJs().pMessage(tokenMessage("token-auth", 3_600_000));
    idle();
    assertTrue(NorvoMex.INSTANCE.isReadyForAllDomains());

    NorvoMex.dispose();
    // After dispose, queries on INSTANCE throw SdkException instead of answering.
    assertThrows(SdkException.class, () -> NorvoMex.INSTANCE.isReadyForDomain(HOST));
  }
}
