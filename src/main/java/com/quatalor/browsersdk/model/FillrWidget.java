/*
 * Each widget type carries a remote URL, a file name, an auth flag, a validator string and a
 * build-time disable flag, plus listener lists that every widget object of that type shares.
 * download fetches the script on a pool thread, with optional gzip and Basic auth, and then posts
 * the outcome to the main thread. There, save either reports refused credentials or hands the body
 * to SaveWidgetToLocalStorageAsynTask and passes its result on, first to the storage listeners and
 * then to the widget listeners. getWidgetJavaScript reads the saved file back from the widget
 * folder under the parent activity's files directory, so nothing is found while no parent activity
 * is set.
 */
package com.quatalor.browsersdk.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.BuildConfig;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.core.FillrEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * One of the SDK's page scripts: downloaded from its remote URL into files/widgets and read from
 * there when the SDK injects it into a page.
 */
public class FillrWidget {

    /** Told of a widget's downloads and of its injection into a page. */
    public interface FillrWidgetListener {
        void onWidgetDownloadFailed(WidgetType type);

        void onWidgetDownloaded(String path);

        void onWidgetInjected(FillrWebView fillrWebView);

        void onWidgetAuthenticationFailed(WidgetType type);
    }

    /**
     * The widgets: where each is fetched from, its file name, whether the fetch needs the widget
     * auth, and the text a genuine script of that type holds.
     */
    public enum WidgetType {
        /**
         * MOBILE and LEGACY_MOBILE share one URL and one file name, so they download to and read
         * from the same file.
         */
        MOBILE(BuildConfig.FILLR_WIDGET_URL, BuildConfig.FILLR_WIDGET_LOCAL_ASSET, true, "PopWidgetInterface", false),
        LEGACY_MOBILE(BuildConfig.FILLR_WIDGET_URL, BuildConfig.FILLR_WIDGET_LOCAL_ASSET, true, "PopWidgetInterface", false),
        CART_SCRAPER(BuildConfig.FILLR_CART_SCRAPER_WIDGET_URL, BuildConfig.FILLR_CART_SCRAPER_LOCAL_ASSET, true, "CartScraper",
                BuildConfig.DISABLE_CART_PRODUCT_EXTRACTION),
        /**
         * The disable flags come from the build: for this type and the two after it, the feature's
         * build flag is negated, so a build with the feature off disables the type.
         */
        PAGE_CLASSIFIER(BuildConfig.FILLR_PAGE_CLASSIFIER_URL, BuildConfig.FILLR_PAGE_CLASSIFIER_LOCAL_ASSET, true, "PageClassifier",
                !BuildConfig.PAGE_CLASSIFIER),
        ORDER_SCRAPER(BuildConfig.FILLR_ORDER_SCRAPER_URL, BuildConfig.FILLR_ORDER_SCRAPER_LOCAL_ASSET, true, "OrderConfirmation",
                !BuildConfig.CONFIRMATION_SCRAPER),
        PRODUCT_PAGE_SCRAPER(BuildConfig.FILLR_PRODUCT_PAGE_SCRAPER_URL, BuildConfig.FILLR_PRODUCT_PAGE_SCRAPER_LOCAL_ASSET, true,
                "ProductPageScraper", !BuildConfig.PRODUCT_PAGE_SCRAPER);

        final String remoteUrl;
        final String localAssetName;
        public final boolean reqAuth;
        public final String validator;
        final boolean forceDisabled;
        /** Set by a pre-injection task when it is done; no type has one. */
        public boolean preInjectionComplete = true;
        /**
         * Listener lists live on the enum constant, so they are process-wide and shared by every
         * widget of the type. Copy-on-write lets them be iterated while other threads add or
         * remove listeners.
         */
        private final List<FillrWidgetListener> listeners = new CopyOnWriteArrayList<>();
        private final List<SaveWidgetToLocalStorageAsynTask.LocalWidgetUpdateListener> storageListeners = new CopyOnWriteArrayList<>();

        WidgetType(String remoteUrl, String localAssetName, boolean reqAuth, String validator, boolean forceDisabled) {
            this.remoteUrl = remoteUrl;
            this.localAssetName = localAssetName;
            this.reqAuth = reqAuth;
            this.validator = validator;
            this.forceDisabled = forceDisabled;
        }

        public boolean hasPreInjectionListener() {
            return false;
        }

        public Runnable preInjectionListener(FillrWebView fillrWebView) {
            return () -> preInjectionComplete = true;
        }

        public boolean hasPostInjectionListener() {
            return false;
        }

        public Runnable postInjectionListener(FillrWebView fillrWebView) {
            return () -> { };
        }

        public void notifyInjectionListeners(FillrWebView fillrWebView) {
            for (FillrWidgetListener listener : listeners) {
                listener.onWidgetInjected(fillrWebView);
            }
        }

        public boolean addCustomListener(FillrWidgetListener listener) {
            // Rejects null and duplicates, and returns true only when the listener was newly
            // added.
            return listener != null && !listeners.contains(listener) && listeners.add(listener);
        }

        public boolean removeCustomListener(FillrWidgetListener listener) {
            return listeners.remove(listener);
        }

        public boolean addCustomStorageListener(SaveWidgetToLocalStorageAsynTask.LocalWidgetUpdateListener listener) {
            return listener != null && !storageListeners.contains(listener) && storageListeners.add(listener);
        }

