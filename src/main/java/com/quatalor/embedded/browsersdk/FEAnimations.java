/*
 * Shows the progress view and starts an endless fade on each of its direct children, staggered in
 * time. A progress view that is not a ViewGroup is only made visible, with no animation.
 */
package com.quatalor.embedded.browsersdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The embedded screens' loading indicator: the progress view's dots pulse one after another.
 */
public class FEAnimations {

    private final View progressView;

    public FEAnimations(View progressView) {
        this.progressView = progressView;
    }

    public void initProgressbars() {
        progressView.setVisibility(View.VISIBLE);
        if (progressView instanceof ViewGroup) {
            ViewGroup dots = (ViewGroup) progressView;
            for (int i = 0; i < dots.getChildCount(); i++) {
                // Each dot fades from full opacity down to 0.2 over 600 ms, and REVERSE repeat
                // brings it back up, so one full pulse takes 1.2 s.
                Animation pulse = new AlphaAnimation(1f, 0.2f);
                pulse.setDuration(600);
                // Each child starts 200 ms after the one before: the third dot (i = 2) starts at
                // 400 ms, which gives the wave effect.
                pulse.setStartOffset(200L * i);
                // INFINITE keeps the animation running until it is cleared or the view is removed.
                pulse.setRepeatCount(Animation.INFINITE);
                pulse.setRepeatMode(Animation.REVERSE);
                dots.getChildAt(i).startAnimation(pulse);
            }
        }
    }
}
