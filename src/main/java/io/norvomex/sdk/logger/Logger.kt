package io.norvomex.sdk.logger

object Logger {

    private var handler: LoggerHandler? = null
    /**
     * Used until init is called. With 16, events of level 16 or lower pass.
     */
    private var level: Int = 16

    /**
     * Initialize logger, with Level of logging
     *
     */
    @JvmStatic
    fun init(handler: LoggerHandler?, level: Int) {
        this.handler = handler
        this.level = level
    }

    /**
     * Logging-function
     *
     * @param level logging level
     * @param code event code
     */

    @JvmStatic
    fun log(level: Int, code: Long, extraMessage: String?) {
        // An event is passed on when its level is at most the configured one. With no handler, it
        // is dropped.
        if (this.level >= level) handler?.let {
            it.log(
                LogEvent(System.currentTimeMillis(), level, code, extraMessage))
        }
    }
}
