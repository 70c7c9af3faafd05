/*
 * Saves a downloaded widget script to widgets/<localAssetName> under the app's files directory,
 * off the main thread, then reports success or failure on the main thread to an optional listener.
 * doInBackground writes only when the first argument is non-empty, contains the widget type's
 * validator string, and Fillr.getInstance() has a parent activity to supply the Context. The
 * listener is read in onPostExecute, so it must be set before the task finishes.
 */
package com.quatalor.browsersdk.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.core.util.AtomicFile;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.Fillr;

import java.io.File;
import java.io.FileOutputStream;

class SaveWidgetToLocalStorageAsynTask extends AsyncTask<String, Void, Boolean> {

    public static final String WIDGET_FOLDER_NAME = "widgets";
    private final FillrWidget.WidgetType widgetType;
    private final String localAssetName;
    /**
     * 2048 * 1024 = 2,097,152 bytes (2 MiB) of free space are required; below that nothing is
     * written and the task reports failure.
     */
    private final int MIN_DISK_SIZE = 2048 * 1024;
    private LocalWidgetUpdateListener mCallBackListener;

    public SaveWidgetToLocalStorageAsynTask(FillrWidget.WidgetType widgetType, String localAssetName) {
        this.widgetType = widgetType;
        this.localAssetName = localAssetName;
    }

    @Override
    protected Boolean doInBackground(String... fileContents) {
        if (fileContents.length > 0) {
            final String fileData = fileContents[0];
            // Content without the type's validator marker is not written, so any previously saved
            // copy stays in place.
            if (fileData != null && !fileData.isEmpty() && fileData.contains(widgetType.validator)) {
                final Activity activity = Fillr.getInstance().getParentActivity();
                if (activity != null) {
                    return writeFileToInternalStorage(
                            activity,
                            localAssetName,
                            fileData);
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        if (mCallBackListener != null) {
            if (success) {
                mCallBackListener.onSuccess();
            } else {
                mCallBackListener.onFailure();
            }
        }
    }

    private boolean writeFileToInternalStorage(
            Context context,
            String localAssetName,
            String fileData
    ) {
        boolean success = false;
        FileOutputStream outputStream = null;
        AtomicFile atomicFile = null;
        try {
            if (context.getFilesDir().getFreeSpace() < MIN_DISK_SIZE) {
                // Can't save widget, not enough disk space.
                BrowserSDKLogger.Companion.d("Could not save widget " + localAssetName);
            } else {
                final String folderPath = context.getFilesDir() + "/" + WIDGET_FOLDER_NAME;
                final File fileFolder = new File(folderPath);
                if (!fileFolder.exists()) {
                    // mkdir creates only this one level; the files directory above it comes from
                    // the Context.
                    fileFolder.mkdir();
                }
                final File combineFile = new File(fileFolder, localAssetName);
                // AtomicFile writes to a separate file and replaces the target only in
                // finishWrite. On an exception, failWrite in the catch discards the partial write
                // and the old file is kept.
                atomicFile = new AtomicFile(combineFile);
                outputStream = atomicFile.startWrite();
                // Encoded as UTF-8 whatever the platform default charset is.
                outputStream.write(fileData.getBytes("UTF-8"));
                atomicFile.finishWrite(outputStream);
                success = true;
                BrowserSDKLogger.Companion.d("Successfully saved widget - file name " + localAssetName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BrowserSDKLogger.Companion.e("Could not save widget folder " + e.getMessage());
            if (atomicFile != null) {
                atomicFile.failWrite(outputStream);
            }
        }
        return success;
    }


    public void setCallbackListener(LocalWidgetUpdateListener callBackListener) {
        this.mCallBackListener = callBackListener;
    }

    interface LocalWidgetUpdateListener {
        void onSuccess();

        void onFailure();
    }

}
