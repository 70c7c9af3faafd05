/*
 * Notified with an SdkState holding the phase and error code.
 */
package org.zalvara

interface StateListener {
    fun onStateChanged(state: SdkState)
}
