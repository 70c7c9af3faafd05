/*
 * Plays the OS side of Android autofill with NativeAutofillPlayer against a
 * FillrNativeAutofillService built by Robolectric, over an example form made from field JSON. A
 * fill request returns an authenticated dataset whose chip intent opens the approval screen
 * through FillApprovalTest's helpers. The dataset that screen returns is applied back to the form.
 * A save request starts CaptureFieldsMappingService, which the test runs itself, and which maps
 * typed values into the profile. The harness server answers mappings, toggles and analytics, so
 * tests start the host first.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.view.autofill.AutofillManager;
import android.widget.EditText;

import com.quatalor.core.R;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.example.ExampleFormActivity;
import com.quatalor.example.ExamplePage;
import com.quatalor.example.FormAutofillExample;
import com.quatalor.example.NativeAutofillPlayer;
import com.quatalor.nativeautofill.FillrNativeAutofillService;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Android autofill service as the OS (played by Robolectric) binds and calls it. */
@RunWith(RobolectricTestRunner.class)
public class NativeAutofillTest extends FormAutofillHarness {
  /**
   * The form numbers its fields from f0, as the parser test shows, so f1 here turns into f0.
   */
  static final String FIELDS = "{\"fields\":[{\"field\":\"f1\",\"label\":\"First name\",\"autocomplete\":\"given-name\"},"
      + "{\"field\":\"f2\",\"label\":\"Email\",\"autocomplete\":\"email\"},{\"field\":\"f3\",\"label\":\"Postcode\",\"autocomplete\":\"postal-code\"}]}";

  /**
   * The host is started first so the toggles are fetched, then the form is opened with FIELDS as
   * an extra.
   */
  private ExampleFormActivity form() throws Exception {
    FormAutofillExample.startHost();
    return Robolectric.buildActivity(ExampleFormActivity.class,
        new Intent(app, ExampleFormActivity.class).putExtra(ExampleFormActivity.EXTRA_FIELDS, FIELDS)).setup().get();
  }

  @Test
  public void theChipOpensTheFillWhoseReplyFillsTheForm() throws Exception {
    ProfileStore profile = ProfileStore_.getInstance_(app);
    profile.setData("PersonalDetails.FirstName", "Ada");
    profile.setData("ContactDetails.Emails.Email[0].Address", "ada@example.com");
    profile.store();
    ExampleFormActivity form = form();
    NativeAutofillPlayer os = new NativeAutofillPlayer(form);
    FillrNativeAutofillService service = Robolectric.buildService(FillrNativeAutofillService.class).create().get();

    // One dataset that needs authentication, so the values are held back until the user taps and
    // approves.
    FillResponse response = os.requestFill(service);
    assertNotNull(response);
    assertEquals(1, response.getDatasets().size());
    assertNotNull(response.getDatasets().get(0).getAuthentication());

    // Tapping the chip gives the authentication intent, which is marked as native autofill.
    Intent chip = os.tapChip();
    assertTrue(chip.getBooleanExtra("com.quatalor.native.autofill", false));
    FESDKMainActivity screen = FillApprovalTest.start(chip);
    // First use, so the PIN is created and confirmed as in FillApprovalTest.
    FillApprovalTest.enterPin(screen, "2468");
    FillApprovalTest.enterPin(screen, "2468");
    assertTrue(ExamplePage.await(() -> screen.findViewById(R.id.fill_view_fill_button).isEnabled()));
    screen.findViewById(R.id.fill_view_fill_button).performClick();

    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // The approval screen returns a Dataset under EXTRA_AUTHENTICATION_RESULT, the extra that
    // autofill authentication uses for its reply.
    Dataset reply = shadowOf(screen).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
    os.apply(reply);
    assertEquals("Ada", form.fields.get(0).getText().toString());
    assertEquals("ada@example.com", form.fields.get(1).getText().toString());
    // The postcode stays empty because the profile has none.
    assertEquals("", form.fields.get(2).getText().toString());
  }

  @Test
  public void ignoredAppsAndTheOffToggleGetNoDatasets() throws Exception {
    ExampleFormActivity form = form();
    NativeAutofillPlayer os = new NativeAutofillPlayer(form);
    FillrNativeAutofillService service = Robolectric.buildService(FillrNativeAutofillService.class).create().get();
    // The settings app's own components are refused.
    os.component = new android.content.ComponentName("com.android.settings", "com.android.settings.SubSettings");
    assertNull(os.requestFill(service));
    // A component whose class is in the settings package is refused even under another package
    // name.
    os.component = new android.content.ComponentName("com.example.shop", "com.android.settings.Settings");
    assertNull(os.requestFill(service));
    // No mapping request was posted for either refused component.
    assertTrue(server.posted("/v1/mappings").isEmpty());

    // Without the toggles the host's start fetches, the service answers nothing.
    java.lang.reflect.Field unleash = com.quatalor.browsersdk.FeatureToggleManagerImp.class.getDeclaredField("unleash");
    unleash.setAccessible(true);
    // Nulls the toggles client after the host start has set it.
    unleash.set(null, null);
    os.component = null;
    assertNull(os.requestFill(service));
    // answered shows the service still replied, with null.
    assertTrue(os.answered);
    assertTrue(server.posted("/v1/mappings").isEmpty());
  }

