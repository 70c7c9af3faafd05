/*
 * A mutable log record whose toLogString renders level name, formatted time and code, adding EXTRA
 * only when the message is non-null.
 */
package io.norvomex.sdk.logger

import org.zalvara.LogFormatter

data class LogEvent(
    var logMillis: Long,
    var logLevel: Int,
    var logCode: Long,
    var extraMessage: String?
) {

    fun toLogString(): String {
        return ("LEVEL: ${LogFormatter.levelName(logLevel)} TIME : ${LogFormatter.formatTimestamp(logMillis)}" +
                    " CODE : $logCode" + (if (extraMessage != null){ " EXTRA : $extraMessage"} else { "" }))
    }
}
