/*
 * Holds a URL fixed at construction, logging its host, for subclasses that implement handle and
 * execute.
 */
package org.zalvara

import io.norvomex.sdk.logger.Logger

import java.net.URL

abstract class BaseUrlHandler(url: URL)  {
    var url: URL
        private set
    init {
        Logger.log(8, 2600L, url.host)
        this.url = url
    }
    abstract fun handle(currentUrl: String)
    abstract fun execute()
}
