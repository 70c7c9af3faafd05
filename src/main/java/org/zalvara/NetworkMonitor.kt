/*
 * Watches device connectivity and turns it into onAvailable and onUnavailable calls on the
 * ConnectivityListener given at construction. start registers a NetworkAvailabilityCallback, which
 * forwards later system events straight to the listener. It then checks the active network once
 * and pushes that result through a short-lived ConnectivityState observable, whose observer routes
 * it through onConnectivityChanged to the same listener. The connectivityState field is set at the
 * beginning of start and cleared at its end, so it exists only during that first report.
 */
package org.zalvara

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import io.norvomex.sdk.logger.Logger
import java.util.Observable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Monitors device network connectivity and notifies the SDK
 * via the [ConnectivityListener] interface when the network becomes available or unavailable.
 *
 * Key features:
 * - Uses [ConnectivityManager.NetworkCallback] to receive connectivity events.
 * - Reports the initial connectivity state through a [ConnectivityState] observable.
 *
 * Note:
 * - This class relies on [ConnectivityManager.registerNetworkCallback], which
 *   requires the caller to provide a valid [Context].
 */
class NetworkMonitor(private val callback: ConnectivityListener) {
    /**
     * Receives connectivity changes, from the initial state report in start and from the system
     * callback.
     */
    interface ConnectivityListener {
        /**
         * Can fire both from start's one-off report and from the system callback, so
         * implementations may see repeated calls in a row.
         */
        fun onAvailable()
        fun onUnavailable()
    }


    /**
     * Non-null only while start runs; the !! uses in start and reportCurrentState depend on it
     * having been assigned first.
     */
    private var connectivityState: ConnectivityState? = null

    /**
     * Each setAvailable marks the observable changed, so observers are notified synchronously with
     * the new Boolean, even when the value did not change.
     */
    inner class ConnectivityState : Observable() {
        private var owner: NetworkMonitor? = null
        private val available = AtomicBoolean(true)
        private fun isAvailable(): Boolean {
            return available.get()
        }

        fun setAvailable(value: Boolean) {
            this.available.set(value)
            setChanged()
            notifyObservers(this.available.get())
        }
    }

    fun start(ctx: Context) {
        Logger.log(16, 4000L, "Start")
        // The lambda captures this@NetworkMonitor so the companion's onConnectivityChanged can
        // reach this instance's listener.
        connectivityState = ConnectivityState().apply { addObserver { observable: Observable?, arg: Any? ->
           onConnectivityChanged(this@NetworkMonitor, observable, arg) }
        }
        // The request needs internet capability, and a network with any one of the added
        // transports (Wi-Fi or cellular) matches it.
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)  // Wi-Fi
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)  // Cellular
            .build()

        val networkCallback: ConnectivityManager.NetworkCallback = NetworkAvailabilityCallback(this@NetworkMonitor)

        val networkObserver =
            ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Registered before the one-off check, so changes after the check are not missed; the
        // system may also report an already-connected network through the callback.
        networkObserver.registerNetworkCallback(networkRequest, networkCallback)

        val networkState = isNetworkAvailable(ctx)
        Logger.log(16, 4001L, networkState.toString())
        if (networkState) {
            Logger.log(16, 4002L, "Available")
            // Goes through the observer to the listener on this thread, before start returns.
            connectivityState!!.setAvailable(true)
        } else {
            Logger.log(16, 2901L, "Not available")
            connectivityState!!.setAvailable(false)
        }
        // Dropping the state here means later connectivity events come only through
        // networkCallback.
        connectivityState=null
    }

    /**
     * Does the same registration and report as start without creating connectivityState, so it
     * needs that field to be non-null already; because it clears the field at the end, a later
     * call without re-creating it stops at the !!.
     */
    private fun reportCurrentState(context: Context) {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)  // Wi-Fi
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)  // Mobile data
            .build()

        val networkCallback: ConnectivityManager.NetworkCallback = NetworkAvailabilityCallback(this)

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.registerNetworkCallback(networkRequest, networkCallback)
        val networkState = isNetworkAvailable(context)
        Logger.log(16, 4001L, networkState.toString())
        if (networkState) {
            Logger.log(16, 4002L, "Available")
            connectivityState!!.setAvailable(true)
        } else {
            Logger.log(16, 2901L, "Not available")
            connectivityState!!.setAvailable(false)
        }
        connectivityState=null
    }

    /**
     * Registers a callback without any initial report, so the listener hears nothing until the
     * system reports a change.
     */
    private fun registerNetworkCallback(context: Context) {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)  // Wi-Fi
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)  // Mobile data
            .build()

        val networkCallback: ConnectivityManager.NetworkCallback = NetworkAvailabilityCallback(this)

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.registerNetworkCallback(networkRequest, networkCallback)
    }

    /**
     * Forwards onAvailable, and a lost network as onUnavailable.
     */
    class NetworkAvailabilityCallback(private val  owner: NetworkMonitor) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            owner.callback.onAvailable()
        }

        /**
         * The system calls this once for each lost matching network, so the listener is told
         * unavailable even if another matching network is still up.
         */
        override fun onLost(network: Network) {
            owner.callback.onUnavailable()
        }
    }

    companion object {
        private fun getCallback(monitor: NetworkMonitor): ConnectivityListener {
            return monitor.callback
        }

        private fun onConnectivityChanged(monitor: NetworkMonitor, observable: Observable?, arg: Any?) {
            // arg is whatever setAvailable passed to notifyObservers, always a Boolean here; any
            // other type would fail this cast.
            if (arg as Boolean) {
                getCallback(monitor).onAvailable()
            } else {
                getCallback(monitor).onUnavailable()
            }
        }

        /**
         * Checks whether the device has an active connection (Wi-Fi, cellular or VPN).
         * @param context The application context.
         * @return `true` if a connection is active or the check fails, `false` otherwise.
         */
        private fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            try {
                // Use activeNetwork and NetworkCapabilities
                val network = connectivityManager.activeNetwork ?: return false
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                    ?: return false

                // Only the transport is checked, not internet validation, so a Wi-Fi link with no
                // working internet still counts as available; with cellular and VPN both present
                // this returns true at the first match.
                return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
            } catch (e: Exception) {
                Logger.log(16, 4003L, e.localizedMessage)
                return true
            }
        }
    }
}