        public boolean removeCustomStorageListener(SaveWidgetToLocalStorageAsynTask.LocalWidgetUpdateListener listener) {
            return storageListeners.remove(listener);
        }
    }

    private final FillrWidgetParams params;

    FillrWidget(FillrWidgetParams params) {
        this.params = params;
    }

    public FillrWidgetParams getFillrWidgetParams() {
        return params;
    }

    /** A type the build leaves out is never fetched or injected. */
    public boolean isWidgetForceDisabled() {
        return params.getType().forceDisabled;
    }

    public boolean widgetAvailable() {
        // Available only when the build allows the type and a saved file can be read, and reading
        // the file also needs a parent activity.
        return !isWidgetForceDisabled() && getWidgetJavaScript() != null;
    }

    /** The saved script, null before it has been downloaded. */
    public String getWidgetJavaScript() {
        File file = localFile();
        // Gives null when there is no parent activity or no saved file; a read error is logged and
        // also gives null.
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return FillrUtils.streamToString(in);
        } catch (IOException e) {
            BrowserSDKLogger.Companion.e(e);
            return null;
        }
    }

    /** Fetches the script in the background and saves it; the type's listeners hear how it went. */
    public void download() {
        // A disabled type or invalid params ends the call here, and no listener is told anything.
        if (isWidgetForceDisabled() || !params.isValid()) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // The type's URL goes through FillrEnv.url before the connection is opened.
                connection = (HttpURLConnection) new URL(FillrEnv.url(params.getRemoteAssetUrl())).openConnection();
                // Asks for gzip, but the body is unwrapped only when the response's
                // Content-Encoding says gzip, so a plain body is read as it is.
                connection.setRequestProperty("Accept-Encoding", "gzip");
                if (params.isUseAuth()) {
                    FillrWidgetAuth auth = params.getWidgetAuth();
                    // Basic credentials are "username:password" in UTF-8, Base64-encoded with
                    // NO_WRAP so no line break lands inside the header value.
                    String credentials = auth.getUsername() + ":" + auth.getPassword();
                    connection.setRequestProperty("Authorization",
                            "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                }
                int status = connection.getResponseCode();
                String script = null;
                // Any status other than 200 leaves the script null. For example, a 404 is not
                // marked as refused, so save(null, false) still starts the storage task with a
                // null script.
                if (status == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                        in = new GZIPInputStream(in);
                    }
                    try (InputStream body = in) {
                        script = FillrUtils.streamToString(body);
                    }
                }
                final String downloaded = script;
                // Only 401 and 403 count as refused credentials, and those go down the
                // authentication-failed path instead of being saved.
                final boolean refused = status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN;
                // Posting to the main looper means save, the storage task's start and all listener
                // calls run on the main thread, which AsyncTask requires for execute.
                new Handler(Looper.getMainLooper()).post(() -> save(downloaded, refused));
            } catch (IOException e) {
                BrowserSDKLogger.Companion.e(e);
                // Connection and read errors are treated like a failed fetch that was not refused:
                // save runs with a null script.
                new Handler(Looper.getMainLooper()).post(() -> save(null, false));
            } finally {
                if (connection != null) {
                    // The disconnect runs after the result has been posted, and it runs on every
                    // path, including errors.
                    connection.disconnect();
                }
            }
        });
    }

    private void save(String script, boolean authenticationFailed) {
        final WidgetType type = params.getType();
        // Refused credentials only notify onWidgetAuthenticationFailed; nothing is saved, and any
        // file already on disk is left as it is.
        if (authenticationFailed) {
            for (FillrWidgetListener listener : type.listeners) {
                listener.onWidgetAuthenticationFailed(type);
            }
            return;
        }
        SaveWidgetToLocalStorageAsynTask task = new SaveWidgetToLocalStorageAsynTask(type, params.getLocalAssetName());
        task.setCallbackListener(new SaveWidgetToLocalStorageAsynTask.LocalWidgetUpdateListener() {
            @Override
            public void onSuccess() {
                // Each outcome goes to the storage listeners first and only then to the widget
                // listeners.
                for (SaveWidgetToLocalStorageAsynTask.LocalWidgetUpdateListener listener : type.storageListeners) {
                    listener.onSuccess();
                }
                for (FillrWidgetListener listener : type.listeners) {
                    // The path reported here is worked out again from the parent activity at the
                    // moment the callback fires.
                    listener.onWidgetDownloaded(localFile().getPath());
                }
            }

            @Override
            public void onFailure() {
                for (SaveWidgetToLocalStorageAsynTask.LocalWidgetUpdateListener listener : type.storageListeners) {
                    listener.onFailure();
                }
                for (FillrWidgetListener listener : type.listeners) {
                    listener.onWidgetDownloadFailed(type);
                }
            }
        });
        task.execute(script);
    }

    private File localFile() {
        Activity activity = Fillr.getInstance().getParentActivity();
        if (activity == null) {
            return null;
        }
        // The file is files/<WIDGET_FOLDER_NAME>/<local asset name> under the parent activity's
        // files directory.
        return new File(new File(activity.getFilesDir(), SaveWidgetToLocalStorageAsynTask.WIDGET_FOLDER_NAME), params.getLocalAssetName());
    }
}
