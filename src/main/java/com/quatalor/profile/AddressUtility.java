package com.quatalor.profile;

import android.content.Context;
import android.widget.Toast;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FillrBaseUIEventListener;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.model.FillrAddressComponent;
import com.quatalor.core.model.FillrAddressComponentList;
import com.quatalor.core.model.FillrAddressParseComponent;
import com.quatalor.core.model.FillrAddressParseComponentList;
import com.quatalor.core.utilities.AppPreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

public class AddressUtility {
    private Context mContext;
    private ProfileStore profileStore;
    private AppPreferenceStore mPreferences;
    private ProfileManager profileManager;
    private Schema mSchema = null;
    private FillrBaseUIEventListener mHostingFrag;
    private Element mSelectedAddress;

    public AddressUtility(Context context, ProfileStore profileStore) {
        this.profileStore = profileStore;
        this.mContext = context;
        this.profileManager = new ProfileManager(profileStore);
        this.mPreferences =  new AppPreferenceStore(context);
        this.mSchema = Schema_.getInstance_(mContext);
    }

    /**
     * Keys are Google address types and values are profile field suffixes. Both locality and
     * postal_town map to Suburb, so either one can fill it.
     */
    private static final HashMap<String, String> buildAddressTypeMappings() {
        HashMap<String, String> mappings_dict = new HashMap<String, String>();
        mappings_dict.put("subpremise", "UnitNumber");
        mappings_dict.put("street_number", "StreetNumber");
        mappings_dict.put("route", "StreetName");
        mappings_dict.put("locality", "Suburb");
        mappings_dict.put("postal_town", "Suburb");
        mappings_dict.put("administrative_area_level_1", "AdministrativeArea");
        mappings_dict.put("country", "Country");
        mappings_dict.put("postal_code", "PostalCode");

        return mappings_dict;
    }

    /**
     * Only a StreetName key whose address has a StreetType leaf is split. For example, "Main
     * Street" with "Street" in the type list gives "Main" for the StreetName target and "Street"
     * for the StreetType target. Every other case returns values unchanged.
     */
    private String getCorrectFormData (String key, String values, Element addressElement, String schemaElementElementName) {
        if (key.equals("StreetName")) {
            Element streetTypeElement =
                    Element.findLeafElementWithSuffix(addressElement, "StreetType");
            if(streetTypeElement != null){
                String streetType = getTypeFromStreetName(values, streetTypeElement);
                String correctStreetName = getStreetName(values, streetType);
                if(schemaElementElementName.equals("StreetName")){
                    return correctStreetName;
                }else if (schemaElementElementName.equals("StreetType")) {
                    return streetType;
                }
            }
        }
        return values;
    }


    /**
     * A StreetName component resolves to both the StreetName and StreetType elements, so one
     * component can feed both fields.
     */
    private String getCorrectFormKey (String key, String schemeElementName) {
        if (key.equals("StreetName")) {
            if(schemeElementName.equals("StreetName")){
                return "StreetName";
            } else if (schemeElementName.equals("StreetType")) {
                return "StreetType";
            }
        }
        return key;
    }


    /**
     * Any trailing word is removed, even when it is not a known street type. "Main Street" becomes
     * "Main". A single word or null is returned unchanged.
     */
    private String getStreetName(String streetName) {
        if (streetName != null) {
            String[] streetNameSplit = streetName.split(" ");
            //drop the last word, which is taken to be the street type
            if(streetNameSplit.length>1){
                StringBuilder stringBuilder = new StringBuilder();
                for(int i =0; i< streetNameSplit.length-1; i++){
                    if(i == 0){
                        stringBuilder.append(streetNameSplit[i]);
                    }else{
                        stringBuilder.append(" ").append(streetNameSplit[i]);
                    }
                }
                streetName = stringBuilder.toString();
            }
        }
        return streetName;
    }

