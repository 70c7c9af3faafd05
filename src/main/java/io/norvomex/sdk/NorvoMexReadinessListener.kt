package io.norvomex.sdk

public interface NorvoMexReadinessListener {

    /**
     * Called when Mobile Shield is fully initialised and ready to proceed connections.
     */
    public fun onReady()

    /**
     * Called by onPause and onResume
     */
    public fun onInitialisationInProgress()

    /**
     * Called when initialization failed to reach remote server
     */
    public fun onUnreachableServer(errorCode: Int)
    /**
     * Values passed as errorCode to onUnreachableServer.
     */
    public companion object {
        public const val TIMED_OUT: Int = 1
        public const val NETWORK_NOT_AVAILABLE: Int = 2
        public const val PROTECTION_FAILED: Int = 3
        public const val RETRY: Int = 4
    }
}
