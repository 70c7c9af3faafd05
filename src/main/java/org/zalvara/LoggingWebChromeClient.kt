/*
 * Logs WebChromeClient events and otherwise leaves every one to the base class, passing back its
 * return value unchanged. Each override except onProgressChanged logs a fixed event code first,
 * then delegates. Nearly all of them log no payload at all; only the ConsoleMessage overload logs
 * content, and it sanitizes the message text and source first. Because every result comes from
 * super, attaching this client changes what gets logged but not how the WebView responds to
 * dialogs, windows or permission requests.
 */
package org.zalvara

import android.graphics.Bitmap
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView

import io.norvomex.sdk.logger.Logger

class LoggingWebChromeClient : WebChromeClient() {
    /**
     * Progress updates are not logged, since they can fire many times per load; this override only
     * delegates.
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        // A null payload is logged, so the page title never reaches the log.
        Logger.log(16, 2500L, null)
        super.onReceivedTitle(view, title)
    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap) {
        Logger.log(16, 2501L, null)
        super.onReceivedIcon(view, icon);
    }

    override fun onReceivedTouchIconUrl(view: WebView, url: String, precomposed: Boolean) {
        Logger.log(16, 2502L, null)
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    /**
     * Both custom-view overloads log distinct codes, which tells apart calls that carry a
     * requested orientation.
     */
    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        Logger.log(16, 2503L, null)
        super.onShowCustomView(view, callback);
    }

    override fun onShowCustomView(view: View, requestedOrientation: Int, callback: CustomViewCallback) {
        Logger.log(16, 2504L, null)
        super.onShowCustomView(view, requestedOrientation, callback)
    }

    override fun onHideCustomView() {
        Logger.log(16, 2505L, null)
        super.onHideCustomView();
    }

    /**
     * Returns the base class's answer, so any new window is created or refused exactly as without
     * this client.
     */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        Logger.log(16, 2506L, null)
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    override fun onRequestFocus(view: WebView) {
        Logger.log(16, 2507L, null)
        super.onRequestFocus(view);
    }

    override fun onCloseWindow(window: WebView) {
        Logger.log(16, 2508L, null)
        super.onCloseWindow(window);
    }

    /**
     * The JS dialog hooks (alert, confirm, prompt, beforeunload) log only that the dialog
     * occurred, not its message, and return the base result, so the default dialog handling stays
     * in effect.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        Logger.log(16, 2509L, null)
        return super.onJsAlert(view, url, message, result);
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        Logger.log(16, 2510L, null)
        return super.onJsConfirm(view, url, message, result)
    }

    override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        Logger.log(16, 2511L, null)
        return super.onJsPrompt(view, url, message, defaultValue, result)
    }

    override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean {
        Logger.log(16, 2512L, null)
        return super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * The quota values are not logged; the updater is handed to the base class unchanged.
     */
    override fun onExceededDatabaseQuota(
        url: String, databaseIdentifier: String, quota: Long, estimatedDatabaseSize: Long,
        totalQuota: Long, quotaUpdater: WebStorage.QuotaUpdater
    ) {
        Logger.log(16, 2513L, null)
        super.onExceededDatabaseQuota(
            url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater
        );
    }

    /**
     * The origin asking for location is not logged; the prompt is left to the base class.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        Logger.log(16, 2515L, null)
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    override fun onGeolocationPermissionsHidePrompt() {
        Logger.log(16, 2516L, null)
        super.onGeolocationPermissionsHidePrompt();
    }

    /**
     * Neither the requested resources nor the cancellation details are logged; the request goes to
     * the base class as it is.
     */
    override fun onPermissionRequest(request: PermissionRequest) {
        Logger.log(16, 2517L, null)
        super.onPermissionRequest(request);
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest) {
        Logger.log(16, 2518L, null)
        super.onPermissionRequestCanceled(request);
    }

    /**
     * The base class's return value decides whether the script keeps running.
     */
    override fun onJsTimeout(): Boolean {
        Logger.log(16, 2519L, null)
        return super.onJsTimeout()
    }

    /**
     * Older console overload: logs the event code only, never the message, line number or source.
     */
    override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
        Logger.log(16, 2520L, null)
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Logger.log(
            16, 2521L,
            "${StringSanitizer.sanitize(consoleMessage.message())}- ${consoleMessage.lineNumber()} of ${StringSanitizer.sanitize(consoleMessage.sourceId())}"
        )
        return super.onConsoleMessage(consoleMessage)
    }
}
