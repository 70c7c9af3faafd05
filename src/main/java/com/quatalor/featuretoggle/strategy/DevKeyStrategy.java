/*
 * Turns a toggle on when any parameter value, taken whole, equals the context's devkey property;
 * every other path returns false through the one-argument isEnabled.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

public final class DevKeyStrategy implements Strategy {

    private static final String SDK_PARAM = "devkey";
    private static final String STRATEGY_NAME = "devkey";

    @Override
    public boolean isEnabled(final Map<String, String> parameters) {
        return false;
    }

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }

    @Override
    public boolean isEnabled(final Map<String, String> parameters, final UnleashContext context) {

        final Map<String, String> properties = context.getProperties();
        if (parameters == null || parameters.size() <= 0 || properties == null || !properties.containsKey(SDK_PARAM)) {
            return isEnabled(parameters);
        }

        final String devKey = properties.get(SDK_PARAM);
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            final String value = entry.getValue();
            // Values are not split on commas, so a value of "k1,k2" does not match devkey "k1";
            // only the exact string "k1,k2" would, and a null devkey matches nothing.
            if (value != null && value.equals(devKey)) {
                return true;
            }
        }

        return isEnabled(parameters);
    }


}
