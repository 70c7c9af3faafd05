/*
 * Loads a challenge page in a hidden WebView that does not draw, and turns the string the page
 * sends back through the "localJS" JavaScript interface into a DomainData for the EventCallback.
 * The public constructor picks a context, creates the clients and a main-looper Handler, then
 * builds the WebView. Calls made off the main thread are re-posted to that handler, at the back of
 * the queue for Priority.LOW and at the front otherwise. loadUrlIfStale records the URL and time
 * before delegating to loadUrl, and destroy drops the references, clears pending handler work and
 * unregisters the loader from NorvoMexInterface.
 */
package org.zalvara

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.View
import android.view.WindowManager.LayoutParams.TYPE_APPLICATION
import android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
import android.webkit.WebSettings
import android.webkit.WebView
import io.norvomex.sdk.NorvoMexInterface
import io.norvomex.sdk.Priority
import io.norvomex.sdk.logger.Logger
import java.net.URL
import java.util.Calendar

class ChallengeLoader {
    private var context: Context? = null
    private var priority: Priority
    var webView: WebView? = null
    private var webClient: ErrorReportingWebViewClient? = null
    private var chromeClient: LoggingWebChromeClient? = null
    private var jsBridge: JsBridge? = null
    private var urlCallback: BaseUrlHandler? = null
    var userAgent: String? = null
    private var callback: EventCallback? = null
    var handler: Handler? = null
    var currentUrl: String? = null
    /**
     * Wall-clock milliseconds of the last load started through loadUrlIfStale; destroy and
     * clearState reset it to 0 together with currentUrl.
     */
    var loadTimestamp: Long = 0

