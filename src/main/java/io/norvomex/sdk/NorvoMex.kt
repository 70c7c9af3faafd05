package io.norvomex.sdk

import android.content.Context
import io.norvomex.sdk.config.Config
import io.norvomex.sdk.logger.Logger
import io.norvomex.sdk.logger.LoggerHandler
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.zalvara.LogFormatter
import org.zalvara.ProtectionClient
import org.zalvara.SdkException
import org.zalvara.StoreController
import java.net.HttpURLConnection

/**
 * This is the main class used to interface with the SDK.
 *
 * The SDK is initialized through a context for the app, the User-Agent ('App-name/Version') and any additional
 * configuration options the application may wish to pass to the SDK. A listener can be used to be notified when
 * the SDK is initialized and ready to use.
 *
 * Once initialized, connections to any origin that is not currently protected will call the callback immediately to allow
 * the current transaction to proceed. Subsequent transactions to the same origin will then use the new protections.
 * Therefore, by calling the init function at the application launch, subsequent connections from the App should be protected.
 *
 */
public object NorvoMex {
    /**
     * Internal instance of the NorvoMex Proxy
     */
    private var sdkNorvoMex: ProtectionClient? = null

    /**
     * Every call routed through this getter throws SdkException until initShield has created a
     * client, and again after dispose clears it.
     */
    private val internalNorvoMex: ProtectionClient
        get() = sdkNorvoMex
            ?: throw SdkException("Mobile Shield Not Initialized.")

    /**
     * Initializes the SDK if it is not initialized yet.
     *
     * @param ctx Application context
     * @param priority Priority of updates.
     *
     * @return [this]
     */
    @Deprecated("No longer required to access functions in NorvoMex.", ReplaceWith("NorvoMex"))
    @JvmStatic
    @JvmOverloads
    public fun getInstance(ctx: Context, priority: Priority = Priority.LOW): NorvoMex {
        // A client is created only when none exists, so later calls keep the existing instance and
        // ignore a different context or priority.
        if (sdkNorvoMex == null) {
            initShield(ctx, priority)
        }
        return this
    }

    /**
     * Initialize NorvoMex
     * Simple init method - pass in an Application-name (and version). Problems are split between the error callback and the assertion callback.
     *
     * @param userAgent     User agent of the parent App (e.g. AcmeApp/1.0).
     * @param listConfigs   Common and custom configurations  (e.g  assertion callback, error callback).
     */
    @Deprecated("Use updated init function: init(context, userAgent, norvoMexReadinessListener, priority, listConfigs)",
        ReplaceWith("NorvoMex.init(context, userAgent, norvoMexReadinessListener, priority, listConfigs)", "io.norvomex.sdk.NorvoMex.init"))
    /**
     * Needs a client created earlier by getInstance or a context-taking init. Otherwise the log
     * line is written and then SdkException is thrown.
     */
    @JvmStatic
    public fun init(userAgent: String,
                    norvoMexReadinessListener: NorvoMexReadinessListener?,
                    vararg listConfigs: Config) {
        Logger.log(8, 2000L, "Initializing")
        internalNorvoMex.init(userAgent, norvoMexReadinessListener, *listConfigs)
    }

    /**
     * Initialize NorvoMex
     *
     * Simple init method - pass in an Application-name (and version). Problems are split between the error callback and the assertion callback.
     * @param context Application context
     * @param userAgent     User agent of the parent App (e.g. AcmeApp/1.0).
     * @param norvoMexReadinessListener Ready callback.
     * @param priority      Priority of updates.
     * @param listConfigs   Common and custom configurations  (e.g  assertion callback, error callback).
     */
    @JvmStatic
    @JvmOverloads
    public fun init(context: Context,
                    userAgent: String,
                    norvoMexReadinessListener: NorvoMexReadinessListener?,
                    priority: Priority = Priority.LOW,
                    vararg listConfigs: Config) {
        // initShield must run first: it replaces any existing client, so the second init
        // configures the new one instead of throwing or reaching a disposed client.
        initShield(context, priority)
        init(userAgent, norvoMexReadinessListener, *listConfigs)
    }

