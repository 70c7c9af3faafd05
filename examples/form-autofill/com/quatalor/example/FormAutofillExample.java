// Start command of the form-autofill example (README): runs the example host under Robolectric
// against the vendor's stand-in server and plays its page: prints the toggles the SDK got, the
// widgets it downloaded and injected, the toolbar's state as fields are found and focused, the
// screen a tap opens, and what the stand-in received (captured values, cart analytics).
package com.quatalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.browsersdk.model.FillrWidget;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class FormAutofillExample {
  public static final String URL = "https://shop.example/checkout";
  public static final String FIELDS = "{\"fields\":[{\"field\":\"f1\",\"name\":\"fname\",\"label\":\"First name\"},"
      + "{\"field\":\"f2\",\"autocomplete\":\"email\"},{\"field\":\"f3\",\"name\":\"coupon\"}]}";

  public static void main(String[] args) {
    Result result = new JUnitCore().run(Host.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** Starts the host, its window focused and its widgets downloaded. */
  public static ExampleHostActivity startHost() throws InterruptedException {
    ActivityController<ExampleHostActivity> controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
    controller.windowFocusChanged(true);
    ExampleHostActivity host = controller.get();
    ExamplePage.await(() -> Fillr.getInstance().getWidgetManager().isWidgetAvailable(FillrWidget.WidgetType.MOBILE)
        && Fillr.getInstance().getWidgetManager().isWidgetAvailable(FillrWidget.WidgetType.CART_SCRAPER));
    return host;
  }

  @RunWith(RobolectricTestRunner.class)
  public static class Host {
    @Test
    public void run() throws Exception {
      VendorServer server = new VendorServer().start();
      try {
        ExampleHostActivity host = startHost();
        System.out.println("toggles\n" + FeatureToggleManagerImp.getInstance().getToggleCollectionAsStringOutput());
        for (FillrWidget.WidgetType type : FillrWidget.WidgetType.values()) {
          System.out.println("widget " + type + " available " + Fillr.getInstance().getWidgetManager().isWidgetAvailable(type));
        }

        ExamplePage page = new ExamplePage(host);
        page.load(URL);
        page.widget().checkFields(FIELDS);
        page.keyboard(true);
        page.widget().fieldFocused("{\"view_id\":\"" + Fillr.getInstance().getFillrWebView().getViewId() + "\"}", "f1");
        ExamplePage.await(() -> host.toolbar.getVisibility() == View.VISIBLE);
        System.out.println("toolbar " + (host.toolbar.getVisibility() == View.VISIBLE ? "shown" : "hidden")
            + " \"" + host.toolbar.getAutofillTextView().getText() + "\"");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PopupWindow tooltip = shadowOf(host.getApplication()).getLatestPopupWindow();
        System.out.println("tooltip " + (tooltip != null && tooltip.isShowing() ? "shown" : "not shown"));

        host.toolbar.performClick();
        page.widget().setFields(FIELDS);
        ExamplePage.settle();
        Intent screen = shadowOf(host).getNextStartedActivity();
        System.out.println("screen " + (screen == null ? null : screen.getComponent().getClassName()));

        page.widget().setValues(URL, "{\"fields\":{\"f1\":\"PersonalDetails.FirstName\"},\"values\":{\"f1\":\"Ada\"}}");
        ((FillrCartInformationExtraction.FillrCartInformationExtractionJNI) page.javascriptInterface(FillrCartInformationExtraction.jniName))
            .cartDetected("{\"page_url\":\"" + URL + "\",\"cart_total\":4200,\"currency\":\"AUD\",\"products\":[]}");
        FillrAnalyticsService analytics = FillrAnalyticsServiceBuilder.build(Fillr.getInstance());
        analytics.flushEvents(host);
        ExamplePage.await(() -> !server.posted("/v1/captured-values").isEmpty() && !server.analyticsEvents().isEmpty());

        for (String script : host.scripts) {
          System.out.println("script " + script.replace('\n', ' ').substring(0, Math.min(100, script.length())));
        }
        for (String request : server.requests()) {
          System.out.println("stand-in " + request);
        }
        System.out.println("captured " + server.posted("/v1/captured-values"));
        for (JSONObject event : server.analyticsEvents()) {
          System.out.println("analytics " + event.getString("event") + " " + event.getJSONObject("properties").optString("category"));
        }
      } finally {
        server.stop();
      }
    }
  }
}
