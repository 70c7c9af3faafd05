/*
 * Wraps a single status code as an immutable value with equality by value.
 */
package io.norvomex.sdk

public data class RequestHeaderReason(
    val statusCode: Int,
)
