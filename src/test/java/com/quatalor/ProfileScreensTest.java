/*
 * Drives the profile screens inside FESDKMainActivity and reads back what they show as plain
 * strings. profileScreen fills a profile and starts the host. It then opens the fill activity,
 * enters the PIN and pushes the profile fragment. texts() flattens the home list or a detail page
 * into one string per row. Further tests check that initialising with a particular key changes
 * which root rows appear. They also check that the PIN settings adapter shows or hides each row's
 * description and switch, and that the terms page loads the URL carried by a custom-scheme intent
 * and closes on a close link.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrConfig;
import com.quatalor.browsersdk.model.FillrWidgetAuth;
import com.quatalor.core.R;
import com.quatalor.core.utilities.DisplayTermsAndConditions;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.embedded.profile.FEProfileFragment;
import com.quatalor.embedded.settings.adapter.PinSettingsAdapter;
import com.quatalor.example.ExamplePage;
import com.quatalor.example.FormAutofillExample;
import com.quatalor.infopages.BaseInfoFragment_;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The profile screens in FESDKMainActivity, and the settings and info pages they use. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest extends FormAutofillHarness {

  /**
   * The values fill one personal field, two address entries, and one entry each in the email and
   * cell phone arrays, so every count and detail row checked later is known in advance.
   */
  private FESDKMainActivity profileScreen() throws Exception {
    ProfileStore profile = ProfileStore_.getInstance_(app);
    profile.setData("PersonalDetails.FirstName", "Ada");
    profile.setData("AddressDetails.Address[0].Street", "1 Main St");
    profile.setData("AddressDetails.Address[0].Postcode", "2000");
    profile.setData("AddressDetails.Address[1].Street", "2 High St");
    profile.setData("ContactDetails.Emails.Email[0].Address", "ada@example.com");
    profile.setData("ContactDetails.CellPhones.CellPhone[0].Number", "0400000000");
    profile.store();
    FormAutofillExample.startHost();
    FESDKMainActivity screen = FillApprovalTest.start(Fillr.getInstance().getIntentBuilder().buildIntent(FillApprovalTest.FIELDS));
    // The PIN opens the profile: created here, on first use.
    FillApprovalTest.enterPin(screen, "2468");
    // The same PIN goes in a second time before the profile fragment is pushed.
    FillApprovalTest.enterPin(screen, "2468");
    screen.pushFragmentOntoStack(new FEProfileFragment(), FEProfileFragment.TAG);
    // settle() lets pending work run so the list has rows before the caller reads it.
    ExamplePage.settle();
    return screen;
  }

  /**
   * Children are read in order: a TextView gives its text, a nested ViewGroup gives its own texts
   * joined by " / ", and other views are skipped, so a row with a title and a count reads
   * "Personal Details / 1 of 6 filled".
   */
  private static List<String> texts(ViewGroup group) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof TextView) {
        texts.add(((TextView) child).getText().toString());
      } else if (child instanceof ViewGroup) {
        texts.add(String.join(" / ", texts((ViewGroup) child)));
      }
    }
    return texts;
  }

  @Test
  public void profileListsTheRootElementsAndOpensOneInDetail() throws Exception {
    FESDKMainActivity screen = profileScreen();
    RecyclerView list = screen.findViewById(R.id.f_home_listview);
    // A leaf field counts once however many entries fill it: Address Details has Street and
    // Postcode set among its five leaves, although Street is set in two entries. Contact Details
    // has the email address and the number set among three, and the four totals add up to 6 + 3 +
    // 5 + 3 = 17 leaves.
    assertEquals(Arrays.asList("Personal Details / 1 of 6 filled", "Contact Details / 2 of 3 filled",
        "Address Details / 2 of 5 filled", "Credit Cards / 0 of 3 filled"), texts(list));

    // Each array entry gets a numbered heading, and its fields follow with ": value" only where a
    // value is set.
    assertEquals(Arrays.asList("Address 1", "Street: 1 Main St", "Suburb", "State", "Postcode: 2000", "Country",
        "Address 2", "Street: 2 High St", "Suburb", "State", "Postcode", "Country"), detailOf(screen, list, 2));
    // The arrays two levels below Contact Details show their entries too.
    screen.onBackPressed();
    ExamplePage.settle();
    assertEquals(Arrays.asList("Email 1", "Address: ada@example.com", "Cell Phone 1", "Country Code", "Number: 0400000000"),
        detailOf(screen, list, 1));
  }

  /**
   * Rows follow list order, so row 1 is Contact Details and row 2 Address Details. The texts come
   * from the first child of the fragment found by the tag "profile_detailed_view_2", which is the
   * detail page opened by the click.
   */
  private static List<String> detailOf(FESDKMainActivity screen, RecyclerView list, int row) {
    list.getChildAt(row).performClick();
    ExamplePage.settle();
    return texts((ViewGroup) ((ViewGroup) screen.getSupportFragmentManager().findFragmentByTag("profile_detailed_view_2").getView()).getChildAt(0));
  }

  @Test
  public void theRakutenBrowserListsNoCards() throws Exception {
    FormAutofillExample.startHost();
    // With this key, three root rows remain and the third is still Address Details, so the row
    // left out is Credit Cards, which was last in the full list.
    Fillr.getInstance().initialise(new FillrConfig("ca62301b3be9b5028960338fa5d31b50", "secret",
        new FillrWidgetAuth("user", "password")), Fillr.getInstance().getParentActivity());
    // No profile or PIN is set up here; the profile fragment is pushed straight after the activity
    // starts.
    FESDKMainActivity screen = FillApprovalTest.start(Fillr.getInstance().getIntentBuilder().buildIntent(FillApprovalTest.FIELDS));
    screen.pushFragmentOntoStack(new FEProfileFragment(), FEProfileFragment.TAG);
    ExamplePage.settle();
    List<String> rows = texts(screen.findViewById(R.id.f_home_listview));
    assertEquals(3, rows.size());
    assertTrue(rows.get(2).startsWith("Address Details"));
  }

  @Test
  public void settingsRowsInfoPageAndTermsPage() {
    // The first item has an empty description and false as its last argument, the second a
    // description and true; the checks below expect the first to hide both description and switch
    // and the second to show its text and a checked switch.
    PinSettingsAdapter settings = new PinSettingsAdapter(app, new ArrayList<>(Arrays.asList(
        new PinSettingsAdapter.SettingsListItem(1, "Change PIN", "", false),
        new PinSettingsAdapter.SettingsListItem(3, "Ask for PIN", "Before each fill", true))), view -> { });
    FrameLayout parent = new FrameLayout(app);
    // Both holders use view type 0, so what each shows comes only from the item bound at its
    // position.
    PinSettingsAdapter.ViewHolder change = settings.onCreateViewHolder(parent, 0);
    settings.onBindViewHolder(change, 0);
    PinSettingsAdapter.ViewHolder ask = settings.onCreateViewHolder(parent, 0);
    settings.onBindViewHolder(ask, 1);
    assertEquals("Change PIN", change.mTextTitle.getText().toString());
    assertEquals(View.GONE, change.mTextDesc.getVisibility());
    assertEquals(View.GONE, change.switchCompat.getVisibility());
    assertEquals("Before each fill", ask.mTextDesc.getText().toString());
    assertTrue(ask.switchCompat.getVisibility() == View.VISIBLE && ask.switchCompat.isChecked());

    assertTrue(BaseInfoFragment_.builder().build() instanceof BaseInfoFragment_);

    View page = android.view.LayoutInflater.from(app).inflate(R.layout.com_quatalor_terms, null);
    List<String> closed = new ArrayList<>();
    // The scheme is built from "fillrweb", the package name and "s". The check below expects the
    // page to load the https URL with the same host and path, and the callback records "closed".
    new DisplayTermsAndConditions(app, page, () -> closed.add("closed"),
        new Intent(Intent.ACTION_VIEW, Uri.parse("fillrweb" + app.getPackageName() + "s://www.vendor.example/terms")));
    WebView web = page.findViewById(R.id.f_webview);
    assertEquals("https://www.vendor.example/terms", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    assertTrue(org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fillr://close"));
    assertEquals(Arrays.asList("closed"), closed);
  }
}
