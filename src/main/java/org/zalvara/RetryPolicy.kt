/*
 * Base retry state shared with subclasses: a public attempt counter, a maximum and a 10000 ms
 * minimum timeout. Subclasses check hasExceededMaxAttempts, reset if needed, then increment
 * attempts in computeNextParameter.
 */
package org.zalvara

import io.norvomex.sdk.logger.Logger

/**
 * Abstract base class defining a retry strategy for SDK operations.
 * Subclasses provide the concrete backoff computation (linear, exponential).
 */
abstract class RetryPolicy {
    @JvmField
    var attempts = 0
    private var maxAttempts = 0
    private var minTimeout = 10000 //ms

    private fun setAttempts(attempts: Int) {
        this.attempts = attempts
    }

    private fun getAttempts(): Int {
        return attempts
    }

    open fun getMaxAttempts(): Int {
        return maxAttempts

    }

    open fun setMaxAttempts(maxAttempts: Int) {
        this.maxAttempts = maxAttempts
    }


    private fun setMinTimeout(minTimeout: Int) {
        this.minTimeout = minTimeout
    }

    fun getMinTimeout(): Int {
        return minTimeout
    }



    protected abstract fun computeNextParameter(): RetryParameter

    protected open fun hasExceededMaxAttempts(): Boolean {
        // Strict comparison: with a maximum of 5, calls yield attempts 1 to 6, then the seventh
        // call sees 6 > 5, resets, and yields 1.
        return attempts > getMaxAttempts()
    }

    protected open fun reset() {
        Logger.log(16, 3001L, "")
        attempts = 0
    }
}
