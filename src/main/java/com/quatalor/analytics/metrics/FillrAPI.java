/*
 * Queues analytics events per developer key and posts them in batches. getInstance keeps one
 * client per key, each with its own preferences file holding the distinct id. track and alias both
 * go through enqueue, which stamps every event with the current id and time; timeEvent makes the
 * next track of that name carry a duration. flush swaps the queue out under the instance lock and
 * posts it on one shared background thread, putting the events back if the post fails.
 */
package com.quatalor.analytics.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatalor.FillrAnalyticsLogger;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.utilities.FillrUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's analytics client, one per developer key: it queues tracked events with the user's
 * distinct id, and flush sends the queue to the SDK's API as one JSON array.
 */
public class FillrAPI {

    /**
     * Clients are never removed, so a key's queue and timers last as long as the process.
     */
    private static final Map<String, FillrAPI> instances = new HashMap<>();
    /**
     * One thread for every client, so batches are posted one at a time, in the order flush handed
     * them over.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private final SharedPreferences mPreferences;
    private final String mDevKey;
    private final Map<String, Long> mTimedEvents = new HashMap<>();
    private JSONArray mQueue = new JSONArray();

    private FillrAPI(Context context, String devKey) {
        mDevKey = devKey;
        // The application context keeps no activity alive; the file is per key, e.g. key abc reads
        // FillrAPI_abc.
        mPreferences = context.getApplicationContext().getSharedPreferences("FillrAPI_" + devKey, Context.MODE_PRIVATE);
    }

    public static synchronized FillrAPI getInstance(Context context, String devKey) {
        // The context is used only on the first call for a key; later calls return the same client
        // whatever context they pass.
        FillrAPI api = instances.get(devKey);
        if (api == null) {
            api = new FillrAPI(context, devKey);
            instances.put(devKey, api);
        }
        return api;
    }

    /** The id events are tracked under: made on first use and kept. */
    public String getDistinctId() {
        String id = mPreferences.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes in the background, and the new id is returned at once.
            mPreferences.edit().putString("distinct_id", id).apply();
        }
        return id;
    }

    /** Joins the original id to alias; events after it are tracked under alias. */
    public void alias(String alias, String original) {
        try {
            JSONObject properties = new JSONObject().put("alias", alias).put("original", original);
            // enqueue runs before the switch, so the $create_alias event carries the id stored
            // before it.
            enqueue("$create_alias", properties);
            mPreferences.edit().putString("distinct_id", alias).apply();
        } catch (JSONException e) {
            FillrAnalyticsLogger.e(e.getMessage());
        }
    }

    /** Starts timing eventName; its next track carries the seconds since as "duration". */
    public synchronized void timeEvent(String eventName) {
        // Calling it again before the track restarts the timer.
        mTimedEvents.put(eventName, System.currentTimeMillis());
    }

    public void track(String eventName, JSONObject properties) {
        try {
            // Works on a copy made by a string round trip, so duration, distinct_id and time are
            // never added to the caller's object.
            JSONObject copy = properties == null ? new JSONObject() : new JSONObject(properties.toString());
            Long started;
            synchronized (this) {
                // remove means only the next track of that name gets a duration; a name never
                // timed gets none.
                started = mTimedEvents.remove(eventName);
            }
            if (started != null) {
                // Seconds with a fraction: started 1500 ms earlier gives 1.5.
                copy.put("duration", (System.currentTimeMillis() - started) / 1000.0);
            }
            enqueue(eventName, copy);
        } catch (JSONException e) {
            FillrAnalyticsLogger.e(e.getMessage());
        }
    }

    private synchronized void enqueue(String eventName, JSONObject properties) throws JSONException {
        properties.put("distinct_id", getDistinctId());
        properties.put("time", System.currentTimeMillis());
        mQueue.put(new JSONObject().put("event", eventName).put("properties", properties));
    }

    /** Sends the queued events on a background thread; a failed send keeps them for the next flush. */
    public void flush() {
        final JSONArray batch;
        synchronized (this) {
            if (mQueue.length() == 0) {
                return;
            }
            // The swap happens under the lock, so events tracked during the post go to a fresh
            // queue.
            batch = mQueue;
            mQueue = new JSONArray();
        }
        sender.execute(() -> {
            try {
                HttpURLConnection connection = FillrUtils.postJson(Fillr.getInstance().apiEndpoint() + "/v1/analytics/events",
                        batch.toString(), mDevKey);
                // Integer division keeps only 2xx: 204 / 100 is 2 and passes, 404 / 100 is 4 and
                // throws.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("analytics answered " + connection.getResponseCode());
                }
            } catch (IOException e) {
                FillrAnalyticsLogger.e(e.getMessage());
                // Inside the lambda this is the FillrAPI, so this uses the same lock as enqueue;
                // the failed events go after any queued since and are sent by the next flush.
                synchronized (this) {
                    for (int i = 0; i < batch.length(); i++) {
                        mQueue.put(batch.opt(i));
                    }
                }
            }
        });
    }
}
