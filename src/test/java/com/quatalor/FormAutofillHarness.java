/*
 * Gives each test a fresh SDK by nulling, through reflection, the static fields that hold the SDK,
 * analytics, client id, toggles, schema, profile store and event bus instances. It also empties
 * the API instance map, then starts a new VendorServer. After each test it stops whatever server
 * the field holds and restores the example page's display. Subclasses use app and server directly,
 * and may swap server for another object during a test.
 */
package com.quatalor;

import android.app.Application;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.analytics.metrics.FillrAPI;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.server.VendorServer;

import net.nordedex.ProfileStore_;
import net.nordedex.schema.Schema_;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Gives each test a fresh SDK, as a new process would have, and the vendor's stand-in server.
 * The SDK keeps process-wide singletons, which outlive a Robolectric test.
 */
public abstract class FormAutofillHarness {
  protected Application app;
  protected VendorServer server;

  @Before
  public void freshSdk() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Fields are looked up by name, so a renamed field fails here with NoSuchFieldException before
    // the test body runs.
    setStatic(Fillr.class, "instance", null);
    setStatic(FillrAnalyticsService.class, "_instance", null);
    setStatic(FillrAnalyticsService.class, "mClientID", null);
    setStatic(FeatureToggleManagerImp.class, "unleash", null);
    setStatic(Schema_.class, "instance_", null);
    setStatic(ProfileStore_.class, "instance_", null);
    setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
    Field apis = FillrAPI.class.getDeclaredField("instances");
    apis.setAccessible(true);
    ((Map<?, ?>) apis.get(null)).clear();
    server = new VendorServer().start();
  }

  @After
  public void stopServer() {
    // Stops the object currently in server, which may be one a test assigned after stopping the
    // started one.
    server.stop();
    com.quatalor.example.ExamplePage.restoreDisplay();
  }

  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }
}
