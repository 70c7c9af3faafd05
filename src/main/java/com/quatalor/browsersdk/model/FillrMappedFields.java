/*
 * Turns the mapping API's response into the fill id, the domain, the cached flag and one
 * FillrMappedField per field, and keeps the raw response text. Parcelling writes only that text,
 * and CREATOR parses it again with null params, so a round trip rebuilds every value from the same
 * JSON. onValidate accepts the object only when a fill id is present.
 */
package com.quatalor.browsersdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalor.core.apiclientv2.ConsumerAPIClientParams;
import com.quatalor.core.model.ModelBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mapping API's answer for a form: the fill's id, the page's domain and each field's mapping.
 */
public class FillrMappedFields extends ModelBase {

    /** What the mappings are for: a fill from the approve screen, a headless fill, or captured values. */
    public enum MappingsFlow { FILL, HEADLESS, CAPTURE }

    private final String json;
    private final String fillId;
    private final String domain;
    private final boolean cachedResponse;
    private final List<FillrMappedField> fields = new ArrayList<>();

    public FillrMappedFields(JSONObject response, ConsumerAPIClientParams params) throws JSONException {
        // Kept only for writeToParcel, which writes nothing else.
        json = response.toString();
        // The null default leaves a missing fill id as null, which fails onValidate.
        fillId = response.optString("fill_id", null);
        // A missing domain becomes empty, which is also what getDisplayName returns.
        domain = response.optString("domain", "");
        cachedResponse = response.optBoolean("cached");
        JSONArray list = response.optJSONArray("fields");
        // A missing "fields" array gives an empty list; an item that is not an object throws
        // JSONException from getJSONObject.
        for (int i = 0; list != null && i < list.length(); i++) {
            fields.add(new FillrMappedField(list.getJSONObject(i)));
        }
    }

    public String getFillId() {
        return fillId;
    }

    public String getDomain() {
        return domain;
    }

    public List<FillrMappedField> getFields() {
        return fields;
    }

    /** Answered by the mapping cache rather than worked out for this request. */
    public boolean isCachedResponse() {
        return cachedResponse;
    }

    @Override
    public String getDisplayName() {
        return domain;
    }

    @Override
    protected boolean onValidate() {
        return fillId != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Parcelable.Creator<FillrMappedFields> CREATOR = new Parcelable.Creator<FillrMappedFields>() {
        @Override
        public FillrMappedFields createFromParcel(Parcel source) {
            try {
                // The parcel carries no params, so null is passed; every other value comes back
                // from the stored JSON.
                return new FillrMappedFields(new JSONObject(source.readString()), null);
            } catch (JSONException e) {
                // Text that does not parse as JSON surfaces as IllegalArgumentException, since
                // createFromParcel cannot throw a checked exception.
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public FillrMappedFields[] newArray(int size) {
            return new FillrMappedFields[size];
        }
    };
}
