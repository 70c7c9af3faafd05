/*
 * Drives the fill-approval activity under Robolectric through PIN entry, the review rows, the fill
 * button and the error dialogs, and checks the filled-field JSON it returns. Each test seeds the
 * profile and starts the example host. It then builds the intent from field JSON with the SDK's
 * intent builder and opens the screen through start. The rowsOf helper reads the screen's row
 * views, and sorted orders the result objects so assertions don't depend on array order. The error
 * test opens several screens in turn and tracks the last dialog it saw, so each wait sees a new
 * dialog.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.fragments.FillrFormApproveFragment;
import com.quatalor.core.R;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.example.ExamplePage;
import com.quatalor.example.FormAutofillExample;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fill-approval screen as FillrIntentBuilder's intent starts it. */
@RunWith(RobolectricTestRunner.class)
public class FillApprovalTest extends FormAutofillHarness {
  /**
   * Three form fields: f1 is known by its label, and f2 and f4 by their autocomplete hints. f4 has
   * no profile value in the first test, so its row reads as not in the profile.
   */
  static final String FIELDS = "{\"url\":\"https://shop.example/checkout\",\"fields\":["
      + "{\"field\":\"f1\",\"label\":\"First name\"},{\"field\":\"f2\",\"autocomplete\":\"email\"},"
      + "{\"field\":\"f4\",\"autocomplete\":\"postal-code\"}]}";

  /** Starts the screen as the intent does. */
  static FESDKMainActivity start(Intent intent) {
    // setup() carries the activity through create, start and resume before it is returned;
    // NativeAutofillTest reuses this for the chip's intent.
    FESDKMainActivity screen = Robolectric.buildActivity(FESDKMainActivity.class, intent).setup().get();
    ExamplePage.settle();
    return screen;
  }

  private FESDKMainActivity open() throws Exception {
    // The example host is started before the SDK is asked for its intent builder, since the
    // harness nulls the SDK instance before every test.
    FormAutofillExample.startHost();
    return start(Fillr.getInstance().getIntentBuilder().buildIntent(FIELDS));
  }

  /**
   * Sets the whole PIN as text in one step. First-use tests call this twice with the same PIN,
   * once to create it and once to confirm it.
   */
  static void enterPin(Activity screen, String pin) {
    ((EditText) screen.findViewById(R.id.pin_entry)).setText(pin);
    ExamplePage.settle();
  }

