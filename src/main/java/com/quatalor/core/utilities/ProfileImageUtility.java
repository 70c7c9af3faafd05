/*
 * Shows the user's previously chosen profile image in an ImageView, reading the file path stored
 * in the app's preferences.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * The user's profile image: the one chosen before, kept at the path the preferences hold.
 */
public class ProfileImageUtility {

    private final ImageView imageView;
    private final AppPreferenceStore preferences;

    public ProfileImageUtility(Context context, ImageView imageView) {
        this.imageView = imageView;
        this.preferences = new AppPreferenceStore(context);
    }

    /** Shows the image chosen before, if there is one. */
    public void setIfPreviouslySelected() {
        String path = preferences.getProfileImagePath();
        // When there is no path, or the file has gone, the view keeps whatever image it already
        // has.
        if (path != null && new File(path).exists()) {
            // The file is decoded on the calling thread, and a file that can't be decoded gives a
            // null bitmap, which clears the view.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
