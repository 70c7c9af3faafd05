/*
 * Immutable result of one retry computation; only timeoutMs and nextDelayMs are exposed to Java as
 * fields, while attempts and multiplier are readable only through toString.
 */
package org.zalvara

class RetryParameter (
    private val attempts: Int,
   private val multiplier: Double,
    @JvmField
    val timeoutMs: Long,
    @JvmField
    val nextDelayMs: Long
){
    private fun getAttempts(): Int {
        return attempts
    }

    private fun getMultiplier(): Double {
        return multiplier
    }

    private fun getTimeoutMs(): Long {
        return timeoutMs
    }

    private fun getNextDelayMs(): Long {
        return nextDelayMs
    }

    /**
     * Produces a form like Parameter{totalAttempts=2, timeOutMs=12000, nextDelayMs=28000,
     * multiplier=4.0}.
     */
    override fun toString(): String {
        return "Parameter{" +
                "totalAttempts=" + attempts +
                ", timeOutMs=" + timeoutMs +
                ", nextDelayMs=" + nextDelayMs +
                ", multiplier=" + multiplier +
                '}'
    }
}
