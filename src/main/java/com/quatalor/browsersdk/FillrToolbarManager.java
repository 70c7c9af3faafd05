/*
 * Decides when the autofill toolbar view appears above the soft keyboard. Layout passes of the
 * attached view, field focus and reports of fillable fields drive it; each hops to the main thread
 * and then may call showToolbar or hideToolbar. showToolbar passes a chain of checks (fill mode,
 * stable orientation, the rules in shouldHideToolbar, keyboard height) before showing, reminding
 * or hiding, and isToolbarShown records the outcome. A tour tooltip may appear 300 ms after the
 * first show, and clicks go to the SDK singleton with a two-second lockout.
 */
package com.quatalor.browsersdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.tooltip.SimpleTooltip;
import com.quatalor.browsersdk.utilities.FillrDialogHelper;
import com.quatalor.browsersdk.utilities.FillrUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class FillrToolbarManager implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
    /**
     * Held weakly so the manager does not keep a detached view alive; readers must handle get()
     * returning null.
     */
    private WeakReference<FillrActionView> mActionView;
    private final Context context;
    /**
     * Holds the string last passed to urlChanged, which isPageExcluded checks against excluded
     * domains.
     */
    private String currentUrlDomain = "";
    private boolean isToolbarShown = false;
    /**
     * Focus events since the last URL change or reminder.
     */
    private int fieldFocusCount = 0;
    /**
     * Last orientation treated as stable; stays -1 if the constructor finds no resources or
     * configuration.
     */
    private int orientation = -1;
    /**
     * Starts true so the toolbar is not suppressed before the first fillable-fields report.
     */
    private boolean hasFields = true;
    private final FillrBrowserProperties browserProperties;
    private SimpleTooltip tourTooltip = null;

    public FillrToolbarManager(Context context, FillrBrowserProperties browserProperties) {
        this.context = context.getApplicationContext();

        Resources resources = context.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                this.orientation = configuration.orientation;
            }
        }
        this.browserProperties = browserProperties;
    }

    public void setActionView(FillrActionView view) {
        View actionView = (View) view;

        // Removing before adding keeps a single registration when the same view is set again, so
        // onGlobalLayout fires once per pass.
        actionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        actionView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        actionView.setOnClickListener(this);

        this.mActionView = new WeakReference<>(view);
    }

    public void urlChanged(String url) {
        currentUrlDomain = url;
        // Reminders then count only focuses on the new page.
        fieldFocusCount = 0;
    }

    /**
     * Sets visibility directly on the view, skipping shouldHideToolbar and leaving isToolbarShown
     * unchanged; does nothing before setActionView or after the view is collected.
     */
    public void setToolbarVisible(boolean visible) {
        if (this.mActionView == null) return;

        FillrActionView actionView = this.mActionView.get();
        if (actionView == null) return;

        actionView.setVisibility(visible);
    }

    public void fieldFocused() {
        // Counter and view work run only on the main thread; from another thread the call is
        // re-posted to the main looper and runs again there.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            this.fieldFocusCount++;
            showToolbar();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> fieldFocused());
        }
    }

    private FillrActionView getTargetView() {
        if (this.mActionView != null) {
            return this.mActionView.get();
        }

        return null;
    }

    /**
     * Checks run in order: fill mode, attached view, orientation stability, hide rules, then
     * keyboard state; only with the keyboard up is the toolbar shown or a reminder given.
     */
    private synchronized void showToolbar() {
        // no toolbar in headless mode
        if (Fillr.getInstance().getFillMode() == Fillr.FillMode.HEADLESS) {
            return;
        }

        FillrActionView view = getTargetView();
        if (view == null) return;
        // Skips this pass while a rotation is settling; a later layout pass calls again.
        if (!viewsAreStable((View) view)) return;
        if (shouldHideToolbar()) {
            hideToolbar();
            return;
        }

        boolean keyboardUp = isKeyboardUp((View) view);

        if (keyboardUp) {
            view.orientationChange(isLandscape());

            // The flag keeps FillrBarShown tracking and the tour from repeating on every layout
            // pass.
            if (!this.isToolbarShown) {
                // first time to be shown
                if (((View) view).hasWindowFocus()) {
                    // Reached only while the window has focus; otherwise the flag stays false and
                    // a later pass retries.
                    showTour((View) view);
                    view.show();
                    this.isToolbarShown = true;
                    Fillr.getInstance().trackEvent(FillrAnalyticsEvents.FillrBarShown);
                }
            } else {
                // already shown, remind the user after repeated field focus
                if (this.fieldFocusCount >= 3) {
                    // Reached once fieldFocusCount is 3 or more while shown; the count restarts at
                    // 0, so the next reminder needs three more focuses, since layout passes do not
                    // add to it.
                    view.remind();
                    this.fieldFocusCount = 0;
                }
            }
        } else if (this.isToolbarShown) {
            hideToolbar();

        }
    }

    /**
     * Returns false only while the orientation differs from the stored one and the keyboard is
     * still up; once the keyboard is down the new orientation is stored.
     */
    private boolean viewsAreStable(View view) {
        if (this.orientation != this.context.getResources().getConfiguration().orientation) {
            // Orientation changed while the keyboard is up: the views are not stable yet.
            if (isKeyboardUp(view)) {
                return false;
            } else {
                // Remember the current orientation.
                this.orientation = this.context.getResources().getConfiguration().orientation;
            }
        }
        return true;
    }

    private boolean isKeyboardUp(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int screenHeight = view.getRootView().getHeight();

        // rect.bottom is the position above soft keypad or device button.
        // if keypad is shown, the rect.bottom is smaller than that before.
        int keypadHeight = screenHeight - rect.bottom;

        // Example: root height 2000 px, visible bottom 1400 gives 600 px hidden, above the 300 px
        // limit (15%), so the keyboard is up; bottom 1950 gives 50 px, not up.
        return keypadHeight > screenHeight * 0.15;
    }

    private boolean isLandscape() {
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        return this.context.getResources().getConfiguration().orientation == 2;
    }

    private boolean isPageExcluded() {
        return FillrUtils.excludeByDomain(this.currentUrlDomain);
    }

    /**
     * Any single check hides; earlier checks short-circuit later ones, and hasFields is consulted
     * last.
     */
    private boolean shouldHideToolbar() {
        // No toolbar until a valid WebView instance is available.
        if (!Fillr.getInstance().hasValidWebViewInstance()) {
            return true;
        }

        // Toolbar has been dismissed.
        if(Fillr.getInstance().isToolbarDismissed()) {
            return true;
        }

        // is Fillr visible?
        if (!FillrAuthenticationStore.isVisible(this.context)) {
            return true;
        }

        // is Fillr interface enabled?
        if (!FillrAuthenticationStore.isEnabled(this.context)) return true;

        // Check to see if the current domain is excluded
        if (isPageExcluded()) return true;

        // Check whether the autofill prompt should be shown
        if(!Fillr.getInstance().shouldShowAutofillPrompt()) return true;

        return !hasFields;
    }

    /**
     * Stores the flag and applies it at once, hiding or showing, on the main thread.
     */
    public void setFillableFieldsFlag(boolean foundFieldsToFill) {
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            this.hasFields = foundFieldsToFill;
            // If should hide toolbar then hide it, else show it.
            if (shouldHideToolbar()) {
                hideToolbar();
            } else {
                showToolbar();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(() -> setFillableFieldsFlag(foundFieldsToFill));
        }
    }

    private void hideToolbar() {
        // Tooltip is dismissed before the view check, so it goes even if the view has been
        // collected.
        clearTourDialogIfVisible();
        FillrActionView view = getTargetView();
        if (view == null) return;

        // Clearing the flag makes the next show count as a first show: FillrBarShown is tracked
        // again and the tour may run.
        this.isToolbarShown = false;
        view.hide();
    }

    private void showTour(final View rootView) {
        // check if needs to show tool tip
        if (!shouldShowToolbarToolTip()) return;
        // only while the keyboard is up
        if (isKeyboardUp(rootView)) {
            // show the tooltip after a short delay
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // State may have changed during the 300 ms delay, so every condition is
                    // re-checked; if any fails, a visible tooltip is cleared instead.
                    if (FillrToolbarManager.this.isToolbarShown && !FillrToolbarManager.this.shouldHideToolbar() && FillrToolbarManager.this.isKeyboardUp(rootView) && FillrToolbarManager.this.tourTooltip == null) {
                        // Tapping the tooltip hides the keyboard, then acts as a toolbar click.
                        FillrToolbarManager.this.tourTooltip = FillrDialogHelper.showToolbarToolTip(FillrToolbarManager.this.context, rootView, new View.OnClickListener() {
                            public void onClick(View v) {
                                FillrUtils.hideKeyboard(FillrToolbarManager.this.context, rootView);
                                FillrToolbarManager.this.onClick(v);
                            }
                        }, browserProperties);
                    } else {
                        FillrToolbarManager.this.clearTourDialogIfVisible();
                    }
                }
            }, 300);
        }
    }

    /**
     * Example: dismissed 30 hours ago exceeds DAY_IN_MILLIS, so true; 10 hours ago gives false
     * unless never shown. A null dismissal date after a prior showing gives false.
     */
    private boolean shouldShowToolbarToolTip() {
        Date lastTourDate = EmbeddedBrowser.getTooltipLastDismissDate(context);
        Date todays = Calendar.getInstance().getTime();

        // first time to be shown
        boolean firstTime = !EmbeddedBrowser.isTooltipAlreadyShown(context);
        // shown before: show again once a day has passed since the last dismissal
        boolean remindTime = lastTourDate != null && todays.getTime() - lastTourDate.getTime() > DateUtils.DAY_IN_MILLIS;

        return firstTime || remindTime;
    }

    private void clearTourDialogIfVisible() {
        if (this.tourTooltip != null) {
            this.tourTooltip.dismiss();
            this.tourTooltip = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        // Only an enabled instance in HEADFUL mode reaches showToolbar from a layout pass.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            Fillr instance = Fillr.getInstance();
            if (instance != null && instance.isEnabled()) {
                if (instance.getFillMode() == Fillr.FillMode.HEADFUL) {
                    showToolbar();
                }
            }
        } else {
            new Handler(Looper.getMainLooper()).post(() -> onGlobalLayout());
        }
    }

    @Override
    public void onClick(final View leftContainer) {
        Fillr fillr = Fillr.getInstance();
        if (fillr == null) return;

        fillr.trackEvent(FillrAnalyticsEvents.FillrUseSecureButton);
        // Disabled before onToolbarClicked runs, so taps within the next 2000 ms are ignored until
        // the delayed runnable re-enables the view.
        leftContainer.setEnabled(false);
        leftContainer.setClickable(false);

        fillr.onToolbarClicked();
        // Make sure the event handler can only be processed one time in 2 seconds
        new Handler().postDelayed(new Runnable() {
            public void run() {
                leftContainer.setEnabled(true);
                leftContainer.setClickable(true);
            }
        }, 2000);
    }
}
