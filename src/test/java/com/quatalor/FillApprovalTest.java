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
import org.robolectric.android.controller.ActivityController;

/** F5: the fill-approval screen as FillrIntentBuilder's intent starts it. */
@RunWith(RobolectricTestRunner.class)
public class FillApprovalTest extends FormAutofillHarness {
  static final String FIELDS = "{\"url\":\"https://shop.example/checkout\",\"fields\":["
      + "{\"field\":\"f1\",\"label\":\"First name\"},{\"field\":\"f2\",\"autocomplete\":\"email\"},"
      + "{\"field\":\"f4\",\"autocomplete\":\"postal-code\"}]}";

  private ActivityController<FESDKMainActivity> open() throws Exception {
    FormAutofillExample.startHost();
    Intent intent = Fillr.getInstance().getIntentBuilder().buildIntent(FIELDS);
    ActivityController<FESDKMainActivity> screen = Robolectric.buildActivity(FESDKMainActivity.class, intent).setup();
    ExamplePage.settle();
    return screen;
  }

  private static void enterPin(Activity screen, String pin) {
    ((EditText) screen.findViewById(R.id.pin_entry)).setText(pin);
    ExamplePage.settle();
  }

  private static String rowsOf(Activity screen) {
    StringBuilder rows = new StringBuilder();
    LinearLayout list = (LinearLayout) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0)).getChildAt(0);
    for (int i = 0; i < list.getChildCount(); i++) {
      LinearLayout row = (LinearLayout) list.getChildAt(i);
      rows.append(((TextView) row.getChildAt(0)).getText()).append('=').append(((TextView) row.getChildAt(1)).getText()).append(';');
    }
    return rows.toString();
  }

  /** The filled fields by field id. */
  static String sorted(JSONArray filled) throws Exception {
    java.util.List<String> fields = new java.util.ArrayList<>();
    for (int i = 0; i < filled.length(); i++) {
      fields.add(filled.getJSONObject(i).toString());
    }
    java.util.Collections.sort(fields);
    return "[" + String.join(",", fields) + "]";
  }

  @Test
  public void firstUseCreatesThePinThenFillsTheMappedFields() throws Exception {
    ProfileStore profile = ProfileStore_.getInstance_(app);
    profile.setData("PersonalDetails.FirstName", "Ada");
    profile.setData("ContactDetails.Emails.Email[0].Address", "ada@example.com");
    profile.store();
    FESDKMainActivity screen = open().get();

    enterPin(screen, "2468");
    enterPin(screen, "2468");
    assertTrue(ExamplePage.await(() -> screen.findViewById(R.id.fill_view_fill_button).isEnabled()));
    assertEquals("First Name=Ada;Email=ada@example.com;Address=Not in your profile;", rowsOf(screen));

    screen.findViewById(R.id.fill_view_fill_button).performClick();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    JSONArray filled = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra(FillrFormApproveFragment.EXTRA_FILLED_FIELDS)).getJSONArray("fields");
    assertEquals("[{\"field\":\"f1\",\"param\":\"PersonalDetails.FirstName\",\"value\":\"Ada\"},"
        + "{\"field\":\"f2\",\"param\":\"ContactDetails.Emails.Email[0].Address\",\"value\":\"ada@example.com\"}]",
        sorted(filled));
  }
}
