/*
 * Stands in the spot where the screens would get a Google Play services client. Because getClient
 * always returns null, callers have to handle a null client.
 */
package com.quatalor.core;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The Google Play services client of the SDK's screens. The embedded SDK uses none of its APIs, so
 * it has no client to connect.
 */
public class FillrGoogleAPIClient {

    /** The client for the APIs the screens use; null, as they use none. */
    public GoogleApiClient getClient(Context context, GoogleApiClient.OnConnectionFailedListener listener) {
        return null;
    }
}
