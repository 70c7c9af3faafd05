/*
 * Static wrappers over android.util.Log under the "Fillr" tag; the two-argument d appends the
 * source's simple class name, so a ProfileStore_ source logs under "Fillr/ProfileStore_".
 */
package net.nordedex;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the form-autofill SDK.
 */
public class DLog
{
    private static final String TAG = "Fillr";

    public static void d(String message)
    {
        Log.d(TAG, message);
    }

    /** source is the caller (a context or a view), named in the tag. */
    public static void d(Object source, String message)
    {
        Log.d(TAG + "/" + source.getClass().getSimpleName(), message);
    }

    public static void e(Context context, String message, Throwable throwable)
    {
        Log.e(TAG, message, throwable);
    }
}
