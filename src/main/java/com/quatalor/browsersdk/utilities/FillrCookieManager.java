/*
 * Looks up one cookie by name in the cookie string that the shared Android CookieManager keeps for
 * a URL, through a single shared instance.
 */
package com.quatalor.browsersdk.utilities;

import android.webkit.CookieManager;

import java.net.URL;

/**
 * Reads the web views' cookies for the widget.
 */
public class FillrCookieManager {

    private static final FillrCookieManager instance = new FillrCookieManager();

    public static FillrCookieManager getInstance() {
        return instance;
    }

    /** The value of the cookie named name that the web views hold for url, or null. */
    public String getCookieValue(String name, URL url) {
        // The cookie manager returns every cookie for the URL as one "a=1; b=2" string, or null
        // when there are none.
        String cookies = CookieManager.getInstance().getCookie(url.toString());
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            // Splitting at the first '=' only keeps a value that contains '=' whole: in "b=x=y"
            // the cookie b gives "x=y".
            String[] pair = cookie.trim().split("=", 2);
            // Names must match exactly, case included, and when a name appears twice the first one
            // wins.
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }
}
