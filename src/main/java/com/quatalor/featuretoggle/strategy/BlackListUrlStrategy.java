/*
 * Turns a toggle on when any comma-separated entry of the url_list parameter occurs in the
 * context's url property, ignoring case; every missing input gives false.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;
import java.util.regex.Pattern;

public final class BlackListUrlStrategy implements Strategy {

    private static final String SDK_PARAM = "url";
    private static final String SDK_PARAM_URL_LIST = "url_list";
    private static final String STRATEGY_NAME = "blacklist";

    @Override
    public boolean isEnabled(final Map<String, String> parameters) {
        // Without a context there is no url to match.
        return false;
    }

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }

    @Override
    public boolean isEnabled(final Map<String, String> parameters, final UnleashContext context) {

        final Map<String, String> properties = context.getProperties();
        // A url key that is present but mapped to null still passes this check, and the url is
        // then matched as the empty string below.
        if (parameters == null || parameters.size() <= 0 || properties == null || !properties.containsKey(SDK_PARAM)) {
            return false;
        }

        String toMatch = "";
        if (properties.get(SDK_PARAM) != null) {
            toMatch = properties.get(SDK_PARAM);
        }

        final String blackList = parameters.get(SDK_PARAM_URL_LIST);
        if (blackList == null) {
            return false;
        }

        String[] blackListParts = blackList.split(",");

        for (String blackListPart : blackListParts) {
            if (blackListPart.length() > 0 && Pattern.compile(Pattern.quote(blackListPart), Pattern.CASE_INSENSITIVE).matcher(toMatch).find()) {
                return true;
            }
        }

        return false;
    }
}
