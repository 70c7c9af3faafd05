/*
 * Holds one landline telephone number as country code, area code, number, extension and id,
 * exposed read-only through getters, since fields are assigned only in constructors. Values come
 * either straight from strings or from a profile schema element. The element constructor walks its
 * children, matches each by formatted path key to one field, and reads the value from the store.
 * It then reads the id from an indexed path built from the element's own index.
 */
package com.quatalor.userdataaccessor.userdatatypes;

import java.util.Iterator;
import java.util.Locale;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

public final class UserTelephoneNumber extends UserInfoBase {

    private String countryCode;
    private String areaCode;
    private String number;
    private String extension;
    private String id;

    /**
     * Parameter order is countryCode, number, areaCode, extension, with number before areaCode,
     * unlike the field order; id stays null here.
     */
    public UserTelephoneNumber(String countryCode, String number, String areaCode, String extension) {
        this.countryCode = countryCode;
        this.areaCode = areaCode;
        this.number = number;
        this.extension = extension;
    }

    public String getAreaCode() {
        return this.areaCode;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getId() {
        return this.id;
    }

    public String getNumber() {
        return this.number;
    }

    @Override
    public String toString() {
        return "UserTelephoneNumber{id='" + this.id + '\'' + ", countryCode='" + this.countryCode + '\'' + ", areaCode='" + this.areaCode + '\'' + ", number='" + this.number + '\'' + ", extension='" + this.extension + '\'' + '}';
    }

    /**
     * Fills the four parts through the other constructor first, then sets id.
     */
    public UserTelephoneNumber(String id, String countryCode, String number, String areaCode, String extension) {
        this(countryCode, number, areaCode, extension);
        this.id = id;
    }

    /**
     * Children matching none of the four landline paths are ignored, so their fields stay null; if
     * two children match the same path, the later one's value wins.
     */
    public UserTelephoneNumber(ProfileStore profileStore, Element arrayNode) {
        Iterator<Element> iterator = arrayNode.getChildElements().iterator();
        while (iterator.hasNext()) {
            Element property = iterator.next();
            String uniquePathKey = property.getFormattedPathKey();
            // Map the schema path of the child element to the field it fills
            int fieldIndex;
            switch (uniquePathKey) {
                case "ContactDetails.LandlinePhones.LandlinePhone.CountryCode":
                    fieldIndex = 0;
                    break;
                case "ContactDetails.LandlinePhones.LandlinePhone.Number":
                    fieldIndex = 1;
                    break;
                case "ContactDetails.LandlinePhones.LandlinePhone.AreaCode":
                    fieldIndex = 2;
                    break;
                case "ContactDetails.LandlinePhones.LandlinePhone.Extension":
                    fieldIndex = 3;
                    break;
                default:
                    fieldIndex = -1;
                    break;
            }
            // The value is read by the element's getPathKey, not by the formatted key used for
            // matching above.
            switch (fieldIndex) {
                case 0:
                    this.countryCode = profileStore.getData(property.getPathKey());
                    break;
                case 1:
                    this.number = profileStore.getData(property.getPathKey());
                    break;
                case 2:
                    this.areaCode = profileStore.getData(property.getPathKey());
                    break;
                case 3:
                    this.extension = profileStore.getData(property.getPathKey());
                    break;
                default:
                    break;
            }
        }
        // If extractIndex returns 2, the id is read from
        // "ContactDetails.LandlinePhones.LandlinePhone[2].Id"; Locale.ENGLISH keeps the digits
        // ASCII whatever the default locale.
        this.id = profileStore.getData(String.format(Locale.ENGLISH, "ContactDetails.LandlinePhones.LandlinePhone[%1$d].Id", new Object[]{Integer.valueOf(ProfileManager.extractIndex(arrayNode.getPathKey()))}));
    }
}
