/*
 * Runs every API call as a JSON POST on one background thread and reports back through the
 * listener on the main thread. The order is always progress start, then data or error, then
 * progress end. The host is picked when the call is made: it is the cache host if the
 * mapping-cache toggle is on, otherwise the API host, and either can be overridden through
 * FillrEnv. HTTP failures, network failures and unparseable answers all become a
 * ConsumerClientException that is delivered as an error, never thrown to the caller.
 */
package com.quatalor.core.apiclientv2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.FillrEnv;
import com.quatalor.core.model.FillrApiResult;
import com.quatalor.core.model.FillrPerformanceStatsResponse;
import com.quatalor.core.model.ModelBase;

import net.nordedex.schema.Element;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the SDK's API over HTTP off the main thread and tells the listener on the main thread. The
 * API is the mapping cache when the toggles turn it on.
 */
public class ConsumerAPIClientImp implements ConsumerAPIClient {

    /**
     * The executor is static, so every client instance shares one worker thread. Calls therefore
     * run one at a time, in the order they were submitted, across all clients.
     */
    private static final ExecutorService calls = Executors.newSingleThreadExecutor();

    private final ConsumerAPIClientListener listener;
    /**
     * Callbacks are posted here so listeners only ever run on the main thread, even though the
     * work runs on the worker.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public ConsumerAPIClientImp(ConsumerAPIClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void getMappingFields(String key, int mappingID, JSONObject json, Context context) {
        call(new ConsumerAPIClientParams(APIEndpoint.MAPPINGS, mappingID, key, json), null);
    }

    @Override
    public void getMappingFields(String key, int mappingID, JSONObject json, Context context, String clientLocaleString) {
        call(new ConsumerAPIClientParams(APIEndpoint.MAPPINGS, mappingID, key, json), clientLocaleString);
    }

    @Override
    public void getMappingFields(String key, int mappingID, JSONObject json, Context context, String clientLocaleString, boolean isFillUntrained) {
        try {
            // This writes into the caller's own JSONObject. If the put fails, the failure is
            // logged with type 0 and the call goes ahead without the flag.
            json.put("fill_untrained", isFillUntrained);
        } catch (JSONException e) {
            listener.onConsumerAPILog(0, e.toString());
        }
        call(new ConsumerAPIClientParams(APIEndpoint.MAPPINGS, mappingID, key, json), clientLocaleString);
    }

    @Override
    public void sendFillPerformanceStat(String key, int mappingID, JSONObject json) {
        call(new ConsumerAPIClientParams(APIEndpoint.PERFORMANCE_STATS, mappingID, key, json), null);
    }

    @Override
    public void getPlaceDetails(String placeID, int requestID, String clientLocaleString, Element element) {
        // Place calls use a fixed progress text and the request id, where mapping calls pass the
        // key and the mapping id.
        call(new ConsumerAPIClientParams(APIEndpoint.PLACE_DETAILS, requestID, "place details", lookup("place_id", placeID, element)), clientLocaleString);
    }

    @Override
    public void searchForPlaceByQuery(String query, int requestID, String clientLocaleString, Element element) {
        call(new ConsumerAPIClientParams(APIEndpoint.PLACE_SEARCH, requestID, "place search", lookup("query", query, element)), clientLocaleString);
    }

    @Override
    public void parseAddressToParams(String key, int mappingID, JSONObject json, Element element) {
        parseAddressToParams(key, mappingID, json, element, null);
    }

    @Override
    public void parseAddressToParams(String key, int mappingID, JSONObject json, Element element, String clientLocaleString) {
        call(new ConsumerAPIClientParams(APIEndpoint.PARSE_ADDRESS, mappingID, key, json), clientLocaleString);
    }

    private static JSONObject lookup(String name, String value, Element element) {
        JSONObject json = new JSONObject();
        try {
            // The element is optional: without one, the namespace value put is null.
            json.put(name, value).put("namespace", element == null ? null : element.getPathKey());
        } catch (JSONException e) {
            // A JSONException from building this small object is turned into an unchecked
            // exception instead of being reported to the listener.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The API host: the mapping cache when the toggles turn it on. */
    static String host() {
        // The toggle is read on the caller's thread when each call is made, so flipping it affects
        // only later calls.
        return FillrEnv.host(FeatureToggleManagerImp.getInstance().isMappingCacheEnabled()
                ? BuildConfig.FILLR_CACHE_HOST : BuildConfig.FILLR_API_HOST);
    }

