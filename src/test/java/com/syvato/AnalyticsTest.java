/*
 * Checks that NativeAnalyticsHelper calls made from JS end up queued inside Leanplum, by reading
 * its private static startIssuedHandlers list through reflection and comparing the list's size
 * before and after two trackEvent calls.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;

import com.leanplum.internal.LeanplumInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppHarness {

  /** The app does not start Leanplum, so tracked events wait in Leanplum's queue for its start. */
  @Test
  public void trackedEventsReachLeanplum() throws Exception {
    // Read by reflection because the field is private; its size is taken as a baseline, since
    // earlier work may already have queued handlers.
    Field queue = LeanplumInternal.class.getDeclaredField("startIssuedHandlers");
    queue.setAccessible(true);
    List<?> pending = (List<?>) queue.get(null);
    int before = pending.size();
    js("NativeAnalyticsHelper.trackEvent [\"checkout\", {\"amount\": 25}]");
    js("NativeAnalyticsHelper.trackEvent [\"opened\", null]");
    assertEquals(before + 2, pending.size());
    // advanceTo takes null params too; before Leanplum's start it is only logged there.
    assertEquals(List.of(), js("NativeAnalyticsHelper.advanceTo [\"home\", null]"));
  }
}
