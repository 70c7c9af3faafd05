/*
 * Keeps feature toggles in a volatile map that is swapped whole, so readers see either the old set
 * or the new one and never a half-built map. Construction loads the local file copy first, so
 * toggles are answered right away. If the config asks for it, construction then waits up to 30 s
 * for one fetch, and after that schedules a fetch every interval on one daemon thread. Every fetch
 * replaces the file copy and notifies the listener only after the new JSON has parsed.
 */
package com.quatalor.featuretoggle;

import android.content.Context;

import com.quatalor.FillrAnalyticsLogger;
import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.featuretoggle.repository.FeatureToggleListener;
import com.quatalor.featuretoggle.strategy.ConfigStrategy;
import com.quatalor.featuretoggle.strategy.Strategy;
import com.quatalor.featuretoggle.util.UnleashConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Toggles fetched from the toggle server ("/client/features" under the config's API host), kept
 * in the local copy file and read from it when the server can't be reached. A toggle is on for a
 * context when it is enabled and one of its strategies, among those registered, says so.
 */
public class DefaultUnleash implements Unleash {

    /**
     * A strategy with this name turns a toggle on even when no Strategy was registered under it.
     */
    private static final String DEFAULT_STRATEGY = "default";

    private final UnleashConfig config;
    /**
     * Filled from the constructor's arguments and looked up by name. A later argument with the
     * same name replaces an earlier one.
     */
    private final Map<String, Strategy> strategies = new HashMap<>();
    /**
     * A daemon thread doesn't keep the process alive, and because there is only one thread,
     * scheduled fetches and refreshes never overlap.
     */
    private final ScheduledExecutorService fetcher = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "unleash-fetch");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Map<String, FeatureToggle> toggles = new LinkedHashMap<>();
    private FeatureToggleListener listener;

    public DefaultUnleash(Context context, UnleashConfig config, Strategy... strategies) {
        this.config = config;
        for (Strategy strategy : strategies) {
            this.strategies.put(strategy.getName(), strategy);
        }
        final Context appContext = context.getApplicationContext();
        try {
            // A missing file gives null and so an empty map. A corrupt file is logged and leaves
            // the map empty.
            toggles = parse(readLocalCopy(appContext));
        } catch (JSONException e) {
            FillrAnalyticsLogger.e("Unreadable local copy of the toggles: " + e);
        }
        if (config.isSynchronousFetchOnInitialisation()) {
            try {
                // This waits on the same single thread the scheduled fetches later use. A timeout
                // or failure is only logged, and the file-copy toggles stay in effect.
                fetcher.submit(() -> fetch(appContext)).get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                FillrAnalyticsLogger.e("Toggle fetch failed: " + e);
            }
        }
        long interval = config.getFetchTogglesInterval();
        // With a fixed delay, the first scheduled fetch comes one interval after construction, and
        // each later one comes one interval after the previous fetch finishes.
        fetcher.scheduleWithFixedDelay(() -> fetch(appContext), interval, interval, TimeUnit.SECONDS);
    }

    @Override
    public boolean isEnabled(String toggleName) {
        return isEnabled(toggleName, false);
    }

    @Override
    public boolean isEnabled(String toggleName, UnleashContext context) {
        return isEnabled(toggleName, context, false);
    }

    @Override
    public boolean isEnabled(String toggleName, boolean defaultSetting) {
        // The empty context carries no user, session or address, so strategies that need those
        // will find nothing to match.
        return isEnabled(toggleName, new UnleashContext(null, null, null, new HashMap<String, String>()), defaultSetting);
    }

    @Override
    public boolean isEnabled(String toggleName, UnleashContext context, boolean defaultSetting) {
        FeatureToggle toggle = toggles.get(toggleName);
        if (toggle == null) {
            // Only a toggle the server never sent falls back to the default. A toggle that is
            // known but disabled is false below.
            return defaultSetting;
        }
        if (!toggle.isEnabled()) {
            return false;
        }
        if (toggle.getStrategies().isEmpty()) {
            // An enabled toggle that lists no strategies is on for everyone.
            return true;
        }
        for (FeatureToggle.ActivationStrategy activation : toggle.getStrategies()) {
            Strategy strategy = strategies.get(activation.getName());
            if (DEFAULT_STRATEGY.equals(activation.getName())
                    || (strategy != null && strategy.isEnabled(activation.getParameters(), context))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String configFor(String toggleName, UnleashContext context, String defaultConfigSetting) {
        FeatureToggle toggle = toggles.get(toggleName);
        if (toggle == null || !toggle.isEnabled()) {
            return defaultConfigSetting;
        }
        for (FeatureToggle.ActivationStrategy activation : toggle.getStrategies()) {
            Strategy strategy = strategies.get(activation.getName());
            // Only strategies that can return config values are asked, in the order the server
            // listed them.
            if (strategy instanceof ConfigStrategy) {
                String value = ((ConfigStrategy) strategy).config(activation.getParameters(), context);
                // The first non-null value wins. If none answers, or the toggle is unknown or
                // disabled, the caller's default is returned.
                if (value != null) {
                    return value;
                }
            }
        }
        return defaultConfigSetting;
    }

    @Override
    public List<String> getFeatureToggleNames() {
        // A copy, in the server's order, so callers can't change the live map.
        return new ArrayList<>(toggles.keySet());
    }

    @Override
    public FeatureToggle getFeatureToggleDefinition(String toggleName) {
        return toggles.get(toggleName);
    }

    @Override
    public void setFeatureToggleListener(FeatureToggleListener featureToggleListener) {
        listener = featureToggleListener;
    }

    /** One line a toggle: "name: true" or "name: false". */
    @Override
    public String getToggleCollectionAsStringOutput() {
        StringBuilder output = new StringBuilder();
        for (FeatureToggle toggle : toggles.values()) {
            // Only the enabled flag is printed, not the strategies, so "true" here does not mean
            // the toggle is on in every context.
            output.append(toggle.getName()).append(": ").append(toggle.isEnabled()).append('\n');
        }
        // trim() removes the final newline.
        return output.toString().trim();
    }

    @Override
    public void refreshToggles(Context context) {
        final Context appContext = context.getApplicationContext();
        // Queued on the fetcher thread, so it runs after any fetch already in progress and does
        // not block the caller.
        fetcher.execute(() -> fetch(appContext));
    }

    private void fetch(Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(config.getUnleashAPI() + "/client/features").openConnection();
            connection.setRequestProperty("UNLEASH-APPNAME", config.getAppName());
            connection.setRequestProperty("UNLEASH-INSTANCEID", config.getInstanceId());
            // Any status other than 200, even another 2xx, is treated as a failure, and the
            // current toggles are kept.
            if (connection.getResponseCode() != 200) {
                throw new IOException("toggle server answered " + connection.getResponseCode());
            }
            String json;
            try (InputStream in = connection.getInputStream()) {
                json = FillrUtils.streamToString(in);
            }
            // The JSON is parsed before the file is written, so an unparseable answer never
            // overwrites the good copy on disk.
            toggles = parse(json);
            try (FileOutputStream out = context.openFileOutput(config.getLocalCopyFileName(), Context.MODE_PRIVATE)) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (listener != null) {
                // The listener runs on the fetcher thread, not the main thread.
                listener.onTogglesUpdated();
            }
        } catch (IOException | JSONException e) {
            // Both network failures and bad JSON land here, and the in-memory map and the file are
            // left as they were.
            FillrAnalyticsLogger.e("Toggle fetch failed, the local copy stays: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String readLocalCopy(Context context) {
        try (InputStream in = context.openFileInput(config.getLocalCopyFileName())) {
            return FillrUtils.streamToString(in);
        } catch (IOException e) {
            // A missing copy, which is normal on the first run, gives null instead of an error.
            return null;
        }
    }

    /** The toggles of {"features": [{"name", "enabled", "strategies": [{"name", "parameters"}]}]}. */
    private static Map<String, FeatureToggle> parse(String json) throws JSONException {
        Map<String, FeatureToggle> parsed = new LinkedHashMap<>();
        if (json != null) {
            JSONArray features = new JSONObject(json).getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                List<FeatureToggle.ActivationStrategy> activations = new ArrayList<>();
                JSONArray list = feature.optJSONArray("strategies");
                // A feature without a "strategies" array gets an empty list, which makes it on for
                // everyone whenever it is enabled.
                for (int j = 0; list != null && j < list.length(); j++) {
                    JSONObject strategy = list.getJSONObject(j);
                    Map<String, String> parameters = new HashMap<>();
                    JSONObject params = strategy.optJSONObject("parameters");
                    for (Iterator<String> keys = params == null ? null : params.keys(); keys != null && keys.hasNext(); ) {
                        String key = keys.next();
                        parameters.put(key, params.getString(key));
                    }
                    // A strategy entry without a "name" throws and aborts the whole parse, so the
                    // previous map is kept.
                    activations.add(new FeatureToggle.ActivationStrategy(strategy.getString("name"), parameters));
                }
                String name = feature.getString("name");
                // A missing "enabled" reads as false. If the same name appears twice, the later
                // entry replaces the earlier one but keeps its first position in the order.
                parsed.put(name, new FeatureToggle(name, feature.optBoolean("enabled"), activations));
            }
        }
        return parsed;
    }
}
