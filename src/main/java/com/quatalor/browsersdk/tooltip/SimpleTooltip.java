/*
 * Builder collects the content view and its text view id, the anchor, the text, the placement and
 * the dismissal options. build hands them to the private constructor, which sets the text and
 * configures a wrap-content PopupWindow once. show measures the content and positions the popup
 * against the anchor. dismiss and every other way of closing end in the popup's dismiss listener,
 * which calls the optional OnDismissListener. A content view and an anchor must be given before
 * build and show, or those calls fail with a NullPointerException.
 */
package com.quatalor.browsersdk.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A plain popup beside an anchor view: the content view given, with its text view showing the
 * tooltip's text.
 */
public class SimpleTooltip {

    /** Told when the tooltip goes, however it was dismissed. */
    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final PopupWindow popup;
    private final View anchorView;
    private final int gravity;
    private final float margin;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        margin = builder.margin;
        ((TextView) builder.contentView.findViewById(builder.textViewId)).setText(builder.text);
        popup = new PopupWindow(builder.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(builder.transparentOverlay ? Color.TRANSPARENT : Color.WHITE));
        // One flag drives both outside touch and focus. When it is set, the focused popup is
        // dismissed by touches outside it; when it is clear, those touches pass through to what
        // lies underneath.
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popup.setFocusable(builder.dismissOnOutsideTouch);
        if (!builder.animated) {
            // An animation style of 0 turns off the window animations; otherwise the popup keeps
            // its default style.
            popup.setAnimationStyle(0);
        }
        if (builder.dismissOnInsideTouch) {
            // Dismisses on any click on the content, which replaces any click listener the content
            // view already had.
            builder.contentView.setOnClickListener(v -> dismiss());
        }
        final OnDismissListener listener = builder.onDismissListener;
        // The listener is captured once, here, and is called for dismiss(), for inside touches and
        // for outside touches alike.
        popup.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss(SimpleTooltip.this);
            }
        });
    }

    /** Shows the tooltip above the anchor (Gravity.TOP) or below it. */
    public void show() {
        View content = popup.getContentView();
        // Measuring with UNSPECIFIED gives the content's natural height before the popup has ever
        // laid it out.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: with Gravity.TOP, an anchor 48 px high, content 120 px high and a margin of 8,
        // the offset is -(48+120+8) = -176, so the popup's bottom sits 8 px above the anchor's
        // top. With any other gravity the offset is just the margin, 8 px below the anchor. A
        // fractional margin is truncated, so 8.7 becomes 8.
        int offset = gravity == Gravity.TOP
                ? -(anchorView.getHeight() + content.getMeasuredHeight() + (int) margin)
                : (int) margin;
        popup.showAsDropDown(anchorView, 0, offset);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private View contentView;
        private int textViewId;
        private View anchorView;
        private CharSequence text;
        /**
         * BOTTOM is the default, and show treats every gravity except TOP as placing the popup
         * below the anchor.
         */
        private int gravity = Gravity.BOTTOM;
        private boolean animated = true;
        private float margin;
        private boolean transparentOverlay;
        private boolean dismissOnInsideTouch = true;
        /**
         * Both dismissal options default to true, so a tooltip built without them closes on any
         * touch, inside or outside.
         */
        private boolean dismissOnOutsideTouch = true;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
        }

        public Builder contentView(View contentView, int textViewId) {
            this.contentView = contentView;
            this.textViewId = textViewId;
            return this;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** The tooltip is a plain popup: it draws no arrow either way. */
        public Builder showArrow(boolean showArrow) {
            return this;
        }

        /** The content view's background, a drawable resource. */
        public Builder backgroundColor(int background) {
            return this;
        }

        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder onDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
