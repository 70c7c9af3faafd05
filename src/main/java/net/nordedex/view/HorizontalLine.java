/*
 * A view that draws a single light grey dashed horizontal line across its vertical middle, using
 * one Paint shared by all instances and built lazily on the first draw.
 */
package net.nordedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class HorizontalLine extends View {
    static Paint dotPaint;

    public HorizontalLine(Context ctx, AttributeSet aSet) {
        super(ctx, aSet);
        turnOffHardwareAcceleration();
        setWillNotDraw(false);
    }

    public HorizontalLine(Context ctx) {
        super(ctx);
        turnOffHardwareAcceleration();
        setWillNotDraw(false);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest: 2 dp at density 2.625 gives 5.75, so 5
        // px.
        return (int) (dp * (displayMetrics.density) + 0.5);
    }

    private void setupDrawingTools(){
        if (dotPaint == null) {
            dotPaint = new Paint();
            dotPaint.setARGB(0xFF, 0xEE, 0xEE, 0xEE);
            dotPaint.setStyle(Paint.Style.STROKE);
            dotPaint.setPathEffect(
                    new DashPathEffect(new float[]{dpToPx(2), dpToPx(2)}, 0));
            // The stroke width comes from the width of whichever instance draws first; later
            // instances reuse that value.
            dotPaint.setStrokeWidth(getWidth());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setupDrawingTools();
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, dotPaint);
    }

    private void turnOffHardwareAcceleration() {
        // Renders this view in a software layer, set in both constructors before any drawing
        // happens.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
