package org.zalvara

import io.norvomex.sdk.logger.Logger

/**
 * Implements an exponential backoff policy for retry logic.
 *
 * Logic handled in this class:
 * - The delay and timeout grow quadratically with the number of attempts.
 * - The attempt counter is reset once it exceeds `maxAttempts`.
 * - Timeout is capped by `MAX_TIMEOUT_MS` and never falls below the minimum timeout.
 * - Extends `RetryPolicy` to provide a reusable retry strategy.
 */
class ExponentialBackoffPolicy @JvmOverloads constructor(
    private val baseDelayMs: Long = DEFAULT_BASE_DELAY_MS,
    private val baseTimeoutMs: Long = DEFAULT_BASE_TIMEOUT_MS,
    baseMaxAttempts: Int = DEFAULT_MAX_ATTEMPTS,
) : RetryPolicy() {
    private var maxAttempts = baseMaxAttempts

    override fun getMaxAttempts(): Int {

        return maxAttempts
    }

    override fun setMaxAttempts(maxAttempts: Int) {
        this.maxAttempts = maxAttempts
    }

    /**
     * Attempts run from 1 to max+1, and the next call restarts at 1.
     */
    public override fun computeNextParameter(): RetryParameter {
        if (hasExceededMaxAttempts()) {
            Logger.log(16, 3002L, "")
            reset()
        }
        super.attempts++
        val nextAttempt: Int = super.attempts
        // Quadratic growth: with attempt n the multiplier is n². With the defaults, attempt 2
        // gives a 28000 ms delay and a 12000 ms timeout.
        val multiplier = Math.pow(nextAttempt.toDouble(), BACKOFF_MULTIPLIER)
        // The delay has no cap. Attempt 20 gives 7000 × 400 = 2800000 ms.
        val nextDelay = (this.baseDelayMs * multiplier).toLong()
        var nextTimeout = (this.baseTimeoutMs * multiplier).toLong()

        // Attempt 5 gives 3000 × 25 = 75000 ms, which is capped to 60000.
        if (nextTimeout > MAX_TIMEOUT_MS) {
            nextTimeout = MAX_TIMEOUT_MS
        }
        // Attempt 1 gives 3000 ms, which is raised to the 10000 ms floor.
        if (nextTimeout < getMinTimeout()) {
            nextTimeout = getMinTimeout().toLong()
        }
        val retryParameter =  RetryParameter(nextAttempt, multiplier, nextTimeout, nextDelay)
        Logger.log(16, 3000L, retryParameter.toString())
        return  retryParameter
    }

    public override fun hasExceededMaxAttempts(): Boolean {
        return super.hasExceededMaxAttempts()
    }

    public override fun reset() {
        super.reset()
    }

    companion object {
        private const val DEFAULT_MAX_ATTEMPTS = 20
        private const val MAX_TIMEOUT_MS: Long = 60000 // 60 secondes
        private const val DEFAULT_BASE_DELAY_MS: Long = 7000
        private const val DEFAULT_BASE_TIMEOUT_MS: Long = 3000
        private const val BACKOFF_MULTIPLIER = 2.0
    }
}
