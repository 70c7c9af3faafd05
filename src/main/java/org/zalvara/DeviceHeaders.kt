/*
 * Builds the header map sent with a protected request: the SDK version and a sanitized device
 * string always, then the domain's extra headers and token when domain data is given.
 */
package org.zalvara

import android.os.Build

/**
 * The headers that go with a protected request: the SDK version, the device, and the domain's
 * token and its own headers when there is domain data.
 */
object DeviceHeaders {
    const val TOKEN_HEADER = "x-kpsdk-token"

    @JvmStatic
    fun getDeviceInfo(): String = StringSanitizer.sanitize(
        "android/${Build.VERSION.SDK_INT}/${Build.MANUFACTURER}/${Build.MODEL}")

    @JvmStatic
    fun buildHeaders(domainData: DomainData?): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        headers["x-kpsdk-v"] = SdkInfo.orEmpty(SdkInfo.getVersionTag())
        headers["x-kpsdk-dv"] = getDeviceInfo()
        if (domainData != null) {
            domainData.extraHeaders?.let { headers.putAll(it) }
            // The token goes in after the extra headers, so it replaces any token header they
            // carry. LinkedHashMap keeps this insertion order.
            domainData.clientToken?.let { headers[TOKEN_HEADER] = it.value }
        }
        return headers
    }
}
