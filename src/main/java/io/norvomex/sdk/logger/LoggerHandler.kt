/*
 * Sink for the SDK's log events; implementers decide where each LogEvent goes.
 */
package io.norvomex.sdk.logger

/**
 * Receives the SDK's log events that pass the configured level.
 */
interface LoggerHandler {
    fun log(logEvent: LogEvent)
}
