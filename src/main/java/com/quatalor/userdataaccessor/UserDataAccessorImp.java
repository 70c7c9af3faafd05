/*
 * Moves a user's personal profile in and out of a schema-driven ProfileStore, turning stored paths
 * into typed objects on export and typed objects into path-to-value maps on import. Scalar fields
 * such as names and gender are read and written at fixed dotted paths, while repeating groups such
 * as addresses, phones, emails and cards are schema array elements read through ProfileManager.
 * Each list import clears the existing array first, then adds one namespace per item, converts the
 * item through UserDataSchemaMappings at the new index and saves the store after each write.
 * Imports of several data types report an analytics event once per data type, with the types
 * already sent remembered in app preferences.
 */
package com.quatalor.userdataaccessor;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserAuth;
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber;
import com.quatalor.userdataaccessor.userdatatypes.UserCouponCode;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;
import com.quatalor.userdataaccessor.userdatatypes.UserEmailAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserGiftCard;
import com.quatalor.userdataaccessor.userdatatypes.UserTelephoneNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.CalendarConverter;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;

import org.json.JSONObject;

/**
 * Implements UserDataAccessor over one ProfileStore, the schema read from it and a ProfileManager
 * built on it; every read and write below goes through these shared instances.
 */
public final class UserDataAccessorImp implements UserDataAccessor {

