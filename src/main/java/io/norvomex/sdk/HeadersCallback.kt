/*
 * Delivers a request's headers as a name-to-value map, or a RequestHeaderReason when none exist.
 */
package io.norvomex.sdk

/**
 * Receives the protection headers for a request, or the reason why there are none yet.
 */
public abstract class HeadersCallback {
    public abstract fun onSuccess(headers: Map<String, String>)

    public abstract fun onFailure(requestHeaderReason: RequestHeaderReason)
}
