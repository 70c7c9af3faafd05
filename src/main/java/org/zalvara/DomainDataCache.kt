/*
 * Wraps an ExpiringMap of DomainData keyed by domain, in which each entry's lifetime counts from
 * its insertion (CREATED) and may differ per entry (variableExpiration). Expiry events reach the
 * listener asynchronously. Companion helpers blank or destroy a ChallengeLoader's WebView on the
 * main thread; from other threads they re-post themselves to the front of the loader's handler
 * queue.
 */
package org.zalvara

import android.content.Context
import net.jodah.expiringmap.ExpirationListener
import net.jodah.expiringmap.ExpirationPolicy
import net.jodah.expiringmap.ExpiringMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class DomainDataCache {
    /**
     * Only the listener constructor assigns this, so with the no-argument constructor any access
     * throws UninitializedPropertyAccessException.
     */
    lateinit  var domainCache: ExpiringMap<String, DomainData>
    constructor() {}

    constructor(domainDataExpirationListener: ExpirationListener<String, DomainData>) {
        this.domainCache = ExpiringMap.builder()
            .expirationPolicy(ExpirationPolicy.CREATED)
            .variableExpiration()
            .asyncExpirationListener(domainDataExpirationListener)
            .build()
    }

    /**
     * Returns the value for the first key in the map's iteration order, or null when the map is
     * empty.
     */
    val latestDomainData: DomainData?
        get() {
            for (key in this.domainCache.keys) {
                return this.domainCache[key]
            }
            return null
        }

    private fun clearCache() {
        this.domainCache.clear();
    }

    /**
     * The policy and duration given here apply only to this entry, overriding the map's defaults.
     */
    private fun putDomainData( domain: String, domainData: DomainData , policy: ExpirationPolicy, duration: Long, unit: TimeUnit) {
        this.domainCache.put(domain, domainData, policy, duration, unit);
    }

    private fun removeDomain(domain: String) {
        this.domainCache.remove(domain)
    }

    private fun getDomainData(domain: String):DomainData? {
        return this.domainCache.get(domain);
    }

    private fun size(): Int {
        return this.domainCache.size;
    }

    private fun getExpiration(domain: String):Long {
        return this.domainCache.getExpiration(domain);
    }

    private fun putDomainDataRaw( domain: String, domainData: DomainData ) {
        // Uses the map's default expiration settings.
        this.domainCache.put(domain, domainData);
    }

    companion object {
        private fun checkContext(context: Context) {}
        private fun checkDomainData(context: Context , domainData: DomainData) {}
        private fun checkCache(domainDataCache: List<DomainData>) {}
        private fun checkClearContext(context: Context) {}
        private fun newDomainList(): List<DomainData> {
            return CopyOnWriteArrayList<DomainData>()
        }

        /**
         * Once the loader's handler is null, as it is after destroy, a call from another thread
         * does nothing.
         */
        private fun destroyWebView(loader: ChallengeLoader) {
            if (loader.webView != null) {
                if (ChallengeLoader.isMainThread()) {
                    loader.webView?.destroy()
                    loader.webView = null
                } else if (loader.handler != null) {
                    loader.handler!!.postAtFrontOfQueue { destroyWebView(loader) }
                }
            }
        }
        private fun clearWebView(loader: ChallengeLoader) {
            if (loader.webView != null) {
                if (ChallengeLoader.isMainThread()) {
                    // Blanks the page but keeps the WebView for reuse.
                    loader.webView?.loadUrl("about:blank")
                } else if (loader.handler != null) {
                    loader.handler!!.postAtFrontOfQueue { clearWebView(loader) }
                }
            }
        }
        private fun destroyView(loader: ChallengeLoader) {
            this.destroyWebView(loader)
        }
        private fun clearView(loader: ChallengeLoader) {
            this.clearWebView(loader)
        }
    }
}
