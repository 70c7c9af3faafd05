package com.quatalor.browsersdk

import timber.log.Timber

/**
 * BrowserSDKLogger forwards log calls to Timber, but only while Fillr logging is enabled.
 * Call enableLogs() to plant a Timber debug tree when logging is enabled.
 */
internal class BrowserSDKLogger {

    companion object {

        /**
         * enableLogs plants a Timber debug tree if Fillr logging is enabled
         */
        @JvmStatic fun enableLogs() {
            // Call this once. Each call made while logging is enabled plants one more tree, and
            // each message prints once per tree. If logging is off here, no tree is planted and
            // later logs print nothing.
            if(logsEnabled()) {
                Timber.plant(Timber.DebugTree())
            }
        }

        private fun logsEnabled(): Boolean {
            // Checked on every call, so turning logging off silences output at once.
            return Fillr.getInstance().isLogsEnabled()
        }

        /**
         * d logs throwable objects if logging is enabled
         * @param throwable The object passed which can be logged
         */
        fun d(throwable: Throwable) {
            if(logsEnabled()) {
                Timber.d(throwable)
            }
        }

        /**
         * d logs the message if logging is enabled
         * @param message The string to be logged
         */
        fun d(message: String) {
            if(logsEnabled()) {
                Timber.d(message)
            }
        }

        /**
         * d logs the message with a tag if logging is enabled
         * @param message The string to be logged
         * @param tag The tag associated with the log message
         */
        fun d(tag: String, message: String) {
            if(logsEnabled()) {
                // Timber's tag applies only to the next log call, so it is set right before it.
                Timber.tag(tag).d(message)
            }
        }

        /**
         * e logs throwable objects if logging is enabled and logs exceptions
         * @param throwable The object containing the exception to be logged
         */
        fun e(throwable: Throwable) {
            if(logsEnabled()) {
                Timber.e(throwable)
            }
        }

        /**
         * e logs throwable objects if logging is enabled and logs exceptions
         * @param throwable The object containing the exception to be logged
         * @param message The string to be logged
         */
        fun e(throwable: Throwable, message: String) {
            if(logsEnabled()) {
                Timber.e(throwable, message)
            }
        }
        /**
         * e logs the message if logging is enabled
         * @param message The string to be logged
         */
        fun e(message: String) {
            if(logsEnabled()) {
                Timber.e(message)
            }
        }

        /**
         * e logs the message with a tag if logging is enabled
         * @param message The string to be logged
         * @param tag The tag associated with the log message
         */
        fun e(tag: String, message: String) {
            if(logsEnabled()) {
                Timber.tag(tag).e(message)
            }
        }

        /**
         * e logs throwable objects if logging is enabled and logs exceptions
         * @param throwable The exception to be logged
         * @param message The message to be logged
         * @param tag The tag associated with the log message
         */
        fun e(throwable: Throwable, tag: String, message: String) {
            if(logsEnabled()) {
                Timber.tag(tag).e(throwable, message)
            }
        }

        /**
         * w logs the message if logging is enabled
         * @param message The string to be logged
         */
        fun w(message: String) {
            if(logsEnabled()) {
                Timber.w(message)
            }
        }

        /**
         * w logs throwable objects if logging is enabled and logs exceptions
         * @param e The exception to be logged
         * @param message The message to be logged
         */
        fun w(e: Throwable, message: String) {
            if(logsEnabled()) {
                Timber.w(e, message)
            }
        }
    }

}
