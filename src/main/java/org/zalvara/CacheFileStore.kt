package org.zalvara

import android.content.Context
import io.norvomex.sdk.logger.Logger
import java.io.FileInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.CopyOnWriteArrayList

object CacheFileStore {

    /**
     * Stored in the app's internal storage. Renaming it leaves an existing cache unread.
     */
    private const val cacheFileName = "a.txt"

    /**
     * Delete cache file. 
     */
    @JvmStatic fun deleteCacheFile(ctx: Context) {
        Logger.log(8, 2204L, null)
        ctx.deleteFile(cacheFileName)
    }

    /**
     * @param domainData Entries to write to the cache file
     * @param ctx Application context - to access internal data storage
     */
    @JvmStatic fun saveCache(domainData: List<DomainData>, ctx: Context)
        {
        // - ============= - \\
        // - SAVE DOMAINS - \\
        // - ============= - \\
        try {
            
            // Delete file
            Logger.log(8, 2204L, null)
            // Deleting first makes MODE_APPEND start from an empty file. Otherwise a second stream
            // header would follow the old data, and loadCache would stop there.
            ctx.deleteFile(cacheFileName)
            
            // Open file handler
            Logger.log(8, 2206L, null)
            // Both streams are closed when the block ends, also on an exception.
            ctx.openFileOutput(cacheFileName, Context.MODE_APPEND).use { outStream ->
                ObjectOutputStream(outStream).use { objStream ->
            
                    // Save loop
                    for (i in 0 until domainData.size) {
                        Logger.log(8, 2207L, null)
                        // DomainData must be Serializable. Otherwise the NotSerializableException is
                        // caught below, leaving a partial file.
                        objStream.writeObject(domainData[i])
                    }
            
                    // Close file
                    Logger.log(8, 2208L, null)
                }
            }
            
        } catch (exc: IOException) {
            // Failures are only logged, so the caller cannot tell that the file is missing or
            // partial.
            Logger.log(2, 2209L, exc.message)
        }
    }

    /**
     * @param ctx Application context - to access internal data storage
     * @return Cached domain data entries.
     */
    @JvmStatic
    fun loadCache(ctx: Context): CopyOnWriteArrayList<DomainData> {
        
        // Never null. It is empty if the file is absent or unreadable.
        val domainData: CopyOnWriteArrayList<DomainData> = CopyOnWriteArrayList()
        var objStream: ObjectInputStream? = null
        var inStream: FileInputStream? = null
        try {
            // Open files
            inStream = ctx.openFileInput(cacheFileName)
            objStream = ObjectInputStream(inStream)
            
            // Load all objects
            while (true) {
                domainData.add(objStream.readObject() as DomainData)
            }
        } catch (exc: Exception) { // Catch EOF and Class Not Found
            // Any exception ends loading, and the entries read so far are kept. A missing file
            // gives an empty list.
            Logger.log(16, 2900L, "LTS " + ": " + exc.message)
        } finally {
            // Log every loaded domain
            for (i in 0 until domainData.size)
            {
                val entry: DomainData? = domainData[i]
                val domain = entry?.domain ?: ""
                // Dump domains
                Logger.log(8, 2205L, domain)
                
            }
            
            // Close files
            try {
                // Runs on every path, including when opening the file failed, hence the null
                // checks.
                inStream?.close()
                objStream?.close()
            } catch (e: IOException) {
                Logger.log(8, 2900L, e.message)
            }
        }
        
        // Return domains
        return domainData
    }

}
