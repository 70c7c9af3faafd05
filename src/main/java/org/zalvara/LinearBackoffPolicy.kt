package org.zalvara

import io.norvomex.sdk.logger.Logger

/**
 * Implements a linear backoff policy for retry logic.
 *
 * Logic handled in this class:
 * - The retry delay stays constant at the base delay.
 * - The attempt counter is reset once it exceeds `maxAttempts`.
 * - Extends the `RetryPolicy` base class.
 */
class LinearBackoffPolicy(
    private val baseDelayMs: Long = DEFAULT_BASE_DELAY_MS,
    baseTimeoutMs: Long = DEFAULT_BASE_TIMEOUT_MS,
    baseMaxAttempts: Int = DEFAULT_MAX_ATTEMPTS
    ) : RetryPolicy() {
    private var timeoutMs = baseTimeoutMs
    private var maxAttempts = baseMaxAttempts


    override fun getMaxAttempts(): Int {
        return maxAttempts
    }
    override fun setMaxAttempts(maxAttempts: Int) {
        this.maxAttempts = maxAttempts
    }

    /**
     * The delay is always baseDelayMs. With the defaults, attempts run 1 to 6 before restarting at
     * 1.
     */
    public override fun computeNextParameter(): RetryParameter {
        if (hasExceededMaxAttempts()) {
            Logger.log(16, 3002L, "")
            reset()
        }
        super.attempts ++
        if (timeoutMs < getMinTimeout()) {
            timeoutMs = getMinTimeout().toLong()
        }
        // A multiplier of 0.0 marks that no scaling applies. It appears only in the log.
        val retryParameter =  RetryParameter(super.attempts, 0.0, timeoutMs, baseDelayMs)
        Logger.log(16, 3000L, retryParameter.toString())
        return  retryParameter
    }


    public override fun reset() {
        super.reset()
    }

    public override fun hasExceededMaxAttempts(): Boolean {
        return super.hasExceededMaxAttempts()
    }

    companion object{
        private const val DEFAULT_MAX_ATTEMPTS = 5
        private const val DEFAULT_BASE_DELAY_MS : Long = 5 * 1000 // 5s
        private const val DEFAULT_BASE_TIMEOUT_MS : Long = 20 * 1000 // 20s
    }
}
