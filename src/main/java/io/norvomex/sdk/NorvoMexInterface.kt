package io.norvomex.sdk

import android.content.Context
import io.norvomex.sdk.config.Config
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.zalvara.ChallengeLoader
import org.zalvara.DomainData
import java.net.HttpURLConnection
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The Interface provides methods used to interact with the NorvoMex SDK
 * @see NorvoMex
 */
public interface NorvoMexInterface {

    /**
     * Terminate and cleanup all threads, timer, etc within the SDK. Puts the SDK in an uninitialised state.  It can be reinitialised by simply calling a NorvoMex.init() method.
     */
    public fun dispose()

    /**
     * Initialise the SDK.
     *
     * @param userAgent     User agent of the parent App (e.g. AcmeApp/1.0).
     * @param norvoMexReadinessListener Listener.
     * @param listConfigs   Common and custom configurations  (e.g  assertion callback, error callback).
     */
    public fun init(userAgent: String?,
                    norvoMexReadinessListener: NorvoMexReadinessListener? = null,
                    vararg listConfigs: Config?)


    /**
     * Disconnection the state of the SDK to the proxy, delete all the data in the cache and related to the proxy. It should be used when the user log off the App.
     */
    public fun deleteData()

    /**
     * Protect the request before send.
     * After this method is called, the SDK should be ready to protect the connection to the origin remote server.
     * This will block the calling thread until the checks have been completed, and then remove all the protections after the response is returned.
     *
     * @param urlConnection   HTTP request
     * @param callback  Callback function executed when protected.
     */
    public fun protect(urlConnection: HttpURLConnection, callback: ClientCallback)

    /**
     * This method is used to merge the custom headers the user adds with the protective headers obtained by requests to the domain.
     * If this method is called before protect() , it will return the headers for the Origin server.
     * If called after the protect() , it will use the protection headers to update the headers array before returning.
     *
     * @param domainname domain to lookup headers for
     * @param userHeader a list of headers from the users request
     * @return a list of header updated with the protection ones
     */
    public fun mergeHeaders(domainname: String, userHeader: Map<String, String>): Map<String, String>?


    /**
     * This method is used to check if the SDK is initialised and ready for the URL requested.
     *
     * @param domainname domain name to check
     *
     * @return boolean value whether the domain is ready or not
     */
    public fun isReadyForDomain(domainname: String): Boolean


    /**
     * This method is used to check if the SDK is ready for all domains.
     *
     * @return boolean value whether all domains are ready or not
     */
    public fun isReadyForAllDomains(): Boolean


    /**
     * Further processing of the headers returned from the protected session.  The user will normally inline this step immediately after the mergeHeaders.
     * This is to validate the certificate if the certificate pinning protection is used.
     * You need to call mergeHeaders() first.
     *
     * @param urlConnection HTTP request
     */
    public fun parseResponse(urlConnection: HttpURLConnection)

    /**
     * This method obtains the OkHttpProtection interceptor with the given timeout.
     */
    public fun obtainInterceptor(timeMs: Int?): Interceptor

    /**
     * Called by okHttp to validate Scheme response before caching.
     *
     * @param originalRequest original intercepted request
     *
     * @return boolean value if the requested should be proceeded
     */
    public fun isValid(originalRequest: Request?): Boolean

    /**
     * Called by okHttp to further process Scheme response and check certificate.
     *
     * @param response Response for cache
     */
    public fun parseResponse(response: Response?)

    /**
     * Called by okHttp to validate status code of the scheme before caching.
     *
     * @param status Response code of current response
     * @param headers map of headers from original url
     */
    public fun checkResponse(status: Int, headers: Map<String?, String>?)

    /**
     * Called by user to reset the custom configs of sdk
     *
     * @param userAgent Default user-agent of User
     * @param listConfigs Custom configs of user
     */
    public fun update(userAgent: String?, vararg listConfigs: Config?)

    /**
     * Get the protective headers, based on a single domain name.
     * You need to call the protect method for the first time, to request the protective headers for a domain
     *
     * @param domainname is the name of the domain
     * @return headers is a Map of headers that need to be sent back and forth in the protective session
     */
    @Deprecated("This method will be removed in future")
    public fun getHeaders(domainname: String?): MutableMap<String, String>?

    /**
     * Used to return protective headers, based on the domain name using the callback.
     *
     * @param headersCallback  HeaderCallback to return headers asynchronously.
     */
    public fun getHeaders(headersCallback: HeadersCallback)

    /**
     * Used to return protective headers, based on the domain name using the callback.
     *
     * @param method  Method which going to be used for actual request.
     * @param url  URL which going to be used for actual request.
     * @param headersCallback  HeaderCallback to return headers asynchronously.
     */
    public fun getHeaders(method: String?,
                          url: String?,
                          headersCallback: HeadersCallback)


