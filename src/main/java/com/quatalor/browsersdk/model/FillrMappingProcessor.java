/*
 * Takes a form's mapped fields and, once in the constructor, asks FillrMappingsHelper.getMappings
 * for the namespace-to-field map of the FILL flow; every later query is answered from that map.
 * getMappingInfo serialises the map along with the fill id and domain. groupFieldsIntoElements
 * resolves each namespace through the schema to a group key and an element, in the form's order,
 * and can drop the groups the profile holds no data for. getFieldsWithData keeps only the
 * namespaces whose group survives that filter. The schema and profile store are fetched from their
 * singletons on each call, so the results follow the profile's current contents.
 */
package com.quatalor.browsersdk.model;

import android.content.Context;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form's mappings turned into what the fill needs: the namespaces the fields fill (a repeated
 * namespace indexed, "Email[1]"), and the profile elements they group into, one per array.
 */
public class FillrMappingProcessor {

    private final Context context;
    private final FillrMappedFields mappedFields;
    private final Map<String, FillrMappedField> namespaces;

    public FillrMappingProcessor(Context context, FillrMappedFields mappedFields) {
        this.context = context;
        this.mappedFields = mappedFields;
        try {
            // A JSONException from the helper is rethrown as an unchecked
            // IllegalArgumentException, so a processor never exists without its namespace map.
            namespaces = FillrMappingsHelper.getMappings(context, mappedFields.getFields(), true, FillrMappedFields.MappingsFlow.FILL);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getFillId() {
        return mappedFields.getFillId();
    }

    public String getDomain() {
        return mappedFields.getDomain();
    }

    /** The fields by the namespace each fills. */
    public Map<String, FillrMappedField> getFieldNamespaces() {
        // The stored map itself is returned, so callers share the same instance that
        // getMappingInfo and the grouping methods read.
        return namespaces;
    }

    /** {"fill_id", "domain", "fields": {namespace: field id}}. */
    public JSONObject getMappingInfo() {
        JSONObject fields = new JSONObject();
        try {
            for (Map.Entry<String, FillrMappedField> entry : namespaces.entrySet()) {
                // Each namespace becomes a key whose value is the field id, for example
                // {"Email[1]": id of the form's second email field}.
                fields.put(entry.getKey(), entry.getValue().getField());
            }
            return new JSONObject().put("fill_id", getFillId()).put("domain", getDomain()).put("fields", fields);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields whose namespace the profile holds a value for. */
    public Map<String, FillrMappedField> getFieldsWithData() {
        Map<String, FillrMappedField> withData = new LinkedHashMap<>();
        // Filters by group rather than by namespace: a namespace is kept when its group key is
        // among the groups that have data. All the fields of one array therefore stay together
        // whenever any entry of that array has data. A namespace the schema does not know gives a
        // null key, which is never in the map.
        Map<String, Element> elements = groupFieldsIntoElements(true);
        Schema schema = Schema_.getInstance_(context);
        for (Map.Entry<String, FillrMappedField> entry : namespaces.entrySet()) {
            if (elements.containsKey(groupKey(schema, entry.getKey()))) {
                withData.put(entry.getKey(), entry.getValue());
            }
        }
        return withData;
    }

    /**
     * The profile elements the fields fill, by namespace: a field inside an array groups under the
     * array ("AddressDetails.Address"), whose entries the user picks from; the rest stand alone.
     * With onlyWithData, only elements the profile holds a value for. They come in the form's order.
     */
    public LinkedHashMap<String, Element> groupFieldsIntoElements(boolean onlyWithData) {
        Schema schema = Schema_.getInstance_(context);
        ProfileStore profile = ProfileStore_.getInstance_(context);
        ProfileManager arrays = new ProfileManager(profile);
        LinkedHashMap<String, Element> elements = new LinkedHashMap<>();
        List<String> inFormOrder = new ArrayList<>(namespaces.keySet());
        // Sorts namespaces by their field's position in the form's field list. A field missing
        // from the list gets index -1 and sorts first, and the stable sort keeps the map's order
        // for ties.
        inFormOrder.sort(Comparator.comparingInt(namespace -> mappedFields.getFields().indexOf(namespaces.get(namespace))));
        for (String namespace : inFormOrder) {
            String key = groupKey(schema, namespace);
            Element element = key == null ? null : schema.getElement(key);
            // Skips unknown namespaces and groups that are already present, so an array appears
            // once, at the position of its first field. For example, the fields street-in-array,
            // email, city-in-array give two groups: the array's group first, then email.
            if (element == null || elements.containsKey(key)) {
                continue;
            }
            // With onlyWithData false, every group key the schema resolves is kept, whether or not
            // the profile holds data for it.
            if (!onlyWithData || hasData(arrays, profile, element)) {
                elements.put(key, element);
            }
        }
        return elements;
    }

    /** The key a namespace groups under: its array's path inside an array, else the namespace without indexes. */
    public static String groupKey(Schema schema, String namespace) {
        Element element = schema.getElement(namespace);
        if (element == null) {
            return null;
        }
        if (!element.isFieldArray()) {
            // A namespace outside any array is keyed by ProfileManager.getFormattedPathKey of the
            // namespace itself.
            return ProfileManager.getFormattedPathKey(namespace);
        }
        // Inside an array, the key is the formatted path of the first child of the array parent
        // that isFieldArrayElement finds, so every entry and field of one array shares one key.
        // This ProfileManager is built with no profile store because the lookup is given the
        // schema.
        Element arrayParent = new ProfileManager(null).isFieldArrayElement(schema, namespace);
        return arrayParent.getFirstChildElement().getFormattedPathKey();
    }

    /** An array has data when any of its entries has; each entry's values are kept at its index. */
    private static boolean hasData(ProfileManager arrays, ProfileStore profile, Element element) {
        // An array element has data when entriesWithData returns at least one entry; any other
        // element is checked against the profile store with arrayHasData.
        return element.isArrayElement() ? !arrays.entriesWithData(element).isEmpty() : arrays.arrayHasData(profile, element);
    }
}
