/*
 * Exercises the profile store, the schema and ProfileManager, each taken through getInstance_ on
 * the harness's app or built around a loaded store. Values go in under dotted path keys, with a
 * bracketed index for each array entry. They are stored, dropped from memory and loaded back, then
 * looked up through schema elements and array checks. Other tests cover how an index is read from
 * or written into a path key. They also cover how the PIN is saved encrypted, checked on load,
 * handed back when the prompt is turned off, and shifted by a stored offset.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.preferences.AuthenticationStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile's values by namespace, its arrays and its PIN. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDataTest extends FormAutofillHarness {

  @Test
  public void valuesAndArrayEntriesAreStoredAndLoadedBack() {
    ProfileStore profile = ProfileStore_.getInstance_(app);
    profile.setData("PersonalDetails.FirstName", "Ada");
    profile.setData("AddressDetails.Address[0].Street", "1 Main St");
    profile.setData("AddressDetails.Address[1].Street", "2 High St");
    // store() has to run before softClear(): softClear only empties what is in memory, as the null
    // below shows, so the reload further down can only find values that were written out first.
    profile.store();
    profile.softClear();
    assertNull(profile.getData("PersonalDetails.FirstName"));

    ProfileStore reloaded = ProfileStore_.getInstance_(app);
    reloaded.load();
    Schema_ schema = Schema_.getInstance_(app);
    // The element for an indexed path carries that index into its first child's path key, which is
    // how the value stored for entry 1 is found.
    Element second = schema.getElement("AddressDetails.Address[1]");
    assertEquals("AddressDetails.Address[1].Street", second.getFirstChildElement().getPathKey());
    assertEquals("2 High St", reloaded.getData(second.getFirstChildElement().getPathKey()));
    assertEquals("Ada", reloaded.getData(schema.getElement("PersonalDetails.FirstName").getPathKey()));

    ProfileManager arrays = new ProfileManager(reloaded);
    // Entry 1 holds a street, so arrayHasData is true; entry 2 was never set, so it is false.
    assertTrue(arrays.arrayHasData(reloaded, second));
    assertFalse(arrays.arrayHasData(reloaded, schema.getElement("AddressDetails.Address[2]")));
    // FirstName and Address.Street are two of the schema's leaf fields.
    assertEquals(2, reloaded.getProfileDataCount(schema));
  }

  @Test
  public void arrayPathKeysTakeTheirIndex() {
    // extractIndex returns the number inside the brackets, 2 here, or -1 when the key has none;
    // getFormattedPathKey drops the bracketed part so an entry's key maps back to its schema
    // field.
    assertEquals(2, ProfileManager.extractIndex("AddressDetails.Address[2].Street"));
    assertEquals(-1, ProfileManager.extractIndex("PersonalDetails.FirstName"));
    assertEquals("AddressDetails.Address.Street", ProfileManager.getFormattedPathKey("AddressDetails.Address[2].Street"));

    Element address = Schema_.getInstance_(app).addressRootElement().getFirstChildElement();
    // The clone is changed while the schema's own element stays unindexed, as the check on address
    // below proves.
    Element copy = address.clone();
    // alterPathForArrays(3) inserts [3] after the array segment in the clone's key and in its
    // children's keys, so the second child reads Address[3].Suburb.
    copy.alterPathForArrays(3);
    assertEquals("AddressDetails.Address[3]", copy.getPathKey());
    assertEquals("AddressDetails.Address[3].Suburb", copy.getChildElements().get(1).getPathKey());
    assertEquals("AddressDetails.Address", address.getPathKey());
    // On a leaf the index still goes after Address, not after the leaf name: Street becomes
    // Address[0].Street.
    copy.getFirstChildElement().alterPathForArrays(0);
    assertEquals("AddressDetails.Address[0].Street", copy.getFirstChildElement().getPathKey());
    assertEquals("AddressDetails.Address.Country",
        Element.findLeafElement(copy, "AddressDetails.Address.Country").getFormattedPathKey());
  }

  @Test
  public void pinIsSetUpEncryptedAndChecked() {
    ProfileStore first = ProfileStore_.getInstance_(app);
    // The passcode is set before store() so that the PIN is written too; the stored salt and HMAC
    // must be non-empty and the saved PIN must not contain the digits as typed.
    first.passcode = "2468";
    first.store();
    AuthenticationStore_ auth = AuthenticationStore_.getInstance_(app);
    assertTrue(auth.getEncryptionSalt().length() > 0);
    assertTrue(auth.getEncryptionhmac().length() > 0);
    assertFalse(auth.getEncrptedPin().contains("2468"));

    ProfileStore right = ProfileStore_.getInstance_(app);
    right.passcode = "2468";
    // load() compares the passcode set beforehand with the stored one and sets isValidPasscode;
    // "1357" leaves it false.
    right.load();
    assertTrue(right.isValidPasscode);
    ProfileStore wrong = ProfileStore_.getInstance_(app);
    wrong.passcode = "1357";
    wrong.load();
    assertFalse(wrong.isValidPasscode);

    // Asked for the PIN (the default), the stored one is not taken; once the user turns that off, it is.
    assertFalse(ProfileStore_.getInstance_(app).loadStoredPin());
    auth.setPinPreference(false);
    ProfileStore remembered = ProfileStore_.getInstance_(app);
    assertTrue(remembered.loadStoredPin());
    assertEquals("2468", remembered.passcode);
  }

  @Test
  public void pinOffsetIsTakenOffTheEnteredPin() {
    // getPinWithOffset subtracts the offset as a four-digit number and wraps below zero: 42 - 40
    // gives 0002, and 30 - 40 = -10 becomes 10000 - 10 = 9990.
    AuthenticationStore_.getInstance_(app).setStorePinOffSet(40);
    ProfileStore profile = ProfileStore_.getInstance_(app);
    assertEquals("0002", profile.getPinWithOffset("0042"));
    assertEquals("9990", profile.getPinWithOffset("0030"));
  }
}
