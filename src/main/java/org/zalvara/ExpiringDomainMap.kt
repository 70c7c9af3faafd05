package org.zalvara

import java.util.concurrent.TimeUnit
import net.jodah.expiringmap.ExpirationListener
import net.jodah.expiringmap.ExpirationPolicy
import net.jodah.expiringmap.ExpiringMap

/**
 * Holds domain data entries whose expiration is counted from their creation and may differ per entry.
 */
class ExpiringDomainMap
    /**
     * The listener is called asynchronously with each expired key and entry, off the thread that
     * put it.
     */
    private constructor(domainDataExpirationListener: ExpirationListener<String, DomainData>)
{
    // CREATED counts expiry from the put, so reads do not extend it. variableExpiration allows a
    // per-entry duration.
    private var expiringMap: ExpiringMap<String, DomainData> = ExpiringMap.builder()
            .expirationPolicy(ExpirationPolicy.CREATED)
            .variableExpiration()
            .asyncExpirationListener(domainDataExpirationListener)
            .build()

    /**
     * Returns the entry stored under the first key of the map, or null if the map is empty.
     */
    private fun getAnyDomainData(): DomainData?
    {
        val domIt = expiringMap.keys.iterator()
        if (domIt.hasNext()) {
            // The entry may expire between hasNext and get, so null can be returned even for a
            // non-empty map.
            return expiringMap.get(domIt.next())
        }
        return null
    }

    /**
     * Removes all entries from the map.
     */
    private fun clearAll() { expiringMap.clear() }

    /**
     * Adds domain data that expires according to the given policy and duration.
     */
    private fun putDomainDataWithPolicy(domain: String, domainData: DomainData,
                                        policy: ExpirationPolicy, timeout: Long, unit: TimeUnit) { expiringMap.put(domain, domainData, policy, timeout, unit) }

    /**
     * Removes the entry for the given domain.
     */
    private fun removeDomainData(domain: String) { expiringMap.remove(domain) }

    /**
     * Returns the domain data stored for the given domain.
     */
    private fun getDomainData(domain: String): DomainData? = expiringMap.get(domain)

    private fun getSize() = expiringMap.size

    /**
     * Returns the expiration duration for the given domain in milliseconds.
     */
    private fun getExpiration(domain: String): Long = expiringMap.getExpiration(domain)

    /**
     * Adds domain data with the map's default expiration.
     */
    private fun putDomainData(domain: String, domainData: DomainData) { expiringMap.put(domain, domainData)
    }

}
