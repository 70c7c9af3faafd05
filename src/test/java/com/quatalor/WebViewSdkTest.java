/*
 * Runs the SDK inside the example host's WebView, acting as the page by calling the JavaScript
 * interface objects that ExamplePage reaches. openPage starts the host and loads a URL. The tests
 * then call widget methods such as checkFields, fieldFocused, setValues and getCookie, or send
 * GeckoView messages. Results are read from the toolbar, the scripts the host records in
 * host.scripts, the intents it starts, the profile store, listener callbacks and the requests the
 * harness's server receives. The toolbar and server checks wait through ExamplePage.await, since
 * those changes arrive after the call that causes them.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.PopupWindow;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrGeckoViewListener;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.example.ExampleHostActivity;
import com.quatalor.example.ExamplePage;
import com.quatalor.example.FormAutofillExample;

import net.nordedex.ProfileStore_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The SDK in the example host's WebView, its page played through the JavaScript interfaces. */
@RunWith(RobolectricTestRunner.class)
public class WebViewSdkTest extends FormAutofillHarness {
  /**
   * Set by openPage, or directly in the GeckoView test, and read by the helpers below.
   */
  private ExampleHostActivity host;
  private ExamplePage page;

  private void openPage(String url) throws Exception {
    host = FormAutofillExample.startHost();
    page = new ExamplePage(host);
    page.load(url);
  }

  /**
   * Builds the {"view_id": ...} argument that widget calls take, from the tracked WebView's
   * current id.
   */
  private String viewId() {
    return "{\"view_id\":\"" + Fillr.getInstance().getFillrWebView().getViewId() + "\"}";
  }

  /**
   * Fields are checked first, then the keyboard is shown, then f1 is focused. The result is
   * whether the toolbar became visible within await's wait.
   */
  private boolean focusAField() throws Exception {
    page.widget().checkFields(FormAutofillExample.FIELDS);
    page.keyboard(true);
    page.widget().fieldFocused(viewId(), "f1");
    return ExamplePage.await(() -> host.toolbar.getVisibility() == View.VISIBLE);
  }

  @Test
  public void focusedFieldShowsTheToolbarWhoseTapOpensTheFill() throws Exception {
    openPage(FormAutofillExample.URL);
    assertTrue(focusAField());
    // The autofill label is drawn in the toolbar's autofill text color resource.
    assertEquals(host.getColor(com.quatalor.browsersdk.R.color.com_quatalor_toolbar_autofill_text_color),
        host.toolbar.getAutofillTextView().getCurrentTextColor());
    // Advancing the main looper by a second lets the tooltip appear after the toolbar shows.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    PopupWindow tooltip = shadowOf(host.getApplication()).getLatestPopupWindow();
    assertTrue(tooltip.isShowing());
    // Dismissed, it is not shown again that day.
    tooltip.dismiss();
    page.keyboard(false);
    page.keyboard(true);
    page.widget().fieldFocused(viewId(), "f1");
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    // The latest popup is still the dismissed one, so no second tooltip was opened although the
    // toolbar is visible again.
    assertTrue(host.toolbar.getVisibility() == View.VISIBLE && shadowOf(host.getApplication()).getLatestPopupWindow() == tooltip);

    // A tap runs getFields in the page. The page's setFields answer then starts FESDKMainActivity,
    // with the fields JSON and the host's dev key as extras.
    host.toolbar.performClick();
    assertEquals("PopWidgetInterface.getFields();", host.scripts.get(host.scripts.size() - 1));
    page.widget().setFields(FormAutofillExample.FIELDS);
    Intent fill = shadowOf(host).getNextStartedActivity();
    assertEquals("com.quatalor.embedded.browsersdk.activity.FESDKMainActivity", fill.getComponent().getClassName());
    assertEquals(FormAutofillExample.FIELDS, fill.getStringExtra("com.quatalor.jsonfields"));
    assertEquals(ExampleHostActivity.DEV_KEY, fill.getStringExtra("com.quatalor.devkey"));

    // The approved values go into the page.
    ProfileStore_.getInstance_(app).setData("PersonalDetails.FirstName", "Ada");
    ProfileStore_.getInstance_(app).store();
    android.app.Activity screen = FillApprovalTest.start(fill);
    ((android.widget.EditText) screen.findViewById(com.quatalor.core.R.id.pin_entry)).setText("2468");
    ((android.widget.EditText) screen.findViewById(com.quatalor.core.R.id.pin_entry)).setText("2468");
    // After the PIN is typed twice, the test waits for the fill button to be enabled. Clicking it
    // sends populate to the page with the stored first name for f1 only.
    assertTrue(ExamplePage.await(() -> screen.findViewById(com.quatalor.core.R.id.fill_view_fill_button).isEnabled()));
    screen.findViewById(com.quatalor.core.R.id.fill_view_fill_button).performClick();
    ExamplePage.settle();
    assertEquals("PopWidgetInterface.populate({\"f1\":\"Ada\"});", host.scripts.get(host.scripts.size() - 1));
  }

