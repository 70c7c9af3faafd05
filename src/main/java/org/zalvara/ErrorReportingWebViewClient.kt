/*
 * Watches a WebView's page loads and turns the first failure it sees into a single
 * callback.onFailure call, tagged with the configured domain. configure sets the callback and
 * domain and clears the reported flag, so it must run before any failure event arrives and again
 * before the client is reused for a new load. Network errors and HTTP errors other than 429 are
 * reported unless they concern about:blank; everything else is only logged. When a page other than
 * about:blank finishes, a script is run in it that reports back through localJS.
 */
package org.zalvara

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import io.norvomex.sdk.logger.Logger

import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class ErrorReportingWebViewClient() : WebViewClient() {

    /**
     * Set on the first report; while it is true, later errors are only logged until configure
     * clears it.
     */
    private val errorReported = AtomicBoolean(false)
    /**
     * lateinit: reading callback or domain before configure (or the private constructor) has set
     * them throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: EventCallback
    private lateinit var domain: String

    private constructor(callback: EventCallback, domain: String) : this() {
        this.callback = callback
        this.domain = domain
    }

    fun configure(callback: EventCallback, domain: String) {
        this.callback = callback
        this.domain = domain
        errorReported.set(false)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Only logs; returning the base result leaves URL handling to the WebView.
        Logger.log(16, 2401L, StringSanitizer.sanitize(url))
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Older overload: reports the sanitized failing URL and description with the raw error code,
     * with no about:blank filtering.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        Logger.log(
            2,
            2402L,
            "Error  = $errorCode , Description = ${StringSanitizer.sanitize(description)} - URL = ${StringSanitizer.sanitize(failingUrl)}"
        )

        if (!errorReported.get()) {
            errorReported.set(true)
            callback.onFailure(
                domain, StringSanitizer.sanitize(failingUrl), " Description - ${StringSanitizer.sanitize(description)}", errorCode
            )
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
        val extendLogInfo = StringBuilder()
        Logger.log(2, 2408L, "onReceivedError called")
        // A null error yields code 0 in the callback, while the log text says NO ERROR CODE.
        val errorCode = error?.errorCode ?: 0
        val viewUrl = view.url ?: noUrl
        val requestUrl = request.url?.toString() ?: noUrl
        extendLogInfo.append(" ViewURL = $viewUrl")
        extendLogInfo.append(" - URL = $requestUrl")
        extendLogInfo.append(" - Error code = ${error?.errorCode ?: " NO ERROR CODE"}")
        extendLogInfo.append(" - Description = ${error?.description ?: " NO DESCRIPTION"}")
        // Failures of requests whose URL contains about:blank are logged and never reported.
        if (requestUrl.contains(blankUrl)) {
            Logger.log(
                2,
                2402L,
                StringSanitizer.sanitize(extendLogInfo.toString())
            )
            return
        }
        if (!errorReported.get()) {
            errorReported.set(true)
            // Reports the view's page URL rather than the failing request's URL, so a failed
            // subresource is attributed to the page that loaded it.
            callback.onFailure(domain, viewUrl, StringSanitizer.sanitize(extendLogInfo.toString()), errorCode)
        }
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        val extendLogInfo = StringBuilder()
        Logger.log(2, 2407L, "HttpError called")
        // With no response the code becomes 429, which the check below then ignores along with
        // real 429 responses.
        val errorCode = errorResponse?.statusCode ?: defaultStatusCode
        val viewUrl = view.url ?: noUrl
        if (errorCode == defaultStatusCode) {
            return
        }

        Logger.log(
            2,
            2403L,
            "${errorCode} ${errorResponse?.responseHeaders}"
        )

        extendLogInfo.append(" ViewURL = $viewUrl")
        extendLogInfo.append(" - Error code = ${errorCode}")
        extendLogInfo.append(" - Description = ${errorResponse?.reasonPhrase ?: "NO DESCRIPTION"}")
        // Unlike the other overload, the about:blank check here tests the view's URL, since the
        // request may be null.
        if (viewUrl.contains(blankUrl)) {
            Logger.log(
                2,
                2402L,
                StringSanitizer.sanitize(extendLogInfo.toString())
            )
            return
        }
        if (!errorReported.get()) {
            errorReported.set(true)
            // Example: a 404 with reason Not Found on an ordinary page reports code 404 and text
            // containing Error code = 404 - Description = Not Found.
            callback.onFailure(domain, viewUrl, StringSanitizer.sanitize(extendLogInfo.toString()), errorCode)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Logger.log(16, 2404L, StringSanitizer.sanitize(url))
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        Logger.log(
            16,
            2405L,
            "${StringSanitizer.sanitize(view.originalUrl)}  - ${StringSanitizer.sanitize(view.url)} - ${view.settings}"
        )

        // Only the exact string about:blank is excluded; every other finished URL gets the script.
        if (url != blankUrl) {
            injectScript(view)
        }

        super.onPageFinished(view, url)
    }

    override fun onLoadResource(view: WebView, url: String) {
        Logger.log(16, 2406L, StringSanitizer.sanitize(url))
        super.onLoadResource(view, url)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // Only the path is checked, so the host and query string play no part in the favicon
        // match.
        val url = request.url.path

        // Favicon requests get an empty response
        if (url != null && url.lowercase(Locale.getDefault()).contains("/favicon.ico")) {
            try {
                val image = "".toByteArray(StandardCharsets.UTF_8)
                return WebResourceResponse("text", "UTF-8", ByteArrayInputStream(image))
            } catch (e: Exception) {
                // If building the response fails, the request falls through to normal loading
                // below.
                Logger.log(2, 2900L, e.localizedMessage)
            }
        }

        // The base implementation returns null, so the WebView loads the request itself.
        return super.shouldInterceptRequest(view, request)
    }

    companion object {

        /**
         * Used when errorResponse is null; because onReceivedHttpError returns on this value, real
         * 429 responses are skipped as well.
         */
        private const val defaultStatusCode = 429
        private const val blankUrl = "about:blank"
        /**
         * Substituted wherever the view or the request has no URL, so log text and callback
         * arguments are never null.
         */
        private const val noUrl = "<NO_URL>"

        // Reports a missing KPSDK to the localJS bridge, or forwards its message there
        private fun injectScript(webView: WebView) {
            // When KPSDK exists but has no message yet, a listener forwards the data of each later
            // message event to localJS.pMessage.
            webView.loadUrl("javascript:(function() { if (!window.KPSDK) {   localJS.failedToLoad();} else if (window.KPSDK.message) {   localJS.pMessage(window.KPSDK.message);} else {   window.addEventListener('message', function(evt) { localJS.pMessage(evt.data); });}})()")
        }
    }
}
