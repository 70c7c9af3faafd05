/*
 * Sends the page widget's data to the SDK's API. Captured field values are first saved into the
 * local profile and then posted. Mapping and page-event queries are posted, and their outcome
 * comes back through a ResultReceiver. All posts run in order on one background thread shared by
 * every instance. Saving captured values needs Fillr initialised, a live activity, and capture
 * enabled by both the build flag and the toggle.
 */
package com.quatalor.browsersdk.apiclient;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.utilities.FillrUtils;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's mapping service as the page's widget needs it: the values a user typed into mapped
 * fields (kept in the profile and sent), the mappings that decide the toolbar, and page events.
 */
public class FillrMappingServiceClient {

    /**
     * Static, so posts from all instances run one at a time in the order they were submitted.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private final Fillr mFillr;

    public FillrMappingServiceClient(Fillr fillr) {
        mFillr = fillr;
    }

    /** params: {"fields": {field id: namespace}, "values": {field id: value}}. */
    public boolean sendValuesToProfile(String url, String params, boolean isNewPage) {
        // Input that does not parse as JSON, or that lacks either the fields or the values object,
        // returns false.
        JSONObject json = FillrUtils.parsedJsonOrNull(params);
        return json != null && sendValuesToProfile(url, json.optJSONObject("fields"), json.optJSONObject("values"), isNewPage);
    }

    public boolean sendValuesToProfile(JSONObject fieldMapping, JSONObject values, boolean isNewPage) {
        // url is null here, and JSONObject.put with a null value drops the key, so the posted body
        // has no "url".
        return sendValuesToProfile(null, fieldMapping, values, isNewPage);
    }

    /**
     * Keeps each mapped field's value in the stored profile under its namespace (inside an array,
     * in a new entry) and sends them; false when capture is off or nothing was mapped.
     */
    private boolean sendValuesToProfile(String url, JSONObject fieldMapping, JSONObject values, boolean isNewPage) {
        // Checked before any profile access; parentActivity is null before initialise and after
        // onDestroy.
        if (!mFillr.isCaptureValueEnabled() || fieldMapping == null || values == null || mFillr.getParentActivity() == null) {
            return false;
        }
        try {
            JSONObject captured = new JSONObject();
            for (Iterator<String> fields = fieldMapping.keys(); fields.hasNext(); ) {
                String field = fields.next();
                // For example, fields {f1: n.a, f2: ignore, f3: n.b} with values {f1: "x", f2:
                // "y", f3: ""} give captured {n.a: "x"}. When two fields share a namespace, the
                // later one in key order overwrites the earlier.
                String namespace = fieldMapping.optString(field, null);
                String value = values.optString(field, null);
                if (namespace != null && !"ignore".equals(namespace) && value != null && !value.isEmpty()) {
                    captured.put(namespace, value);
                }
            }
            // When nothing qualifies, nothing is stored or posted.
            if (captured.length() == 0) {
                return false;
            }
            ProfileStore profile = ProfileStore_.getInstance_(mFillr.getParentActivity());
            // Loaded first so that the new values are added to the existing profile, which is
            // stored once after every setData call.
            profile.load();
            ProfileManager arrays = new ProfileManager(profile);
            Schema schema = Schema_.getInstance_(mFillr.getParentActivity());
            // This map is created anew for each save and passed to every inNewEntry call in it.
            Map<String, Integer> newEntries = new HashMap<>();
            for (Iterator<String> namespaces = captured.keys(); namespaces.hasNext(); ) {
                String namespace = namespaces.next();
                profile.setData(arrays.inNewEntry(schema, namespace, newEntries), captured.getString(namespace));
            }
            profile.store();
            // The values are keyed by namespace, not by field id.
            JSONObject body = new JSONObject().put("url", url).put("new_page", isNewPage).put("values", captured);
            // No receiver is passed, so the server's answer is never seen, and true means only
            // that the values were saved and the post was queued.
            post("/v1/captured-values", body.toString(), null);
            return true;
        } catch (JSONException e) {
            BrowserSDKLogger.Companion.e(e);
            return false;
        }
    }

    /** Asks which of the page's fields are mapped; the answer's body goes to the receiver as "raw_response". */
    public void getMappingsForToolBarDisplay(String fillrMetaData, ResultReceiver receiver) {
        post("/v1/mappings/toolbar", fillrMetaData, receiver);
    }

    public void sendPageEvent(JSONObject pageEvent, ResultReceiver receiver) {
        post("/v1/page-events", pageEvent.toString(), receiver);
    }

    private void post(final String path, final String body, final ResultReceiver receiver) {
        // The endpoint and developer key are read on the calling thread, so a later initialise
        // does not change posts that are already queued.
        final String endpoint = mFillr.apiEndpoint() + path;
        final String devKey = mFillr.getDeveloperKey();
        sender.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = FillrUtils.postJson(endpoint, body, devKey);
                int status = connection.getResponseCode();
                Bundle result = new Bundle();
                // Only 2xx responses have their body read; any other status still reaches the
                // receiver, with an empty bundle.
                if (status / 100 == 2) {
                    try (InputStream in = connection.getInputStream()) {
                        result.putString("raw_response", FillrUtils.streamToString(in));
                    }
                }
                if (receiver != null) {
                    receiver.send(status, result);
                }
            } catch (IOException e) {
                BrowserSDKLogger.Companion.e(e);
                if (receiver != null) {
                    // An I/O failure reports result code 0 with a null bundle, so receivers must
                    // handle a null bundle.
                    receiver.send(0, null);
                }
            } finally {
                if (connection != null) {
                    // Disconnected in finally, after success, a non-2xx status or an I/O failure
                    // alike.
                    connection.disconnect();
                }
            }
        });
    }
}