  @Test
  public void widgetsAreSavedAndInjectedWithTheirParams() throws Exception {
    openPage(FormAutofillExample.URL);
    File widgets = new File(host.getFilesDir(), "widgets");
    // Loading the page leaves the widget scripts saved under the app's files directory in widgets.
    assertTrue(new File(widgets, "FillrWidget-Android.js").exists());
    assertTrue(new File(widgets, "Widget1.js").exists());

    String payload = host.scripts.get(0);
    // day counts whole days since the epoch, e.g. 1,700,000,000,000 ms / 86,400,000 = 19,675. The
    // payload must contain the quoted name 'F' followed by that number.
    long day = System.currentTimeMillis() / 86_400_000L;
    // The wrapper stores arg2 on window under the name arg1.
    assertTrue(payload.startsWith("(function(arg1, arg2){\nwindow[arg1] = arg2;\n"));
    assertTrue(payload.contains("'F" + day + "', '"));
    // PopWidgetInterface is placed ahead of FillrCartScraper, and the second recorded script calls
    // checkFields.
    assertTrue(payload.indexOf("PopWidgetInterface") < payload.indexOf("FillrCartScraper"));
    assertTrue(payload.contains("checkFields"));
    assertTrue(host.scripts.get(1).contains("PopWidgetInterface.checkFields()"));
  }

  @Test
  public void capturedValuesReachTheProfileAndTheService() throws Exception {
    // A profile stored by an earlier run, not yet loaded in this one.
    try (java.io.OutputStream out = app.openFileOutput(ProfileStore_.PROFILE_FILE, 0)) {
      // The file already holds a first name and email entry 0, so a captured email must be added
      // as entry 1 rather than overwrite it.
      out.write("{\"PersonalDetails.FirstName\":\"Ada\",\"ContactDetails.Emails.Email[0].Address\":\"ada@example.com\"}".getBytes());
    }
    openPage(FormAutofillExample.URL);
    // The mapping uses unindexed paths; f3 is mapped to "ignore", so its value is neither stored
    // nor sent.
    page.widget().setValues(FormAutofillExample.URL, "{\"fields\":{\"f1\":\"PersonalDetails.LastName\",\"f2\":\"ContactDetails.Emails.Email.Address\","
        + "\"f3\":\"ignore\"},\"values\":{\"f1\":\"Lovelace\",\"f2\":\"ada@work.example\",\"f3\":\"SAVE10\"}}");
    ProfileStore_.getInstance_(app).load();
    // Earlier values survive loading, the last name is added, and the captured email lands at
    // index 1.
    assertEquals(Arrays.asList("Ada", "ada@example.com", "Lovelace", "ada@work.example"), Arrays.asList(
        ProfileStore_.getInstance_(app).getData("PersonalDetails.FirstName"), ProfileStore_.getInstance_(app).getData("ContactDetails.Emails.Email[0].Address"),
        ProfileStore_.getInstance_(app).getData("PersonalDetails.LastName"), ProfileStore_.getInstance_(app).getData("ContactDetails.Emails.Email[1].Address")));
    // Exactly one post reaches /v1/captured-values. It holds only the two mapped values under
    // their unindexed keys, with new_page true.
    assertTrue(ExamplePage.await(() -> server.posted("/v1/captured-values").size() == 1));
    JSONObject sent = new JSONObject(server.posted("/v1/captured-values").get(0));
    assertEquals("{\"PersonalDetails.LastName\":\"Lovelace\",\"ContactDetails.Emails.Email.Address\":\"ada@work.example\"}",
        sent.getJSONObject("values").toString());
    assertTrue(sent.getBoolean("new_page"));

    CookieManager.getInstance().setCookie("https://shop.example/", "session=abc");
    page.widget().getCookie("session", "https://shop.example/");
    // getCookie answers with addCookie holding the cookie plus path / and max-age 14400 seconds (4
    // × 3600), the slash escaped as \/ in the JSON.
    assertEquals("PopWidgetInterface.addCookie([\"session=abc; path=\\/; max-age=14400\"]);", host.scripts.get(host.scripts.size() - 1));
  }

