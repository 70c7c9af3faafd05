/*
 * Holds a serializable request configuration of protocol, method, domain and endpoint patterns,
 * built only through the companion create functions. The vararg endpoints are copied into a
 * mutable list at construction, and isMatch delegates to WildcardMatcher, which compares
 * case-insensitively with * and ? wildcards.
 */
package io.norvomex.sdk.config

import java.io.Serializable
import org.zalvara.WildcardMatcher

/**
 * Serializable configuration of a domain, its request method and the endpoints matched on it.
 */
class Config
private constructor(
    private var protocol: Protocol,
    val type: Method,
    val domain: String,
    vararg endpoints: String
) : Serializable {
    // Computed once at construction, so it is stored rather than re-derived from protocol on each
    // access.
    val formattedProtocol: String = protocol.formatted()
    val endpoints: ArrayList<String> = ArrayList()

    init {
        for (endpoint: String in endpoints) {
            this.endpoints.add(endpoint)
        }
    }
    // Argument order matters: path is the string tested and checkWith is the pattern holding the
    // wildcards.
    fun isMatch(path:String, checkWith:String) : Boolean {
        return WildcardMatcher.matches(path, checkWith)
    }

    companion object {
        private const val serialVersionUID: Long = 1L

        @JvmStatic
        fun create(
            protocol: Protocol,
            type: Method,
            domain: String,
            vararg endpoints: String
        ): Config = Config(protocol, type, domain, *endpoints)

        /**
         * Defaults the protocol to HTTPS.
         */
        @JvmStatic
        fun create(type: Method, domain: String, vararg endpoints: String): Config = Config(Protocol.HTTPS, type, domain, *endpoints)
    }
}
