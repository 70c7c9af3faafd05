/*
 * Keeps all per-host state in lowercase-keyed concurrent maps: configurations by name, tokens in
 * servers, one ChallengeLoader per host, and a load generation per host. start turns on running
 * and a NetworkMonitor, and a network-available callback triggers challengeAll. A token or failure
 * callback then settles the phase or schedules a new load. stop turns running off, drops all
 * pending handler work and destroys the loaders, which the next load creates again.
 */
package org.zalvara

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.norvomex.sdk.NorvoMexInterface
import io.norvomex.sdk.NorvoMexReadinessListener
import io.norvomex.sdk.Priority
import io.norvomex.sdk.config.Config
import io.norvomex.sdk.logger.Logger
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The protection engine behind ShieldController. For each origin the configurations name, a
 * ChallengeLoader loads the challenge page; the token the page posts becomes that domain's
 * DomainData, kept in the DomainCache (and its file). The SDK phase follows: DONE once every origin
 * holds an unexpired token, RETRY or SLEEP after a failed or refused challenge, SLEEP_NETWORKDOWN
 * without network. Failed challenges are loaded again after the exponential back-off, a down
 * network is tried again after the linear one. Timed work runs on the main looper.
 */
class StoreController(private val context: Context, private val priority: Priority) :
    ShieldController, EventCallback, NetworkMonitor.ConnectivityListener {

    private val handler = Handler(Looper.getMainLooper())
    private val configs = ConcurrentHashMap<String, Array<Config>>()
    private val servers = ConcurrentHashMap<String, DomainData>()
    private val loaders = ConcurrentHashMap<String, ChallengeLoader>()
    /**
     * Lets a stale timeout see it was superseded: load 1 sets 1 and posts its timeout, a forced
     * reload sets 2, and the first timeout then finds 2 and does nothing.
     */
    private val loadGenerations = ConcurrentHashMap<String, Int>()
    private val listeners = CopyOnWriteArrayList<StateListener>()
    private val failurePolicy = ExponentialBackoffPolicy()
    private val networkPolicy = LinearBackoffPolicy()
    private val domainCache = DomainCache(context)

    @Volatile
    var userAgent: String? = null

    @Volatile
    private var activeHost: String? = null

    @Volatile
    private var running = false

    @Volatile
    private var state = SdkState(SdkPhase.START, 0)

    init {
        // Cached tokens are restored at construction. Expired ones are kept here, but isReady
        // rejects them.
        for (domainData in domainCache.cachedDomainData()) {
            servers[domainData.domain.lowercase()] = domainData
        }
    }

    /** The configurations of every name. */
    fun allConfigs(): List<Config> = configs.values.flatMap { it.asList() }

    /**
     * An origin is the configuration's protocol plus its domain, so two configurations for one
     * origin collapse into a single entry.
     */
    private fun origins(): Set<URL> = allConfigs().map { URL(it.formattedProtocol + it.domain) }.toSet()

    fun hosts(): Set<String> = origins().map { it.host.lowercase() }.toSet()

    fun domainData(host: String): DomainData? = servers[host.lowercase()]

    fun isReady(host: String): Boolean = domainData(host)?.let { !TokenExpiry.isExpired(it) } ?: false

    /**
     * An empty host set counts as not ready, so with no configurations challengeAll never reaches
     * DONE.
     */
    fun isReadyForAll(): Boolean = hosts().let { it.isNotEmpty() && it.all(::isReady) }

    override fun start() {
        running = true
        setState(SdkPhase.NETWORKCHECK, 0)
        // The monitor reports back through onAvailable and onUnavailable on this object. Each
        // start creates a new monitor.
        NetworkMonitor(this).start(context)
    }

    override fun onAvailable() {
        if (running) handler.post { challengeAll() }
    }

    override fun onUnavailable() {
        setState(SdkPhase.SLEEP_NETWORKDOWN, NorvoMexReadinessListener.NETWORK_NOT_AVAILABLE)
        // Each report of a down network advances the linear policy, so the delay before the next
        // challengeAll follows that policy.
        handler.postDelayed({ challengeAll() }, networkPolicy.computeNextParameter().nextDelayMs)
    }

    /** Loads the challenge of every origin without an unexpired token. */
    private fun challengeAll() {
        if (!running) return
        // Every origin already holding a valid token skips loading entirely.
        if (isReadyForAll()) {
            setState(SdkPhase.DONE, 0)
            return
        }
        setState(SdkPhase.START, 0)
        for (origin in origins()) {
            // Uses loadUrlIfStale rather than a forced reload, with the policy's shortest timeout.
            if (!isReady(origin.host)) load(origin, failurePolicy.getMinTimeout().toLong(), false)
        }
    }

    private fun load(origin: URL, timeoutMs: Long, force: Boolean) {
        val host = origin.host.lowercase()
        val loader = loaders.getOrPut(host) {
            // A loader is added to NorvoMexInterface.loaders once, when it is created for its
            // host.
            ChallengeLoader(userAgent, context, this, priority).also { NorvoMexInterface.loaders.add(it) }
        }
        // Refreshed on each load, so a user agent set by update reaches a loader that already
        // exists.
        loader.userAgent = userAgent
        NorvoMexInterface.onLoadStarted(loader)
        if (force) loader.loadUrl(origin) else loader.loadUrlIfStale(origin)
        val generation = (loadGenerations[host] ?: 0) + 1
        loadGenerations[host] = generation
        handler.postDelayed({
            // Fails only if the controller is still running, no newer load of this host has
            // started, and the loader still holds no token.
            if (running && loadGenerations[host] == generation && !NorvoMexInterface.hasToken(loader)) {
                onFailure(host, origin.toString(), "no token in time", NorvoMexReadinessListener.TIMED_OUT)
            }
        }, timeoutMs)
    }

    override fun onDomainUpdated(domainData: DomainData) {
        // A token that is already expired is handled like a refused challenge: the phase becomes
        // SLEEP and a retry is scheduled.
        if (TokenExpiry.isExpired(domainData)) {
            retryLater(domainData.domain, SdkPhase.SLEEP, NorvoMexReadinessListener.PROTECTION_FAILED)
            return
        }
        val host = domainData.domain.lowercase()
        servers[host] = domainData
        // The first host to receive a token becomes active when setServerUrl hasn't chosen one.
        if (activeHost == null) activeHost = host
        domainCache.addDomainData(context, domainData)
        // A success resets the back-off, so the next failure starts again from the shortest delay.
        failurePolicy.reset()
        // While other hosts still lack tokens, the phase is left as it is.
        if (isReadyForAll()) setState(SdkPhase.DONE, 0)
    }

    override fun onFailure(domain: String, path: String, message: String, code: Int) {
        Logger.log(2, 2300L, "$domain $path $message $code")
        retryLater(domain, SdkPhase.RETRY, code)
    }

    private fun retryLater(domain: String, phase: SdkPhase, code: Int) {
        if (!running) return
        setState(phase, code)
        // For a domain outside the configured origins the phase is still set, but no retry is
        // scheduled.
        val origin = origins().firstOrNull { it.host.equals(domain, ignoreCase = true) } ?: return
        val parameter = failurePolicy.computeNextParameter()
        // Each failure advances the exponential policy, and the retry forces a reload using the
        // policy's timeout.
        handler.postDelayed({ if (running) load(origin, parameter.timeoutMs, true) }, parameter.nextDelayMs)
    }

    /** Drops the domain's token and loads its challenge again now. */
    fun challengeAgain(host: String?) {
        val origin = origins().firstOrNull { it.host.equals(host, ignoreCase = true) } ?: return
        // The token is dropped even when not running, so isReady is false for that host at once.
        servers.remove(origin.host.lowercase())
        if (!running) return
        setState(SdkPhase.START, 0)
        load(origin, failurePolicy.getMinTimeout().toLong(), true)
    }

    fun deleteData() {
        servers.clear()
        activeHost = null
        // Clears tokens in memory, in the cache and in its file; configurations and loaders stay.
        domainCache.replaceCache(emptyList())
        CacheFileStore.deleteCacheFile(context)
    }

    override fun stop() {
        running = false
        // Passing null removes every pending callback, including load timeouts and scheduled
        // retries.
        handler.removeCallbacksAndMessages(null)
        for (loader in loaders.values) {
            NorvoMexInterface.NorvoMexDefaults.destroyWebView(loader)
            loader.destroy()
        }
        loaders.clear()
    }

    override fun setServerUrl(url: String) {
        activeHost = try {
            URL(url).host.lowercase()
        } catch (e: Exception) {
            // A string that isn't a URL is used whole, lowercased, as the host key.
            url.lowercase()
        }
    }

    override fun getServers(): List<DomainData> = servers.values.toList()

    override fun getActiveServer(): DomainData? = activeHost?.let { servers[it] }

    override fun addReadinessListener(listener: StateListener) {
        listeners.add(listener)
        // A new listener receives the current state immediately, before any later change.
        listener.onStateChanged(state)
    }

    override fun pause() {
        // Pending work is dropped but running stays true, and resume calls challengeAll to start
        // loading again.
        handler.removeCallbacksAndMessages(null)
        setState(SdkPhase.PAUSE, 0)
    }

    override fun resume() {
        setState(SdkPhase.RESUME, 0)
        challengeAll()
    }

    override fun retry() {
        // Resets the back-off, then drops every host's token and forces a reload of each
        // challenge.
        failurePolicy.reset()
        for (host in hosts()) challengeAgain(host)
    }

    override fun configure(configName: String, configs: Array<Config>) {
        this.configs[configName] = configs
        // Before start nothing is loaded; start's network callback runs the first challengeAll.
        if (running) handler.post { challengeAll() }
    }

    override fun applyConfig(configs: Array<Config>, configName: String) = configure(configName, configs)

    private fun setState(phase: SdkPhase, errorCode: Int) {
        val newState = SdkState(phase, errorCode)
        state = newState
        Logger.log(16, 2301L, "$phase $errorCode")
        // Listeners run on whichever thread changed the state, which may be a loader callback or
        // the main looper.
        for (listener in listeners) listener.onStateChanged(newState)
    }
}
