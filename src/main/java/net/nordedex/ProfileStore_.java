/*
 * Lazily creates the single ProfileStore and wires it to the shared AuthenticationStore.
 */
package net.nordedex;

import android.content.Context;

import net.nordedex.preferences.AuthenticationStore_;

/**
 * The one shared profile store, built on first call from the application context.
 */
public final class ProfileStore_ extends ProfileStore
{
    private static ProfileStore_ instance_;

    private ProfileStore_(Context context)
    {
        this.context = context;
        this.authStore = AuthenticationStore_.getInstance_(context);
    }

    public static ProfileStore_ getInstance_(Context context)
    {
        if (instance_ == null) {
            // Keeps the application context, not the caller's, since the instance lives as long as
            // the process.
            instance_ = new ProfileStore_(context.getApplicationContext());
        }
        return instance_;
    }
}
