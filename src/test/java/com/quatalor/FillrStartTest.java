/*
 * Starts the example host activity and checks what the SDK got from the server: the feature
 * toggles and their decisions for URLs and the dev key. It also checks that tracked analytics
 * events reach the server. Each test gets a fresh SDK and server from the harness. awaitEvents
 * polls the server's record of events, because a flush does not deliver them before it returns.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.FeatureToggleManager;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.example.ExampleHostActivity;
import com.quatalor.server.VendorServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The SDK's start from the example host, its toggles and its analytics. */
@RunWith(RobolectricTestRunner.class)
public class FillrStartTest extends FormAutofillHarness {

  private ExampleHostActivity startHost() {
    // Creating and resuming the host is what starts the SDK, including its toggle fetch and dev
    // key.
    return Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
  }

  @Test
  public void startFetchesTheTogglesThatDecideForTheDevKeyAndUrl() throws Exception {
    startHost();
    FeatureToggleManager toggles = FeatureToggleManagerImp.getInstance();

    // The server records requests as "METHOD path status" strings.
    assertTrue(server.requests().contains("GET /client/features 200"));
    // The toggle dump puts one "Name: value" per line, beginning with DisableURL and
    // DisableTlsProxy.
    assertTrue(toggles.getToggleCollectionAsStringOutput().startsWith("DisableURL: true\nDisableTlsProxy: true"));
    // blocked.example is disabled by URL, while shop.example stays enabled.
    assertFalse(toggles.isUrlEnabled("https://www.blocked.example/login"));
    assertTrue(toggles.isUrlEnabled("https://shop.example/"));
    // Disabling for the dev key covers the checkout subdomain of shop.example but not the bare
    // domain.
    assertTrue(toggles.isAutofillDisabledForDevKeyUrl("https://checkout.shop.example/pay"));
    assertFalse(toggles.isAutofillDisabledForDevKeyUrl("https://shop.example/pay"));
    // DisableTlsProxy is on for the example's dev key.
    assertFalse(Fillr.getInstance().isGlobalTlsProxyEnabled());
    assertTrue(toggles.isAndroidNativeAutofillEnabled());
    assertFalse(toggles.isMappingCacheEnabled());
  }

  @Test
  public void withTheServerDownTheLocalCopyAnswers() throws Exception {
    startHost();
    // The server is stopped before the toggles are fetched again. An unstarted replacement is
    // assigned only so @After has something to stop.
    server.stop();
    server = new VendorServer();
    FeatureToggleManagerImp.getInstance().initFeatureToggles(app);

    // These answers come from the copy kept at startHost, since the re-fetch cannot reach the
    // server.
    assertFalse(FeatureToggleManagerImp.getInstance().isUrlEnabled("https://tracker.example/"));
    assertTrue(FeatureToggleManagerImp.getInstance().getToggleCollectionAsStringOutput().contains("MappingCache: false"));
  }

  @Test
  public void trackedEventsAreFlushedToTheApiWithKeyPackageAndDuration() throws Exception {
    ExampleHostActivity host = startHost();
    // The builder takes the SDK singleton, so this has to follow startHost.
    FillrAnalyticsService analytics = FillrAnalyticsServiceBuilder.build(Fillr.getInstance());
    // Starts a timer named "Successful". The fill-result event then carries a duration, while the
    // untimed bar event has none.
    analytics.timeEvent(host, "Successful");
    // The one field in this result becomes one event: param becomes label, pop_id 3 becomes the
    // string "3", and fill_id becomes fillId.
    Fillr.getInstance().trackEvent(FillrAnalyticsEvents.FillrFillResult, "{\"fill_id\":\"fill-1\",\"fields\":["
        + "{\"param\":\"PersonalDetails.FirstName\",\"pop_id\":3,\"successfully_filled\":true}]}");
    Fillr.getInstance().trackEvent(FillrAnalyticsEvents.FillrBarShown);
    analytics.flushEvents(host);

    // Two events, in the order they were tracked: the field result, then the bar shown.
    List<JSONObject> events = awaitEvents(2);
    JSONObject fill = events.get(0).getJSONObject("properties");
    assertEquals("Field Fill Result", fill.getString("category"));
    assertEquals("PersonalDetails.FirstName", fill.getString("label"));
    assertEquals("3", fill.getString("value"));
    assertEquals("fill-1", fill.getString("fillId"));
    assertTrue(fill.has("duration"));
    JSONObject bar = events.get(1).getJSONObject("properties");
    assertEquals("Fillr Bar Shown", events.get(1).getString("event"));
    // The bar event carries the example host's dev key and package name.
    assertEquals(ExampleHostActivity.DEV_KEY, bar.getString("devKey"));
    assertEquals("com.syvato", bar.getString("packageName"));
    assertFalse(bar.has("duration"));
  }

  @Test
  public void aClientIdAliasesTheDistinctIdOnce() throws Exception {
    ExampleHostActivity host = startHost();
    FillrAnalyticsService analytics = FillrAnalyticsServiceBuilder.build(Fillr.getInstance());
    // Setting a client id before tracking makes the flush begin with a $create_alias event.
    analytics.setClientID("client-7");
    Fillr.getInstance().trackEvent(FillrAnalyticsEvents.FillrBarShown);
    Fillr.getInstance().trackEvent(FillrAnalyticsEvents.FillrBarShown);
    analytics.flushEvents(host);

    // Three events: the alias, then two bar events. Only the first bar event carries clientId, and
    // the second has distinct_id equal to the client id instead.
    List<JSONObject> events = awaitEvents(3);
    assertEquals("$create_alias", events.get(0).getString("event"));
    assertEquals("client-7", events.get(0).getJSONObject("properties").getString("alias"));
    assertEquals("client-7", events.get(1).getJSONObject("properties").getString("clientId"));
    assertEquals("client-7", events.get(2).getJSONObject("properties").getString("distinct_id"));
    assertFalse(events.get(2).getJSONObject("properties").has("clientId"));
    // Resets the static client id. The harness also nulls mClientID before each test.
    analytics.setClientID(null);
  }

  private List<JSONObject> awaitEvents(int count) throws InterruptedException {
    // Polls up to 100 times at 50 ms each, about 5 s, and stops as soon as enough events have
    // arrived.
    for (int wait = 0; wait < 100 && server.analyticsEvents().size() < count; wait++) {
      Thread.sleep(50);
    }
    List<JSONObject> events = server.analyticsEvents();
    // Asserts the exact count, so extra events fail too, with the list as the failure message.
    assertEquals(events.toString(), count, events.size());
    return events;
  }
}
