/*
 * Saves form values captured in an app into the user's profile once the mapping API has said which
 * schema namespace each form field belongs to. onHandleIntent keeps the receiver and the captured
 * values in fields, then asks the Repository for mappings with this service as listener.
 * onConsumerAPIData or onConsumerAPIError later reads those fields, so they must be set before the
 * request goes out. On success every matched value is written to the profile file and echoed to
 * the receiver; on an API error the receiver gets RESULT_CANCELED with no data.
 */
package com.quatalor.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.quatalor.browsersdk.model.FillrMappedField;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;

import net.nordedex.DLog;
import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the values a user typed into an app's form: the form's fields are mapped by the mapping
 * API, and each mapped field's value goes into the profile (a new entry of an array). The receiver
 * given gets {namespace: value} as "com.quatalor.capturedvalues".
 */
public class CaptureFieldsMappingService extends IntentService implements ConsumerAPIClientListener {

    public static final String EXTRA_CAPTURED_VALUES = "com.quatalor.capturedvalues";
    /**
     * Operation id passed with the mapping call; the callbacks here don't check it.
     */
    private static final int CAPTURE = 3;

    private JSONObject values;
    private ResultReceiver receiver;

    public CaptureFieldsMappingService() {
        super("CaptureFieldsMappingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            receiver = intent.getParcelableExtra("receiver");
            // Only the "values" object of the JSON extra is kept, keyed by form field; a missing
            // "values" key throws JSONException and ends the run.
            values = new JSONObject(intent.getStringExtra("com.quatalor.jsonvalues")).getJSONObject("values");
            JSONObject request = new FillrMappingsHelper(this).buildRequest(this, intent.getStringExtra("com.quatalor.jsonfields"),
                    HelperFunctions.getSchemaVersion(this), null, intent.getStringExtra("com.quatalor.devkey"),
                    intent.getStringExtra("com.quatalor.secretkey"), false);
            // Marks the request as a capture; the rest comes from buildRequest with the intent's
            // field JSON and keys.
            request.put("flow", "capture");
            new Repository(new ConsumerAPIClientImp(this)).getMappingFields("mapping captured fields", CAPTURE, request, this);
        } catch (JSONException e) {
            // The receiver gets no answer on this path.
            DLog.d(this, "Unreadable captured values: " + e);
        }
    }

    @Override
    public void onConsumerAPIData(int nOperationId, APIEndpoint endpoint, ModelBase modelData) {
        // Any other model also leaves the receiver without an answer.
        if (!(modelData instanceof FillrMappedFields)) {
            return;
        }
        // Loading first keeps the values already stored, since store() rewrites the whole file
        // from memory.
        ProfileStore profile = ProfileStore_.getInstance_(this);
        profile.load();
        Schema schema = Schema_.getInstance_(this);
        JSONObject captured = new JSONObject();
        try {
            Map<String, FillrMappedField> namespaces = new FillrMappingProcessor(this, (FillrMappedFields) modelData).getFieldNamespaces();
            // One map is shared by every inNewEntry call of this capture and made fresh for each
            // response.
            Map<String, Integer> newEntries = new HashMap<>();
            ProfileManager arrays = new ProfileManager(profile);
            for (Map.Entry<String, FillrMappedField> mapped : namespaces.entrySet()) {
                // A field with no captured value gives null and is skipped; an empty string is
                // still saved.
                String value = values.optString(mapped.getValue().getField(), null);
                if (value != null) {
                    String namespace = arrays.inNewEntry(schema, mapped.getKey(), newEntries);
                    profile.setData(namespace, value);
                    captured.put(namespace, value);
                }
            }
            // Skipped when a JSONException breaks the loop; values set before it stay in memory
            // and still reach the receiver with RESULT_OK.
            profile.store();
        } catch (JSONException e) {
            DLog.d(this, e.toString());
        }
        if (receiver != null) {
            Bundle result = new Bundle();
            result.putString(EXTRA_CAPTURED_VALUES, captured.toString());
            receiver.send(Activity.RESULT_OK, result);
        }
    }

    @Override
    public void onConsumerAPIError(int nOperationId, APIEndpoint endpoint, ConsumerClientException exception) {
        DLog.d(this, "Captured values not mapped: " + exception.getMessage());
        if (receiver != null) {
            receiver.send(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public boolean onBeforeAPICallback() {
        return true;
    }

    @Override
    public void onConsumerAPICallProgressStart(int nCallType, String strMessage) {
    }

    @Override
    public void onConsumerAPICallProgressEnd(int nCallType, ConsumerAPIResponse response) {
    }

    @Override
    public void onConsumerAPILog(int nLogType, String strMessage) {
    }
}