    /**
     * Keeps the domain data of every protected domain, in memory and in the app's storage.
     */
    public abstract class DomainCacheHandler {
        @Throws(InterruptedException::class)
        public abstract fun loadCache(context: Context)

        public abstract fun cachedDomainData(): List<DomainData>

        public abstract fun replaceCache(domainDataCache: List<DomainData>)

        public abstract fun addDomainData(context: Context, domainData: DomainData)

        public abstract fun saveCache(context: Context)
    }

    /**
     * The challenge loaders at work, and those whose page has answered with a token.
     */
    public companion object {
        public val loaders: MutableList<ChallengeLoader> = CopyOnWriteArrayList()
        private val answered: MutableSet<ChallengeLoader> = java.util.Collections.newSetFromMap(java.util.concurrent.ConcurrentHashMap())

        @JvmStatic
        public fun removeLoader(challengeLoader: ChallengeLoader) {
            loaders.remove(challengeLoader)
            answered.remove(challengeLoader)
        }

        @JvmStatic
        public fun onTokenReceived(challengeLoader: ChallengeLoader) {
            answered.add(challengeLoader)
        }

        /** Whether the loader's page has sent a token since the loader last started a load. */
        @JvmStatic
        public fun hasToken(challengeLoader: ChallengeLoader): Boolean = answered.contains(challengeLoader)

        @JvmStatic
        public fun onLoadStarted(challengeLoader: ChallengeLoader) {
            answered.remove(challengeLoader)
        }
    }

    /**
     * Overridable hooks whose defaults do nothing, so a subclass overrides only the steps it
     * needs.
     */
    public open class NorvoMexDefaults {
        // CopyOnWriteArrayList lets readers iterate while another thread adds or removes entries,
        // without ConcurrentModificationException. Each write copies the whole array, which suits
        // a small list that changes rarely. Entries may be null.
        public open fun createDomainDataCache(): MutableList<DomainData?> {
            return CopyOnWriteArrayList()
        }

        // Declared to throw InterruptedException so an override may block. The default returns at
        // once.
        @Throws(InterruptedException::class)
        public open fun waitForInit(context: Context) = Unit

        public open fun onDomainData(context: Context,
                                     domainData: DomainData) = Unit

        public open fun onDomainDataCacheLoaded(domainDataCache: MutableList<DomainData?>) = Unit

        public open fun onAttach(context: Context) = Unit

        public companion object {
            /**
             * Destroys the loader's WebView on the main thread, hopping there if needed.
             */
            @JvmStatic
            public fun destroyWebView(challengeLoader: ChallengeLoader) {
                destroyWebViewInternal(challengeLoader)
            }

            /**
             * Blanks the loader's WebView without destroying it, on the main thread.
             */
            @JvmStatic
            public fun clearWebView(challengeLoader: ChallengeLoader) {
                clearWebViewInternal(challengeLoader)
            }

            private fun destroyWebViewInternal(challengeLoader: ChallengeLoader) {
                // Nothing to do when no WebView is attached, so repeated calls are harmless.
                if (challengeLoader.webView != null) {
                    // WebView calls are made only on the main thread.
                    if (ChallengeLoader.isMainThread()) {
                        challengeLoader.webView?.destroy()
                        // Clearing the reference makes later destroy or clear calls skip this
                        // loader.
                        challengeLoader.webView = null
                    } else {
                        // Posted to the front of the queue so it runs before other pending work.
                        // If the handler is null, nothing is posted and the WebView stays as is.
                        challengeLoader.handler?.postAtFrontOfQueue { destroyWebViewDeferred(challengeLoader) }
                    }
                }
            }

            private fun clearWebViewInternal(challengeLoader: ChallengeLoader) {
                if (challengeLoader.webView != null) {
                    if (ChallengeLoader.isMainThread()) {
                        // Loading about:blank drops the current page but keeps the WebView for
                        // reuse.
                        challengeLoader.webView?.loadUrl("about:blank")
                    } else {
                        // Same hop as destroy: front of the queue, and skipped when the handler is
                        // null.
                        challengeLoader.handler?.postAtFrontOfQueue { clearWebViewDeferred(challengeLoader) }
                    }
                }
            }

            /**
             * Re-enters the internal check on the main thread, so the null test is repeated. The
             * WebView may have been destroyed between posting and running.
             */
            private fun destroyWebViewDeferred(challengeLoader: ChallengeLoader) {
                destroyWebViewInternal(challengeLoader)
            }

            private fun clearWebViewDeferred(challengeLoader: ChallengeLoader) {
                clearWebViewInternal(challengeLoader)
            }
        }
    }
}
