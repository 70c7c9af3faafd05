/*
 * Builds the autofill toolbar as a RelativeLayout holding a horizontal row of icon and label, and
 * implements FillrActionView so the manager can show, hide, resize and remind. Construction
 * registers the view with the SDK singleton, then builds its children, all starting invisible.
 * Every show or hide goes through setFillrToolbarVisible, which refreshes text, icon and color
 * from the browser properties before switching. Visibility changes are reported back to the
 * singleton, and in landscape orientationChange sets a fixed height pinned to the parent bottom.
 */
package com.quatalor.browsersdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.utilities.FillrUtils;

/**
 * Toolbar UI for Fillr
 *
 */
public class FillrToolbarView extends RelativeLayout implements FillrActionView {

    /**
     * Fallback label when the browser properties give no toolbar name.
     */
    private static final String TOOLBAR_TEXT = "Use Autofill";
    /**
     * Landscape heights in dp: 50 normally, 35 when the visible frame is shorter than
     * MIN_TOOLBAR_SPACE_DP.
     */
    private static final int MAX_LANDSCAPE_TOOL_BAR_HEIGHT_DP = 50;
    private static final int MIN_LANDSCAPE_TOOL_BAR_HEIGHT_DP = 35;
    private static final int MIN_TOOLBAR_SPACE_DP = 175;

    private TextView autofillTextView;
    private ImageView autofillIcon;
    private int mToolbarBackgroundColor = Color.parseColor("#F7E4E7E8");
    private Context mContext;
    /**
     * Guards child construction so children are added at most once per instance.
     */
    private boolean alreadyInitialized = false;

    public FillrToolbarView(Context context) {
        super(context);
        initViews(context);
    }

