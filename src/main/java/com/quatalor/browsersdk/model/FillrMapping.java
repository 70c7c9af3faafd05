/*
 * Parses a mapping response's "fields" array into three maps keyed by field id, all in the array's
 * order: the namespace the field maps to, whether it is visible, and whether its type is text.
 * Every query goes through getFieldMapping, so a field counts as fillable only when its param is
 * present and is not "ignore". Equality and hashing look only at the namespace map, so two
 * mappings that differ just in visibility or type compare equal. A null mapping, or one with no
 * "fields" array, gives an empty mapping with no fillable fields.
 */
package com.quatalor.browsersdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A page's fields as the mapping service mapped them:
 * {"fields": [{"field": id, "param": namespace or "ignore", "visible": bool, "type": "text"}]}.
 */
public class FillrMapping {

    private static final String IGNORE = "ignore";

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> text = new LinkedHashMap<>();

    public FillrMapping(JSONObject mapping) {
        JSONArray fields = mapping == null ? null : mapping.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field != null) {
                String id = field.optString("field");
                // A field with no "param" defaults to "ignore", so getFields lists it but it is
                // never fillable. A repeated id overwrites the earlier values in all three maps
                // and keeps its first position in the order.
                params.put(id, field.optString("param", IGNORE));
                visible.put(id, field.optBoolean("visible", true));
                // A field with no "type" counts as text; any other type string, such as "select",
                // counts as non-text.
                text.put(id, "text".equals(field.optString("type", "text")));
            }
        }
    }

    public Set<String> getFields() {
        return params.keySet();
    }

    /** The namespace the field is mapped to, null when it is not mapped. */
    public String getFieldMapping(String field) {
        String param = params.get(field);
        return param == null || IGNORE.equals(param) ? null : param;
    }

    public boolean isFieldFillable(String field) {
        return getFieldMapping(field) != null;
    }

    public boolean hasFillableFields() {
        for (String field : params.keySet()) {
            if (isFieldFillable(field)) {
                return true;
            }
        }
        return false;
    }

    /** The visible fillable fields, only text ones when textFieldsOnly. */
    public int countVisibleFields(boolean textFieldsOnly) {
        int count = 0;
        for (String field : params.keySet()) {
            // visible and text hold an entry for every key of params because the constructor fills
            // all three together, so these lookups always find a value to unbox.
            if (isFieldFillable(field) && visible.get(field) && (!textFieldsOnly || text.get(field))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FillrMapping && params.equals(((FillrMapping) other).params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(params);
    }
}
