// Start command of the form-autofill example (README): fills the profile from the file given
// (-Dform.profile), runs the example host under Robolectric against the vendor's stand-in server
// and plays its page with the form's fields from the file given (-Dform.fields): prints the toggles
// the SDK got, the widgets it downloaded and injected, the toolbar as a field gets focus, the
// fill-approval screen a tap opens (the PIN given, -Dform.pin, is entered, or created on first
// use), the mapped fields with the profile's values, the result returned and the values put into
// the page, and what the stand-in received (captured values, analytics).
package com.quatalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.view.autofill.AutofillManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.fragments.FillrFormApproveFragment;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.browsersdk.model.FillrWidget;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.nativeautofill.FillrNativeAutofillService;
import com.quatalor.server.VendorServer;
import com.quatalor.service.CaptureFieldsMappingService;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class FormAutofillExample {
  public static final String URL = "https://shop.example/checkout";
  public static final String FIELDS = "{\"fields\":[{\"field\":\"f1\",\"name\":\"fname\",\"label\":\"First name\"},"
      + "{\"field\":\"f2\",\"autocomplete\":\"email\"},{\"field\":\"f3\",\"name\":\"coupon\"}]}";

  public static void main(String[] args) {
    // Boolean.getBoolean reads the system property, so -Dform.native=true picks the Native run and
    // any other value, or none, the Host run.
    Result result = new JUnitCore().run(Boolean.getBoolean("form.native") ? Native.class : Host.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    // Exit status 0 when every test passed, 1 otherwise, after each failure's trace goes to
    // stderr.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** Starts the host, its window focused and its widgets downloaded. */
  public static ExampleHostActivity startHost() throws InterruptedException {
    // setup() takes the activity through create, start and resume and makes it visible; window
    // focus is given separately below.
    ActivityController<ExampleHostActivity> controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
    controller.windowFocusChanged(true);
    ExampleHostActivity host = controller.get();
    // await gives up after 5 s and its result is not checked, so the host is returned even if a
    // widget never became available.
    ExamplePage.await(() -> Fillr.getInstance().getWidgetManager().isWidgetAvailable(FillrWidget.WidgetType.MOBILE)
        && Fillr.getInstance().getWidgetManager().isWidgetAvailable(FillrWidget.WidgetType.CART_SCRAPER));
    return host;
  }

  static String read(String file) throws java.io.IOException {
    // Reads the whole file as UTF-8; a missing file throws IOException and fails the run.
    return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
  }

  /** Fills the profile from the file given with -Dform.profile, if any. */
  static void fillProfile() throws Exception {
    String profileFile = System.getProperty("form.profile", "");
    // Without -Dform.profile the stored profile is left untouched.
    if (!profileFile.isEmpty()) {
      JSONObject values = new JSONObject(read(profileFile));
      ProfileStore profile = ProfileStore_.getInstance_(RuntimeEnvironment.getApplication());
      // Each top-level key is copied with getString, and store() runs once after all of them.
      for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
        String key = keys.next();
        profile.setData(key, values.getString(key));
      }
      profile.store();
    }
  }

  /** Enters the PIN given with -Dform.pin (twice when the screen creates it) and waits for the approve screen. */
  static void enterPin(FESDKMainActivity screen) throws InterruptedException {
    String pin = System.getProperty("form.pin", "2468");
    EditText pinEntry = screen.findViewById(R.id.pin_entry);
    pinEntry.setText(pin);
    ExamplePage.settle();
    // After the first entry, a title showing the confirm-PIN text means the screen is creating a
    // PIN and wants it repeated; otherwise the first entry alone is used.
    if (((TextView) screen.findViewById(R.id.pin_title)).getText().toString().equals(screen.getString(R.string.com_quatalor_confirm_pin))) {
      pinEntry.setText(pin);
    }
    // An enabled fill button marks the approve screen as ready; await's 5 s limit applies and its
    // result is not checked.
    ExamplePage.await(() -> screen.findViewById(R.id.fill_view_fill_button).isEnabled());
  }

  /** Each row of the approve screen: "name = values". */
  static void printRows(FESDKMainActivity screen) {
    // Rows sit inside the first child of fragment_container's first child; each row's first two
    // children are read as TextViews (name, then values), and any other layout throws
    // ClassCastException.
    ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0)).getChildAt(0);
    for (int i = 0; i < list.getChildCount(); i++) {
      ViewGroup row = (ViewGroup) list.getChildAt(i);
      System.out.println("row " + ((TextView) row.getChildAt(0)).getText() + " = " + ((TextView) row.getChildAt(1)).getText());
    }
  }

  @RunWith(RobolectricTestRunner.class)
  public static class Host {
    @Test
    public void run() throws Exception {
      // Started before anything else and stopped in finally, so a failing step doesn't leave the
      // server running.
      VendorServer server = new VendorServer().start();
      try {
        String fields = read(System.getProperty("form.fields", "examples/form-fields.json"));
        fillProfile();

        ExampleHostActivity host = startHost();
        System.out.println("toggles\n" + FeatureToggleManagerImp.getInstance().getToggleCollectionAsStringOutput());
        for (FillrWidget.WidgetType type : FillrWidget.WidgetType.values()) {
          System.out.println("widget " + type + " available " + Fillr.getInstance().getWidgetManager().isWidgetAvailable(type));
        }

        ExamplePage page = new ExamplePage(host);
        // The steps run in the widget's order: page load, the form's fields checked, keyboard up,
        // then focus on field f1, the same field id setValues uses below.
        page.load(URL);
        page.widget().checkFields(fields);
        page.keyboard(true);
        // The focus message names the SDK's WebView by its view id, wrapped as {"view_id":"..."}.
        page.widget().fieldFocused("{\"view_id\":\"" + Fillr.getInstance().getFillrWebView().getViewId() + "\"}", "f1");
        ExamplePage.await(() -> host.toolbar.getVisibility() == View.VISIBLE);
        System.out.println("toolbar " + (host.toolbar.getVisibility() == View.VISIBLE ? "shown" : "hidden")
            + " \"" + host.toolbar.getAutofillTextView().getText() + "\"");
        // Moves the main looper's clock on by one second, so work posted with a delay of up to 1 s
        // runs before the tooltip is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PopupWindow tooltip = shadowOf(host.getApplication()).getLatestPopupWindow();
        System.out.println("tooltip " + (tooltip != null && tooltip.isShowing() ? "shown" : "not shown"));

        // A tap: the widget sends the form's fields and the fill-approval screen opens.
        host.toolbar.performClick();
        page.widget().setFields(fields);
        ExamplePage.settle();
        // Robolectric doesn't launch started activities, so the fill screen's intent is taken from
        // the host's queue and the screen is built from it by hand.
        Intent fill = shadowOf(host).getNextStartedActivity();
        System.out.println("screen " + fill.getComponent().getClassName());
        FESDKMainActivity screen = Robolectric.buildActivity(FESDKMainActivity.class, fill).setup().get();
        ExamplePage.settle();
        System.out.println("screen " + screen.getSupportFragmentManager().getFragments());
        enterPin(screen);
        System.out.println("screen " + screen.getSupportFragmentManager().getFragments());
        printRows(screen);
        screen.findViewById(R.id.fill_view_fill_button).performClick();
        ExamplePage.settle();
        // The screen's result code and its EXTRA_FILLED_FIELDS extra show what the approve screen
        // handed back to the host.
        System.out.println("result " + (shadowOf(screen).getResultCode() == Activity.RESULT_OK ? "RESULT_OK " : "RESULT_CANCELED ")
            + shadowOf(screen).getResultIntent().getStringExtra(FillrFormApproveFragment.EXTRA_FILLED_FIELDS));

        // Reports the fill as the widget would: field f1 mapped to PersonalDetails.FirstName with
        // the value "Ada".
        page.widget().setValues(URL, "{\"fields\":{\"f1\":\"PersonalDetails.FirstName\"},\"values\":{\"f1\":\"Ada\"}}");
        ((FillrCartInformationExtraction.FillrCartInformationExtractionJNI) page.javascriptInterface(FillrCartInformationExtraction.jniName))
            .cartDetected("{\"page_url\":\"" + URL + "\",\"cart_total\":4200,\"currency\":\"AUD\",\"products\":[]}");
        FillrAnalyticsService analytics = FillrAnalyticsServiceBuilder.build(Fillr.getInstance());
        analytics.flushEvents(host);
        // Waits up to 5 s until the server has both a captured-values post and at least one
        // analytics event; its result is not checked before printing.
        ExamplePage.await(() -> !server.posted("/v1/captured-values").isEmpty() && !server.analyticsEvents().isEmpty());

        for (String script : host.scripts) {
          // Each script prints on one line cut to 100 characters; replace keeps the length, so a
          // 250-character script prints its first 100 and a 40-character one prints whole.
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

  /** The native mode (-Dform.native=true): Robolectric plays the OS for the Android autofill service. */
  @RunWith(RobolectricTestRunner.class)
  public static class Native {
    @Test
    public void run() throws Exception {
      VendorServer server = new VendorServer().start();
      try {
        String fields = read(System.getProperty("form.fields", "examples/form-fields.json"));
        fillProfile();
        // Only for its side effects: the SDK is initialised and its widgets downloaded; the host
        // activity itself is not used again.
        startHost();
        // The form is built from the same fields file, passed in the EXTRA_FIELDS extra that
        // ExampleFormActivity parses.
        ExampleFormActivity form = Robolectric.buildActivity(ExampleFormActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), ExampleFormActivity.class).putExtra(ExampleFormActivity.EXTRA_FIELDS, fields)).setup().get();
        NativeAutofillPlayer os = new NativeAutofillPlayer(form);
        FillrNativeAutofillService service = Robolectric.buildService(FillrNativeAutofillService.class).create().get();

        FillResponse response = os.requestFill(service);
        // A null response, from a failure or no answer within 5 s, prints no datasets.
        for (Dataset dataset : response == null ? new java.util.ArrayList<Dataset>() : response.getDatasets()) {
          System.out.println("dataset " + dataset.getFieldIds().size() + " fields, chip "
              + (dataset.getAuthentication() != null ? "opens the fill" : "fills at once"));
        }
        Intent chip = os.tapChip();
        System.out.println("screen " + chip.getComponent().getClassName() + " (native " + chip.getBooleanExtra("com.quatalor.native.autofill", false) + ")");
        FESDKMainActivity screen = Robolectric.buildActivity(FESDKMainActivity.class, chip).setup().get();
        ExamplePage.settle();
        enterPin(screen);
        printRows(screen);
        screen.findViewById(R.id.fill_view_fill_button).performClick();
        ExamplePage.settle();
        // As Android expects from an authentication activity, the screen's result carries the
        // Dataset under EXTRA_AUTHENTICATION_RESULT, and apply writes it into the form.
        Dataset reply = shadowOf(screen).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        os.apply(reply);
        for (int i = 0; i < form.fields.size(); i++) {
          System.out.println("form field " + (i + 1) + " = " + form.fields.get(i).getText());
        }

        // The first field now differs from the filled value, so the save request carries a user
        // edit.
        form.fields.get(0).setText("Grace");
        os.requestSave(service);
        Intent capture;
        // Started services are taken off the application's queue until the capture service's
        // intent comes up; others started before it are skipped.
        do {
          capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!capture.getComponent().getClassName().equals(CaptureFieldsMappingService.class.getName()));
        // A one-element array, because the anonymous receiver can't assign a local variable.
        final String[] captured = new String[1];
        // Replacing the intent's receiver routes the service's result into captured[0], which the
        // await below polls; with a null handler the result is delivered on the thread that sends
        // it.
        capture.putExtra("receiver", new ResultReceiver(null) {
          @Override
          protected void onReceiveResult(int resultCode, Bundle resultData) {
            captured[0] = resultData == null ? null : resultData.getString(CaptureFieldsMappingService.EXTRA_CAPTURED_VALUES);
          }
        });
        System.out.println("capture " + capture.getStringExtra("com.quatalor.jsonvalues"));
        Robolectric.buildService(CaptureFieldsMappingService.class, capture).create().startCommand(0, 1);
        ExamplePage.await(() -> captured[0] != null);
        System.out.println("captured into the profile " + captured[0]);
      } finally {
        server.stop();
      }
    }
  }
}
