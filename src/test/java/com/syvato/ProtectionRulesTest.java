/*
 * Unit checks of the protection rules, run without the app harness. They cover when a stored token
 * counts as expired, how WildcardMatcher compares paths with patterns, the delays and timeouts the
 * two back-off policies hand out, and how HeadersResolver answers a header request in each
 * SdkPhase. Only the last test touches Android, through a StoreController on the Robolectric
 * application.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.norvomex.sdk.HeadersCallback;
import io.norvomex.sdk.RequestHeaderReason;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvara.DomainData;
import org.zalvara.ExponentialBackoffPolicy;
import org.zalvara.HeadersResolver;
import org.zalvara.LinearBackoffPolicy;
import org.zalvara.RetryParameter;
import org.zalvara.SdkPhase;
import org.zalvara.SdkState;
import org.zalvara.StoreController;
import org.zalvara.Token;
import org.zalvara.TokenExpiry;
import org.zalvara.WildcardMatcher;

import io.norvomex.sdk.Priority;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProtectionRulesTest {

  /**
   * Builds domain data whose token message expires lifetimeMs from now; a negative value gives an
   * expiry already in the past.
   */
  private static DomainData withToken(long lifetimeMs) throws Exception {
    String message = new JSONObject().put("token", "t").put("expiry", System.currentTimeMillis() + lifetimeMs).toString();
    return new DomainData("api.syvato.example", "ua", new Token(message), null, true, "path");
  }

  @Test
  public void tokenCountsOnlyWithinItsWindow() throws Exception {
    assertFalse(TokenExpiry.isExpired(withToken(3_600_000)));
    assertTrue(TokenExpiry.isExpired(withToken(-1_000)));
    // An expiry beyond TOKEN_WINDOW_MILLIS also counts as expired, so a token is valid only
    // between now and now plus the window.
    assertTrue(TokenExpiry.isExpired(withToken(TokenExpiry.TOKEN_WINDOW_MILLIS + 60_000)));
    // A missing token, or a token message that is not JSON, is treated as expired and does not
    // throw.
    assertTrue(TokenExpiry.isExpired(new DomainData("d", "ua", null, null, true, "p")));
    assertTrue(TokenExpiry.isExpired(new DomainData("d", "ua", new Token("not json"), null, true, "p")));
  }

  @Test
  public void wildcardsMatchCaseInsensitivelyWithBacktracking() {
    // Case is ignored, so /V1 matches /v1, and * spans the remaining segment.
    assertTrue(WildcardMatcher.matches("/v1/consumers/pre-approvals/42", "/V1/consumers/pre-approvals/*"));
    // Passes only with backtracking: the ab matched at the start must be given up so that the
    // pattern's ab lines up with the string's end.
    assertTrue(WildcardMatcher.matches("abab", "*ab"));
    assertTrue(WildcardMatcher.matches("abcd", "a?*"));
    // ? takes exactly one character, so a? fails on abc and a?* fails on a.
    assertFalse(WildcardMatcher.matches("abc", "a?"));
    assertFalse(WildcardMatcher.matches("a", "a?*"));
    assertTrue(WildcardMatcher.matches("/v1/x/cards", "*?/cards"));
    // A pattern with no wildcard must match the whole path, so a longer path fails.
    assertFalse(WildcardMatcher.matches("/v1/registrations/x", "/v1/registrations"));
  }

  @Test
  public void backOffGrowsThenStartsAgain() {
    ExponentialBackoffPolicy exponential = new ExponentialBackoffPolicy();
    RetryParameter first = exponential.computeNextParameter();
    // First step: 7 s delay and 10 s timeout; the second step gives 28 s and 12 s.
    assertEquals(7_000, first.nextDelayMs);
    assertEquals(10_000, first.timeoutMs);
    RetryParameter second = exponential.computeNextParameter();
    assertEquals(28_000, second.nextDelayMs);
    assertEquals(12_000, second.timeoutMs);
    for (int attempt = 3; attempt <= 21; attempt++) {
      // From the third attempt the timeout is 3000 × attempt², capped at 60000: 27000 at 3, 48000
      // at 4, then 60000 from 5 on (75000 is capped).
      assertEquals(Math.min(60_000, 3_000L * attempt * attempt), exponential.computeNextParameter().timeoutMs);
    }
    // After 21 attempts the sequence starts over with the first 7 s delay.
    assertEquals(7_000, exponential.computeNextParameter().nextDelayMs);

    LinearBackoffPolicy linear = new LinearBackoffPolicy();
    // The linear policy gives a fixed 5 s delay and 20 s timeout on each call; attempts reads 1
    // after seven calls, so its counter also restarts.
    for (int attempt = 1; attempt <= 7; attempt++) {
      RetryParameter parameter = linear.computeNextParameter();
      assertEquals(5_000, parameter.nextDelayMs);
      assertEquals(20_000, parameter.timeoutMs);
    }
    assertEquals(1, linear.attempts);
  }

  @Test
  public void headersAnswerByPhase() throws Exception {
    StoreController store = new StoreController(org.robolectric.RuntimeEnvironment.getApplication(), Priority.LOW);
    HeadersResolver resolver = new HeadersResolver();
    List<Object> answers = new ArrayList<>();
    HeadersCallback callback = new HeadersCallback() {
      @Override public void onSuccess(Map<String, String> headers) { answers.add(headers.keySet()); }
      @Override public void onFailure(RequestHeaderReason reason) { answers.add(reason.getStatusCode()); }
    };
    // The first request comes before any state change; each later one follows a phase change.
    resolver.requestHeaders(store, callback);
    for (SdkPhase phase : new SdkPhase[] {SdkPhase.PAUSE, SdkPhase.SLEEP_NETWORKDOWN, SdkPhase.SLEEP, SdkPhase.RETRY, SdkPhase.DONE}) {
      resolver.onStateChanged(new SdkState(phase, 0));
      resolver.requestHeaders(store, callback);
    }
    // Six requests have produced five answers by this point: failure codes 1 to 4 in answer order,
    // then, last, the two header names.
    assertEquals(List.of(1, 2, 3, 4, java.util.Set.of("x-kpsdk-v", "x-kpsdk-dv")), answers);

    resolver.onStateChanged(new SdkState(SdkPhase.START, 0));
    resolver.requestHeaders(store, callback);
    // The request made in START waits for an answer; the later RETRY change answers it with code
    // 4. The test polls for up to 2 s because the answer may arrive off the test thread.
    Thread.sleep(300);
    resolver.onStateChanged(new SdkState(SdkPhase.RETRY, 9));
    long deadline = System.currentTimeMillis() + 2000;
    while (answers.size() < 6 && System.currentTimeMillis() < deadline) {
      Thread.sleep(20);
    }
    assertEquals(4, answers.get(5));
  }
}