    /**
     * Initialize NorvoMex ()
     *
     * @param userAgent     User agent of the parent App (e.g. AcmeApp/1.0).
     * @param listConfigs   Common and custom configurations  (e.g  assertion callback, error callback).
     */
    @Deprecated("Use updated init function: init(context, userAgent, priority, listConfigs)",
        ReplaceWith("NorvoMex.init(context, userAgent, priority, listConfigs)", "io.norvomex.sdk.NorvoMex.init"))
    /**
     * Same precondition as the listener variant: a client must already exist. The readiness
     * listener is passed as null.
     */
    @JvmStatic
    public fun init(userAgent: String,
                    vararg listConfigs: Config) {
        init(userAgent, null, *listConfigs)
    }

    /**
     * Initialize NorvoMex ()
     *
     * @param context Application context
     * @param userAgent     User agent of the parent App (e.g. AcmeApp/1.0).
     * @param priority      Priority of updates.
     * @param listConfigs   Common and custom configurations  (e.g  assertion callback, error callback).
     */
    @JvmStatic
    @JvmOverloads
    public fun init(context: Context,
                    userAgent: String,
                    priority: Priority = Priority.LOW,
                    vararg listConfigs: Config) {
        // Recreates the client like the listener variant, but no readiness callback is delivered.
        init(context, userAgent, null, priority, *listConfigs)
    }

    /**
     * Terminate and cleanup all threads, timer, etc within the SDK. Puts the SDK in an uninitialized state.  It can be reinitialized by another call to a NorvoMex.init() method.
     */
    @JvmStatic
    public fun dispose() {
        // Calling this when not initialized does nothing. Clearing the reference afterwards makes
        // every later call throw until an init with a context runs again.
        sdkNorvoMex?.dispose()
        sdkNorvoMex = null
    }

    /**
     * Protect the request before send.
     * After this method is called, the SDK should be ready to protect the connection to the origin remote server.
     * This will block the calling thread until the checks have been completed, and then remove all the protections after the response is returned.
     *
     * @param urlConnection   HTTP request
     * @param callback  Callback function executed when protected.
     */
    public fun protect(urlConnection: HttpURLConnection, callback: ClientCallback) {
        // Throws SdkException if no client exists.
        internalNorvoMex.protect(urlConnection, callback)
    }

    /**
     * This method is used to merge the custom headers the user adds with the protective headers obtained by requests to the domain.
     * If this method is called before protect() , it will return the headers for the Origin server.
     * If called after the protect() , it will use the protection headers to update the headers array before returning.
     *
     * @param domainname is then domain name
     * @param userHeader a list of header from the user's request
     * @return a list of header updated with the protection ones
     */
    public fun mergeHeaders(domainname: String, userHeader: Map<String, String>) = internalNorvoMex.mergeHeaders(domainname, userHeader)

    /**
     * This method is used to check if the SDK is initialized and ready for the URL requested.
     *
     * @param domainname is then domain name
     * @return a boolean
     */
    public fun isReadyForDomain(domainname: String) = internalNorvoMex.isReadyForDomain(domainname)

    /**
     * This method is used to check if the SDK is ready for all domains.
     *
     * @return a boolean
     */
    public fun isReadyForAllDomains() = internalNorvoMex.isReadyForAllDomains()


    /**
     * Further processing of the headers returned from the protected session.  The user will normally inline this step immediately after the mergeHeaders.
     * This is to validate the certificate if the certificate pinning protection is used.
     * You need to call mergeHeaders() first.
     *
     * @param urlConnection HTTP request
     */
    public fun parseResponse(urlConnection: HttpURLConnection) = internalNorvoMex.parseResponse(urlConnection)

    /**
     * This method obtains the OkHttpProtection interceptor with the default timeout.
     */
    @JvmStatic
    public fun obtainInterceptor(): Interceptor {
        // A null timeout leaves the choice of timeout to the client.
        return internalNorvoMex.obtainInterceptor(null)
    }

