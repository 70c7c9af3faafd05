/*
 * Parses a challenge message as JSON into a token value and an expiry time. If parsing fails, the
 * raw message is kept as the value and the expiry stays at zero.
 */
package org.zalvara

import io.norvomex.sdk.logger.Logger
import org.json.JSONObject
import java.io.Serializable

/**
 * The token a challenge page posts: {"token": "...", "expiry": epoch milliseconds}. A message
 * that is not of that form is kept as the token value with an expiry of 0, so it counts as
 * expired.
 */
class Token(message: String) : Serializable {
    val value: String
    val expiryTime: Long

    init {
        var parsedValue = message
        var parsedExpiry = 0L
        try {
            val json = JSONObject(message)
            parsedValue = json.getString("token")
            parsedExpiry = json.getLong("expiry")
        } catch (e: Exception) {
            Logger.log(2, 2900L, "token message: " + e.message)
        }
        value = parsedValue
        expiryTime = parsedExpiry
    }

    /**
     * Leaves the token value out of the string form, so logging the object shows only its expiry.
     */
    override fun toString(): String = "Token(expiryTime=$expiryTime)"

    companion object {
        private const val serialVersionUID: Long = 1L
    }
}
