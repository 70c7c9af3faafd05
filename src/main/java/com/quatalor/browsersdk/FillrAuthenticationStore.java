package com.quatalor.browsersdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The browser SDK's own settings, kept in its preferences file.
 */
public class FillrAuthenticationStore {

    private static final String PREFERENCES = "FillrAuthenticationStore";
    private static final String PIN_MODAL_SHOWN = "pinModalShown";

    /** Whether the PIN modal has been shown to the user. */
    public static boolean isPinModalShown(Context context) {
        return preferences(context).getBoolean(PIN_MODAL_SHOWN, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
