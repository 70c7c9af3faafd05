/*
 * Receives either updated domain data or a failure for a domain and path.
 */
package org.zalvara

interface EventCallback {
	fun onDomainUpdated(domainData: DomainData)
	fun onFailure(domain: String, path: String, message: String, code: Int)
}