    constructor(
        userAgent: String?,
        context: Context,
        callback: EventCallback,
        priority: Priority
    ) {
        this.userAgent = userAgent
        this.callback = callback
        this.priority = priority

        // The WebView needs a UI context on Android 11 and later
        val resolvedContext: Context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = context.getSystemService(DisplayManager::class.java)!!
                .getDisplay(Display.DEFAULT_DISPLAY)
            // On API 30 a display context is wrapped in an overlay window context. On API 31 and
            // later a TYPE_APPLICATION window context is created only when the given context is
            // not already a UI context. Below API 30 the given context is used unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                val windowContext = context.createDisplayContext(display)
                windowContext.createWindowContext(TYPE_APPLICATION_OVERLAY, null)
            } else if (!context.isUiContext) {
                context.createWindowContext(display, TYPE_APPLICATION, null)
            } else {
                context
            }
        } else {
            context
        }

        this.context = resolvedContext
        this.chromeClient = LoggingWebChromeClient()
        this.webClient = ErrorReportingWebViewClient()
        this.handler = Handler(Looper.getMainLooper())
        // Runs last because initWebView dereferences context and webClient, so both must already
        // be set.
        this.initWebView()
    }

    /**
     * Builds no WebView, so loadUrl creates one on its first call; priority is LOW, so posted work
     * joins the back of the queue.
     */
    private constructor(
        userAgent: String,
        context: Context?,
        callback: EventCallback?,
        handler: Handler?
    ) {
        this.userAgent = userAgent
        this.callback = callback
        this.context = context
        this.chromeClient = LoggingWebChromeClient()
        this.webClient = ErrorReportingWebViewClient()
        this.handler = handler
        this.priority = Priority.LOW
    }

    fun destroy() {
        webClient = null
        chromeClient = null
        callback = null
        context = null
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        currentUrl = null
        loadTimestamp = 0L
        NorvoMexInterface.removeLoader(this)
        // Cleared last; after this, postToHandler does nothing, so calls from other threads are
        // dropped.
        handler = null
    }

    private fun clearState() {
        currentUrl = null
        loadTimestamp = 0L
    }

    /**
     * Skips the load when the same URL, compared ignoring case, was loaded at most expiryMs ago.
     * For example, a repeat 5000 ms later returns early, while a repeat 20000 ms later (more than
     * 18000) reloads.
     */
    fun loadUrlIfStale(url: URL) {
        val now = Calendar.getInstance().timeInMillis
        val sameUrl = currentUrl != null && currentUrl.equals(url.toString(), ignoreCase = true)
        if (sameUrl && now - loadTimestamp <= expiryMs) {
            return
        }

        this.currentUrl = url.toString()
        this.loadTimestamp = now
        loadUrl(url)
    }

    fun loadUrl(url: URL) {
        if (!isMainThread()) {
            if (handler != null) {
                // Drops any queued posts so only the most recent URL requested from another thread
                // gets loaded.
                handler!!.removeCallbacksAndMessages(null)
            }
            postToHandler(Runnable { loadUrl(url) })
            return
        }

        try {
            // Null when the posted initWebView has not run yet, or when the private constructor
            // was used.
            if (webView == null) {
                initWebView()
            }

            webView!!.settings.userAgentString = userAgent
            Logger.log(8, 2704L, webView!!.settings.userAgentString)
            Logger.log(8, 2701L, url.toString())

            if (webClient == null) {
                Logger.log(2, 2705L, "")
                webClient = ErrorReportingWebViewClient()
            }

            if (callback != null && webClient != null) {
                val host = url.host
                // Also clears the error flag for each load, so an error on this load can be
                // reported again.
                webClient!!.configure(callback!!, host)
            }

            webView!!.removeJavascriptInterface("localJS")
            // TokenLoadCallback and JsBridge are created only on the first load, so later loads
            // reuse the bridge built with the first URL.
            if (urlCallback == null) {
                urlCallback = TokenLoadCallback(url)
                jsBridge = JsBridge(urlCallback)
            }

            webView!!.addJavascriptInterface(jsBridge!!, "localJS")
            Logger.log(8, 2703L, url.host)

            // The page address is the URL's string with challengePath appended, sent with the
            // headers from buildHeaders.
            webView!!.loadUrl(url.toString() + challengePath, buildHeaders())
        } catch (e: Exception) {
            // Failures are only logged; the caller gets no callback.
            Logger.log(2, 2900L, e.localizedMessage)
        }
    }

    private fun initWebView() {
        if (!isMainThread()) {
            // When this runs from the constructor off the main thread, webView stays null until
            // the posted call runs.
            postToHandler(Runnable { initWebView() })
            return
        }

        try {
            Logger.log(16, 2901L, "start processing")
            webView = WebView(context!!)
            val settings = webView!!.settings
            settings?.cacheMode = WebSettings.LOAD_NO_CACHE
            settings?.javaScriptEnabled = true
            // Hidden and not drawing; about:blank gives it an initial page before any real load.
            webView!!.setWillNotDraw(true)
            webView!!.webViewClient = webClient!!
            webView!!.visibility = View.GONE
            webView!!.webChromeClient = chromeClient
            webView!!.loadUrl("about:blank")
        } catch (e: Exception) {
            Logger.log(2, 2900L, e.localizedMessage)
        }
    }

    private fun buildHeaders(): MutableMap<String, String> {
        val map: MutableMap<String, String> = HashMap<String, String>()
        map.put("x-kpsdk-v", SdkInfo.orEmpty(SdkInfo.getVersionTag()))
        map.put("x-kpsdk-dv", DeviceHeaders.getDeviceInfo())
        return map
    }

    /**
     * A null handler makes both branches do nothing.
     */
    private fun postToHandler(action: Runnable) {
        if (priority == Priority.LOW) {
            handler?.post(action)
        } else {
            handler?.postAtFrontOfQueue(action)
        }
    }

    /**
     * handle receives the page's string through JsBridge.pMessage and builds a DomainData for the
     * URL's host, with the path set to host plus challengePath. execute reports failure code 3
     * through the callback.
     */
    inner class TokenLoadCallback(url: URL) :
        BaseUrlHandler(url) {
        public override fun handle(tokenString: String) {
            NorvoMexInterface.onTokenReceived(this@ChallengeLoader)

            val host = url.host;
            // Throws if userAgent is null, and the exception propagates to the JsBridge caller.
            val agent = this@ChallengeLoader.userAgent!!;
            val token = Token(tokenString)
            val path = "${url.host}$challengePath"
            val domainData = DomainData(host, agent, token, null, true, path);

            // Called before the DomainData is logged and handed to the callback.
            domainData.initialize();

            Logger.log(8, 2702L, "$url - $domainData")

            callback?.onDomainUpdated(domainData)
        }

        public override fun execute() {
            callback?.onFailure(url.host, url.toString(), "failed to load", 3)
        }
    }

    companion object {

        // Minimum age in milliseconds before the same URL is loaded again
        private const val expiryMs = 18000L
        /**
         * Appended to every loaded URL, and prefixed with the host to form the DomainData path.
         */
        private var challengePath: String = "/149e9513-01fa-4fb0-aad4-566afd725d1b/2d206a39-8ed7-437e-a3be-862e0f06eea3/fp"
        private fun createUiContext(context: Context): Context {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val display = context.getSystemService(DisplayManager::class.java)!!
                    .getDisplay(Display.DEFAULT_DISPLAY)
                return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    val displayContext = context.createDisplayContext(display)
                    displayContext.createWindowContext(TYPE_APPLICATION_OVERLAY, null)
                } else if (!context.isUiContext) {
                    context.createWindowContext(display, TYPE_APPLICATION, null)
                } else {
                    context
                }
            }
            return context
        }

        /**
         * Compares the current thread with the main looper's thread; DomainDataCache uses it as
         * well.
         */
        @JvmStatic
        fun isMainThread(): Boolean {
            return Thread.currentThread() === Looper.getMainLooper().thread
        }

        private fun hookOnStart() {
        }

        private fun hookOnEnd() {
        }
    }
}
