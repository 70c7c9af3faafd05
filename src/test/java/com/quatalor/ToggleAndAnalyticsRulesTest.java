/*
 * Checks the feature-toggle strategies against hand-built UnleashContext objects. Each strategy
 * decides from a parameter map and the context's properties. It may look for a matching dev key, a
 * URL containing a listed fragment, or a dev key tied to a domain, or it may hand out a JSON
 * config only to listed keys. It then checks the analytics service and the screen analytics
 * classes through a subscriber that collects each event. Those tests first set up
 * ExampleHostActivity, build the service with FillrAnalyticsServiceBuilder, and register null as
 * the subscriber when done.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.sdk.FillrFormApproveScreenAnalytics;
import com.quatalor.core.analytics.sdk.FillrPinScreenAnalytics;
import com.quatalor.embedded.core.analytics.sdk.MainScreenAnalytics;
import com.quatalor.example.ExampleHostActivity;
import com.quatalor.featuretoggle.UnleashContext;
import com.quatalor.featuretoggle.strategy.BlackListUrlStrategy;
import com.quatalor.featuretoggle.strategy.ConfigForDevKeysStrategy;
import com.quatalor.featuretoggle.strategy.DevKeyStrategy;
import com.quatalor.featuretoggle.strategy.DomainDevKeyStrategy;
import com.quatalor.featuretoggle.strategy.WhiteListUrlStrategy;
import com.google.gson.Gson;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The toggle strategies' rules, the analytics service's early returns and the screen event mappers. */
@RunWith(RobolectricTestRunner.class)
public class ToggleAndAnalyticsRulesTest extends FormAutofillHarness {