  private static String rowsOf(Activity screen) {
    StringBuilder rows = new StringBuilder();
    // The row list is the first child of the first child of the fragment container. A change to
    // that layout breaks these casts with a ClassCastException.
    LinearLayout list = (LinearLayout) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0)).getChildAt(0);
    for (int i = 0; i < list.getChildCount(); i++) {
      LinearLayout row = (LinearLayout) list.getChildAt(i);
      // Each row's first two children are the label and the value, so a row becomes
      // "label=value;", e.g. "First Name=Ada;".
      rows.append(((TextView) row.getChildAt(0)).getText()).append('=').append(((TextView) row.getChildAt(1)).getText()).append(';');
    }
    return rows.toString();
  }

  /** The filled fields by field id. */
  static String sorted(JSONArray filled) throws Exception {
    // Objects are compared by their JSON text. When every object starts with its field key, the
    // order follows the field id, e.g. f1 before f2.
    java.util.List<String> fields = new java.util.ArrayList<>();
    for (int i = 0; i < filled.length(); i++) {
      fields.add(filled.getJSONObject(i).toString());
    }
    java.util.Collections.sort(fields);
    // An empty array gives "[]".
    return "[" + String.join(",", fields) + "]";
  }

  @Test
  public void firstUseCreatesThePinThenFillsTheMappedFields() throws Exception {
    // Profile values are stored before the screen opens. Index [0] in a key names the first entry
    // of an array.
    ProfileStore profile = ProfileStore_.getInstance_(app);
    profile.setData("PersonalDetails.FirstName", "Ada");
    profile.setData("ContactDetails.Emails.Email[0].Address", "ada@example.com");
    profile.store();
    FESDKMainActivity screen = open();

    // No passcode is stored yet, so the PIN is entered once to create it and once to confirm it.
    enterPin(screen, "2468");
    enterPin(screen, "2468");
    // Polls the fill button through await, because the button becomes enabled only after the PIN
    // step has been handled.
    assertTrue(ExamplePage.await(() -> screen.findViewById(R.id.fill_view_fill_button).isEnabled()));
    // The rows show the screen's own labels, not the form's labels. The postcode field f4 has no
    // profile value, so it reads "Not in your profile".
    assertEquals("First Name=Ada;Email=ada@example.com;Address=Not in your profile;", rowsOf(screen));

    // Clicking fill finishes the screen with RESULT_OK and puts the filled fields into the result
    // intent as a JSON string extra.
    screen.findViewById(R.id.fill_view_fill_button).performClick();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    JSONArray filled = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra(FillrFormApproveFragment.EXTRA_FILLED_FIELDS)).getJSONArray("fields");
    // Only fields that have a value come back, so f4 is absent. Each entry pairs the form field id
    // with the profile key and its value.
    assertEquals("[{\"field\":\"f1\",\"param\":\"PersonalDetails.FirstName\",\"value\":\"Ada\"},"
        + "{\"field\":\"f2\",\"param\":\"ContactDetails.Emails.Email[0].Address\",\"value\":\"ada@example.com\"}]",
        sorted(filled));
  }

  /**
   * Prepares a signed-up user who has passcode 2468 and two addresses, so the screen asks for an
   * existing PIN instead of creating one.
   */
  private void returningUser() {
    ProfileStore profile = ProfileStore_.getInstance_(app);
    profile.setData("AddressDetails.Address[0].Street", "1 Main St");
    profile.setData("AddressDetails.Address[0].Postcode", "2000");
    profile.setData("AddressDetails.Address[1].Street", "2 High St");
    profile.setData("AddressDetails.Address[1].Postcode", "3000");
    profile.passcode = "2468";
    profile.store();
    profile.softClear();
    com.quatalor.core.utilities.AppPreferenceStore preferences = new com.quatalor.core.utilities.AppPreferenceStore(app);
    // Both flags are needed for the returning-user path, in which the PIN is checked and not
    // created.
    preferences.markSignUpCompleted(true);
    preferences.storePasscodePrefs(true);
  }

  @Test
  public void returningUserEntersThePinAndPicksTheAddress() throws Exception {
    returningUser();
    FESDKMainActivity screen = open();
    // A wrong PIN is tried first, and the message counts the attempts, here 1.
    enterPin(screen, "1111");
    assertEquals("Wrong PIN (1 attempts). Try again", ((TextView) screen.findViewById(R.id.pin_message)).getText().toString());
    enterPin(screen, "2468");
    assertTrue(ExamplePage.await(() -> screen.findViewById(R.id.fill_view_fill_button).isEnabled()));
    // The Address row defaults to entry [0], with street and postcode joined by a space: "1 Main
    // St 2000". The row text also serves as the assertion message.
    assertTrue(rowsOf(screen), rowsOf(screen).contains("Address=1 Main St 2000;"));

    // Same path to the row list as rowsOf. Child 2 is the Address row, after First Name and Email.
    LinearLayout list = (LinearLayout) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0)).getChildAt(0);
    list.getChildAt(2).performClick();
    ExamplePage.settle();
    // The array picker is found by its fragment tag, and its view is itself the RecyclerView.
    androidx.recyclerview.widget.RecyclerView entries = (androidx.recyclerview.widget.RecyclerView) screen.getSupportFragmentManager()
        .findFragmentByTag("ArraySelection2FragmentTag").getView();
    // One child per stored address, Address[0] then Address[1].
    assertEquals(2, entries.getChildCount());
    assertEquals("2 High St 3000", ((TextView) entries.getChildAt(1).findViewById(R.id.final_txtField2)).getText().toString());
    // Picking the second entry changes the Address row to "2 High St 3000".
    entries.getChildAt(1).performClick();
    ExamplePage.settle();
    assertTrue(rowsOf(screen), rowsOf(screen).contains("Address=2 High St 3000;"));

    screen.findViewById(R.id.fill_view_fill_button).performClick();
    JSONArray filled = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra(FillrFormApproveFragment.EXTRA_FILLED_FIELDS)).getJSONArray("fields");
    // Only the postal-code field f4 is on the form, so the result holds the picked entry's
    // postcode, Address[1].Postcode = 3000, and no street.
    assertEquals("[{\"field\":\"f4\",\"param\":\"AddressDetails.Address[1].Postcode\",\"value\":\"3000\"}]", sorted(filled));
  }

  /**
   * Turns the PIN preference off so the screen skips PIN entry, then opens the given intent.
   */
  private FESDKMainActivity openWithoutPin(Intent intent) {
    net.nordedex.preferences.AuthenticationStore_.getInstance_(app).setPinPreference(false);
    return start(intent);
  }

  /**
   * True only if the screen finishes within await's wait and reports RESULT_CANCELED.
   */
  private static boolean cancelled(FESDKMainActivity screen) throws InterruptedException {
    return ExamplePage.await(screen::isFinishing) && shadowOf(screen).getResultCode() == Activity.RESULT_CANCELED;
  }

  @Test
  public void mappingErrorsGiveTheirDialogsAndCancel() throws Exception {
    returningUser();
    FormAutofillExample.startHost();
    // The only field, named coupon, maps to nothing, so the API answers with its no-fields error,
    // code 450 in MappingApiTest.
    String nothingToFill = "{\"fields\":[{\"field\":\"f5\",\"name\":\"coupon\"}]}";
    FESDKMainActivity noFields = openWithoutPin(Fillr.getInstance().getIntentBuilder().buildIntent(nothingToFill));
    assertTrue(ExamplePage.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null));
    android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.no_fields_detected_message), shadowOf(dialog).getMessage().toString());
    // The positive button of the no-fields alert cancels the screen.
    dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    assertTrue(cancelled(noFields));

    // Without a developer key the API refuses the app; either button of its dialog cancels.
    Intent withoutKey = Fillr.getInstance().getIntentBuilder().buildIntent(FIELDS);
    // A FillrIntentBuilder given null as its first argument builds an intent with no target
    // component.
    assertEquals(null, new com.quatalor.browsersdk.model.FillrIntentBuilder(null, "dev").buildIntent(FIELDS).getComponent());
    // Removing only the devkey extra leaves the rest of the intent as the SDK built it.
    withoutKey.removeExtra("com.quatalor.devkey");
    // shown starts as the no-fields dialog, so the first pass waits for some other dialog.
    android.app.Dialog shown = dialog;
    for (int button : new int[] {R.id.btn_complete_missing_fields, R.id.btn_proceed_anyway}) {
      // A fresh screen is opened for each button, because the click finishes the screen it belongs
      // to.
      FESDKMainActivity refused = openWithoutPin(withoutKey);
      android.app.Dialog previous = shown;
      // getLatestDialog can still return the previous pass's dialog, so the wait requires a
      // different dialog that carries this pass's button.
      assertTrue(ExamplePage.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != previous
          && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(button) != null));
      shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
      assertEquals(app.getString(R.string.unauth_dialog_title), ((TextView) shown.findViewById(R.id.f_dialog_fill_title)).getText().toString());
      assertEquals(app.getString(R.string.unauth_dialog_pos), ((TextView) shown.findViewById(R.id.btn_complete_missing_fields)).getText().toString());
      shown.findViewById(button).performClick();
      assertTrue(cancelled(refused));
    }

    // With the server stopped, the mapping call fails and a new alert appears. The wait compares
    // against the no-fields alert, the last AlertDialog seen.
    server.stop();
    FESDKMainActivity failed = openWithoutPin(Fillr.getInstance().getIntentBuilder().buildIntent(FIELDS));
    assertTrue(ExamplePage.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != dialog));
    org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    assertTrue(cancelled(failed));
    // An unstarted server object is put in place, so the harness's @After stop has an instance to
    // stop.
    server = new com.quatalor.server.VendorServer();
  }
}
