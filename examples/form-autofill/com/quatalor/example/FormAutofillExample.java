// Start command of the form-autofill example (README): runs the example host under Robolectric
// against the vendor's stand-in server, then prints the toggles the SDK got, how they decide for
// a few URLs, and the analytics events the stand-in received.
package com.quatalor.example;

import android.app.Activity;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.FeatureToggleManager;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.server.VendorServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class FormAutofillExample {
  public static void main(String[] args) {
    Result result = new JUnitCore().run(Host.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @RunWith(RobolectricTestRunner.class)
  public static class Host {
    @Test
    public void run() throws Exception {
      VendorServer server = new VendorServer().start();
      try {
        Activity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        FeatureToggleManager toggles = FeatureToggleManagerImp.getInstance();
        System.out.println("toggles\n" + toggles.getToggleCollectionAsStringOutput());
        for (String url : new String[] {"https://shop.example/cart", "https://blocked.example/login"}) {
          System.out.println("url enabled " + url + " " + toggles.isUrlEnabled(url));
        }
        System.out.println("global TLS proxy " + Fillr.getInstance().isGlobalTlsProxyEnabled());

        Fillr.getInstance().trackEvent(FillrAnalyticsEvents.FillrBarShown);
        FillrAnalyticsService analytics = FillrAnalyticsServiceBuilder.build(Fillr.getInstance());
        analytics.flushEvents(host);
        for (int wait = 0; wait < 50 && server.analyticsEvents().isEmpty(); wait++) {
          Thread.sleep(100);
        }
        for (JSONObject event : server.analyticsEvents()) {
          System.out.println("analytics " + event);
        }
      } finally {
        server.stop();
      }
    }
  }
}
