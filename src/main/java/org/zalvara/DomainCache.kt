/*
 * Keeps a list of DomainData in memory and writes it back whole through CacheFileStore.saveCache.
 * The list is filled from the cache file through CacheFileStore.loadCache when the object is built
 * and again on each loadCache call. addDomainData hands each entry to a new thread, which replaces
 * the entry with the same domain (compared ignoring case) or appends it, then rewrites the file.
 * The list is a CopyOnWriteArrayList, so readers may iterate it while a writer changes it.
 */
package org.zalvara

import android.content.Context
import io.norvomex.sdk.NorvoMexInterface
import io.norvomex.sdk.logger.Logger
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class DomainCache(
    context: Context
) : NorvoMexInterface.DomainCacheHandler()
{
    /**
     * Assigned inside init before the constructor returns. replaceCache and loadCache assign a new
     * list, so a list taken earlier from cachedDomainData keeps its old entries.
     */
    private lateinit var domainDataCache: CopyOnWriteArrayList<DomainData>

    init {
        Logger.log(8, 2200L, null)
        // runBlocking waits for the launched IO coroutine, so the field is set before init ends;
        // CacheFileStore.loadCache catches its read errors and returns a list that may be empty.
        runBlocking { launch(Dispatchers.IO) { 
            // Load file synchronously
            domainDataCache = CacheFileStore.loadCache(context)
            Logger.log(8, 2201L, domainDataCache.size.toString())
        } } }

    @Throws(InterruptedException::class)
    override fun loadCache(context: Context) {
        Logger.log(8, 2200L, null)
        runBlocking { launch(Dispatchers.IO) { 
            // Load file synchronously
            domainDataCache = CacheFileStore.loadCache(context)
            Logger.log(8, 2201L, domainDataCache.size.toString())
        } } }

    /**
     * Returns the live list, not a copy, so later upserts show through it.
     */
    override fun cachedDomainData(): List<DomainData> { return domainDataCache }

    @Synchronized
    override fun replaceCache(domainDataCache: List<DomainData>) {
        // Create new domain data cache
        this.domainDataCache = CopyOnWriteArrayList()
        // Copies the given entries, so later changes to the argument do not reach the cache;
        // nothing is written to disk here.
        this.domainDataCache.addAll(domainDataCache)
    }

    override fun addDomainData(context: Context, domainData: DomainData) {
        // Returns at once; the lookup, the change and the file rewrite all happen on the new
        // thread, so a caller may not see the entry yet.
        Thread { upsertDomainDataOnThread(context, domainData) }.start()
    }

    @Synchronized
    private fun upsertDomainData(context: Context, domainData: DomainData)
    {
        /* Replace value if it exists, otherwise append to the list */
        var hasReplaced = false
        for (i in 0 until domainDataCache.size) {
            if (domainDataCache[i].domain.equals(domainData.domain, ignoreCase = true)) {
                // Replace at this index
                Logger.log(16, 2202L, "Updating $i")
                domainDataCache[i] = domainData
                hasReplaced = true
                break
            }
        }
        
        // Couldn't find it so append to list
        if (!hasReplaced) {
            Logger.log(8, 2203L, null)
            domainDataCache.add(domainData)
        }
        
        // Update file on disk
        CacheFileStore.saveCache(domainDataCache, context)
    }

    private fun persistCache(context: Context) {
        CacheFileStore.saveCache(domainDataCache, context)
    }


    @Synchronized
    override fun saveCache(context: Context) {
        // Writes every entry of the current list; @Synchronized keeps this from overlapping an
        // upsert's own write.
        CacheFileStore.saveCache(domainDataCache, context)
    }

    @Synchronized
    private fun upsertDomainDataOnThread(context: Context, domainData: DomainData)
    {
        /* Replace value if it exists, otherwise append to the list */
        var hasReplaced = false
        for (i in 0 until domainDataCache.size) {
            // Example: the cache holds "example.com" at index 2 and "Example.COM" arrives; the
            // match replaces index 2 in place, and break stops after the first match.
            if (domainDataCache[i].domain.equals(domainData.domain, ignoreCase = true)) {
                // Replace at this index
                Logger.log(16, 2202L, "Updating $i")
                domainDataCache[i] = domainData
                hasReplaced = true
                break
            }
        }
        
        // Couldn't find it so append to list
        if (!hasReplaced) {
            Logger.log(8, 2203L, null)
            domainDataCache.add(domainData)
        }
        
        // Update file on disk
        CacheFileStore.saveCache(domainDataCache, context)
    }

}
