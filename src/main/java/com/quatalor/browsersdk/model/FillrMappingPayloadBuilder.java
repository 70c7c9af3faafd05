/*
 * Collects request settings through chained setters, then buildJson parses the fields string as a
 * JSON object, adds the flow's name under "mapping_flow" and hands the result back as text to
 * FillrMappingsHelper.buildRequest together with the other settings. The flow defaults to FILL,
 * and the other settings stay null or false unless they are set. The setters may be called in any
 * order, but they must all come before buildJson, which reads them only when it runs.
 */
package com.quatalor.browsersdk.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the mapping request for a form's fields: the fields as the page's widget sent them, with
 * the flow, and the device, SDK, version and signature parts FillrMappingsHelper adds.
 */
public class FillrMappingPayloadBuilder {

    private final Context context;
    private final String fields;
    private String schemaVersion;
    private String devKey;
    private String secretKey;
    private boolean whitelistDisabled;
    private FillrMappedFields.MappingsFlow mappingFlow = FillrMappedFields.MappingsFlow.FILL;

    public FillrMappingPayloadBuilder(Context context, String fields) {
        this.context = context;
        this.fields = fields;
    }

    public FillrMappingPayloadBuilder setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
        return this;
    }

    public FillrMappingPayloadBuilder setDevKey(String devKey) {
        this.devKey = devKey;
        return this;
    }

    public FillrMappingPayloadBuilder setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public FillrMappingPayloadBuilder setWhitelistDisabled(boolean whitelistDisabled) {
        this.whitelistDisabled = whitelistDisabled;
        return this;
    }

    public FillrMappingPayloadBuilder setMappingFlow(FillrMappedFields.MappingsFlow mappingFlow) {
        this.mappingFlow = mappingFlow;
        return this;
    }

    public JSONObject buildJson() throws JSONException {
        // fields must be the text of a JSON object; otherwise the JSONObject constructor throws a
        // JSONException, which buildJson passes on. The flow is written by its enum name, for
        // example "FILL".
        JSONObject payload = new JSONObject(fields).put("mapping_flow", mappingFlow.name());
        return new FillrMappingsHelper(context).buildRequest(context, payload.toString(), schemaVersion, null,
                devKey, secretKey, whitelistDisabled);
    }
}
