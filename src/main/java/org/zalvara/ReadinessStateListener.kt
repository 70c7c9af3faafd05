/*
 * Turns each SDK state change into one NorvoMexReadinessListener call: DONE means ready, PAUSE,
 * SLEEP, SLEEP_NETWORKDOWN and RETRY mean the server is unreachable, and START, RESUME and
 * NETWORKCHECK mean initialisation is in progress; other phases are only logged.
 */
package org.zalvara

import io.norvomex.sdk.NorvoMexReadinessListener
import io.norvomex.sdk.logger.Logger

class ReadinessStateListener(private val listener: NorvoMexReadinessListener) : StateListener {

    override fun onStateChanged(sdkState: SdkState) {
        Logger.log(16, 8000L, sdkState.state.name)
        when (sdkState.state) {
            SdkPhase.DONE -> {
                Logger.log(16, 8001L, "")
                listener.onReady()
            }
            SdkPhase.PAUSE, SdkPhase.SLEEP, SdkPhase.SLEEP_NETWORKDOWN, SdkPhase.RETRY -> {
                Logger.log(16, 8002L, sdkState.errorCode.toString())
                // Passes the phase's own priority, so the listener can tell the four unreachable
                // phases apart.
                listener.onUnreachableServer(sdkState.state.priority)
            }
            SdkPhase.START, SdkPhase.RESUME,SdkPhase.NETWORKCHECK -> {
                Logger.log(16, 8004L, "")
                listener.onInitialisationInProgress()
            }
            else -> {}
        }
    }

    /**
     * Same mapping as onStateChanged but without logging the phase name first.
     */
    private fun handleState(sdkState: SdkState) {
        when (sdkState.state) {
            SdkPhase.DONE -> {
                Logger.log(16, 8001L, "")
                listener.onReady()
            }
            SdkPhase.PAUSE, SdkPhase.SLEEP, SdkPhase.SLEEP_NETWORKDOWN, SdkPhase.RETRY -> {
                Logger.log(16, 8002L, sdkState.errorCode.toString())
                listener.onUnreachableServer(sdkState.state.priority)
            }
            SdkPhase.START, SdkPhase.RESUME,SdkPhase.NETWORKCHECK -> {
                Logger.log(16, 8004L, "")
                listener.onInitialisationInProgress()
            }
            else -> {}
        }
    }
}
