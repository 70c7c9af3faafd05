/*
 * Fillr hands an implementation to the toolbar manager; a host button that is not one only gets a
 * click listener.
 */
package com.quatalor.browsersdk;

/**
 * The view that starts a fill from the page: the SDK's toolbar or the host's own button.
 */
public interface FillrActionView {
    void show();

    void hide();

    /** Draws the user's eye to the view again. */
    void remind();

    void orientationChange(boolean isLandscape);

    void setVisibility(boolean visible);
}