    /**
     * This method obtain the OkHttpProtection interceptor with a timeout set by
     * caller.
     */
    @JvmStatic
    public fun obtainInterceptor(timeMs: Int): Interceptor {
        // timeMs is passed on unchanged and is read as milliseconds.
        return internalNorvoMex.obtainInterceptor(timeMs)
    }

    /**
     * This method initialises external log handler. Set reporting (log-level), and persistence before sdk has been initialized.
     * @param loggerHandler constructor to assign custom logger
     * @param logType Android Log Level
     */
    @JvmStatic
    public fun logger(loggerHandler: LoggerHandler?, logType: Int) {
        // Logger is set up apart from the client, so this works before init and is not reset by
        // dispose.
        Logger.init(loggerHandler, logType)
        Logger.log(8, 2011L, LogFormatter.levelName(logType))
    }

    /**
     * Called by okHttp to validate status code of the scheme before caching.
     * @param statusCode Response code of current response
     * @param headers map of headers from original url
     */
    @JvmStatic
    public fun checkResponse(statusCode: Int, headers: Map<String?, String>) = internalNorvoMex.checkResponse(statusCode, headers)

    /**
     * Called by user to reset the custom configs of sdk
     *
     * @param userAgent Default user-agent of User
     * @param listConfigs Custom configs of user
     */
    @JvmStatic
    public fun update(userAgent: String, vararg listConfigs: Config) = internalNorvoMex.update(userAgent, *listConfigs)

    /**
     * Called to return the protective headers, based on the domain name.
     * This method is used when the Mobile Shield scheme sends its challenge response and you don't have a real URL.  It is called directly only when the URL is known.
     *
     * @param domainname Domain name for returning appropriate protective headers
     * @return a map of protective headers
     */
    @Deprecated("Use updated getHeaders function: getHeaders(headersCallback)",
        ReplaceWith("NorvoMex.getHeaders(headersCallback)", "io.norvomex.sdk.NorvoMex.getHeaders"))
    /**
     * Returns null when the client has no headers for the domain.
     */
    public fun getHeaders(domainname: String): MutableMap<String, String>? = internalNorvoMex.getHeaders(domainname)

    /**
     * Used to return protective headers, based on the domain name using the callback.
     *
     * @param headersCallback  HeaderCallback to return headers asynchronously.
     */
    @JvmStatic
    public fun getHeaders(headersCallback: HeadersCallback) = internalNorvoMex.getHeaders(headersCallback)

    /**
     * Used to return protective headers, based on the request method and Url using the callback.
     *
     * @param headersCallback  HeaderCallback to return headers asynchronously.
     */
    @JvmStatic
    @JvmOverloads
    public fun getHeaders(method: String = "GET", url: String, headersCallback: HeadersCallback) = internalNorvoMex.getHeaders(method, url, headersCallback)

    /**
     * NorvoMex library initialization.
     */
    private fun initShield(ctx: Context, priority: Priority) {
        // Disposing first stops the threads and timers of a previous client before its reference
        // is overwritten.
        dispose()
        sdkNorvoMex = ProtectionClient(ctx, priority)
    }

    /**
     *  Return current NorvoMex proxy, for internal use
     */
    public val norvoMex: ProtectionClient
        get() = internalNorvoMex

    /**
     *  Return the store of the current NorvoMex proxy, for internal use
     */
    public val store: StoreController
        get() = internalNorvoMex.store as StoreController

    /**
     * Called to validate Scheme response by Okhttp.
     *
     * @param originalRequest original intercepted request
     * @return boolean value if the requested should be proceeded
     */
    @Deprecated(message = "Do not use - this method is intended for internal use.")
    @JvmStatic
    public fun isValid(originalRequest: Request): Boolean = false

    /**
     * Called to validate Scheme response by Okhttp and pinning scheme.
     *
     * @param response Response for cache
     */
    @Deprecated(message = "Do not use - this method is intended for internal use.")
    public fun parseResponse(response: Response) = Unit
}
