/*
 * Builds the JSON request sent to a field-mapping service, and a payload of stored profile values
 * for the schema elements chosen for a form. It also turns the service's mapped fields back into a
 * map keyed by namespace. getMappings flattens a list of mapped fields into that map, and gives
 * repeated namespaces an index through addIndexToNamespace. createPayLoad walks the selected
 * elements depth-first, and setValueForElement writes each leaf's stored value under a middleware
 * namespace, splitting dates into Day/Month/Year. It records blank values in filledElements and
 * history records in storedDataMap. The payload methods read the mappings field, so the helper
 * must be built with the two-argument constructor, which also sets schema and profileStore.
 */
package com.quatalor.browsersdk.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FillrEnv;
import com.quatalor.core.R;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.ConnectionUtil;
import com.quatalor.core.utilities.PayloadSigningUtil;
import com.quatalor.core.utilities.SchemaTranslation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.RakutenProfileFilter;
import net.nordedex.helper.CalendarConverter;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parcelable model; only the mappings map travels through a Parcel, via writeToParcel and
 * CREATOR.
 */
public class FillrMappingsHelper  extends ModelBase {
    private static final String TAG = FillrMappingsHelper.class.getSimpleName();
    private Schema schema = null;
    /**
     * Keyed by schema namespace or form key; setValueForElement chooses its branch by containsKey
     * lookups on this map.
     */
    private Map<String, FillrMappedField> mappings = null;
    private ProfileStore profileStore = null;

    public FillrMappingsHelper(Context context) {
        super();
        schema = (Schema_.getInstance_(context));
        profileStore = (ProfileStore_.getInstance_(context));
    }

    /**
     * Records an element whose stored value is blank, under whichever key the caller resolved
     * (formatted path, form key or mappings key); a null map makes this a no-op.
     */
    private void addEmptyField(Element element,Map<String, Element> filledElements, String pathKey){
        if(filledElements!=null){
            filledElements.put(pathKey,element);
        }
    }

    /**
     * Applies only to a field-array element whose array parent has a first child; anything else,
     * or a null context, returns the namespace unchanged and leaves the counter untouched.
     * Example: first child path "A.B" and element path "A.B.C" give "A.B[1].C" on the first call
     * for that namespace and "A.B[2].C" on the second.
     */
    public static String addIndexToNamespace(String namespace, Map<String, Integer> counterMap,Context context) {

        if (context != null) {
            Schema schema = Schema_.getInstance_( context);
            ProfileStore profileStore = ProfileStore_.getInstance_( context);
            ProfileManager profileManager = new ProfileManager(profileStore);
            Element elementData = schema.getElement(namespace);
            if (elementData != null&& elementData.isFieldArray()) {
                Element fieldArrayElement = profileManager.isFieldArrayElement(schema,namespace);
                if (fieldArrayElement != null) {
                    Element firstElement = fieldArrayElement.getFirstChildElement();
                    if (firstElement != null) {
                        Integer countCheck = counterMap.get(namespace);

                        if (countCheck == null) {
                            countCheck = 0;
                        }

                        // Counting starts at 1 because getMappings has already given the plain
                        // namespace to the first field that claimed it.
                        countCheck = countCheck + 1;
                        counterMap.put(namespace, countCheck);

                        String firstElementPath = firstElement.getPathKey();
                        // The remainder after the first child's path keeps its leading separator,
                        // so concatenation needs no extra dot.
                        String afterFirstElementPath = elementData.getPathKey().substring(firstElement.getPathKey().length(), elementData.getPathKey().length());
                        return firstElementPath + "[" + countCheck + "]" + afterFirstElementPath;
                    }
                }
            }
        }
        return namespace;
    }

