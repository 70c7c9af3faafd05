/*
 * View helpers for the SDK's screens; for now that is only asking the input method to show the
 * soft keyboard.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small view helpers of the SDK's screens.
 */
public class GeneralUtilities {

    /** Brings the soft keyboard up for the view. */
    public static void showKeybard(Context context, View view) {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            // SHOW_IMPLICIT marks the request as one the user did not make explicitly. When the
            // input service is missing, nothing happens.
            keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
