/*
 * Carries one domain's token and extra headers from the challenge flow to DeviceHeaders and the
 * expiry check. It is kept both in memory and in the cache file.
 */
package org.zalvara

import java.io.Serializable

/**
 * What protection holds for one domain: the token its challenge page gave, for the user agent that
 * loaded it, and the challenge path. Written to the cache file, so it stays Serializable.
 */
class DomainData(
    val domain: String,
    val userAgent: String,
    val clientToken: Token?,
    val extraHeaders: HashMap<String, String>?,
    val fromChallenge: Boolean,
    val path: String
) : Serializable {
    /**
     * Stays 0 until initialize is called; the private setter leaves initialize as the only way to
     * stamp it.
     */
    var createdAt: Long = 0L
        private set

    /** Stamps the time the data was made. */
    fun initialize() {
        createdAt = System.currentTimeMillis()
    }

    override fun toString(): String =
        "DomainData(domain=$domain, path=$path, createdAt=$createdAt, token=$clientToken)"

    companion object {
        /**
         * A fixed serial version keeps files written earlier readable as long as the fields stay
         * compatible.
         */
        private const val serialVersionUID: Long = 1L
    }
}