  @Test
  public void cartDetectedOnThePageIsTracked() throws Exception {
    openPage(FormAutofillExample.URL);
    List<String> carts = new ArrayList<>();
    Fillr.getInstance().setCartInformationExtractionListener((webView, cartInformation) -> carts.add(cartInformation.currency));
    FillrCartInformationExtraction.FillrCartInformationExtractionJNI cart =
        (FillrCartInformationExtraction.FillrCartInformationExtractionJNI) page.javascriptInterface(FillrCartInformationExtraction.jniName);
    String found = "{\"page_url\":\"" + FormAutofillExample.URL + "\",\"cart_total\":4200,\"currency\":\"AUD\",\"timestamp\":1}";
    // The view id is added by replacing the closing brace. The same cart sent twice reaches the
    // listener only once, as the single "AUD" shows.
    cart.cartDetected(found.replace("}", ",\"view_id\":\"" + Fillr.getInstance().getFillrWebView().getViewId() + "\"}"));
    cart.cartDetected(found.replace("}", ",\"view_id\":\"" + Fillr.getInstance().getFillrWebView().getViewId() + "\"}"));
    assertEquals(List.of("AUD"), carts);
    // Flushing sends the queued events. Two are expected, and the first has category "Cart
    // Information Extraction" with the cart_total 4200 as its value.
    FillrAnalyticsServiceBuilder.build(Fillr.getInstance()).flushEvents(host);

    assertTrue(ExamplePage.await(() -> server.analyticsEvents().size() == 2));
    JSONObject event = server.analyticsEvents().get(0).getJSONObject("properties");
    assertEquals("Cart Information Extraction", event.getString("category"));
    assertEquals("4200", event.getString("value"));
    assertEquals("2.1.0", Fillr.getInstance().getCartScraperVersion());
  }

  @Test
  public void geckoViewMessagesReachTheSdk() throws Exception {
    host = FormAutofillExample.startHost();
    page = new ExamplePage(host);
    Fillr fillr = Fillr.getInstance();
    // The WebView is untracked first, so only the GeckoView listener feeds the SDK. Its subclass
    // returns true from shouldShowFillrToolbar.
    fillr.untrackWebView(host.webView);
    FillrGeckoViewListener gecko = new FillrGeckoViewListener(fillr) {
      @Override
      public boolean shouldShowFillrToolbar() {
        return true;
      }
    };
    fillr.trackGeckoView(gecko);
    page.keyboard(true);

    // Each message is a name with a JSON body. After OnPageFinished for the blocked URL a focus
    // leaves the toolbar hidden; after the example URL the same focus shows it.
    gecko.handleMessage("Fillr:OnPageFinished", new JSONObject().put("url", "https://blocked.example/"));
    gecko.handleMessage("Fillr:FieldFocussed", new JSONObject());
    assertEquals(View.INVISIBLE, host.toolbar.getVisibility());
    gecko.handleMessage("Fillr:OnPageFinished", new JSONObject().put("url", FormAutofillExample.URL));
    gecko.handleMessage("Fillr:FieldFocussed", new JSONObject());
    assertTrue(ExamplePage.await(() -> host.toolbar.getVisibility() == View.VISIBLE));

    // The unindexed email path from SetValues is stored at entry 0 of the email array.
    gecko.handleMessage("Fillr:SetValues", new JSONObject()
        .put("fields", new JSONObject().put("e", "ContactDetails.Emails.Email.Address"))
        .put("values", new JSONObject().put("e", "ada@example.com")));
    assertEquals("ada@example.com", ProfileStore_.getInstance_(app).getData("ContactDetails.Emails.Email[0].Address"));
    // A field reported as not filled produces an "Error" analytics event once the queue is
    // flushed.
    gecko.handleMessage("Fillr:SetFillResult", new JSONObject("{\"fields\":[{\"param\":\"x\",\"successfully_filled\":false}]}"));
    FillrAnalyticsServiceBuilder.build(fillr).flushEvents(host);
    assertTrue(ExamplePage.await(() -> server.analyticsEvents().stream().anyMatch(e -> e.optString("event").equals("Error"))));
  }
}
