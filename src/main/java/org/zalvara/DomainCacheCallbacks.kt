/*
 * An open class whose hooks all do nothing by default, so a subclass overrides only the events it
 * needs; createDomainList returns a new, empty CopyOnWriteArrayList.
 */
package org.zalvara

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

open class DomainCacheCallbacks
{
    open fun onCacheStart(context: Context) {}

    open fun onCacheLoaded(domainDataCache: List<DomainData>) {}
   
    open fun onDomainDataAdded(context: Context, domainData: DomainData) {}
   
    open fun onCacheStop(context: Context) {}
   
    open fun createDomainList(): List<DomainData> {
        return CopyOnWriteArrayList()
    }

}
