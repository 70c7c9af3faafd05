/*
 * Maps a developer-key hash string to the partner that embeds the browser, falling back to
 * DEFAULT, and stores the help-tooltip state in the app's default SharedPreferences.
 * markTooltipAsCompleted writes a completion flag and the dismissal time. isTooltipAlreadyShown
 * and getTooltipLastDismissDate read those values back, so they return false and null until the
 * first mark call. No state is kept in memory; it all lives in preferences.
 */
package com.quatalor.browsersdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

public enum  EmbeddedBrowser {
    DEFAULT,
    DOLPHIN,
    RAKUTEN,
    BUTTER,
    AFFIRM,
    QUADPAY,
    BUNDLL,
    ZIP;

    /**
     * Both keys live in the default preferences file that any other code using
     * PreferenceManager.getDefaultSharedPreferences also writes to, so they must stay distinct
     * from every other key there.
     */
    private static final String PREF_KEY_TUTORIAL = "com_quatalor_rakuten_help_tooltip";
    private static final String TOOLTIP_LAST_DISMISS_DATE_KEY = "com_quatalor_rakuten_help_tooltip_dismiss_date";

    /**
     * Matching is exact and case-sensitive on the whole string, and several hashes can map to one
     * constant; for example "3338ae760e05d70c7d67fa12bfb713b8" yields BUTTER.
     */
    public static EmbeddedBrowser getEmbeddedBrowser(String domain) {
        // Known developer key hashes mapped to their embedding browser
        if(domain != null) {
            // A switch on a null String throws NullPointerException, which is why the null check
            // above is needed.
            switch (domain) {
                case "caa4bd5f8250724734e6699e7d2172e5":
                case "1ed4e880b0600a65bfbe8f001cf026a0":
                case "f401eb0b18d9ca5c20ad6e16574b0e27":
                case "4b2aea97188bc5ca920a47bdc81f52fd":
                    return RAKUTEN;

                case "3338ae760e05d70c7d67fa12bfb713b8":
                case "468d45f8bcb32b50075b121f41895c14":
                    return BUTTER;

                case "NzIwOGQ2YTU3ODBlM2NiMGQ0Y2Y4YTE=":
                    return DOLPHIN;

                case "91302c3c627f6901d97ddfca923cd20c":
                case "3cc62452cf0b9e8eab5978a90eacf75d":
                    return AFFIRM;

                case "acae64b94b204cafb5f62e09e7e32c6a":
                case "c0613c1c3417e7fdfc80b1991f737f11":
                    return QUADPAY;
                
                case "d10809284ec93c296f1834f6a4bfcec7":
                case "1d468ff17eb439c70c356763d4a23242":
                 return BUNDLL;

                 case "4acc247a6ee439e389805b2b6282cad2  ":
                 case "fbdcece8ee0e7c2790e79263d41e0bd7":
                 return ZIP;
            }
        }
        // Reached for a null domain and for any string that matches no case.
        return DEFAULT;
    }

    public static void markTooltipAsCompleted(Context context) {
        //Update on Preference
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_TUTORIAL, true);
        // Stores the current time as milliseconds since the epoch.
        editor.putLong(TOOLTIP_LAST_DISMISS_DATE_KEY, Calendar.getInstance().getTime().getTime());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads in the same process see the new values immediately.
        editor.apply();
    }

    public static boolean isTooltipAlreadyShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_KEY_TUTORIAL, false);
    }

    public static Date getTooltipLastDismissDate(Context context) {
        long dismissTimeMilliseconds = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(TOOLTIP_LAST_DISMISS_DATE_KEY, -1);

        // The default of -1 marks "never written", and the strict > 0 test also treats 0 as
        // absent.
        if (dismissTimeMilliseconds > 0) {
            return new Date(dismissTimeMilliseconds);
        }
        return null;
    }
}
