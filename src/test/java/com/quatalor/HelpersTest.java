/*
 * Tests SDK helpers one at a time, each on a fresh SDK and mostly without the example host. Only
 * the build-info test starts the host, because that info includes the dev key and the fetched
 * toggles. The profile tests work on the ProfileStore_ instance the harness resets.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FillrException;
import com.quatalor.core.migrations.SchemaV4Migration;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.embedded.profile.PinGenerator;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.matching.POPMatchingManager;
import net.nordedex.helper.matching.POPMatchingProviderFields;
import net.nordedex.view.EditTextPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Helpers: the v4 address migration, array preselection, matching, PIN generation, errors, views. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends FormAutofillHarness {

  @Test
  public void oldAddressKeysMoveToTheAddressArrayOnce() {
    ProfileStore profile = ProfileStore_.getInstance_(app);
    profile.setData("AddressDetails.HomeAddress.Street", "1 Home St");
    profile.setData("AddressDetails.BillingAddress.Postcode", "2000");
    // ExtraAddresses.All lists the extra indices, here just 5.
    profile.setData("AddressDetails.ExtraAddresses.All", "5,");
    profile.setData("AddressDetails.ExtraAddresses.ExtraAddress[5].Suburb", "Newtown");

    SchemaV4Migration migration = new SchemaV4Migration();
    // Returns true when it moved keys for this consumer.
    assertTrue(migration.migrateDataIfNeeded(profile, app, "consumer-1"));

    ProfileStore stored = ProfileStore_.getInstance_(app);
    // load() reads the stored copy back, which shows the migration saved its result.
    stored.load();
    // Old keys fill the array in order: home becomes Address[0], billing becomes [1], and extra 5
    // is renumbered to [2]. That makes Count 3 and All "0,1,2".
    assertEquals("1 Home St", stored.getData("AddressDetails.Address[0].Street"));
    assertEquals("2000", stored.getData("AddressDetails.Address[1].Postcode"));
    assertEquals("Newtown", stored.getData("AddressDetails.Address[2].Suburb"));
    assertNull(stored.getData("AddressDetails.HomeAddress.Street"));
    assertEquals("3", stored.getData("AddressDetails.Count"));
    assertEquals("0,1,2", stored.getData("AddressDetails.All"));
    // A second run for the same consumer returns false.
    assertFalse(migration.migrateDataIfNeeded(stored, app, "consumer-1"));
    // Another consumer's profile is migrated on its own.
    stored.setData("AddressDetails.WorkAddress.Street", "9 Work St");
    // The same profile under consumer-2 is migrated again, and its WorkAddress key is moved.
    assertTrue(migration.migrateDataIfNeeded(stored, app, "consumer-2"));
    assertNull(stored.getData("AddressDetails.WorkAddress.Street"));
  }

  @Test
  public void arraySelectionIsKeptPerFormAndWeighedAcrossForms() {
    AppPreferenceStore preferences = new AppPreferenceStore(app);
    preferences.setSelectedArrayIndex("checkout", "AddressDetails.Address[1].Street", 1);
    // The lookup ignores the index inside the key, so [4] still finds the 1 saved for checkout.
    assertEquals(1, preferences.getArrayIndex("checkout", "AddressDetails.Address[4].Street"));
    // A form with nothing saved gives -1.
    assertEquals(-1, preferences.getArrayIndex("signup", "AddressDetails.Address.Street"));

    // With the last argument true, picks also count across forms. Index 2, picked on two forms,
    // outweighs index 0, picked on one, so a new form gets 2.
    preferences.setSelectedArrayIndex("signup", "AddressDetails.Address[2]", 2, true);
    preferences.setSelectedArrayIndex("profile", "AddressDetails.Address[2]", 2, true);
    preferences.setSelectedArrayIndex("other", "AddressDetails.Address[0]", 0, true);
    assertEquals(2, preferences.getArrayIndex("newform", "AddressDetails.Address"));
  }

  @Test
  public void titlesMatchThroughTheirVariants() {
    POPMatchingManager matching = new POPMatchingManager();
    // Without a provider the value comes back unchanged.
    assertEquals("mister", matching.getMatchedFormValue("Title", "mister", null));
    matching.setProvider(new POPMatchingProviderFields(app));
    // With the fields provider, "MISTER" maps to "Mr" regardless of case.
    assertEquals("Mr", matching.getMatchedFormValue("Title", "MISTER", null));
    // "mr." matches Mr, while Dr does not.
    assertTrue(matching.matchElement("Title", "Mr", "mr.", null));
    assertFalse(matching.matchElement("Title", "Mr", "Dr", null));
    // A field name with no variants passes the value through unchanged.
    assertEquals("unknown", matching.getMatchedFormValue("Colour", "unknown", null));
  }

  @Test
  public void buildInfoListsTheWidgetsAndMasksValues() throws Exception {
    com.quatalor.example.FormAutofillExample.startHost();
    // The widget list uses ", " as a separator and ends with one.
    assertEquals("MOBILE, LEGACY_MOBILE, CART_SCRAPER, ", net.nordedex.helper.HelperFunctions.getAvailableWidgets());
    String info = net.nordedex.helper.HelperFunctions.getQaBuildInfo(app);
    assertTrue(info, info.contains("Cart Scraper Version: 2.1.0\n") && info.contains("Dev Key: example-dev-key\n"));
    assertTrue(info.contains("Feature Toggles: \n\nDisableURL: true"));
    assertEquals("4.0.0", net.nordedex.helper.HelperFunctions.getSchemaVersion(app));
    // A count of -4 keeps the last 4 characters. "123456789" has 9, so five mask characters come
    // before 6789.
    assertEquals("\u2022\u2022\u2022\u2022\u20226789", net.nordedex.helper.HelperFunctions.maskValuesIfNecessary("123456789", -4));

    android.widget.ImageView card = new android.widget.ImageView(app);
    // The type "visa" selects the visa card drawable.
    net.nordedex.helper.ImageResourceLoader.setImageResourceIdForCreditCardType(card, "visa");
    assertEquals(com.quatalor.core.R.drawable.creditcard_visa, org.robolectric.Shadows.shadowOf(card.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void generatedPinsAreFourDigits() {
    // Twenty draws, each of which must be exactly four digits as a string, leading zeros included.
    for (int i = 0; i < 20; i++) {
      assertTrue(PinGenerator.getInstance().generatePinAsString().matches("[0-9]{4}"));
    }
  }

  @Test
  public void reportedExceptionsReachTheListenerWrapped() {
    List<Exception> reported = new ArrayList<>();
    // Only the Exception overload records anything; the String overload is ignored.
    ErrorReportHandler.registerSubscriber(new ErrorReportHandler.ErrorReportListener() {
      @Override public void reportException(String errorMessage) { }
      @Override public void reportException(Exception exception) { reported.add(exception); }
    });
    IllegalStateException cause = new IllegalStateException("boom");
    ErrorReportHandler.reportException(cause);
    // After unregistering, the second report reaches no listener, which leaves one entry.
    ErrorReportHandler.unregisterSubscriber();
    ErrorReportHandler.reportException(new IllegalStateException("after"));

    assertEquals(1, reported.size());
    // The listener receives a FillrException with the original exception as its cause.
    assertTrue(reported.get(0) instanceof FillrException);
    assertEquals(cause, reported.get(0).getCause());
  }

  @Test
  public void autoResizingFieldShrinksLongTextToItsParent() {
    FrameLayout parent = new FrameLayout(app);
    EditTextPlus field = new EditTextPlus(app, org.robolectric.Robolectric.buildAttributeSet()
        .addAttribute(com.quatalor.core.R.attr.fontVariant, "roboto").build());
    // Zero padding makes the text area as wide as the parent's 30 px.
    field.setPadding(0, 0, 0, 0);
    parent.addView(field);
    parent.layout(0, 0, 30, 50);
    // autoResize is set after layout and before any text is set.
    field.autoResize = true;
    field.setText("a much longer address line than fits in the field");
    assertTrue(field.getTextSize() < field.defaultSize);
    field.setText("1 St");
    // Short text brings the size back to defaultSize, within 0.01.
    assertEquals(field.defaultSize, field.getTextSize(), 0.01);
  }
}
