/*
 * Turns a toggle on only for a context whose dev_key and url properties are both set, and only
 * after two checks. First, dev_key must be listed exactly in the comma-separated devkey parameter.
 * Then an entry of the domainDevKey parameter, written as key:part, must pair that same key with a
 * part found, ignoring case, in the url's domain. Missing properties, an unlisted key, or an
 * absent or empty domainDevKey list give false.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;
import java.util.regex.Pattern;

public final class DomainDevKeyStrategy implements Strategy {

    private static final String SDK_PARAM_DEV_KEY = "devkey";
    private static final String STRATEGY_NAME = "domainDevKey";
    private static final String SDK_PARAM_DOMAIN_DEV_KEY = STRATEGY_NAME;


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
        // The context is read under dev_key, while the parameter list is read under devkey.
        final String sdkDevKey = properties.get("dev_key");
        final String url = properties.get("url");


        if (sdkDevKey != null && url != null) {
            final String blackList = parameters.get(SDK_PARAM_DOMAIN_DEV_KEY);
            if (!isToggledEnabledForDevKey(parameters.get(SDK_PARAM_DEV_KEY), sdkDevKey) || blackList == null || blackList.length() <= 0) {
                return false;
            }


            return isDomainDevKeyBlackListed(sdkDevKey, url, blackList);
        }

        return false;

    }

    private boolean isToggledEnabledForDevKey(final String devKeysWhereToggleIsOn, final String sdkDevKey) {

        if (devKeysWhereToggleIsOn != null) {
            final String[] devKeyParts = devKeysWhereToggleIsOn.split(",");
            for (String devKeyPart : devKeyParts) {
                if (devKeyPart.equals(sdkDevKey)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isDomainDevKeyBlackListed(final String sdkDevKey, final String url, final String blackList) {

        final String[] blackListParts = blackList.split(",");
        if (blackListParts != null && blackListParts.length > 0) { //if the urls for dev key blacklisted exists
            for (String blacklistedDevKeyUrl : blackListParts) { // process the blacklisted URLs

                // Only the first two pieces of a split count: "k1:shop:extra" pairs k1 with
                // "shop", while an entry with no colon, or "k1:" whose trailing empty piece split
                // drops, is skipped.
                final String[] devkeyUrlSplit = blacklistedDevKeyUrl.split(":");
                if (devkeyUrlSplit != null && devkeyUrlSplit.length > 1) {

                    final String devkeyFromToggle = devkeyUrlSplit[0];
                    final String toggleUrlPart = devkeyUrlSplit[1];
                    final String domainName = StrategyUtils.getDomainName(url);

                    // Example: dev_key "k1", devkey "k1,k2", domainDevKey "k2:news,k1:shop" and a
                    // url whose domain contains "Shop" returns true at the second entry; an empty
                    // part or a null domain from StrategyUtils.getDomainName skips the entry.
                    if (devkeyFromToggle.equals(sdkDevKey) && toggleUrlPart.length() > 0
                            && domainName != null && Pattern.compile(Pattern.quote(toggleUrlPart), Pattern.CASE_INSENSITIVE).matcher(domainName).find()) {
                        return true;
                    }
                }

            }
        }

        return false;
    }
}
