/*
 * Fillr calls onToolbarClicked before starting a fill, and onToolbarVisibilityChanged on every
 * reported change.
 */
package com.quatalor.browsersdk;

/**
 * Told of the toolbar: when the user taps it, before the fill starts, and when it shows or hides.
 */
public interface FillrToolbarEventListener {
    void onToolbarClicked();

    void onToolbarVisibilityChanged(Fillr.ToolbarViewVisibility visibility);
}