    private void call(final ConsumerAPIClientParams params, final String locale) {
        // The start callback is posted before the request is queued, so it reaches the listener
        // before the end of the same call.
        notify(() -> listener.onConsumerAPICallProgressStart(params.getOperationId(), params.getProgressMessage()));
        // The URL is built now, not on the worker, so the host stays the one chosen at call time.
        final String url = host() + params.getEndpoint().getPath();
        calls.execute(() -> {
            ConsumerAPIResponse response;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Without a locale, no Accept-Language header is sent.
                if (locale != null) {
                    connection.setRequestProperty("Accept-Language", locale);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is serialised only when the worker runs, so changes the caller
                    // makes to the JSONObject before then are sent.
                    out.write(params.getBody().toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Every 2xx status counts as success, for example 201. Any other status reads the
                // error stream, which can be null, and that case gives an empty body.
                InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : FillrUtils.streamToString(in);
                response = status / 100 == 2
                        ? new ConsumerAPIResponse(model(params, body), params)
                        : new ConsumerAPIResponse(new ConsumerClientException(status, errorOf(body, connection.getResponseMessage())), params);
            } catch (IOException | JSONException e) {
                // Network failures and JSON that can't be parsed into a model end up here with no
                // status, only the exception's text.
                response = new ConsumerAPIResponse(new ConsumerClientException(e.toString()), params);
            } finally {
                if (connection != null) {
                    // Disconnecting in finally releases the connection whichever branch was taken.
                    connection.disconnect();
                }
            }
            // The response is copied into a final local so the main-thread lambda can capture it.
            final ConsumerAPIResponse result = response;
            notify(() -> deliver(params, result));
        });
    }

    private void deliver(ConsumerAPIClientParams params, ConsumerAPIResponse response) {
        try {
            // For a failed call, getData throws the carried ConsumerClientException, and that
            // routes the call to onConsumerAPIError instead.
            listener.onConsumerAPIData(params.getOperationId(), params.getEndpoint(), response.getData());
        } catch (ConsumerClientException e) {
            listener.onConsumerAPIError(params.getOperationId(), params.getEndpoint(), e);
        }
        // This runs after both data and error, so every call that was delivered gets exactly one
        // end callback.
        listener.onConsumerAPICallProgressEnd(params.getOperationId(), response);
    }

    private static ModelBase model(ConsumerAPIClientParams params, String body) throws JSONException {
        switch (params.getEndpoint()) {
            case MAPPINGS:
                // Only mappings and performance stats are parsed as JSON objects here, and a
                // malformed body throws a JSONException that becomes an error response.
                return new FillrMappedFields(new JSONObject(body), params);
            case PERFORMANCE_STATS:
                return new FillrPerformanceStatsResponse(new JSONObject(body), params);
            default:
                // Place and address answers are wrapped as raw text, so any body gives a result.
                return new FillrApiResult(body);
        }
    }

    /** The answer's first error code ({"errors": ["NO_FIELDS"]}), else the HTTP message. */
    private static String errorOf(String body, String httpMessage) {
        JSONObject json = FillrUtils.parsedJsonOrNull(body);
        // When the body is plain text, has no "errors" array, or has an empty one, the HTTP reason
        // is used instead, for example "Not Found".
        return json != null && json.optJSONArray("errors") != null && json.optJSONArray("errors").length() > 0
                ? json.optJSONArray("errors").optString(0) : httpMessage;
    }

    private void notify(Runnable callback) {
        main.post(() -> {
            // The check runs on the main thread for each callback on its own, so a listener that
            // has gone inactive simply drops that callback.
            if (listener.onBeforeAPICallback()) {
                callback.run();
            }
        });
    }
}
