/*
 * Reads and writes a few settings through static calls on one private SharedPreferences file, so
 * every Context of the app sees the same values and nothing is cached in this class. Writes use
 * apply, so reads see the new value at once while the disk write happens in the background. Each
 * getter supplies its own default when the key is unset.
 */
package com.quatalor.browsersdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The browser SDK's own settings, kept in its preferences file.
 */
public class FillrAuthenticationStore {

    /** Where the autofill prompt may be shown: the toolbar, the page's own fields, or both. */
    public enum WidgetSource { TOOLBAR, IN_PAGE, ALL }

    /**
     * Renaming this file or any of the keys below makes stored values read as their defaults.
     */
    private static final String PREFERENCES = "FillrAuthenticationStore";
    private static final String PIN_MODAL_SHOWN = "pinModalShown";
    private static final String ENABLED = "enabled";
    private static final String VISIBLE = "visible";
    private static final String WIDGET_SOURCE = "widgetSource";

    /** Whether the PIN modal has been shown to the user. */
    public static boolean isPinModalShown(Context context) {
        // false until something writes this key; no setter is declared here.
        return preferences(context).getBoolean(PIN_MODAL_SHOWN, false);
    }

    /** Whether autofill is on; it is until the host turns it off. */
    public static boolean isEnabled(Context context) {
        return preferences(context).getBoolean(ENABLED, true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(ENABLED, enabled).apply();
    }

    /** Whether the toolbar may be shown; it may until the host hides it. */
    public static boolean isVisible(Context context) {
        return preferences(context).getBoolean(VISIBLE, true);
    }

    public static void setVisible(Context context, boolean visible) {
        preferences(context).edit().putBoolean(VISIBLE, visible).apply();
    }

    public static WidgetSource getWidgetSource(Context context) {
        // valueOf throws IllegalArgumentException if the stored string is no longer a constant's
        // name, so renaming a constant breaks values that were already saved.
        return WidgetSource.valueOf(preferences(context).getString(WIDGET_SOURCE, WidgetSource.TOOLBAR.name()));
    }

    public static void setWidgetSource(Context context, WidgetSource widgetSource) {
        preferences(context).edit().putString(WIDGET_SOURCE, widgetSource.name()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE limits the file to this app's user ID.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
