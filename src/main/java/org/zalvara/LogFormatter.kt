/*
 * Turns the SDK's numeric log levels and epoch-millisecond times into text for log lines.
 */
package org.zalvara

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Text of the SDK's log levels (2 errors, 4 warnings, 8 information, 16 debugging) and times.
 */
object LogFormatter {
    @JvmStatic
    fun levelName(level: Int): String = when (level) {
        2 -> "ERROR"
        4 -> "WARNING"
        8 -> "INFO"
        16 -> "DEBUG"
        else -> "LEVEL_$level"
    }

    @JvmStatic
    fun formatTimestamp(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(millis))
}
