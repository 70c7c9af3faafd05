/*
 * Exception type whose public constructors take nothing or a message; the cause-taking
 * constructors are private.
 */
package org.zalvara

class SdkException : Exception {
    constructor() : super()
    constructor(message: String) : super(message)
    private constructor(message: String, cause: Throwable) : super(message, cause)
    private constructor(cause: Throwable) : super(cause)
}
