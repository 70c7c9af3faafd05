/*
 * Gathers the fillable text fields of an app's view structure and derives what an autofill service
 * needs from them: the autofill id array, hints per field or merged, the save data type to
 * declare, and a JSON mapping request. StructureParser adds fields in traversal order. The list
 * index is the only link between a field, its "f" request id and the values keyed by that id, so
 * the order must never change after parsing. Hints are stored as given and are translated to
 * autocomplete names only while the request is built.
 */
package com.quatalor.nativeautofill;

import android.service.autofill.SaveInfo;
import android.view.View;
import android.view.autofill.AutofillId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The fillable fields of an app's screen, in the order the structure holds them: each with its
 * autofill id, hints, view id and hint text. A field's id in the mapping request is "f" and its
 * position.
 */
public class AutofillFieldMetadataCollection {

    /** The app's autofill hints as HTML autocomplete names, which the mapping API knows. */
    private static final Map<String, String> AUTOCOMPLETE = Map.of(
            View.AUTOFILL_HINT_EMAIL_ADDRESS, "email",
            View.AUTOFILL_HINT_PHONE, "tel",
            View.AUTOFILL_HINT_POSTAL_CODE, "postal-code",
            View.AUTOFILL_HINT_POSTAL_ADDRESS, "street-address",
            View.AUTOFILL_HINT_CREDIT_CARD_NUMBER, "cc-number",
            View.AUTOFILL_HINT_NAME, "name",
            "personGivenName", "given-name",
            "personFamilyName", "family-name");

    /** One field. */
    public static class Field {
        final AutofillId id;
        final String[] hints;
        final String idEntry;
        final String hintText;

        Field(AutofillId id, String[] hints, String idEntry, String hintText) {
            this.id = id;
            this.hints = hints;
            this.idEntry = idEntry;
            this.hintText = hintText;
        }
    }

    /**
     * Insertion order fixes each field's index, which is used by the "f" ids, getHints(position)
     * and getAutofillIds.
     */
    private final List<Field> fields = new ArrayList<>();

    void add(Field field) {
        fields.add(field);
    }

    List<Field> getFields() {
        return fields;
    }

    public AutofillId[] getAutofillIds() {
        // ids[i] matches getHints(i), and FilledAutofillFieldCollection.applyToFields depends on
        // that pairing.
        AutofillId[] ids = new AutofillId[fields.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = fields.get(i).id;
        }
        return ids;
    }

    /** The field's autofill id by its id in the mapping request ("f2"), or null. */
    public AutofillId getAutofillId(String fieldId) {
        // "f2" gives index 2. An id without the leading f gives -1 and so null, as does an
        // out-of-range one like "f9" when there are three fields. "fx" makes parseInt throw
        // NumberFormatException instead.
        int index = fieldId.startsWith("f") ? Integer.parseInt(fieldId.substring(1)) : -1;
        return index >= 0 && index < fields.size() ? fields.get(index).id : null;
    }

    public String[] getHints(int position) {
        // A position outside the list throws IndexOutOfBoundsException. The field's own array is
        // returned.
        return fields.get(position).hints;
    }

    public List<String> getAllHints() {
        // The LinkedHashSet drops repeated hints but keeps first-seen order. For example, fields
        // with [email] and [email, phone] give [email, phone].
        LinkedHashSet<String> hints = new LinkedHashSet<>();
        for (Field field : fields) {
            for (String hint : field.hints) {
                hints.add(hint);
            }
        }
        return new ArrayList<>(hints);
    }

    /** What the OS offers to save: the kinds of data the fields' hints name. */
    public int getSaveType() {
        // Flags are OR'd together, so an email field plus a postal code field gives EMAIL_ADDRESS
        // | ADDRESS. When no hint matches, GENERIC is returned instead of 0.
        int type = 0;
        for (String hint : getAllHints()) {
            if (hint.equals(View.AUTOFILL_HINT_EMAIL_ADDRESS)) {
                type |= SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS;
            } else if (hint.equals(View.AUTOFILL_HINT_POSTAL_ADDRESS) || hint.equals(View.AUTOFILL_HINT_POSTAL_CODE)) {
                type |= SaveInfo.SAVE_DATA_TYPE_ADDRESS;
            } else if (hint.startsWith("creditCard")) {
                type |= SaveInfo.SAVE_DATA_TYPE_CREDIT_CARD;
            }
        }
        return type == 0 ? SaveInfo.SAVE_DATA_TYPE_GENERIC : type;
    }

    /**
     * The mapping request's fields, as a page's widget sends them:
     * {"url": "android-app://package", "fields": [{"field", "name", "label", "autocomplete"}]}.
     */
    public String constructFillrMappingRequestData(StructureParser parser) throws JSONException {
        if (fields.isEmpty()) {
            // With no fields there is nothing to map, so null is returned rather than a request
            // with an empty list.
            return null;
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            // The "f" plus index id here must match the ids StructureParser gives saved values.
            // JSONObject.put with a null value removes the key, so a field with no view id or hint
            // text simply omits name or label.
            JSONObject json = new JSONObject().put("field", "f" + i).put("name", field.idEntry).put("label", field.hintText);
            for (String hint : field.hints) {
                // Only the first hint with a known autocomplete name is used; a field with none
                // gets no autocomplete key.
                if (AUTOCOMPLETE.containsKey(hint)) {
                    json.put("autocomplete", AUTOCOMPLETE.get(hint));
                    break;
                }
            }
            list.put(json);
        }
        return new JSONObject().put("url", "android-app://" + parser.getPackageName()).put("fields", list).toString();
    }
}
