package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.leanplum.ActionContext;
import com.leanplum.internal.LeanplumInternal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends AppHarness {

  @Before
  public void jsNotReadyYet() throws Exception {
    for (String name : new String[] {"isRNReady", "savedUri"}) {
      Field field = NativeOpenURL.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, name.equals("isRNReady") ? false : null);
    }
  }

  @Test
  public void inboxNotificationLinkIsKeptUntilRnReadyThenSent() throws Exception {
    activity.onNewIntent(new Intent(activity, MainActivity.class)
        .putExtra("inboxNotificationDeepLink", "syvato://inbox"));
    assertTrue(manager.getJsLog().stream().noneMatch(line -> line.contains("NativeOpenURL")));

    assertEquals(List.of("event NativeOpenURL {\"url\":\"syvato:\\/\\/inbox\"}"), js("NativeOpenURL.rnReady"));
    assertEquals(List.of(), js("NativeOpenURL.rnReady"));
  }

  @Test
  public void leanplumDeeplinkActionReachesJsWithoutControlCharacters() throws Exception {
    js("NativeOpenURL.rnReady");
    LeanplumInternal.triggerAction(new ActionContext("RN-Deeplink", Map.of("url", "syvato://shop/42\n\u0007"), "message-1"));
    idle();
    List<String> log = manager.getJsLog();
    assertEquals("event NativeOpenURL {\"url\":\"syvato:\\/\\/shop\\/42\"}", log.get(log.size() - 1));
  }
}