    public FillrToolbarView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, so inflation from XML also runs initViews
        // once.
        this(context, attrs, 0);
    }

    public FillrToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // set on instance
        Fillr instance = Fillr.getInstance();
        // Registration comes before the API-level check, so the singleton holds this view even
        // when it stays invisible on older releases.
        if (instance != null) {
            instance.setToolbarView(this);
        }

        // Below Ice Cream Sandwich the view hides itself and builds no children.
        if (!FillrUtils.androidApiIceCreamSandwichOrHigher()) {
            setVisibility(View.INVISIBLE);
            return;
        }

        if (alreadyInitialized) {
            return;
        }

        alreadyInitialized = true;
        mContext = context;

        // getIdentifier returns 0 when the app package defines no style named fillr_toolbar; the
        // default background color then stays.
        int styleId = mContext.getResources().getIdentifier("fillr_toolbar", "style",
                mContext.getPackageName());

        if (styleId != 0) {
            BrowserSDKLogger.Companion.d("Style exists!");

            int[] toolbarAttr = new int[]{R.attr.fillrToolbarTextColor, R.attr.fillrToolbarBG};

            TypedArray toolbarStyle = mContext.obtainStyledAttributes(styleId, toolbarAttr);

            if (toolbarStyle != null && toolbarStyle.length() > 0) {
                mToolbarBackgroundColor = toolbarStyle.getColor(
                        R.styleable.fillr_toolbar_attributes_fillrToolbarBG, mToolbarBackgroundColor);
                toolbarStyle.recycle();
            }
        } else {
            BrowserSDKLogger.Companion.d("Style does not exist");
        }

        // toolbar background - a transparent view containing toolbar
        this.setBackgroundColor(context.getResources().getColor(R.color.com_quatalor_toobar_color_transparent));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        autofillIcon = new ImageView(context);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // icon margins
        iconParams.setMargins(dpToPixel(context, 15), dpToPixel(context, 3), 0, 0);

        layout.addView(autofillIcon, iconParams);

        // Children start invisible and are switched together with the parent in
        // setFillrToolbarVisible.
        autofillIcon.setVisibility(INVISIBLE);

        // autofill textview
        autofillTextView = new TextView(context);
        autofillTextView.setTextColor(getFillrTextColor());

        autofillTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        autofillTextView.setMaxLines(1);
        autofillTextView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        // Keeps the existing extra spacing and multiplies line height by 1.14.
        autofillTextView.setLineSpacing(autofillTextView.getLineSpacingExtra(), 1.14f);
        autofillTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        autofillTextView.setVisibility(INVISIBLE);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.setMargins(dpToPixel(context, 7), dpToPixel(context, 1), dpToPixel(context, 15), 0);
        textParams.gravity = Gravity.CENTER_VERTICAL;

        layout.addView(autofillTextView, textParams);

        // layout for toolbar
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The row sits at the left edge, vertically centred, with a 15 dp right margin.
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(CENTER_VERTICAL);

        // right margin
        layoutParams.setMargins(0, 0, dpToPixel(context, 15), 0);

        // add view in <relative-layout> setting  layout-params as <width,height> and margin
        addView(layout, layoutParams);

        // fill images and text
        autofillIcon.setImageResource(getFillrBarDrawable());
        // Text and icon are read from the current browser properties here and again on each
        // visibility change.
        autofillTextView.setText(getFillrToolbarText());

        BrowserSDKLogger.Companion.d("setting invisible");

        // initially toolbar is invisible
        this.setVisibility(View.INVISIBLE);
    }

    private void adjustHeight(Rect r) {
        if (r != null) {
            int toolBarHeightInDp = MAX_LANDSCAPE_TOOL_BAR_HEIGHT_DP;

            // The visible frame's bottom, in dp, is compared to 175: a bottom of 150 dp picks the
            // 35 dp height, 400 dp keeps 50 dp.
            int screenHeight = (int) FillrUtils.convertPixelsToDp(r.bottom);

            if (screenHeight < MIN_TOOLBAR_SPACE_DP) {
                toolBarHeightInDp = MIN_LANDSCAPE_TOOL_BAR_HEIGHT_DP;
            }

            int toolBarHeightInPixel = FillrUtils.convertDpToPixels(toolBarHeightInDp);

            // Replaces any existing params: full width, fixed height, pinned to the parent bottom,
            // no margins.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    toolBarHeightInPixel);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, 0);

            this.setLayoutParams(params);
        }
    }

    /**
     * Sets the toolbar to be visible or not.
     */
    public void setFillrToolbarVisible(int visibility) {
        // No-op when already at the requested visibility, so repeated show calls from layout
        // passes neither refresh nor invalidate.
        if (visibility != getVisibility()) {
            // refresh text, icon and text color before changing visibility
            autofillTextView.setText(getFillrToolbarText());
            autofillIcon.setImageResource(getFillrBarDrawable());
            autofillTextView.setTextColor(getFillrTextColor());
            autofillTextView.setVisibility(visibility);
            autofillIcon.setVisibility(visibility);
            setVisibility(visibility);
            invalidate();
        }
    }

    public int getFillrToolbarVisibility() {
        return getVisibility();
    }

    public TextView getAutofillTextView() {
        return autofillTextView;
    }

    public ImageView getAutofillIcon() {
        return autofillIcon;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Anything other than VISIBLE, including GONE, is reported as INVISIBLE; the callback also
        // fires when an ancestor's visibility changes.
        if (visibility == View.VISIBLE) {
            Fillr.getInstance().notifyToolbarVisibilityChanged(Fillr.ToolbarViewVisibility.VISIBLE);
        } else {
            Fillr.getInstance().notifyToolbarVisibilityChanged(Fillr.ToolbarViewVisibility.INVISIBLE);
        }
    }

    private String getFillrToolbarText() {
        Fillr instance = Fillr.getInstance();
        FillrBrowserProperties browserProperties;

        if (instance != null) {
            browserProperties = instance.getBrowserProps();
            if (browserProperties != null) {
                String toolbarName = browserProperties.getToolbarName();
                if (!TextUtils.isEmpty(toolbarName)) {
                    // A non-empty toolbarName is formatted into the fillr_fill_tool_bar_text
                    // resource; null or empty falls back to TOOLBAR_TEXT.
                    return mContext.getString(R.string.fillr_fill_tool_bar_text, toolbarName);
                }
            }
        }

        return TOOLBAR_TEXT;
    }

    private int getFillrBarDrawable() {
        int drawable = R.drawable.com_quatalor_icon_toolbar_sdk;

        Fillr instance = Fillr.getInstance();
        FillrBrowserProperties browserProperties;

        if (instance != null) {
            browserProperties = instance.getBrowserProps();
            if (browserProperties != null) {
                // Any non-null properties object replaces the bundled icon with its own drawable
                // id.
                drawable = browserProperties.getToolbarDrawable();
            }
        }

        return drawable;
    }

    private int getFillrTextColor() {
        int drawable = mContext.getResources().getColor(R.color.com_quatalor_toolbar_autofill_text_color);

        Fillr instance = Fillr.getInstance();
        FillrBrowserProperties browserProperties;

        if (instance != null) {
            browserProperties = instance.getBrowserProps();
            if (browserProperties != null) {
                // Properties supply a color resource id, resolved here to a color value.
                drawable = mContext.getResources().getColor(browserProperties.getToolbarResourceTextColor());
            }
        }

        return drawable;
    }

    // conversion from dp to actual pixels
    private int dpToPixel(Context context, int dp) {
        // Example: at density 2.0, 15 dp becomes 30 px; a fractional result is truncated toward
        // zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void orientationChange(boolean isLandscape) {
        BrowserSDKLogger.Companion.d("showToolbar:!animationInProgess");

        // in landscape adjust the toolbar height
        if (isLandscape) {
            // Only landscape recomputes the height, from the window's visible frame, which shrinks
            // while the keyboard is up; portrait leaves it unchanged.
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            adjustHeight(r);
        }
    }

    @Override
    public void show() {
        setFillrToolbarVisible(VISIBLE);
    }

    @Override
    public void remind() {
        // Logs only; the view has no reminder UI.
        BrowserSDKLogger.Companion.d("remind user");
        // no UI for reminders, only logged
    }

    @Override
    public void hide() {
        setFillrToolbarVisible(INVISIBLE);
    }

    @Override
    public void setVisibility(boolean visible) {
        // Maps the boolean to VISIBLE or INVISIBLE, never GONE.
        setFillrToolbarVisible(visible? VISIBLE : INVISIBLE);
    }
}
