/*
 * A single callback, onNextPressed, that advances a screen.
 */
package com.quatalor.browsersdk;

/**
 * A screen of the fill-approval flow that goes on when the user presses Next.
 */
public interface FillrSDKNavigationListener {
    void onNextPressed();
}
