/*
 * A button that reads an optional fontVariant attribute from its XML and asks the shared
 * CustomFontMgr for a matching Typeface, applying it only when one is returned.
 */
package net.nordedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.quatalor.core.R;

public class ButtonPlus extends AppCompatButton {

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        // The string is read out before the styled array is recycled; a missing attribute yields
        // null, which is passed on unchanged.
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.ButtonPlus);
        String customFont = ta.getString(R.styleable.ButtonPlus_fontVariant);
        setFontVariant(ctx, customFont);
        ta.recycle();
    }

    public void setFontVariant(Context context, String attName) {
        Typeface tf = CustomFontMgr.getInstance().getTypeface(context, attName);
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
