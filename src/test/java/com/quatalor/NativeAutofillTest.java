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

/** F7: the Android autofill service as the OS (played by Robolectric) binds and calls it. */
@RunWith(RobolectricTestRunner.class)
public class NativeAutofillTest extends FormAutofillHarness {
  static final String FIELDS = "{\"fields\":[{\"field\":\"f1\",\"label\":\"First name\",\"autocomplete\":\"given-name\"},"
      + "{\"field\":\"f2\",\"label\":\"Email\",\"autocomplete\":\"email\"},{\"field\":\"f3\",\"label\":\"Postcode\",\"autocomplete\":\"postal-code\"}]}";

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

    FillResponse response = os.requestFill(service);
    assertNotNull(response);
    assertEquals(1, response.getDatasets().size());
    assertNotNull(response.getDatasets().get(0).getAuthentication());

    Intent chip = os.tapChip();
    assertTrue(chip.getBooleanExtra("com.quatalor.native.autofill", false));
    FESDKMainActivity screen = FillApprovalTest.start(chip);
    FillApprovalTest.enterPin(screen, "2468");
    FillApprovalTest.enterPin(screen, "2468");
    assertTrue(ExamplePage.await(() -> screen.findViewById(R.id.fill_view_fill_button).isEnabled()));
    screen.findViewById(R.id.fill_view_fill_button).performClick();

    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    Dataset reply = shadowOf(screen).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
    os.apply(reply);
    assertEquals("Ada", form.fields.get(0).getText().toString());
    assertEquals("ada@example.com", form.fields.get(1).getText().toString());
    assertEquals("", form.fields.get(2).getText().toString());
  }
}
