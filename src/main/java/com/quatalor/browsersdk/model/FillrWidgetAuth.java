/*
 * Holds the username and password for fetching widget scripts exactly as they were given; isValid
 * reports whether both are present.
 */
package com.quatalor.browsersdk.model;

import android.text.TextUtils;

/**
 * The credentials with which the SDK's widget scripts are fetched.
 */
public class FillrWidgetAuth {

    private final String username;
    private final String password;

    public FillrWidgetAuth(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isValid() {
        // TextUtils.isEmpty is true for null and for a zero-length string, so ("user", "") and
        // (null, "pass") are both invalid.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }
}
