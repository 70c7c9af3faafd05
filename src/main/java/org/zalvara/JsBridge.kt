/*
 * Exposes two methods to page JavaScript; they run on the WebView's JavaScript thread, not the
 * main thread.
 */
package org.zalvara

import android.webkit.JavascriptInterface
import io.norvomex.sdk.logger.Logger

class JsBridge(private val callback: BaseUrlHandler?) {

    /**
     * Passes the page's text to handle; a null callback makes this only log.
     */
    @JavascriptInterface
    fun pMessage(text: String) {
        Logger.log(8, 2800L, text)

        if(callback != null) {
            callback.handle(text)
        }
    }

    /**
     * Reports a load failure through execute; does nothing when the callback is null.
     */
    @JavascriptInterface
    fun failedToLoad() {
        if (callback != null) {
            callback.execute()
        }
    }
}
