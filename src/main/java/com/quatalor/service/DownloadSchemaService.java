/*
 * Refreshes the profile schema in the background: SchemaDownloader fetches the schema file for the
 * device's language, then the shared Schema is reloaded and listeners are told through EventBus.
 * The event they receive is the plain String "SchemaDownloaded", not an event class.
 */
package com.quatalor.service;

import android.app.IntentService;
import android.content.Intent;

import com.quatalor.core.BuildConfig;
import com.quatalor.core.FillrEnv;
import com.quatalor.core.utilities.AppPreferenceStore;

import org.greenrobot.eventbus.EventBus;

import net.nordedex.helper.SchemaDownloader;
import net.nordedex.preferences.AuthenticationStore;
import net.nordedex.preferences.AuthenticationStore_;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

/**
 * Fetches the schema of the user's language when the server has a newer one, keeps it in the
 * app's files, reloads the schema and posts "SchemaDownloaded" on the EventBus.
 */
public class DownloadSchemaService extends IntentService {

    public DownloadSchemaService() {
        super("DownloadSchemaService");
    }

    /** The schema's address: the cache host, then "/schema/<language>/schema.xsd". */
    public static String schemaUrl(String language) {
        // For language "en" the address is the host FillrEnv picks followed by
        // "/schema/en/schema.xsd".
        return FillrEnv.host(BuildConfig.FILLR_CACHE_HOST) + "/schema/" + language + "/schema.xsd";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String language = SchemaDownloader.getLanguage(this);
        AuthenticationStore authentication = AuthenticationStore_.getInstance_(this);
        if (SchemaDownloader.performDownload(this, authentication, schemaUrl(language), Schema.SCHEMA_FILE)) {
            // Not a whole schema: drop the file and its ETag, so the shipped schema is read and
            // the next run downloads it again.
            deleteFile(Schema.SCHEMA_FILE);
            authentication.setXsdETag(null);
            return;
        }
        // The language is recorded only when a schema file is in place, so a run without one
        // leaves the stored language as it was.
        if (getFileStreamPath(Schema.SCHEMA_FILE).exists()) {
            new AppPreferenceStore(this).storeSchemaLanguage(language);
        }
        // Reloaded on this path every time, so the shared Schema matches whatever file is now on
        // disk.
        Schema_.getInstance_(this).loadSchema();
        EventBus.getDefault().post("SchemaDownloaded");
    }
}
