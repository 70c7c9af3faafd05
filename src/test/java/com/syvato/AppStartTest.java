/*
 * Checks what reaches JS when the app launches. The first log line runs the SyvaTo root with an
 * appSettings object built from resources. Pausing and resuming the activity emits view events.
 * The registered modules include library ones such as RNCardVerify and FendeDex. All checks read
 * the manager's JS log, which AppHarness.startApp fills during setup.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppHarness {

  @Test
  public void launchHandsAppSettingsFromResourcesToTheSyvaToRoot() throws Exception {
    // Index 0 holds the root's run line because setup already started the app; passing run as the
    // message prints the actual line on failure.
    String run = manager.getJsLog().get(0);
    assertTrue(run, run.startsWith("run SyvaTo "));
    JSONObject settings = new JSONObject(run.substring("run SyvaTo ".length())).getJSONObject("appSettings");
    assertEquals("OCEANIA", settings.getString("defaultRegion"));
    assertEquals("integration-gb", settings.getJSONObject("zendesk").getJSONObject("zendeskIntegrationId").getString("GB"));
    assertEquals("api-us.syvato.example", settings.getJSONObject("serverHostsByRegion").getString("NORTH_AMERICA"));
    assertEquals("zendesk-client-id-jwt", settings.getJSONObject("zendeskClassic").getString("clientId_JWT"));
    assertEquals("syvato.app.link", settings.getString("branchLinkHost"));
  }

  @Test
  public void hostLifecycleReachesJsAsViewEvents() {
    controller.pause();
    controller.resume();
    List<String> log = manager.getJsLog();
    // Only the last two log lines are checked, so events logged during setup don't matter; the
    // disappear event must come before the appear event.
    assertEquals("event viewDidDisappear null", log.get(log.size() - 2));
    assertEquals("event viewDidAppear null", log.get(log.size() - 1));
  }

  @Test
  public void libraryModulesAreRegisteredAndMultiplyResolvesTheProduct() throws Exception {
    assertTrue(manager.getModules().containsKey("RNCardVerify"));
    // The product of 6 and 7 is resolved as the double 42.0.
    assertEquals(List.of("FendeDex.multiply resolve 42.0"), js("FendeDex.multiply [6, 7]"));
  }
}
