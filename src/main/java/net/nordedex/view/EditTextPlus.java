/*
 * An edit text that applies an optional fontVariant the same way ButtonPlus does and, when
 * autoResize is set, shrinks its text size on each change so the string fits the parent's width
 * minus padding, restoring the original size once it fits again.
 */
package net.nordedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.quatalor.core.R;

import net.nordedex.DLog;

public class EditTextPlus extends AppCompatEditText {

    /**
     * Off by default; callers set this and extraRightPadding directly to opt in to refitting.
     */
    public boolean autoResize = false;
    public int extraRightPadding;
    public float defaultSize;

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
        initialise();
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
        initialise();
    }

    public EditTextPlus(Context context) {
        super(context);
        initialise();
    }

    private void initialise() {
        // Records the size set by XML or theme as the full size that refitting measures against
        // and returns to.
        defaultSize = getTextSize();
    }

    private void refitText(String text, int textWidth) {
        if (!autoResize)
            return;

        if (textWidth <= 0)
            return;
        int targetWidth = textWidth - this.getPaddingLeft()
                - this.getPaddingRight() - extraRightPadding;

        // Measuring on a copy keeps trial sizes from touching the view's own paint until the final
        // size is chosen.
        Paint textPaint = new Paint();
        textPaint.set(getPaint());
        textPaint.setTextSize(defaultSize);
        float fullSizeWidth = textPaint.measureText(text);

        // Only a strictly narrower width restores the full size; a width equal to the target still
        // goes on to the search.
        if (fullSizeWidth < targetWidth) {
            DLog.d(this, "not resize " + defaultSize);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
            return;
        }

        // Binary search for the largest text size that fits the target width
        float hi = defaultSize;
        float lo = 2;
        final float threshold = 0.5f;

        // With defaultSize 40 the gap halves from 38 to under 0.5 in seven rounds; lo ends at 2 or
        // at the largest tried size that measured narrower than the target.
        while ((hi - lo) > threshold) {
            float size = (hi + lo) / 2;
            textPaint.setTextSize(size);

            float width = textPaint.measureText(text);
            if (width >= targetWidth)
                hi = size;
            else
                lo = size;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.EditTextPlus);
        String customFont = ta.getString(R.styleable.EditTextPlus_fontVariant);
        setFontVariant(ctx, customFont);
        ta.recycle();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int before, int after) {
        if (getParent() != null) {
            // The width comes from the parent view, not this view, and refitting is skipped while
            // there is no parent.
            refitText(text.toString(), ((View) getParent()).getWidth());
        }
    }

    public void setFontVariant(Context context, String attName) {
        Typeface tf = CustomFontMgr.getInstance().getTypeface(context, attName);
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
