/*
 * Reads one field's mapping from the mapping API's JSON into values fixed at construction; it is
 * Serializable.
 */
package com.quatalor.browsersdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One field of a form as the mapping API mapped it: its id, the namespace it fills and the other
 * namespaces it could, and whether the page hid it after a change.
 */
public class FillrMappedField implements Serializable {

    private final String field;
    private final String param;
    private final ArrayList<String> params = new ArrayList<>();
    private final boolean hiddenPostMutation;

    public FillrMappedField(JSONObject json) {
        field = json.optString("field");
        // A field without "param" gets "ignore".
        param = json.optString("param", "ignore");
        JSONArray candidates = json.optJSONArray("params");
        // A missing "params" array is tolerated, and non-string items are read with optString.
        for (int i = 0; candidates != null && i < candidates.length(); i++) {
            params.add(candidates.optString(i));
        }
        // params is never empty: without candidates it holds param alone, e.g. ["ignore"].
        if (params.isEmpty()) {
            params.add(param);
        }
        // Missing means false.
        hiddenPostMutation = json.optBoolean("hidden_post_mutation");
    }

    public String getField() {
        return field;
    }

    public String getParam() {
        return param;
    }

    public ArrayList<String> getParams() {
        return params;
    }

    public boolean isFieldHiddenPostMutation() {
        return hiddenPostMutation;
    }
}
