/*
 * Contract for obtaining request headers for a ShieldController through a HeadersCallback;
 * HeadersResolver implements it.
 */
package org.zalvara

import io.norvomex.sdk.HeadersCallback

interface HeadersSource {
    fun requestHeaders(store: ShieldController, headersCallback: HeadersCallback)
}
