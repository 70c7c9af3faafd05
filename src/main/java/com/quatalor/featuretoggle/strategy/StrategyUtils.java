/*
 * Static helper for strategies that reduces a URL to its bare host name.
 */
package com.quatalor.featuretoggle.strategy;

import java.net.URI;

/**
 * Helpers of the strategies.
 */
public final class StrategyUtils {

    private StrategyUtils() {
    }

    /** The host of url without a leading "www.", e.g. "shop.example.com"; null when it has none. */
    public static String getDomainName(String url) {
        try {
            String host = new URI(url.contains("://") ? url : "http://" + url).getHost();
            if (host == null) {
                return null;
            }
            return host.startsWith("www.") ? host.substring(4) : host;
        } catch (Exception e) {
            return null;
        }
    }
}
