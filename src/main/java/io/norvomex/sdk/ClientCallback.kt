/*
 * Reports whether a protected connection got its headers, with a reason on failure.
 */
package io.norvomex.sdk

/**
 * Told when a protected connection has its headers, or why it went out without them.
 */
public interface ClientCallback {
    public fun onSuccess()

    public fun onFailure(requestHeaderReason: RequestHeaderReason)
}