  @Test
  public void typedValuesAreSavedAndTheCancelTracked() throws Exception {
    ExampleFormActivity form = form();
    NativeAutofillPlayer os = new NativeAutofillPlayer(form);
    FillrNativeAutofillService service = Robolectric.buildService(FillrNativeAutofillService.class).create().get();
    // Only f0 and f2 get text, and the empty f1 is left out of the saved values.
    form.fields.get(0).setText("Grace");
    form.fields.get(2).setText("2600");
    os.requestSave(service);
    assertTrue(os.answered);

    // Saving starts the capture service; it does not write the profile itself.
    Intent capture = shadowOf(app).getNextStartedService();
    assertEquals("com.quatalor.service.CaptureFieldsMappingService", capture.getComponent().getClassName());
    assertTrue(capture.getBooleanExtra("com.quatalor.native.autofill", false));
    // Values are keyed by field id, and only fields with text are included.
    assertEquals("{\"f0\":\"Grace\",\"f2\":\"2600\"}",
        new org.json.JSONObject(capture.getStringExtra("com.quatalor.jsonvalues")).getJSONObject("values").toString());
    // The original receiver is kept only to show one was sent. It is replaced with one that
    // records the result, so the test can read it.
    android.os.ResultReceiver receiver = capture.getParcelableExtra("receiver");
    final String[] captured = new String[1];
    capture.putExtra("receiver", new android.os.ResultReceiver(null) {
      @Override
      protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
        captured[0] = resultData.getString(com.quatalor.service.CaptureFieldsMappingService.EXTRA_CAPTURED_VALUES);
      }
    });
    assertNotNull(receiver);
    // Runs the capture service on the intent with start id 1.
    Robolectric.buildService(com.quatalor.service.CaptureFieldsMappingService.class, capture).create().startCommand(0, 1);
    assertTrue(ExamplePage.await(() -> captured[0] != null));
    org.json.JSONObject kept = new org.json.JSONObject(captured[0]);
    // Both values are mapped: f0 to the first name, and f2 to the first address's postcode.
    assertEquals(2, kept.length());
    assertEquals("Grace", kept.getString("PersonalDetails.FirstName"));
    assertEquals("2600", kept.getString("AddressDetails.Address[0].Postcode"));
    // The captured value was also saved into the profile.
    assertEquals("Grace", ProfileStore_.getInstance_(app).getData("PersonalDetails.FirstName"));

    // Sends the save-cancel action directly to the service's onStartCommand.
    service.onStartCommand(new Intent(FillrNativeAutofillService.NATIVE_SAVE_CANCELED_ACTION), 0, 2);
    com.quatalor.core.analytics.FillrAnalyticsServiceBuilder.build().flushEvents(app);
    assertTrue(ExamplePage.await(() -> server.analyticsEvents().size() >= 2));
    java.util.List<String> actions = new java.util.ArrayList<>();
    for (org.json.JSONObject event : server.analyticsEvents()) {
      actions.add(event.getString("event"));
    }
    // Event order is not checked; both events must be present.
    assertTrue(actions.toString(), actions.contains("In-app Save Confirmed") && actions.contains("In-app Save Canceled"));
  }

  @Test
  public void aChangedEnablementIsKeptAndTracked() throws Exception {
    FormAutofillExample.startHost();
    com.quatalor.core.utilities.AppPreferenceStore preferences = new com.quatalor.core.utilities.AppPreferenceStore(app);
    // Stored as enabled before the service connects.
    preferences.setAutofillServiceEnabled(true);
    FillrNativeAutofillService service = Robolectric.buildService(FillrNativeAutofillService.class).create().get();
    // Robolectric's OS has no autofill service on: the one the app had is now off.
    service.onConnected();
    // Connecting and then disconnecting stores the change from enabled to off and tracks it.
    service.onDisconnected();
    assertTrue(!preferences.isAutofillServiceEnabled());
    com.quatalor.core.analytics.FillrAnalyticsServiceBuilder.build().flushEvents(app);
    assertTrue(ExamplePage.await(() -> !server.analyticsEvents().isEmpty()));
    // Exactly one event, the disable.
    assertEquals(1, server.analyticsEvents().size());
    assertEquals("Android Settings Disable", server.analyticsEvents().get(0).getString("event"));
  }

  @Test
  public void theParserBuildsTheMappingRequestFromTheHints() throws Exception {
    ExampleFormActivity form = form();
    // The parser reads the structure that the player builds from the form.
    com.quatalor.nativeautofill.StructureParser parser = new com.quatalor.nativeautofill.StructureParser(new NativeAutofillPlayer(form).structure());
    parser.parseForFill(app);
    org.json.JSONObject request = new org.json.JSONObject(parser.getAutofillFields().constructFillrMappingRequestData(parser));
    assertEquals("android-app://com.syvato", request.getString("url"));
    assertEquals("[{\"field\":\"f0\",\"label\":\"First name\",\"autocomplete\":\"given-name\"},"
        + "{\"field\":\"f1\",\"label\":\"Email\",\"autocomplete\":\"email\"},"
        + "{\"field\":\"f2\",\"label\":\"Postcode\",\"autocomplete\":\"postal-code\"}]", request.getJSONArray("fields").toString());
    // The save type ORs the email and address bits, which come from the email and postal-code
    // hints.
    assertEquals(android.service.autofill.SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS | android.service.autofill.SaveInfo.SAVE_DATA_TYPE_ADDRESS,
        parser.getAutofillFields().getSaveType());
    // A null bundle prints as "null".
    assertEquals("null", com.quatalor.nativeautofill.CommonUtil.bundleToString(null));
  }
}