  /**
   * Arguments are read as key, value, key, value; an odd count would read past the end at pairs[i
   * + 1].
   */
  private static UnleashContext context(String... pairs) {
    Map<String, String> properties = new java.util.HashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      properties.put(pairs[i], pairs[i + 1]);
    }
    return new UnleashContext("user", "session", "address", properties);
  }

  @Test
  public void devKeyAndBlackListStrategies() {
    DevKeyStrategy devKey = new DevKeyStrategy();
    // The context's devkey property has to equal the devkey parameter; a different key, or no
    // devkey property at all, gives false.
    assertTrue(devKey.isEnabled(Map.of("devkey", "k2"), context("devkey", "k2")));
    assertFalse(devKey.isEnabled(Map.of("devkey", "k2"), context("devkey", "k3")));
    assertFalse(devKey.isEnabled(Map.of("devkey", "k2"), context("url", "k2")));

    BlackListUrlStrategy blackList = new BlackListUrlStrategy();
    // Each comma-separated entry is tried against the URL without regard to case, so "Tracker"
    // finds tracker.example. A context with no url property, or no context at all, gives false.
    assertTrue(blackList.isEnabled(Map.of("url_list", "ads.,Tracker"), context("url", "https://tracker.example/x")));
    assertFalse(blackList.isEnabled(Map.of("url_list", "ads.,tracker"), context("url", "https://shop.example/")));
    assertFalse(blackList.isEnabled(Map.of("url_list", "shop"), context("devkey", "k1")));
    assertFalse(blackList.isEnabled(Map.of("url_list", "shop")));
  }

  @Test
  public void domainDevKeyAndConfigStrategies() {
    DomainDevKeyStrategy domain = new DomainDevKeyStrategy();
    Map<String, String> parameters = Map.of("devkey", "k1,k2", "domainDevKey", "k1:shop,k2:news");
    // The key is read from dev_key, not devkey, as the last case shows, and must be in the devkey
    // list. The URL must then contain the domain paired with that key in "k1:shop,k2:news",
    // ignoring case: k1 with SHOP passes, k1 with news fails, and k3 is not listed.
    assertTrue(domain.isEnabled(parameters, context("dev_key", "k1", "url", "https://www.SHOP.example/cart")));
    assertFalse(domain.isEnabled(parameters, context("dev_key", "k1", "url", "https://news.example/")));
    assertFalse(domain.isEnabled(parameters, context("dev_key", "k3", "url", "https://shop.example/")));
    assertFalse(domain.isEnabled(parameters, context("devkey", "k1", "url", "https://shop.example/")));

    ConfigForDevKeysStrategy config = new ConfigForDevKeysStrategy();
    Map<String, String> configParameters = Map.of("devkey", "a,b", "config", "{\"x\":1}");
    // The config string comes back only for a devkey in the list; an unlisted key, or no devkey
    // parameter, gives null.
    assertEquals("{\"x\":1}", config.config(configParameters, context("devkey", "b")));
    assertNull(config.config(configParameters, context("devkey", "c")));
    assertNull(config.config(Map.of("config", "{\"x\":1}"), context("devkey", "b")));

    // A LinkedHashMap is used because Map.of rejects null values. The null next to url_list does
    // not stop the white list from matching.
    Map<String, String> unset = new java.util.LinkedHashMap<>();
    unset.put("other", null);
    unset.put("url_list", "shop");
    assertTrue(new WhiteListUrlStrategy().isEnabled(unset, context("url", "https://shop.example/")));
  }

  @Test
  public void analyticsServiceDropsWhatItCannotSend() {
    Robolectric.buildActivity(ExampleHostActivity.class).setup();
    FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
    List<AnalyticsEvent> sent = new ArrayList<>();
    service.registerSubscriber(sent::add);

    // Each of these three events is dropped before reaching the subscriber: one with a null
    // context, one that is null, and one sent while tracking is disabled.
    service.sendEvent(null, new AnalyticsEvent());
    service.sendEvent(app, null);
    service.setTrackingDisabled(true);
    service.sendEvent(app, new AnalyticsEvent());
    assertTrue(sent.isEmpty());

    service.setTrackingDisabled(false);
    AnalyticsEvent event = new AnalyticsEvent();
    event.setDevKey("someone-else");
    // With tracking back on, the delivered event carries the host's DEV_KEY in place of the dev
    // key set on it.
    service.sendEvent(app, event);
    assertEquals(ExampleHostActivity.DEV_KEY, sent.get(0).getDevKey());
    service.registerSubscriber(null);
  }

  @Test
  public void screenMappersBuildTheirEvents() {
    Robolectric.buildActivity(ExampleHostActivity.class).setup();
    ProfileStore profile = ProfileStore_.getInstance_(app);
    profile.setData("PersonalDetails.FirstName", "Ada");
    profile.store();
    List<String> sent = new ArrayList<>();
    FillrAnalyticsServiceBuilder.build().registerSubscriber(event -> sent.add(new Gson().toJson(event)));

    new FillrPinScreenAnalytics(app, null).sendEvent(FillrPinScreenAnalytics.create1stPin);
    // Code 99 matches no event and adds nothing, so these six calls yield the five events counted
    // below.
    new FillrPinScreenAnalytics(app, null).sendEvent(99);
    // The label given here, "settings", comes back as the event's label.
    new MainScreenAnalytics(Robolectric.buildActivity(ExampleHostActivity.class).get(), "settings")
        .sendEvent(MainScreenAnalytics.PinModalSkip);
    new FillrFormApproveScreenAnalytics(app).sendEvent(FillrFormApproveScreenAnalytics.initScreen);
    // The count 3 is sent as the label "3".
    FillrFormApproveScreenAnalytics.missingFieldsPrompt(app, 3);
    // No PIN is stored yet.
    new FillrPinScreenAnalytics(app, net.nordedex.preferences.AuthenticationStore_.getInstance_(app)).sendEvent(FillrPinScreenAnalytics.pinScreenAuth);

    // Events are serialised with Gson, so fields are checked as substrings; in the third event,
    // profileCompleteness is 100 × 1 / 17 ≈ 5.9, sent as 6.
    assertEquals(5, sent.size());
    assertTrue(sent.get(0).contains("\"screen\":\"SDK-SignUp Pin Screen\""));
    assertTrue(sent.get(0).contains("\"action\":\"Pin Entry Event 1\""));
    assertTrue(sent.get(1).contains("\"category\":\"PIN_MODAL\",\"action\":\"Pin Modal Skip\",\"label\":\"settings\""));
    // One filled field of the schema's seventeen leaves.
    assertTrue(sent.get(2), sent.get(2).contains("\"profileCompleteness\":6"));
    assertTrue(sent.get(3).contains("\"action\":\"Missing Fields Prompt\",\"label\":\"3\""));
    // With no stored PIN, the PIN screen's auth event reports the login as PIN_OFF.
    assertTrue(sent.get(4).contains("\"action\":\"LOGIN\",\"label\":\"PIN_OFF\""));
    FillrAnalyticsServiceBuilder.build().registerSubscriber(null);
  }
}
