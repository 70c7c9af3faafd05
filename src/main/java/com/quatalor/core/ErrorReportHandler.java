/*
 * Forwards error reports to one statically held listener: registering replaces any earlier
 * listener, unregistering clears it, and reports made while none is registered are dropped.
 */
package com.quatalor.core;

import android.content.Context;

public class ErrorReportHandler {
    private static ErrorReportListener mErrorReportListener;

    public static void registerSubscriber(ErrorReportListener errorReportListener) {
        mErrorReportListener = errorReportListener;
    }

    public static void reportException(String message) {
        if(mErrorReportListener != null) {
            mErrorReportListener.reportException(message);
        }
    }

    public static void reportException(Exception e) {
        if(mErrorReportListener != null) {
            // Wraps the exception in a FillrException, so the listener receives the wrapper
            // through its Exception overload rather than the original object.
            mErrorReportListener.reportException(new FillrException(e));
        }
    }

    public static void unregisterSubscriber() {
        mErrorReportListener = null;
    }

    /**
     * This method can setup error provider by creating initial setup.
     *
     * @param context,
     * Activity or application context
     */
    public static void initProvider(Context context) {
    }


    public interface ErrorReportListener
    {
        void reportException(String errorMessage);
        void reportException(Exception exception);
    }
}
