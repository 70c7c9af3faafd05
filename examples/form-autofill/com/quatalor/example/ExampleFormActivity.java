// An app's screen with a form, for the Android autofill part of the form-autofill example: one
// EditText a field of the fields file, with the autofill hint its autocomplete name stands for.
package com.quatalor.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExampleFormActivity extends Activity {
  /**
   * Intent extra carrying the form as JSON: an object whose "fields" array lists one object per
   * input, read for "label", "name" and "autocomplete"; JSON that can't be parsed makes onCreate
   * throw IllegalArgumentException.
   */
  public static final String EXTRA_FIELDS = "fields";

  /** HTML autocomplete names as Android autofill hints. */
  private static final Map<String, String> HINTS = Map.of(
      "email", View.AUTOFILL_HINT_EMAIL_ADDRESS,
      "tel", View.AUTOFILL_HINT_PHONE,
      "postal-code", View.AUTOFILL_HINT_POSTAL_CODE,
      "street-address", View.AUTOFILL_HINT_POSTAL_ADDRESS,
      "cc-number", View.AUTOFILL_HINT_CREDIT_CARD_NUMBER,
      "given-name", "personGivenName",
      "family-name", "personFamilyName");

  /**
   * One EditText per entry of the fields array, in array order; NativeAutofillPlayer treats the
   * first as the focused field and matches dataset autofill ids against this list.
   */
  public final List<EditText> fields = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout form = new LinearLayout(this);
    form.setOrientation(LinearLayout.VERTICAL);
    try {
      JSONArray list = new JSONObject(getIntent().getStringExtra(EXTRA_FIELDS)).getJSONArray("fields");
      for (int i = 0; i < list.length(); i++) {
        JSONObject field = list.getJSONObject(i);
        EditText input = new EditText(this);
        // A generated id gives each field its own view id in the window, so the fields can be told
        // apart in the view structure built from this screen.
        input.setId(View.generateViewId());
        // The visible hint is the label, else the name; for example {"field":"f3","name":"coupon"}
        // shows "coupon" and a field with label "First name" shows that label.
        input.setHint(field.optString("label", field.optString("name")));
        // An autocomplete name missing from HINTS, or absent, gives null and the field gets no
        // autofill hint; "email" gets the email-address hint, "coupon" none.
        String hint = HINTS.get(field.optString("autocomplete"));
        if (hint != null) {
          input.setAutofillHints(hint);
        }
        form.addView(input);
        fields.add(input);
      }
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    setContentView(form);
  }
}
