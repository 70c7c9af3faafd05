/*
 * Replaces each control character with a single space, and turns null into an empty string.
 */
package org.zalvara

/**
 * Makes outside text safe to log: no control characters, so one event stays on one line.
 */
object StringSanitizer {
    private val controlCharacters = Regex("\\p{Cntrl}")

    @JvmStatic
    fun sanitize(value: String?): String = value?.replace(controlCharacters, " ") ?: ""
}
