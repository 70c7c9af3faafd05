/*
 * Holds values to fill, keyed two ways in insertion-ordered maps: by field id such as "f0" and by
 * autofill hint. A save pass adds each typed value under both keys, while populateValues adds a
 * value by hint alone. applyToFields then walks the target fields by index and writes every value
 * it finds into a Dataset builder.
 */
package com.quatalor.nativeautofill.model;

import android.service.autofill.Dataset;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

import com.quatalor.nativeautofill.AutofillFieldMetadataCollection;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values for an app's fields: by autofill hint (what a dataset offers) or by field id (what the user
 * typed, or what a fill approved), named as a dataset.
 */
public class FilledAutofillFieldCollection {

    private String datasetName;
    private final Map<String, String> valuesByHint = new LinkedHashMap<>();
    private final Map<String, String> valuesById = new LinkedHashMap<>();

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    /** The field's value, under its id and each of its hints. */
    public void add(String fieldId, String[] hints, String value) {
        valuesById.put(fieldId, value);
        for (String hint : hints) {
            // A later field with the same hint overwrites the value stored for that hint.
            valuesByHint.put(hint, value);
        }
    }

    public void populateValues(String hint, String value) {
        // Replaces any value already stored under that hint; the id map is untouched.
        valuesByHint.put(hint, value);
    }

    /** The value for each field with one, by its id first, else by its hints; false when none has. */
    public boolean applyToFields(AutofillFieldMetadataCollection fields, Dataset.Builder builder) {
        boolean added = false;
        AutofillId[] ids = fields.getAutofillIds();
        for (int i = 0; i < ids.length; i++) {
            // The id lookup wins. Hints are then tried in the field's order only while no value
            // has been found, so the first matching hint supplies it. For example, f1 with hints
            // [phone] and no f1 entry takes the value stored for phone.
            String value = valuesById.get("f" + i);
            for (String hint : fields.getHints(i)) {
                if (value == null) {
                    value = valuesByHint.get(hint);
                }
            }
            if (value != null) {
                builder.setValue(ids[i], AutofillValue.forText(value));
                added = true;
            }
        }
        // False means setValue was never called on the builder, and Dataset.Builder.build throws
        // in that case.
        return added;
    }

    /** {field id: value}. */
    public JSONObject getValuesWithIds() throws JSONException {
        return new JSONObject(valuesById);
    }
}
