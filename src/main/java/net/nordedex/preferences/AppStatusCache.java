/*
 * Keeps app status flags in the "AppLocalDataStore" preferences file: the stored app version code,
 * whether history has been saved, and a migration flag for each schema name.
 */
package net.nordedex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStatusCache
{
    static final String App_Status_Cache_Store = "AppLocalDataStore";
    public static final String Encryption_Migration_Flag = "RncryptorMigration";

    /**
     * A null context, or no stored value, gives 0; mode 0 is Context.MODE_PRIVATE.
     */
    public static int appVersionCode(Context context)
    {
        if (context != null) {
            SharedPreferences cacheStore = context.getSharedPreferences(App_Status_Cache_Store, 0);
            return cacheStore.getInt("AppVersion", 0);
        }
        return 0;
    }

    public static boolean isHistorySaved(Context context)
    {
        if (context != null) {
            SharedPreferences cacheStore = context.getSharedPreferences(App_Status_Cache_Store, 0);
            return cacheStore.getBoolean("HistorySaved", false);
        }
        return false;
    }

    /**
     * Each schema has its own key formed by prefixing its name, so schemaName "address" reads
     * "SchemaMigration-address"; an unset key reads as false.
     */
    public static boolean schemaMigrationStatus(Context context, String schemaName)
    {
        if (context != null) {
            SharedPreferences cacheStore = context.getSharedPreferences(App_Status_Cache_Store, 0);
            return cacheStore.getBoolean("SchemaMigration-" + schemaName, false);
        }
        return false;
    }

    /**
     * commit writes synchronously on the calling thread and its boolean result is ignored; a null
     * context skips the write.
     */
    public static void setAppVersionCode(Context context, int appversion)
    {
        if (context != null) {
            SharedPreferences cacheStore = context.getSharedPreferences(App_Status_Cache_Store, 0);
            SharedPreferences.Editor editor = cacheStore.edit();
            editor.putInt("AppVersion", appversion);
            editor.commit();
        }
    }

    /**
     * Only sets the flag to true; nothing here clears it.
     */
    public static void setHistorySaved(Context context)
    {
        if (context != null) {
            SharedPreferences cacheStore = context.getSharedPreferences(App_Status_Cache_Store, 0);
            SharedPreferences.Editor editor = cacheStore.edit();
            editor.putBoolean("HistorySaved", true);
            editor.commit();
        }
    }

    public static void setSchemaMigrationStatus(Context context, boolean setStatus, String schemaName)
    {
        if (context != null) {
            SharedPreferences cacheStore = context.getSharedPreferences(App_Status_Cache_Store, 0);
            SharedPreferences.Editor editor = cacheStore.edit();
            editor.putBoolean("SchemaMigration-" + schemaName , setStatus);
            editor.commit();
        }
    }
}
