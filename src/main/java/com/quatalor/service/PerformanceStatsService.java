/*
 * Reports one fill's statistics: onHandleIntent builds a JSON object from the intent's extras and
 * hands it to the Repository with this service as listener. The listener methods only log: a
 * successful response is ignored and an error is written to the debug log. The caller that started
 * the service is never told whether the stats arrived.
 */
package com.quatalor.service;

import android.app.IntentService;
import android.content.Intent;

import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;

import net.nordedex.DLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Map;

/**
 * Sends a fill's statistics to the SDK's API: its id, whether it filled, how long the mapping took
 * and the values' namespaces.
 */
public class PerformanceStatsService extends IntentService implements ConsumerAPIClientListener {

    /**
     * Operation id of the stats call; the callbacks here don't check it.
     */
    private static final int SEND_STATS = 2;

    public PerformanceStatsService() {
        super("PerformanceStatsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing fill id makes put remove the key, so "fill_id" is then absent; "filled"
            // defaults to false.
            JSONObject stats = new JSONObject()
                    .put("fill_id", intent.getStringExtra("PerformanceStatsServiceFillID"))
                    .put("filled", intent.getBooleanExtra("PerformanceStatsServiceFilled", false));
            // Checked first, so an absent time is left out rather than sent as 0.
            if (intent.hasExtra("PerformanceStatsServiceElapsedTime")) {
                stats.put("elapsed_ms", intent.getDoubleExtra("PerformanceStatsServiceElapsedTime", 0));
            }
            Serializable payload = intent.getSerializableExtra("PerformanceStatsServicePayload");
            if (payload instanceof Map) {
                // Only the map's keys are sent, never its values; an empty map gives null names,
                // which put treats as removal, so no "namespaces" key appears.
                stats.put("namespaces", new JSONObject((Map<?, ?>) payload).names());
            }
            new Repository(new ConsumerAPIClientImp(this)).sendFillPerformanceStat("sending fill stats", SEND_STATS, stats);
        } catch (JSONException e) {
            DLog.d(this, e.toString());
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
    public void onConsumerAPIData(int nOperationId, APIEndpoint endpoint, ModelBase modelData) {
    }

    @Override
    public void onConsumerAPIError(int nOperationId, APIEndpoint endpoint, ConsumerClientException exception) {
        DLog.d(this, "Fill stats not sent: " + exception.getMessage());
    }

    @Override
    public void onConsumerAPILog(int nLogType, String strMessage) {
        DLog.d(this, strMessage);
    }
}
