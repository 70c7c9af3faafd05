/*
 * Builds the RemoteViews the OS shows for one autofill suggestion, setting the text and icon on
 * the item layout. The package name tells the OS which app's resources hold that layout.
 */
package com.quatalor.nativeautofill;

import android.widget.RemoteViews;

import com.quatalor.core.R;

/**
 * The views the autofill service shows in the OS's autofill list.
 */
public final class AutofillHelper {

    private AutofillHelper() {
    }

    /** A row with an icon and a text: the chip the user taps to fill. */
    public static RemoteViews newRemoteViews(String packageName, String text, int iconRes) {
        RemoteViews views = new RemoteViews(packageName, R.layout.native_autofill_item);
        views.setTextViewText(R.id.native_autofill_text, text);
        views.setImageViewResource(R.id.native_autofill_icon, iconRes);
        return views;
    }
}
