/*
 * Builds AuthenticationStore instances bound to a context, creating the AuthPreferences_ that the
 * inherited methods read through authPrefs.
 */
package net.nordedex.preferences;

import android.content.Context;

public final class AuthenticationStore_ extends AuthenticationStore {

    private Context context;
    private Object rootFragment;

    private AuthenticationStore_(Context context) {
        this.context = context;
        init_();
    }

    /**
     * Each call returns a new instance; instances share data only through the preferences file.
     */
    public static AuthenticationStore_ getInstance_(Context context) {
        return new AuthenticationStore_(context);
    }

    private void init_() {
        authPrefs = new AuthPreferences_(context);
    }

    /**
     * Replaces the context and builds a fresh AuthPreferences_ from it.
     */
    public void rebind(Context context) {
        this.context = context;
        init_();
    }

    public static AuthenticationStore_ getInstance_(Context context, Object rootFragment) {
        return new AuthenticationStore_(context, rootFragment);
    }

    private AuthenticationStore_(Context context, Object rootFragment) {
        this.context = context;
        this.rootFragment = rootFragment;
        init_();
    }
}
