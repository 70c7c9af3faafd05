/*
 * Shows the privacy-policy consent dialog and keeps a boolean "read" flag in a private
 * SharedPreferences file. The dialog does not set the flag itself: the caller's listener decides,
 * and on accept it should call markedPrivacyPolicyAsRead. The flag is false until that happens, so
 * the dialog will be offered again.
 */
package com.quatalor.core.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the user's consent to the privacy policy (and so to analytics) before the first fill, and
 * remembers the answer.
 */
public class PrivacyPolicyDialog {

    private static final String PREFERENCES = "FillrPrivacyPolicy";
    private static final String READ = "read";

    public static boolean isPrivacyPolicyAsRead(Context context) {
        // With no file or no key yet, the answer is false.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(READ, false);
    }

    public static void markedPrivacyPolicyAsRead(Context context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees true.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(READ, true).apply();
    }

    /** Accept reports BUTTON_POSITIVE, decline BUTTON_NEGATIVE. */
    public void showDialogForPrivacyPolicy(Activity activity, DialogInterface.OnClickListener listener) {
        // One listener serves both buttons and tells them apart by the which argument it receives.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setMessage("Autofill keeps your details on this device and sends anonymous usage data to improve the service.")
                .setPositiveButton("Accept", listener)
                .setNegativeButton("Decline", listener)
                .setCancelable(false)
                .show();
    }
}
