/*
 * A button that serves as a Fillr action view by showing or hiding itself, and reports every
 * visibility change to the Fillr singleton as VISIBLE or INVISIBLE. The remind and
 * orientationChange methods do nothing.
 */
package com.quatalor.browsersdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class FillrAutofillButton extends AppCompatButton implements FillrActionView {
		public FillrAutofillButton(Context context) {
				super(context);
		}

		public FillrAutofillButton(Context context, AttributeSet attrs) {
				this(context, attrs, 0);
		}

		public FillrAutofillButton(Context context, AttributeSet attrs, int defStyleAttr) {
				super(context, attrs, defStyleAttr);
		}

		@Override
		public void show() {
				setVisibility(VISIBLE);
		}

		@Override
		public void hide() {
				// INVISIBLE keeps the button's layout space, unlike GONE.
				setVisibility(INVISIBLE);
		}

		@Override
		public void remind() { }

		@Override
		public void orientationChange(boolean isLandscape) { }

		@Override
		public void setVisibility(boolean isVisible) {
				if (isVisible)
						setVisibility(VISIBLE);
				else
						setVisibility(INVISIBLE);
		}

		@Override
		protected void onVisibilityChanged(View changedView, int visibility) {
				super.onVisibilityChanged(changedView, visibility);
				if (visibility == VISIBLE) {
						Fillr.getInstance().notifyToolbarVisibilityChanged(Fillr.ToolbarViewVisibility.VISIBLE);
				} else {
						Fillr.getInstance().notifyToolbarVisibilityChanged(Fillr.ToolbarViewVisibility.INVISIBLE);
				}
		}
}