    /**
     * storeMappedData passes the mapping key as formKey and the element path as pathNameSpace. The
     * two flags always start false.
     */
    public static JSONObject createHistoryRecord(String formKey, String pathNameSpace, String fieldValue) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("fieldNameSpace", ProfileManager.getFormattedPathKey(pathNameSpace));
        obj.put("pathNameSpace", formKey);
        obj.put("profileNameSpace", pathNameSpace);
        obj.put("fieldValue", fieldValue);
        obj.put("outOfDate", false);
        obj.put("trackNew", false);
        return obj;
    }

    /**
     * Returns false only when param names a non-recursive element with children and at least one
     * child path equals some mapped field's param. getMappings keeps the parent namespace whole
     * only when no field targets its sub-fields.
     */
    private static boolean doesNotContainDateSubFields(Schema schemaInstance, String param, List<FillrMappedField> fields){

        Element elementCheck = schemaInstance.getElement(param);

        if(elementCheck!=null&&elementCheck.isNonRecursiveType()&&elementCheck.hasChildElements()){
            List<Element> childElements = elementCheck.getChildElements();
            boolean doNotInclude = true;
            for(Element e: childElements){
                for(FillrMappedField field: fields){
                    if(e.getPathKey().equals(field.getParam())){
                       doNotInclude = false;
                    }
                }
            }
         return doNotInclude;
        }

        return true;

    }

    /**
     * Elements that should not be shown as incomplete return false, so they are never added.
     * Otherwise the result is true unless filledElements already holds an address element with the
     * same formatted path key; non-address entries are not compared, and a null map gives true.
     */
    private boolean doesNotContainElement(Map<String, Element> filledElements, Element element) {

        if (!element.shouldShowIncompleteField()) {
            return false;
        }

        boolean doesNotContainElement = true;

        if (filledElements != null) {
            for (Map.Entry<String, Element> entry : filledElements.entrySet()) {
                Element savedElement = entry.getValue();
                if(savedElement.isAddress()){
                if (savedElement.getFormattedPathKey().equals(element.getFormattedPathKey())) {
                    doesNotContainElement = false;
                    break;
                }}
            }
            return doesNotContainElement;
        }
        return doesNotContainElement;
    }

    /**
     * Any exception during the lookup is reported. A failed or null lookup falls back to the fixed
     * placeholder, so buildRequest always gets a non-null user_id.
     */
    private static String getAndroidID(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ErrorReportHandler.reportException(ex);
        }

        if (androidId == null) {
            androidId = "NoAndroidId";
        }

        return androidId;
    }

    /**
     * Null or blank input gives "". Otherwise the date is parsed and the day is zero-padded to two
     * digits, e.g. 5 becomes "05".
     */
    public static String getDayFromDate(String date) {
        if (date == null || date.trim().equals("")) {
            return "";
        }
        Calendar calendar = CalendarConverter.from(date);
        return String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The first matching code in the chain wins, so a list with both IFRAME_DETECTED and
     * ALREADY_FILLED gives the already-filled message. An empty list or unknown codes fall back to
     * the no-fields message.
     */
    public static String getErrorMessage(List<String> errors, Context context) {
        String message = context.getString(R.string.no_fields_detected_message);
        if (errors.contains("ALREADY_FILLED")) {
            message = context.getString(R.string.already_filled_messsage);
        } else if (errors.contains("IFRAME_DETECTED")) {
            message = context.getString(R.string.iframe_detected_message);
        } else if (errors.contains("NO_FIELDS") || errors.contains("NO_INPUT")) {
            message = context.getString(R.string.no_fields_detected_message);
        }  else if (errors.contains("INTEGRATOR_ERROR")) {
            message = context.getString(R.string.integration_error_message);
        }
        return message;
    }

    /**
     * A response without an "errors" key yields an empty list rather than an exception.
     */
    public static ArrayList<String> getErrors(JSONObject response) throws JSONException {
        if (!response.has("errors")) {
            return new ArrayList<String>();
        }
        ArrayList<String> errors = new ArrayList<String>();
        JSONArray errorArray = response.getJSONArray("errors");
        for (int i = 0; i < errorArray.length(); i++) {
            errors.add(errorArray.getString(i));
        }
        return errors;
    }

    /**
     * Passes useParentFromSchema as false, so a parent namespace is never kept whole and every
     * field is expanded through its params.
     */
    public static Map<String, FillrMappedField> getMappings(Context context, List<FillrMappedField> mappings, boolean indexData, FillrMappedFields.MappingsFlow mappingsFlow) throws JSONException {
        return getMappings(context, mappings, indexData,mappingsFlow, false);
    }

    public static String getMonthFromDate(String date) {
        if (date == null || date.trim().equals("")) {
            return "";
        }
        Calendar calendar = CalendarConverter.from(date);
        // Calendar.MONTH is zero-based, so adding one and padding gives "01" to "12".
        return String.format("%02d", (calendar.get(Calendar.MONTH) + 1));

    }

    /**
     * Same result shape as getMonthFromDate, but parsed from a month-year string.
     */
    public static String getMonthFromMonthYear(String monthYear) {
        if (monthYear == null || monthYear.trim().equals("")) {
            return "";
        }
        Calendar calendar = CalendarConverter.fromMonthYear(monthYear);
        return String.format("%02d", calendar.get(Calendar.MONTH) + 1);

    }
    
    public static String getMonthFromString(String month) {
        if (month == null || month.trim().equals("")) {
            return "";
        }
        return CalendarConverter.fromMonthString(month);
    }

    /**
     * The year is returned as plain decimal, without padding.
     */
    public static String getYearFromDate(String date) {
        if (date == null || date.trim().equals("")) {
            return "";
        }
        Calendar calendar = CalendarConverter.from(date);
        return "" + calendar.get(Calendar.YEAR);
    }

    public static String getYearFromMonthYear(String monthYear) {
        if (monthYear == null || monthYear.trim().equals("")) {
            return "";
        }
        Calendar calendar = CalendarConverter.fromMonthYear(monthYear);
        return "" + calendar.get(Calendar.YEAR);
    }

    /**
     * Only leaves reach setValueForElement. Every leaf gets the same top-level formKey, which
     * setValueForElement extends for address and field-array elements.
     */
    private void iterateThroughOtherElements(Element element, JSONObject payLoad, String formKey, Map<String, Element> filledElements,Map<String, String> storedDataMap) throws JSONException {

        if (element != null) {
            if (element.hasChildElements()) {
                List<Element> elements = element.getChildElements();
                for (Element childElement : elements) {
                    iterateThroughOtherElements(childElement, payLoad, formKey, filledElements,storedDataMap);
                }
            } else {
                setValueForElement(payLoad, formKey, element,filledElements,storedDataMap);
            }
        }
    }

    /**
     * Strips the index only when it is 0, so the first array entry matches the unindexed namespace
     * that getMappings uses for the first occurrence, while later entries keep theirs.
     */
    private String removeArrayIndexForFirstElement(String namespace){
        int index = ProfileManager.extractIndex(namespace);
        if(index == 0){
            namespace = Element.removeIndex(namespace, false);
        }
        return namespace;
    }

    /**
     * Branches are tried in order: date, month-year, exact formKey in mappings, an unused mapped
     * formatted path, then the zero-index-stripped path. In each branch a blank stored value may
     * be added to filledElements, and a non-blank one is saved to storedDataMap as a history
     * record.
     */
    private void setValueForElement(JSONObject payLoad, String formKey, Element element,Map<String, Element> filledElements,Map<String, String> storedDataMap) throws JSONException {
        String pathKey = element.getPathKey();
        String pathKeyFormatted =  ProfileManager.getFormattedPathKey(pathKey);
        String mappingsFormKey = getFormKey(element.getPathKey(), this.mappings);
        String data = profileStore.getData(element.getPathKey());
        // Null or whitespace-only stored data counts as a new record.
        boolean recordNew = data!=null && data.trim().length()>0? false:true;

        // Appends the element's path beyond its parent, e.g. parent "X.Y" and path "X.Y.Z" add
        // ".Z" to formKey.
        if (element.isAddress()) {
            formKey += element.getPathKey().substring(element.getParentPathKey().length(), element.getPathKey().length());
        } else if (element.isFieldArray()) {
            formKey += element.getPathKey().substring(element.getParentPathKey().length(), element.getPathKey().length());
            // For field arrays the extended key also replaces mappingsFormKey, so the date and
            // month-year keys below use it.
            mappingsFormKey = formKey;
        }

        // Only the date and month-year branches use this translated key.
        String middlewareNamespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(mappingsFormKey);

        if (schema.isDate(pathKeyFormatted)) {
            // Values are read through getData, so missing data reaches the date helpers as "" and
            // gives "" instead of being parsed.
            payLoad.put(middlewareNamespace + ".Day", getDayFromDate(getData(pathKey)));
            payLoad.put(middlewareNamespace + ".Month", getMonthFromDate(getData(pathKey)));
            payLoad.put(middlewareNamespace + ".Year", getYearFromDate(getData(pathKey)));
            if(recordNew){
                if(doesNotContainElement(filledElements, element)) {
                    addEmptyField(element,filledElements,pathKeyFormatted);
                }
            }
            if(!recordNew){
                storeMappedData(middlewareNamespace,pathKey,data,storedDataMap);
            }
        } else if (schema.isMonthYear(pathKeyFormatted)) {
            payLoad.put(middlewareNamespace + ".Month", getMonthFromMonthYear(getData(pathKey)));
            payLoad.put(middlewareNamespace + ".Year", getYearFromMonthYear(getData(pathKey)));
            if(recordNew){
                if(doesNotContainElement(filledElements, element)) {
                    addEmptyField(element,filledElements,pathKeyFormatted);
                }
            }
            if(!recordNew){
                storeMappedData(middlewareNamespace,pathKey,data,storedDataMap);
            }

        } else if (mappings.containsKey(formKey)) {
            // The raw value is written; with org.json, putting a null value removes the key, so an
            // unset field leaves no entry.
            payLoad.put(SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(formKey), data);
            if(recordNew){
                if(doesNotContainElement(filledElements, element)) {
                    addEmptyField(element,filledElements,formKey);
                }
            }
            if(!recordNew){
                storeMappedData(formKey,pathKey,data,storedDataMap);
            }

        } else if(!payLoad.has(pathKeyFormatted)&&mappings.containsKey(pathKeyFormatted)){
            payLoad.put(SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(pathKeyFormatted), data);
            if(recordNew){
                if(doesNotContainElement(filledElements, element)) {
                    addEmptyField(element,filledElements,pathKeyFormatted);
                }
            }
            if(!recordNew){
                storeMappedData(pathKeyFormatted,pathKey,data,storedDataMap);
            }

        }else {
            // Fallback: if the stripped key is not mapped either, the element is left out of the
            // payload and out of both maps.
            String mappingsPathKey = getFormKey(pathKey, this.mappings);
            if(mappings.containsKey(mappingsPathKey)){
                payLoad.put(SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(mappingsPathKey), data);
                if(recordNew){
                    if(doesNotContainElement(filledElements, element)) {
                        addEmptyField(element,filledElements,mappingsPathKey);
                    }
                }

                if(!recordNew){
                    storeMappedData(mappingsPathKey,pathKey,data,storedDataMap);
                }
            }
        }
    }

    /**
     * If the history record cannot be built, the raw value is stored instead. Entries are keyed by
     * mapping key, so a later element with the same key overwrites an earlier one.
     */
    private void storeMappedData(String mappingsPathKey,String pathKey,String data,Map<String, String> storedDataMap){
        String obj = data;
        try {
            obj= createHistoryRecord(mappingsPathKey,pathKey,data).toString();
        }catch (JSONException ex){
            ErrorReportHandler.reportException(ex);
            ex.printStackTrace();
        }
        storedDataMap.put(mappingsPathKey,obj);

    }

    /**
     * True only when param is non-null, is not among the field's own params, the flag is set, and
     * the profile filter does not exclude it.
     */
    private static boolean useParentNamespace(boolean useParentFromSchema, ArrayList<String> params, String param) {
        if(param!=null&&!params.contains(param) &&useParentFromSchema&& !RakutenProfileFilter.isFilteredNamespace(param)) {
            return true;
        }
        return false;
    }

    /**
     * Normalises the key only when mappings exist and lack the exact key; with null mappings the
     * key is returned unchanged.
     */
    private String getFormKey(String formKey, Map<String, FillrMappedField> mappings) {
        if (mappings != null && !mappings.containsKey(formKey)) {
            formKey = removeArrayIndexForFirstElement(formKey);
        }
        return formKey;
    }

    /**
     * counterMap lives for the whole call, so indices for each namespace keep climbing across
     * fields. For example, two fields mapping the same field-array namespace "N" with indexData
     * set give "N" to the first and the indexed form of N to the second.
     */
    public static Map<String, FillrMappedField> getMappings(Context context, List<FillrMappedField> mappings, boolean indexData, FillrMappedFields.MappingsFlow mappingsFlow, boolean useParentFromSchema) throws JSONException {
        Map<String, FillrMappedField> outputMap = new HashMap<>();
        HashMap<String, Integer> counterMap = new HashMap<>();
        Schema schemaInstance = Schema_.getInstance_(context);
        for (int i = 0; i < mappings.size(); i++) {
            FillrMappedField field = mappings.get(i);
            if (field != null) {
                ArrayList<String> params = field.getParams();
                String param = field.getParam();
                // The first field for a param always passes; a later field for the same param
                // passes only if it is not hidden after mutation.
                if (!outputMap.containsKey(param) || (outputMap.containsKey(param) && !field.isFieldHiddenPostMutation())) {
                    // Address parents are kept as one entry instead of being expanded into
                    // sub-fields.
                    if (useParentNamespace(useParentFromSchema, params, param) && param.startsWith("AddressDetails")) {
                        outputMap.put(param, field);
                    } else if (useParentNamespace(useParentFromSchema, params, param) && doesNotContainDateSubFields(schemaInstance, param, mappings)) {
                        outputMap.put(param, field);
                    } else {
                        for (String namespace : params) {
                            // "ignore" entries, in any letter case, and filtered namespaces are
                            // dropped.
                            if (namespace != null && !namespace.equalsIgnoreCase("ignore")&& !RakutenProfileFilter.isFilteredNamespace(namespace)) {

                               // In the headless flow namespaces are used as given; every other
                               // flow, including a null one, translates them to schema form.
                               if (mappingsFlow == null || mappingsFlow != FillrMappedFields.MappingsFlow.HEADLESS) {
                                    namespace = SchemaTranslation.translateMiddlewareNamespaceToSchemaNamespace(namespace);
                                }
                                if (!outputMap.containsKey(namespace)) {
                                    outputMap.put(namespace, field);
                                } else {
                                    // Without indexData, a duplicate namespace keeps its first
                                    // field. If addIndexToNamespace returns the namespace
                                    // unchanged, a visible field overwrites the existing entry.
                                    if (indexData) {
                                        String indexedNamespace = addIndexToNamespace(namespace, counterMap, context);
                                        if (!outputMap.containsKey(indexedNamespace) || !field.isFieldHiddenPostMutation()) {
                                            outputMap.put(indexedNamespace, field);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return outputMap;
    }

    /**
     * For each last-used array or field-array element that has data and a non-negative position,
     * adds weight to that position under the entry's key. Null arguments make this a no-op.
     */
    public void addArrayWeightingScores(AppPreferenceStore appPreferenceStore, LinkedHashMap<String, Element> lastUsedelements) {
        if(appPreferenceStore==null||lastUsedelements==null){
            return;
        }
        ProfileManager profileManager = new ProfileManager(profileStore);
        Iterator<Map.Entry<String, Element>> iterator =  lastUsedelements.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Element> entry = iterator.next();
            Element element = entry.getValue();
            if(element!=null){
                if(element.isArrayElement()||element.isFieldArray()) {
                    if (profileManager.arrayHasData(profileStore, element)) {
                        int elementPosition = element.getPosition();
                        if ( elementPosition>= 0) {
                            appPreferenceStore.addWeightToArraySelection(entry.getKey(), elementPosition, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null payload returns null, and non-object JSON text throws JSONException. The schema
     * version is added only when schemaName is non-null.
     */
    public JSONObject buildRequest(Context context, String payloadString, String schemaName, String fillrContext, String devKey, String signingKey, boolean isWhitelistDisabled) throws JSONException {

        if (payloadString == null)
            return null;

        JSONObject postBody = new JSONObject(payloadString);

        JSONObject internalObject = new JSONObject();
        // The internal flag comes from the global environment, not from the caller.
        internalObject.put("internal", FillrEnv.env.isInternalRequest());

        JSONObject version = new JSONObject();
        version.put("app", HelperFunctions.getParentAppVersion(context));

        if (schemaName != null) {
            version.put("schema", schemaName);
        }

        JSONObject device = new JSONObject();
        device.put("platform", "android");
        String status = ConnectionUtil.getNetworkInfo(context);
        device.put("connection", status);

        JSONObject sdkJson = new JSONObject();
        sdkJson.put("fillr_core_version", "10.5.0");
        sdkJson.put("version", "10.5.0");
        sdkJson.put("dev_key", devKey);
        sdkJson.put("extension", false);

        // The signature covers the payload before the request metadata is added
        JSONObject signature = new JSONObject();
        signature.put("version", 1);
        signature.put("hmac", PayloadSigningUtil.calculateMappingRequestSignature(postBody, signingKey));

        postBody.put("device", device);
        postBody.put("sdk", sdkJson);
        postBody.put("user", internalObject);
        postBody.put("version", version);
        postBody.put("user_id", getAndroidID(context));
        postBody.put("signature", signature);
        postBody.put("whitelist_disabled", isWhitelistDisabled);
        return postBody;
    }

    /**
     * Entries are processed in the LinkedHashMap's insertion order, so in the branches that put
     * without checking, a later element overwrites an earlier one's key. Each map value must be
     * non-null.
     */
    public JSONObject createPayLoad(LinkedHashMap<String, Element> elements, Map<String, Element> filledElements, Map<String, String> storedDataMap) throws JSONException {
        JSONObject payLoad = new JSONObject();
        Iterator<Map.Entry<String, Element>> iterator = elements.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Element> entry = iterator.next();
            Element element = entry.getValue();
            if (element.hasChildElements()) {
                iterateThroughOtherElements(element, payLoad, entry.getKey(),filledElements,storedDataMap);
            } else {
                setValueForElement(payLoad, entry.getKey(), entry.getValue(),filledElements,storedDataMap);
            }
        }
        return payLoad;
    }

    /**
     * A single trailing dot is trimmed, e.g. "A.B." reads "A.B". A missing value becomes "" so
     * callers never see null.
     */
    public String getData(String pathKey) {

        if(pathKey.endsWith(".")){
            pathKey = pathKey.substring(0,pathKey.length()-1);
        }

        String val = profileStore.getData(pathKey);
        if (val == null) {
            return "";
        }
        return val;
    }

    /**
     * Uses the same filter as addArrayWeightingScores, but stores the position as the selected
     * index for this domain and key instead of adding weight.
     */
    public void rememberLastFilledArray(AppPreferenceStore appPreferenceStore, LinkedHashMap<String, Element> lastUsedelements, String domain) {
        if(appPreferenceStore==null||lastUsedelements==null){
            return;
        }
        ProfileManager profileManager = new ProfileManager(profileStore);
        Iterator<Map.Entry<String, Element>> iterator =  lastUsedelements.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Element> entry = iterator.next();
            Element lastAccessed = entry.getValue();
            if(lastAccessed!=null){
                if(lastAccessed.isArrayElement()||lastAccessed.isFieldArray()) {
                    if (profileManager.arrayHasData(profileStore, lastAccessed)) {
                        int elementPosition = lastAccessed.getPosition();
                        if (elementPosition >= 0) {
                            appPreferenceStore.setSelectedArrayIndex(domain, entry.getKey(), elementPosition);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean onValidate() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return "Fillr Mappings";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The cast requires the map to be Serializable; the HashMap built by getMappings is.
        out.writeSerializable((Serializable) mappings);
    }

    public static final Parcelable.Creator<FillrMappingsHelper> CREATOR = new Parcelable.Creator<FillrMappingsHelper>() {
        @Override
        public FillrMappingsHelper createFromParcel(Parcel source) {
            return new FillrMappingsHelper(source);
        }

        @Override
        public FillrMappingsHelper[] newArray(int size) {
            return new FillrMappingsHelper[size];
        }
    };

    /**
     * Reads back the map that writeToParcel wrote.
     */
    protected FillrMappingsHelper(Parcel in) {
        this.mappings = (Map<String, FillrMappedField>) in.readSerializable();

    }

    /**
     * Sets the mappings that setValueForElement and getFormKey look keys up in.
     */
    public FillrMappingsHelper(Context context, Map<String, FillrMappedField> mappings) {
        this(context);
        this.mappings = mappings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final String PAY_LOAD = "PerformanceStatsServicePayload";

}
