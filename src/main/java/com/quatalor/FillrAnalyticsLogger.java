package com.quatalor;

import timber.log.Timber;

public class FillrAnalyticsLogger {

    public static void initTimber() {
        if (isFillrEnableLogs()) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    public static void d(String message) {
        if (isFillrEnableLogs()) {
            Timber.d(message);
        }
    }

    public static void d(String tag, String message) {
        if (isFillrEnableLogs()) {
            Timber.tag(tag).d(message);
        }
    }

    public static void e(String message) {
        if (isFillrEnableLogs()) {
            Timber.e(message);
        }
    }

    public static void e(String tag, String message) {
        if (isFillrEnableLogs()) {
            Timber.tag(tag).e(message);
        }
    }

    public static void e(Throwable t, String message) {
        if (isFillrEnableLogs()) {
            Timber.e(t, message);
        }
    }

    public static void e(String tag, String message, Throwable t) {
        if (isFillrEnableLogs()) {
            Timber.tag(tag).e(t, message);
        }
    }

    public static void w(String tag, String message) {
        if (isFillrEnableLogs()) {
            Timber.tag(tag).w(message);
        }
    }

    public static void w(Throwable t, String message) {
        if (isFillrEnableLogs()) {
            Timber.w(t, message);
        }
    }

    public static void i(String tag, String message) {
        if (isFillrEnableLogs()) {
            Timber.tag(tag).i(message);
        }
    }

    public static void i(String message) {
        if (isFillrEnableLogs()) {
            Timber.i(message);
        }
    }

    private static boolean isFillrEnableLogs() {
        return false;
    }
}
