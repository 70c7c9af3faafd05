package io.norvomex.sdk.config

/**
 * Scheme of a protected domain.
 */
enum class Protocol {
    HTTP,
    HTTPS;

    /** The scheme as it starts a URL, e.g. "https://". */
    fun formatted(): String = name.lowercase() + "://"
}
