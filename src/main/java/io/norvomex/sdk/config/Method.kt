/*
 * Lists the five HTTP verbs a Config can name for its requests.
 */
package io.norvomex.sdk.config

/**
 * HTTP method of the requests a Config protects.
 */
enum class Method {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE
}
