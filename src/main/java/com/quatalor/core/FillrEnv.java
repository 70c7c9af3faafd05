/*
 * Resolves server addresses: a default host or URL built into the SDK is used unless the system
 * property overrides the host part, and the path is kept. The check runs on every call, so setting
 * the property at run time redirects later requests.
 */
package com.quatalor.core;

import com.quatalor.browsersdk.EmbeddedBrowser;
import com.quatalor.browsersdk.Fillr;

/**
 * Where the SDK's servers are. The hosts built into the SDK are the defaults; the system property
 * "quatalor.host" (e.g. "http://127.0.0.1:8099") points all of them at one other server.
 */
public class FillrEnv {

    /**
     * Read through System.getProperty on each host() call.
     */
    public static final String HOST_PROPERTY = "quatalor.host";

    /** The build's environment. */
    public static final FillrEnv env = new FillrEnv();

    /** A request from the vendor's own QA builds, which the API keeps apart. */
    public boolean isInternalRequest() {
        // The value is fixed at build time by the BuildConfig flag.
        return BuildConfig.FILLR_QA;
    }

    /** The SDK runs in the Rakuten browser (its developer key says so). */
    public static boolean isRakuten() {
        return Fillr.getInstance().getEmbeddedBrowser() == EmbeddedBrowser.RAKUTEN;
    }

    /** defaultHost ("https://api.vendor.example"), or the host the setting gives. */
    public static String host(String defaultHost) {
        String host = System.getProperty(HOST_PROPERTY);
        // An empty property counts as unset, so the default host is kept.
        return host == null || host.isEmpty() ? defaultHost : host;
    }

    /** defaultUrl, or the same path on the host the setting gives. */
    public static String url(String defaultUrl) {
        int path = defaultUrl.indexOf('/', defaultUrl.indexOf("://") + 3);
        return host(defaultUrl.substring(0, path)) + defaultUrl.substring(path);
    }
}