    /**
     * The first list item the name ends with wins, so list order decides between overlapping
     * types. No match returns "".
     */
    private String getTypeFromStreetName(String streetName, Element streetTypeElement){
        String type = "";
        Schema schema = Schema_.getInstance_(mContext);
        String streetTypeList[] = schema.getElementType(streetTypeElement).getListItems();
        //means if streetname has some type in it
        for (String s : streetTypeList) {
            if (streetName != null && streetName.endsWith(s)) {
                type = s;
                break;
            }
        }
        return type;
    }


    private void profileAnalyticsEvent(String expectedFieldPathKey, String addressComponentActionWord) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("Profile Details View");
        analyticsEvent.setCategory("FILLEXT_PROFILE");
        analyticsEvent.setAction(addressComponentActionWord);
        analyticsEvent.setLabel(expectedFieldPathKey);
        analyticsEvent.setEmbeddedSdkVersion("10.5.0");

        FillrAnalyticsServiceBuilder.build().sendEvent(mContext,analyticsEvent);
    }

    /**
     * responsible for saving the currently selected address to the selected array element
     * @param addressComponents
     * @param addressElement
     * @param overwriteValues whether to overwrite existing values, false for just fill in keys with empty values
     */
    private void saveAddressComponentsIntoProfileElement(List<FillrAddressParseComponent> addressComponents, Element addressElement, boolean overwriteValues){
        List<Element> elementList = addressElement.getChildElements();
        for (Element schemaElement : elementList) {
            String previousValue = profileStore.getData(schemaElement.getPathKey());
            if (overwriteValues || (previousValue == null || previousValue.length() <= 0)) {
                // if we dont want to overwrite the values we should not refill existing data
                for (FillrAddressParseComponent component : addressComponents) {
                    String paramName = component.getParam();
                    String paramValue = component.getValue();
                    String formKey = getCorrectFormKey(paramName, schemaElement.getElementName());
                    String formData = getCorrectFormData(paramName, paramValue, addressElement, schemaElement.getElementName());
                    if (schemaElement.getElementName().equals(formKey)) {
                        if(formData != null && formData.length() > 0) {
                            profileStore.setData(schemaElement.getPathKey(), formData);
                            break;
                        }
                    }
                }
            }
        }
        profileStore.store();
    }

    /**
     * setup the mapping for fields from the address retrieved from the gms call
     * builds a dictionary from google address types to plugin address types of the
     * format <google address type, fillr address type>
     * @param addressComponentList
     * @param addressElement
     * @return
     */
    private boolean storeAddressMapping(Iterator<FillrAddressComponent> addressComponentList, Element addressElement) {
        boolean isSaved = false;
        // With no element, nothing is cleared and false is returned.
        if(addressElement == null){
            return isSaved;
        }
        //clear the previous values from the selected address element
        List<Element> elementList = addressElement.getChildElements();
        // Every child is cleared first, so fields with no mapped component end up empty instead of
        // keeping old data.
        for (Element schemaElement : elementList) {
            schemaElement.setElementValue("");
            profileStore.setData(schemaElement.getPathKey(), "");
        }
        // The schema element is re-pointed at this address's path so that appended keys land on
        // the selected array position.
        Element lookupElement = mSchema.getElement(addressElement.getFormattedPathKey());
        lookupElement.setPath(addressElement.getPathKey());

        //google address type -> fillr address type
        HashMap<String, String> mappingsDictionary = buildAddressTypeMappings();
        while (addressComponentList.hasNext()) {
            FillrAddressComponent component = addressComponentList.next();
            String longName = component.getLongName();

            // A component fills at most one field. Its first mapped type that has a matching leaf
            // wins.
            for (String addressType : component.getTypes()) {
                if (mappingsDictionary.containsKey(addressType)) {
                    String newAddressTypeName = mappingsDictionary.get(addressType);
                    Element schemaElement = Element.findLeafElementWithSuffix(lookupElement, newAddressTypeName);
                    if (schemaElement != null) {
                        if (addressType.equals("route")) {
                            //special checking for route, separate street name and type
                            Element streetTypeElement =
                                    Element.findLeafElementWithSuffix(lookupElement, "StreetType");
                            if(streetTypeElement!= null){
                                String streetType = getTypeFromStreetName(longName, streetTypeElement);
                                // StreetType is written even when empty. The trailing word of the
                                // name is dropped only when it was a known type.
                                profileStore.setData(lookupElement.getAppendablePathKey() + "StreetType", streetType);

                                //to contain only streetName not streetType
                                if (streetType != null && streetType.length() > 0) {
                                    longName = getStreetName(longName);
                                }
                            }
                        }
                        profileStore.setData(lookupElement.getAppendablePathKey() + schemaElement.getElementName(), longName);
                        //tracking
                        profileAnalyticsEvent(lookupElement.getAppendablePathKey() + schemaElement.getElementName(), "SAVE NEW DATA");
                        isSaved=true;
                        break;
                    }
                }
            }
        }
        // True if at least one component was saved.
        return isSaved;
    }

    /**
     * setup the mapping for fields from the address retrieved from the GMPAC call
     * builds a dictionary from google GMPAC address fields to plugin address types of the
     * format <google address field, fillr address type>
     * @param addressComponentList
     * @param addressElement
     * @return
     */
    private boolean storeAddressParseMapping(Iterator<FillrAddressParseComponent> addressComponentList, Element addressElement) {
        boolean isSaved = false;
        if(addressElement == null){
            return isSaved;
        }
        //clear the previous values from the selected address element
        List<Element> elementList = addressElement.getChildElements();
        for (Element schemaElement : elementList) {
            schemaElement.setElementValue("");
            profileStore.setData(schemaElement.getPathKey(), "");
        }

        //map of gmpac address dictionary names to the plugin dictionary names
        HashMap<String, String> mappingsDictionary = new HashMap<String, String>();

        //build gmpac name -> fillr address type mapping
        while (addressComponentList.hasNext()) {
            FillrAddressParseComponent component = addressComponentList.next();
            // If a param repeats, its last value wins. HashMap iteration order is unspecified, so
            // fields are written in no fixed order.
            mappingsDictionary.put(component.getParam(), component.getValue());

        }

        Set<Map.Entry<String, String>> set = mappingsDictionary.entrySet();

        for (Map.Entry<String, String> entry : set) {
            String value = entry.getValue();
            String newAddressTypeName = entry.getKey();
            Element schemaElement = Element.findLeafElementWithSuffix(addressElement, newAddressTypeName);
            if (schemaElement != null) {
                //streetname and streettype
                if (newAddressTypeName.equals("StreetName")) {
                    //special checking for route, separate street name and type
                    Element streetTypeElement =
                            Element.findLeafElementWithSuffix(addressElement, "StreetType");
                    // The name is split only when no explicit StreetType component was given.
                    // Otherwise that component writes StreetType through its own entry.
                    if (streetTypeElement != null && !mappingsDictionary.containsKey("StreetType")) {
                        String streetType = getTypeFromStreetName(value, streetTypeElement);
                        profileStore.setData(streetTypeElement.getPathKey(),streetType);

                        //to contain only streetname without streetType
                        value = getStreetName(value, streetType);
                    }
                }
                // Unlike storeAddressMapping, this writes directly to the leaf's own path key.
                profileStore.setData(schemaElement.getPathKey(), value);

                isSaved=true;
            }
        }
        return isSaved;
    }

    /**
     * setup the mapping for fields from the address retrieved from the gms call
     * @param components
     */
    public void assignAddressDetails(FillrAddressComponentList components) {
        Element addressElement = components.getSelectedAddress();
        // A null selected address saves nothing. The store is still saved, the view refreshed and
        // the error toast shown.
        boolean addressStored = storeAddressMapping(components.getComponentList().iterator(), addressElement);

        profileStore.store();
        if (mHostingFrag != null) {
            mHostingFrag.refreshView();
        }

        if(!addressStored && mContext!=null) {
            Toast.makeText(mContext, mContext.getString(R.string.address_error), Toast.LENGTH_SHORT).show();
        }
    }


    public void onManualEntry(){
        if (mHostingFrag != null) {
            mHostingFrag.onManualEntry(mSelectedAddress);
        }
    }

    /**
     * Saves address to the profile and the selected array address preferences
     * Will store the passed address using the address namespace selected by the user.
     * @param addressList contains the address components from GMPAC
     * @param addressNS the address namespace to use e.g. AddressDetails -> was selected by the user
     */
    public void saveAddressDetails(FillrAddressParseComponentList addressList, String addressNS) {
        Element schemaElement =  addressList.getSelectedAddress();
        int position;
        // Without a selected address, nothing is saved and no preference is set.
        if (schemaElement == null) {
            return;
        }
        List<FillrAddressParseComponent> components = addressList.getComponentList();
        ProfileManager profileManager = new ProfileManager(profileStore);
        //read all the existing address array values from the user profile
        ArrayList<Element> addressArray = profileManager.readAllArrayElemetsForNameSpace(schemaElement);
        Element findelement = null;
        //loop over all the available elements and check for a potential match
        for(int i=0;i< addressArray.size(); ++i) {
            Element element = addressArray.get(i);
            boolean match = true;
            for(Element child : element.getChildElements()) {
                //we are only interested in matching on streetNumber and street name
                if (!child.getFormattedPathKey().equals("AddressDetails.Address.StreetNumber") &&
                        !child.getFormattedPathKey().equals("AddressDetails.Address.StreetName")) {
                    continue;
                }
                String previousValue = profileStore.getData(child.getPathKey());
                for (FillrAddressParseComponent component : components) {
                    String paramName = component.getParam();
                    String paramValue = component.getValue();
                    String formKey = getCorrectFormKey(paramName, child.getElementName());
                    String formData = getCorrectFormData(paramName, paramValue, schemaElement, child.getElementName());
                    if (child.getElementName().equals(formKey)) {
                        // An empty or missing stored value never matches, so blank entries are not
                        // reused.
                        boolean isMatch = previousValue != null &&
                                previousValue.length() > 0 &&
                                previousValue.equals(formData);
                        match = match && isMatch;
                    }
                }
            }
            // Decided once both the street number and the street name were compared; the first
            // matching address is kept.
            if (match){
                findelement = element;
                break;
            }
        }
        if (findelement != null) {
            //if we found a match we only want to fill in the empty fields
            saveAddressComponentsIntoProfileElement(components, findelement, false);
            position = findelement.getPosition();
        } else {
            //no matching address find, we overwrite the existing values with the selected address
            saveAddressComponentsIntoProfileElement(components, schemaElement, true);
            position = schemaElement.getPosition();
        }
        // The profile is already stored at this point, so a preference failure is only reported. A
        // null domain skips the preference.
        try {
            if (addressList.getDomain() != null) {
                //add this value to the store so we will auto fill for the next time this domain is shown
                mPreferences.setSelectedArrayIndex(
                        addressList.getDomain(), addressNS, position, true);
            }
        } catch (Exception ex) {
            ErrorReportHandler.reportException(ex);
            //ignore this error we have the address details and that is what is important
        }
    }


    public void setAddressElement(Element addressElement){
        mSelectedAddress = addressElement;
    }

    public void setFillrBaseUIEventListener(FillrBaseUIEventListener listener) {
        mHostingFrag = listener;
    }

    public interface AddressMappingUtilityListener {
        void convertQueryToAddress(String query, Element addressElement, String url, String apikey);
    }

    /**
     * Every occurrence of " " plus the type is removed. For example, "Main Street" with "Street"
     * gives "Main". A null or empty type returns the name unchanged.
     */
    private String getStreetName(String streetName, String streetType) {
        if (streetName != null && streetType != null) {
            if (!"".equals(streetType)) {
                return streetName.replace(" " + streetType, "");
            }
        }

        return streetName;
    }
}
