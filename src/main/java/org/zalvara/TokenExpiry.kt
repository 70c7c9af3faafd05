/*
 * Judges a domain's client token against a 22-hour window: isExpired treats a missing token, a
 * passed expiry, or an expiry at least 22 hours away as expired, while remainingMillis returns the
 * signed milliseconds left.
 */
package org.zalvara

import java.util.Calendar
import java.util.concurrent.TimeUnit

object TokenExpiry {
    @JvmField
    val timeUnit: TimeUnit = TimeUnit.MILLISECONDS
    /**
     * 22 hours converted to milliseconds, 79,200,000.
     */
    @JvmField
    val TOKEN_WINDOW_MILLIS: Long =
        timeUnit.convert(
            22L,
            TimeUnit.HOURS
        )
    private var lastRefreshTime: Long = 0L

    @JvmStatic
    fun isExpired(domainData: DomainData): Boolean {
        val clientToken = domainData.clientToken ?: return true // no token yet
        val expiryTime = clientToken.expiryTime
        val currentTime = Calendar.getInstance().timeInMillis

        // Already past the expiry time
        if (currentTime > expiryTime) return true

        // Otherwise the remaining lifetime has to lie within [0, TOKEN_WINDOW_MILLIS)
        val remaining = expiryTime - Calendar.getInstance().timeInMillis
        // Example: with 5 h left, remaining is 18,000,000 ms, inside the window, so the token is
        // valid; with 23 h left it is outside, so the token is expired.
        val isWithinWindow = remaining < TOKEN_WINDOW_MILLIS && remaining >= 0

        return !isWithinWindow
    }

    @JvmStatic
    fun remainingMillis(clientToken: Token): Long {
        val currentTime =
            Calendar.getInstance().timeInMillis
        val expiryTime = clientToken.expiryTime
        return expiryTime - currentTime
    }
}
