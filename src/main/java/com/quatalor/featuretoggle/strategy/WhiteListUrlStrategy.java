/*
 * Turns a toggle on when any comma-separated entry in any parameter value, whatever the
 * parameter's name, occurs in the context's url property, ignoring case. Missing parameters,
 * properties or url key give false, as does the one-argument isEnabled.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;
import java.util.regex.Pattern;

public final class WhiteListUrlStrategy implements Strategy {

    public final String SDK_URL_KEY = "url";
    private static final String STRATEGY_NAME = "whitelist";

    @Override
    public boolean isEnabled(Map<String, String> parameters) {
        return false;
    }

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }

    @Override
    public boolean isEnabled(Map<String, String> parameters, UnleashContext context) {

        Map<String, String> properties = context.getProperties();
        if (parameters == null || parameters.size() <= 0 || properties == null || !properties.containsKey(SDK_URL_KEY)) {
            return false;
        }

        String toMatch = "";
        // A url key mapped to null leaves toMatch as the empty string, which no non-empty entry
        // can match.
        if (properties.get(SDK_URL_KEY) != null) {
            toMatch = properties.get(SDK_URL_KEY);
        }

        if (toMatch == null) {
            return false;
        }

        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // A parameter without a value lists no domains.
            if (parameter.getValue() == null) {
                continue;
            }

            String[] domains = parameter.getValue().split(",");

            for (String domain : domains) {
                if (domain.length() > 0 && Pattern.compile(Pattern.quote(domain), Pattern.CASE_INSENSITIVE).matcher(toMatch).find()) {
                    return true;
                }
            }
        }

        return false;
    }
}
