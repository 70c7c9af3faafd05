/*
 * Contract for running the shield: start, stop, pause, resume and retry, server selection,
 * readiness listeners, and applying configs.
 */
package org.zalvara

import io.norvomex.sdk.config.Config

interface ShieldController {
    fun start()

    fun stop()

    fun setServerUrl(url: String)

    fun getServers(): List<DomainData>

    fun getActiveServer(): DomainData?

    fun addReadinessListener(listener: StateListener)

    fun pause()

    fun resume()

    fun retry()

    /**
     * Takes the same two arguments as applyConfig, in the opposite order.
     */
    fun configure(configName: String,configs: Array<Config>)

    fun applyConfig(configs: Array<Config>,configName: String)
}
