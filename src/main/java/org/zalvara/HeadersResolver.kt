/*
 * Answers header requests using the most recent SdkState pushed through onStateChanged. In the
 * DONE phase it returns headers for the active server. In NETWORKCHECK, RESUME or START it
 * re-checks after retryDelayMs on a single scheduler thread, with no upper limit on retries. Any
 * other phase fails with a reason built from that phase's priority.
 */
package org.zalvara

import io.norvomex.sdk.HeadersCallback
import io.norvomex.sdk.RequestHeaderReason
import io.norvomex.sdk.logger.Logger
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class HeadersResolver : StateListener, HeadersSource {

    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Volatile so the scheduler thread sees the state written under the lock.
     */
    @Volatile private var state: SdkState? = null
    companion object {
        private var retryDelayMs = 200;
    }

    override fun onStateChanged(sdkState: SdkState) {
        synchronized(this) {
            Logger.log(16, 7000L, "")
            this.state = sdkState
        }
    }

    /**
     * Returns without calling the callback when no state has arrived yet. Retried calls deliver
     * their result on the scheduler thread rather than the caller's thread.
     */
    private fun resolveHeaders(store: ShieldController, callback: HeadersCallback) {
        Logger.log(16, 7001L, "")
        val state = state
        if(state == null) {
            Logger.log(16, 7001L, "Invalid")
            return
        }

        when(state.state) {
            SdkPhase.DONE -> {
                Logger.log(16, 7001L, "Done")
                callback.onSuccess(DeviceHeaders.buildHeaders(store.getActiveServer()));
            }

            SdkPhase.NETWORKCHECK,
            SdkPhase.RESUME,
            SdkPhase.START -> {
                Logger.log(16, 7001L, "State = ${this.state!!.state}")
                // For example, if START persists for one second, the check reruns about five times
                // at 200 ms intervals.
                scheduler.schedule(
                    Runnable { resolveHeaders(store, callback) },
                    retryDelayMs.toLong(), TimeUnit.MILLISECONDS)
            }
            else -> {
                Logger.log(16, 7001L, this.state!!.errorCode.toString())
                val priority = this.state!!.state.priority
                callback.onFailure(RequestHeaderReason(priority))
            }
        }
    }
    override fun requestHeaders(store: ShieldController, headersCallback: HeadersCallback) {
        Logger.log(16, 7002L, "")
        resolveHeaders(store, headersCallback)
    }
}
