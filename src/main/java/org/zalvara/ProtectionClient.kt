/*
 * Adapts the NorvoMex interface onto a StoreController. init and update hand the configurations to
 * the controller, which fetches a token for each configured origin, and the request paths then add
 * that token's headers. A request matches when its method, host and path fit a configuration.
 * protect and the OkHttp interceptor block the calling thread until HeadersResolver answers or the
 * timeout passes. A 428 or 429 status in a response makes the controller drop the active domain's
 * token and load its challenge again.
 */
package org.zalvara

import android.content.Context
import io.norvomex.sdk.ClientCallback
import io.norvomex.sdk.HeadersCallback
import io.norvomex.sdk.NorvoMexInterface
import io.norvomex.sdk.NorvoMexReadinessListener
import io.norvomex.sdk.Priority
import io.norvomex.sdk.RequestHeaderReason
import io.norvomex.sdk.config.Config
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * What NorvoMex hands every call to: the configurations, the store that protects their origins,
 * and the headers of protected requests.
 */
class ProtectionClient(context: Context, priority: Priority) : NorvoMexInterface {
    val store: ShieldController = StoreController(context.applicationContext, priority)
    private val controller = store as StoreController
    /**
     * The resolver is registered at construction, so it sees every phase change;
     * addReadinessListener also hands it the current state at once.
     */
    private val headersResolver = HeadersResolver().also { store.addReadinessListener(it) }

    override fun init(userAgent: String?, norvoMexReadinessListener: NorvoMexReadinessListener?, vararg listConfigs: Config?) {
        controller.userAgent = userAgent
        // The caller's listener is wrapped and then receives the controller's current state
        // straight away, followed by every later change.
        norvoMexReadinessListener?.let { store.addReadinessListener(ReadinessStateListener(it)) }
        // All configurations are stored under the single name "configs", so update replaces them
        // as a whole rather than adding to them.
        store.configure(CONFIGS, listConfigs.filterNotNull().toTypedArray())
        // start comes after configure, so the first challenge round already sees the origins.
        store.start()
    }

    override fun dispose() = store.stop()

    override fun deleteData() = controller.deleteData()

    override fun protect(urlConnection: HttpURLConnection, callback: ClientCallback) {
        // Blocks the calling thread for up to PROTECT_TIMEOUT_MS unless a timeout value is passed
        // in.
        val (headers, reason) = awaitHeaders(urlConnection.requestMethod, urlConnection.url.toString(), PROTECT_TIMEOUT_MS)
        if (headers == null) {
            // awaitHeaders returns a reason whenever headers is null, which is why the non-null
            // assertion holds.
            callback.onFailure(reason!!)
            return
        }
        headers.forEach { (name, value) -> urlConnection.setRequestProperty(name, value) }
        callback.onSuccess()
    }

    override fun mergeHeaders(domainname: String, userHeader: Map<String, String>): Map<String, String>? =
        getHeaders(domainname)?.let { userHeader + it } ?: userHeader

    override fun isReadyForDomain(domainname: String): Boolean = controller.isReady(domainname)

    override fun isReadyForAllDomains(): Boolean = controller.isReadyForAll()

    override fun parseResponse(urlConnection: HttpURLConnection) =
        checkResponse(urlConnection.responseCode, urlConnection.headerFields.mapValues { it.value.joinToString(",") })

    /** Adds the protection headers to requests that match a configuration, then reports the response. */
    override fun obtainInterceptor(timeMs: Int?): Interceptor = Interceptor { chain ->
        val request = chain.request()
        if (!isValid(request)) return@Interceptor chain.proceed(request)
        // On failure or timeout, headers is null and the request is sent without protection
        // headers.
        val (headers, _) = awaitHeaders(request.method, request.url.toString(), timeMs?.toLong() ?: PROTECT_TIMEOUT_MS)
        val protected = request.newBuilder().apply { headers?.forEach { (name, value) -> header(name, value) } }.build()
        // Every response is checked, so a 428 or 429 starts a new challenge that later requests
        // benefit from.
        chain.proceed(protected).also { parseResponse(it) }
    }

    override fun isValid(originalRequest: Request?): Boolean =
        originalRequest != null && matchingConfig(originalRequest.method, originalRequest.url.toString()) != null

    override fun parseResponse(response: Response?) {
        response?.let { checkResponse(it.code, it.headers.toMap()) }
    }

    /** A challenge answer (428 or 429) means the active domain's token is no longer taken. */
    override fun checkResponse(status: Int, headers: Map<String?, String>?) {
        // Acts on the active host rather than the response's host. With no active server,
        // challengeAgain gets null, matches no origin and does nothing.
        if (status == 428 || status == 429) controller.challengeAgain(store.getActiveServer()?.domain)
    }

    override fun update(userAgent: String?, vararg listConfigs: Config?) {
        controller.userAgent = userAgent
        store.applyConfig(listConfigs.filterNotNull().toTypedArray(), CONFIGS)
    }

    @Deprecated("This method will be removed in future")
    override fun getHeaders(domainname: String?): MutableMap<String, String>? =
        domainname?.takeIf { controller.isReady(it) }?.let { DeviceHeaders.buildHeaders(controller.domainData(it)).toMutableMap() }

    override fun getHeaders(headersCallback: HeadersCallback) = headersResolver.requestHeaders(store, headersCallback)

    /** Requests that match no configuration need no protection headers. */
    override fun getHeaders(method: String?, url: String?, headersCallback: HeadersCallback) {
        if (url == null || matchingConfig(method, url) == null) {
            // A URL that matches no configuration answers at once on the calling thread, so
            // awaitHeaders does not wait.
            headersCallback.onSuccess(emptyMap())
            return
        }
        // Makes this URL's host the active one, which is the host a later 428 or 429 challenges
        // again.
        store.setServerUrl(url)
        headersResolver.requestHeaders(store, headersCallback)
    }

    private fun matchingConfig(method: String?, url: String): Config? {
        val target = try {
            URL(url)
        } catch (e: Exception) {
            // A URL that cannot be parsed matches no configuration, so its request goes out
            // unprotected.
            return null
        }
        // The first configuration wins, and it must match the method name, the host ignoring case,
        // and at least one endpoint path. Protocol and port are not compared.
        return controller.allConfigs().firstOrNull { config ->
            config.type.name.equals(method, ignoreCase = true) &&
                URL(config.formattedProtocol + config.domain).host.equals(target.host, ignoreCase = true) &&
                config.endpoints.any { config.isMatch(target.path, it) }
        }
    }

    private fun awaitHeaders(method: String?, url: String, timeoutMs: Long): Pair<Map<String, String>?, RequestHeaderReason?> {
        val done = CountDownLatch(1)
        var headers: Map<String, String>? = null
        // Starts as TIMED_OUT, so that reason is reported when neither callback arrives before the
        // wait ends.
        var reason = RequestHeaderReason(NorvoMexReadinessListener.TIMED_OUT)
        getHeaders(method, url, object : HeadersCallback() {
            override fun onSuccess(result: Map<String, String>) {
                headers = result
                done.countDown()
            }

            override fun onFailure(requestHeaderReason: RequestHeaderReason) {
                reason = requestHeaderReason
                done.countDown()
            }
        })
        // The await result is ignored, and a callback that arrives after the wait changes nothing
        // the caller sees.
        done.await(timeoutMs, TimeUnit.MILLISECONDS)
        // The result holds either headers or a reason, never both.
        return Pair(headers, if (headers == null) reason else null)
    }

    private companion object {
        const val CONFIGS = "configs"
        const val PROTECT_TIMEOUT_MS = 20000L
    }
}
