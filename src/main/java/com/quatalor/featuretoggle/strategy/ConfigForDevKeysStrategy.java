/*
 * Returns a configuration string rather than a boolean: the config parameter is handed back when
 * the context's devkey property exactly equals one comma-separated entry of the devkey parameter,
 * otherwise null. Both isEnabled overloads always return false, so its result comes only from
 * config.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

public final class ConfigForDevKeysStrategy implements ConfigStrategy {

    private static final String SDK_PARAM = "devkey";
    private static final String SDK_PARAM_CONFIG = "config";
    private static final String STRATEGY_NAME = "configForDevKeys";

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
        return false;
    }

    @Override
    public String config(final Map<String, String> parameters, final UnleashContext context) {

        final Map<String, String> properties = context.getProperties();
        if (parameters == null || parameters.size() <= 0 || properties == null || !properties.containsKey(SDK_PARAM)) {
            return null;
        }

        final String devKey = properties.get(SDK_PARAM);
        final String configForDevKeys = parameters.get(SDK_PARAM);
        final String config = parameters.get(SDK_PARAM_CONFIG);
        if (configForDevKeys == null) {
            return null;
        }

        final String[] devKeyParts = configForDevKeys.split(",");
        for (String devKeyPart : devKeyParts) {
            // Matching is exact and case-sensitive: with devkey "a,b" and config "X", a context
            // devkey of "b" yields "X" and "B" yields null; a null context devkey matches nothing.
            if (devKeyPart.length() > 0 && devKeyPart.equals(devKey)) {
                return config;
            }
        }
        return null;


    }
}