    /**
     * Shared by every null check on constructor arguments and list arguments.
     */
    private static final String ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE = "This method does not accept null as a parameter";
    private static final SimpleDateFormat MONTH_YEAR_FORMAT = new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);
    /**
     * Turns a Date from importDateOfBirth(Date) into the day-month-year text that storeDOB takes,
     * e.g. 5 July 1990 becomes 05-07-1990; the English locale keeps the digits ASCII.
     */
    private static final SimpleDateFormat DAY_MONTH_YEAR_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    private Context context;
    private Schema schema;
    private ProfileStore profileStore;
    private ProfileManager profileManager;
    private UserDataSchemaMappings schemaMappings;
    private UserDataFormatter userExportProfileBuilder;
    private FillrAnalyticsService fillrAnalyticsService;
    /**
     * Replaced with a new instance on every check or record of a logged analytics type, so it
     * holds only the last one made.
     */
    private AppPreferenceStore appPreferenceStore;

    /**
     * Builds everything from the context: it gets the store instance, reads its schema, loads the
     * stored PIN before the ProfileManager is created, and finally calls profileStore.load() so
     * that later exports read the stored profile.
     */
    public UserDataAccessorImp(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        this.context = context;
        this.profileStore = ProfileStore_.getInstance_(context);
        this.schema = profileStore.getSchema();
        profileStore.loadStoredPin();
        this.profileManager = new ProfileManager(profileStore);
        this.schemaMappings = new UserDataSchemaMappings();
        this.userExportProfileBuilder = new UserDataFormatter(context);
        this.fillrAnalyticsService = FillrAnalyticsServiceBuilder.build();

        // reload the stored profile data
        profileStore.load();
    }

    /**
     * Constructor for callers that supply their own store and analytics service; all three
     * arguments must be non-null. Unlike the context-only constructor it does not call
     * profileStore.load(), so the store is used in whatever state the caller passes it.
     */
    public UserDataAccessorImp(Context context, ProfileStore profileStore, FillrAnalyticsService fillrAnalyticsService) {
        if (context == null || profileStore == null || fillrAnalyticsService == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        this.schema = profileStore.getSchema();
        this.context = context;
        this.profileStore = profileStore;
        this.profileStore.loadStoredPin();
        this.profileManager = new ProfileManager(profileStore);
        this.fillrAnalyticsService = fillrAnalyticsService;
        this.schemaMappings = new UserDataSchemaMappings();
        this.userExportProfileBuilder = new UserDataFormatter(context);
    }

    /**
     * Looks up the schema element by dotted name and returns the array entries read under its
     * first child element. Returns null rather than an empty list when the schema has no such
     * element; exportAuth checks for that null.
     */
    private List<Element> getArrayElements(String elementName) {
        Element element = this.schema.getElement(elementName);
        List<Element> elements = null;
        if (element != null) {
            elements = this.profileManager.readAllArrayElemetsForNameSpace(element.getFirstChildElement());
        }
        return elements;
    }

    /**
     * Reports whether an analytics event has already been sent for this data type, going by the
     * list kept in app preferences.
     */
    private boolean getUserDataImportEventLogged(String dataName) {
        appPreferenceStore = new AppPreferenceStore(context);
        List<String> dataTypesLogged = appPreferenceStore.getUserDataImportLoggedDataTypes();

        if (dataTypesLogged.contains(dataName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears all stored entries of the named array ahead of a list import and returns the element
     * so new entries can be added under it. Returns null, clearing nothing, when the schema lacks
     * the name.
     */
    private Element prepForInsertion(String elementName) {
        Element element = this.schema.getElement(elementName);
        if (element == null) {
            return null;
        }
        this.profileManager.clearAllDataForArray(element);
        return element;
    }

    /**
     * Sends at most one User Data Import event per data type as recorded in preferences: it checks
     * the logged list, sends with the type as both action and label, then records the type so
     * later imports of it stay silent. importEmails and importEmailObjects both use Emails, so
     * whichever runs first uses up that one event.
     */
    private void sendAnalyticEvent(String importDataType) {
        if (getUserDataImportEventLogged(importDataType) == false) {
            AnalyticsEvent event = new AnalyticsEvent();
            event.setCategory("User Data Import");
            event.setAction(importDataType);
            event.setLabel(importDataType);
            event.setEmbeddedSdkVersion("10.5.0");

            fillrAnalyticsService.sendEvent(context, event);

            // Recorded only after sendEvent returns, so if sending throws, the type stays unlogged
            // and the next import tries again.
            setUserDataImportEventLogged(importDataType);
        }
    }

    private void setUserDataImportEventLogged(String dataName) {
        appPreferenceStore = new AppPreferenceStore(context);
        appPreferenceStore.addUserDataImportLoggedDataTypes(dataName);
    }

    /**
     * Writes or removes the birth date. Null deletes the Day, Month and Year leaves and then the
     * BirthDate node itself. Otherwise convertDateOfBirth splits the text into path-to-value
     * pairs; pairs with a value are set and pairs with a null value are deleted, so parts the
     * converter cannot fill are removed rather than left from an earlier date, and the store is
     * saved once after the loop.
     */
    private void storeDOB(String dateOfBirth) {

        if (dateOfBirth == null) {
            profileStore.deleteData("PersonalDetails.BirthDate.Day");
            profileStore.deleteData("PersonalDetails.BirthDate.Month");
            profileStore.deleteData("PersonalDetails.BirthDate.Year");
            profileStore.deleteData("PersonalDetails.BirthDate");
        } else {
            Map<String, String> dob = this.schemaMappings.convertDateOfBirth(dateOfBirth);

            for (Map.Entry<String, String> entry : dob.entrySet()) {
                String path = entry.getKey();
                String value = entry.getValue();

                if (value != null) {
                    profileStore.setData(path, value);
                } else {
                    profileStore.deleteData(path);
                }
            }

            this.profileStore.store();
        }
    }

    /**
     * Wraps each stored AddressDetails entry in a UserAddress backed by the store and that entry's
     * element, keeping the order in which getArrayElements returns them.
     */
    @Override
    public List<UserAddress> exportAddresses() {

        List<UserAddress> addresses = new ArrayList<>();
        List<Element> elements = getArrayElements("AddressDetails");

        for (Element element : elements) {
            UserAddress address = new UserAddress(profileStore, element);
            addresses.add(address);
        }

        return addresses;
    }

    @Override
    public List<UserAuth> exportAuth() {

        List<UserAuth> authList = new ArrayList<>();
        List<Element> usernames = getArrayElements("Usernames");
        List<Element> passwords = getArrayElements("Passwords");

        // Usernames and passwords are kept in two separate arrays and paired by position, so entry
        // i of each forms one UserAuth. If either array is missing from the schema or their counts
        // differ, no pairs are built and an empty list is returned, e.g. 3 usernames with 2
        // passwords yield nothing.
        if ((usernames != null) && (passwords != null) && (usernames.size() == passwords.size())) {
            for (int i = 0, size = usernames.size(); i < size; i++) {
                Element username = usernames.get(i);
                Element password = passwords.get(i);
                UserAuth auth = new UserAuth(profileStore, username, password);
                authList.add(auth);
            }
        }

        return authList;
    }

    @Override
    public List<UserCellPhoneNumber> exportCellPhoneNumbers() {

        List<UserCellPhoneNumber> cellPhoneNumbers = new ArrayList<>();
        // Same wrap-each-entry pattern as exportAddresses, over the ContactDetails.CellPhones
        // array.
        List<Element> elements = getArrayElements("ContactDetails.CellPhones");

        for (Element element : elements) {
            UserCellPhoneNumber cellPhone = new UserCellPhoneNumber(profileStore, element);
            cellPhoneNumbers.add(cellPhone);
        }

        return cellPhoneNumbers;
    }

    @Override
    public String exportCompanyName() {

        // Scalar fields are read straight from the store by dotted path and returned with no
        // conversion.
        return profileStore.getData("PersonalDetails.CompanyName");
    }

    @Override
    public List<UserCouponCode> exportCouponCodes() {

        List<UserCouponCode> couponCodes = new ArrayList<>();
        List<Element> elements = getArrayElements("Discounts.CouponCodes");

        for (Element element : elements) {
            UserCouponCode couponCode = new UserCouponCode(profileStore, element);
            couponCodes.add(couponCode);
        }

        return couponCodes;
    }

    @Override
    public List<UserCreditCard> exportCreditCards() {

        List<UserCreditCard> creditCards = new ArrayList<>();
        List<Element> elements = getArrayElements("CreditCards");

        for (Element element : elements) {
            UserCreditCard creditcard = new UserCreditCard(profileStore, element);
            creditCards.add(creditcard);
        }

        return creditCards;
    }

    @Override
    public String exportDateOfBirth() {

        // Joins day, month and year with dashes in day-month-year order, e.g. 05, 07 and 1990 give
        // 05-07-1990. Each part is appended as returned, so a part the store returns as null shows
        // up as the text null, as StringBuilder does for a null String.
        StringBuilder dateOfBirth = new StringBuilder();

        dateOfBirth.append(profileStore.getData("PersonalDetails.BirthDate.Day")).append("-");
        dateOfBirth.append(profileStore.getData("PersonalDetails.BirthDate.Month")).append("-");
        dateOfBirth.append(profileStore.getData("PersonalDetails.BirthDate.Year"));

        return dateOfBirth.toString();
    }

    @Override
    public Date exportDateOfBirthAsDate() {

        // Parses the dashed text from exportDateOfBirth with CalendarConverter and returns that
        // Calendar's time as a Date.
        String dobString = this.exportDateOfBirth();
        Calendar dobCal = CalendarConverter.from(dobString);
        return dobCal.getTime();
    }

    @Override
    public String exportDateOfBirthDay() {

        return profileStore.getData("PersonalDetails.BirthDate.Day");
    }

    @Override
    public String exportDateOfBirthMonth() {

        return profileStore.getData("PersonalDetails.BirthDate.Month");
    }

    @Override
    public String exportDateOfBirthYear() {

        return profileStore.getData("PersonalDetails.BirthDate.Year");
    }

    @Override
    public List<String> exportEmailAddresses() {

        List<String> emailStrings = new ArrayList<>();
        List<Element> elements = getArrayElements("ContactDetails.Emails");

        // Each email entry's children are scanned for the address field: the formatted key is
        // compared with a path that has no index, while the unformatted path key is the one used
        // to read the value from the store.
        for (Element element : elements) {
            List<Element> children = element.getChildElements();
            for (Element child : children) {
                String childPath = child.getFormattedPathKey();

                if (childPath.equals("ContactDetails.Emails.Email.Address")) {
                    String dataKey = child.getPathKey();
                    String data = profileStore.getData(dataKey);
                    // Other children are ignored and an entry without an address child adds
                    // nothing, so this list can be shorter than the number of email entries.
                    emailStrings.add(data);
                }
            }
        }

        return emailStrings;
    }

    @Override
    public List<UserEmailAddress> exportEmailObjects() {

        List<UserEmailAddress> emails = new ArrayList<>();
        List<Element> elements = getArrayElements("ContactDetails.Emails");

        // Object form of exportEmailAddresses: whole entries are wrapped in UserEmailAddress
        // instead of pulling out only the address text.
        for (Element element : elements) {
            UserEmailAddress email = new UserEmailAddress(profileStore, element);
            emails.add(email);
        }

        return emails;
    }

    @Override
    public String exportFirstName() {

        return profileStore.getData("PersonalDetails.FirstName");
    }

    @Override
    public String exportGender() {

        return profileStore.getData("PersonalDetails.Gender");
    }

    @Override
    public List<UserGiftCard> exportGiftCards() {

        List<UserGiftCard> giftCards = new ArrayList<>();
        List<Element> elements = getArrayElements("Discounts.GiftCards");

        for (Element element : elements) {
            UserGiftCard giftCard = new UserGiftCard(profileStore, element);
            giftCards.add(giftCard);
        }

        return giftCards;
    }

    @Override
    public String exportHonorific() {

        return profileStore.getData("PersonalDetails.Honorific");
    }

    @Override
    public String exportLastName() {

        return profileStore.getData("PersonalDetails.LastName");
    }

    @Override
    public String exportMiddleName() {

        return profileStore.getData("PersonalDetails.MiddleName");
    }

    @Override
    public String exportRole() {

        return profileStore.getData("PersonalDetails.Role");
    }

    @Override
    public String exportSocialSecurityNumber() {

        return profileStore.getData("PersonalDetails.SocialSecurityNumber");
    }

    @Override
    public String exportTaxFileNumber() {

        return profileStore.getData("PersonalDetails.TaxFileNumber");
    }

    @Override
    public List<UserTelephoneNumber> exportTelePhoneNumbers() {

        List<UserTelephoneNumber> telePhoneNumbers = new ArrayList<>();
        List<Element> elements = getArrayElements("ContactDetails.LandlinePhones");

        for (Element element : elements) {

            UserTelephoneNumber phoneNumber = new UserTelephoneNumber(profileStore, element);
            telePhoneNumbers.add(phoneNumber);
        }

        return telePhoneNumbers;
    }

    @Override
    public JSONObject getRawProfileData() {

        // Hands the schema and this accessor to UserDataFormatter, which builds the JSON returned
        // here.
        return this.userExportProfileBuilder.getProfile(schema, this);
    }

    /**
     * Replaces the stored addresses with the given list. A null list throws, a schema without
     * AddressDetails returns with the store untouched, and an empty list clears every address and
     * still reports the Addresses analytics event.
     */
    @Override
    public void importAddresses(List<UserAddress> addresses) throws IllegalArgumentException {

        if (addresses == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        Element prevElement = this.schema.getElement("AddressDetails");
        if (prevElement == null) {
            return;
        }
        this.profileManager.clearAllDataForArray(prevElement);

        for (UserAddress address : addresses) {

            // addNamespaceToProfile adds one entry under the array; its return value less one is
            // taken as the new entry's index, so a return of 1 gives index 0, which the mapping
            // uses to build that entry's paths.
            int netNewIndex = this.profileManager.addNamespaceToProfile(prevElement, false) - 1;

            Map<String, String> schemaMap = this.schemaMappings.convertUserAddressToSchemaMapping(address, netNewIndex);
            this.profileStore.setData(schemaMap);
            // The store is saved after each item, so items written before a later conversion
            // throws remain stored.
            this.profileStore.store();
        }

        sendAnalyticEvent("Addresses");
    }

    @Override
    public void importCellPhoneNumbers(List<UserCellPhoneNumber> cellPhoneNumbers) throws IllegalArgumentException {

        if (cellPhoneNumbers == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        Element prevElement = this.schema.getElement("ContactDetails.CellPhones");
        if (prevElement == null) {
            return;
        }
        this.profileManager.clearAllDataForArray(prevElement);

        // Same clear-then-append loop as importAddresses, with each number converted by
        // convertUserPhoneNumberToSchemaMapping.
        for (UserCellPhoneNumber cellPhoneNumber : cellPhoneNumbers) {

            int netNewIndex = this.profileManager.addNamespaceToProfile(prevElement, false) - 1;

            Map<String, String> schemaMap = this.schemaMappings.convertUserPhoneNumberToSchemaMapping(cellPhoneNumber, netNewIndex);
            this.profileStore.setData(schemaMap);
            this.profileStore.store();
        }

        sendAnalyticEvent("Cell Phone Numbers");
    }

    @Override
    public void importCouponCodes(List<UserCouponCode> couponCodes) throws IllegalArgumentException {

        if (couponCodes == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        // prepForInsertion does both the lookup and the clear; when it returns null the method
        // ends without touching the store. No analytics event is sent for coupon codes.
        Element prevElement = prepForInsertion("Discounts.CouponCodes");

        if (prevElement != null) {
            for (UserCouponCode couponCode : couponCodes) {

                int netNewIndex = this.profileManager.addNamespaceToProfile(prevElement, false) - 1;

                Map<String, String> schemaMap = this.schemaMappings.convertUserCouponCodesToSchema(couponCode, netNewIndex);
                this.profileStore.setData(schemaMap);
                this.profileStore.store();
            }
        }
    }

    @Override
    public void importCreditCards(List<UserCreditCard> creditCards) throws IllegalArgumentException {

        if (creditCards == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        Element prevElement = this.schema.getElement("CreditCards");
        if (prevElement == null) {
            return;
        }
        this.profileManager.clearAllDataForArray(prevElement);
        for (UserCreditCard creditCard : creditCards) {

            int netNewIndex = this.profileManager.addNamespaceToProfile(prevElement, false) - 1;

            Map<String, String> schemaMap = this.schemaMappings.convertUserCreditCardToSchemaMapping(creditCard, netNewIndex);
            this.profileStore.setData(schemaMap);
            this.profileStore.store();
        }

        // Reported under the type name CreditCard Numbers, which is also the key kept in
        // preferences for the once-only check.
        sendAnalyticEvent("CreditCard Numbers");
    }

    @Override
    public void importDateOfBirth(String dateOfBirth) throws IllegalArgumentException {

        // Passes the text as given to storeDOB, so null clears the birth date and any other text
        // is split by convertDateOfBirth.
        storeDOB(dateOfBirth);
    }

    @Override
    public void importEmailObjects(List<UserEmailAddress> emailsObjects) throws IllegalArgumentException {

        if (emailsObjects == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        Element prevElement = this.schema.getElement("ContactDetails.Emails");
        if (prevElement == null) {
            return;
        }
        this.profileManager.clearAllDataForArray(prevElement);

        for (UserEmailAddress userEmail : emailsObjects) {

            // Same index rule as importAddresses; each object is converted whole by
            // convertEmailAddressToSchemaMapping rather than writing only the address.
            int netNewIndex = this.profileManager.addNamespaceToProfile(prevElement, false) - 1;

            Map<String, String> schemaMap = this.schemaMappings.convertEmailAddressToSchemaMapping(userEmail, netNewIndex);
            this.profileStore.setData(schemaMap);
            this.profileStore.store();
        }

        sendAnalyticEvent("Emails");
    }

    @Override
    public void importEmails(List<String> emails) throws IllegalArgumentException {

        if (emails == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        Element prevElement = this.schema.getElement("ContactDetails.Emails");
        if (prevElement == null) {
            return;
        }
        this.profileManager.clearAllDataForArray(prevElement);

        for (String email : emails) {

            int netNewIndex = this.profileManager.addNamespaceToProfile(prevElement, false) - 1;

            // Writes only the Address field of the new entry; netNewIndex 0 gives
            // ContactDetails.Emails.Email[0].Address, and the English locale keeps the index in
            // ASCII digits.
            String path = String.format(Locale.ENGLISH, "ContactDetails.Emails.Email[%1$d].Address", netNewIndex);
            this.profileStore.setData(path, email);
            this.profileStore.store();
        }

        sendAnalyticEvent("Emails");
    }

    @Override
    public void importFirstName(String firstName) throws IllegalArgumentException {

        // A non-null name is saved and reported; null deletes the field and sends no analytics
        // event.
        if (firstName != null) {
            this.profileStore.setData("PersonalDetails.FirstName", firstName);
            this.profileStore.store();
            sendAnalyticEvent("First Name");
        } else {
            profileStore.deleteData("PersonalDetails.FirstName");
        }
    }

    @Override
    public void importGender(String gender) throws IllegalArgumentException {

        // Same set-or-delete rule as importFirstName, reported as Gender.
        if (gender != null) {
            this.profileStore.setData("PersonalDetails.Gender", gender);
            this.profileStore.store();
            sendAnalyticEvent("Gender");
        } else {
            profileStore.deleteData("PersonalDetails.Gender");
        }
    }

    @Override
    public void importGiftCards(List<UserGiftCard> giftCards) throws IllegalArgumentException {

        if (giftCards == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        Element prevElement = this.schema.getElement("Discounts.GiftCards");
        if (prevElement == null) {
            return;
        }

        this.profileManager.clearAllDataForArray(prevElement);

        // Same clear-then-append loop as the other list imports; no analytics event is sent for
        // gift cards.
        for (UserGiftCard notetNew : giftCards) {

            int netNewIndex = this.profileManager.addNamespaceToProfile(prevElement, false) - 1;

            Map<String, String> schemaMap = this.schemaMappings.convertUserGiftCodesToSchema(notetNew, netNewIndex);
            this.profileStore.setData(schemaMap);
            this.profileStore.store();
        }

    }

    @Override
    public void importHonorific(String honorific) throws IllegalArgumentException {

        // Same set-or-delete rule as importFirstName, reported as Honorific.
        if (honorific != null) {
            this.profileStore.setData("PersonalDetails.Honorific", honorific);
            this.profileStore.store();
            sendAnalyticEvent("Honorific");
        } else {
            profileStore.deleteData("PersonalDetails.Honorific");
        }
    }

    @Override
    public void importLastName(String lastName) throws IllegalArgumentException {

        // Same set-or-delete rule as importFirstName, reported as Last Name.
        if (lastName != null) {
            this.profileStore.setData("PersonalDetails.LastName", lastName);
            this.profileStore.store();
            sendAnalyticEvent("Last Name");
        } else {
            profileStore.deleteData("PersonalDetails.LastName");
        }
    }

    @Override
    public void importMiddleName(String middleName) throws IllegalArgumentException {

        // Same set-or-delete rule as importFirstName, reported as Middle Name.
        if (middleName != null) {
            this.profileStore.setData("PersonalDetails.MiddleName", middleName);
            this.profileStore.store();
            sendAnalyticEvent("Middle Name");
        } else {
            profileStore.deleteData("PersonalDetails.MiddleName");
        }
    }

    @Override
    public void importTelephoneNumbers(List<UserTelephoneNumber> landLineNumbers) throws IllegalArgumentException {

        if (landLineNumbers == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        Element prevElement = this.schema.getElement("ContactDetails.LandlinePhones");
        if (prevElement == null) {
            return;
        }

        // Landline numbers are kept under ContactDetails.LandlinePhones and reported below as
        // Telephone Numbers.
        this.profileManager.clearAllDataForArray(prevElement);

        for (UserTelephoneNumber landLine : landLineNumbers) {

            int netNewIndex = this.profileManager.addNamespaceToProfile(prevElement, false) - 1;

            Map<String, String> schemaMap = this.schemaMappings.convertUserTelephoneNumberToSchemaMapping(landLine, netNewIndex);
            this.profileStore.setData(schemaMap);
            this.profileStore.store();
        }

        sendAnalyticEvent("Telephone Numbers");
    }

    @Override
    public void importUserAuth(List<UserAuth> userAuths) throws IllegalArgumentException {

        if (userAuths == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        // Usernames is cleared before Passwords is looked up, so a schema that lacks only
        // Passwords still has its usernames cleared before the method returns.
        Element usernamePrevelement = prepForInsertion("Usernames");
        Element passwordPrevelement = prepForInsertion("Passwords");

        if (usernamePrevelement == null || passwordPrevelement == null) {
            return;
        }

        for (UserAuth auth : userAuths) {

            int usernameIndex = this.profileManager.addNamespaceToProfile(usernamePrevelement, false);
            int passwordIndex = this.profileManager.addNamespaceToProfile(passwordPrevelement, false);
            // One entry is added to each array per credential, and the pair is written only when
            // both adds return the same value, which keeps entry i of each array matched as
            // exportAuth expects. Otherwise the credential is skipped, and the namespaces already
            // added for it are not removed. No analytics event is sent for credentials.
            if (usernameIndex == passwordIndex) {

                // e.g. both adds returning 2 give index 1 for the username path and the password
                // path alike.
                int netNewIndex = usernameIndex - 1;

                Map<String, String> schemaMap = this.schemaMappings.convertAuthData(auth, netNewIndex);
                this.profileStore.setData(schemaMap);
                this.profileStore.store();
            }
        }
    }

    @Override
    public void importDateOfBirth(Date dateOfBirth) throws IllegalArgumentException {

        // Formats the Date as dd-MM-yyyy with the shared formatter before storing; null clears the
        // whole birth date.
        if (dateOfBirth != null) {
            String date = DAY_MONTH_YEAR_FORMAT.format(dateOfBirth);
            storeDOB(date);
        } else {
            storeDOB(null);
        }
    }

    @Override
    public void importDateOfBirth(String day, String month, String year) throws IllegalArgumentException {

        // All three parts must be present, and only their lengths are checked: two characters for
        // day and month and four for year, e.g. 05, 07 and 1990 become 05-07-1990, while 5, 07 and
        // 1990 throw. If any part is null, the whole birth date is cleared instead.
        if (day != null && month != null && year != null) {
            if (day.length() == 2 && month.length() == 2 && year.length() == 4) {
                String date = day + "-" + month + "-" + year;
                storeDOB(date);
            } else {
                throw new IllegalArgumentException("Year and Month needs to be the format DD MM YYYY");
            }
        } else {
            storeDOB(null);
        }
    }
}
