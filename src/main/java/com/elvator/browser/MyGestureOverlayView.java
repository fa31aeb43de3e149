/*
 * A gesture overlay that also draws a red 2-pixel outline around a rectangle set by
 * setHighlightRect. The static hidden flag turns the outline off for all instances at once.
 */
package com.elvator.browser;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class MyGestureOverlayView extends GestureOverlayView {
    /**
     * Static, so it is shared by every overlay. Changing it does not trigger a redraw, and it only
     * takes effect at the next onDraw.
     */
    static boolean hidden = false;

    private Paint paint = null;
    private Rect bounds = new Rect();

    public MyGestureOverlayView(Context context) {
        super(context);
        initPaint();
    }

    public MyGestureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MyGestureOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The rectangle's values are copied into the overlay's own Rect, so the caller can reuse its
     * object. invalidate() makes the new outline appear.
     */
    public final void setHighlightRect(Rect bounds) {
        this.bounds.set(bounds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hidden) {
            canvas.drawRect(bounds, paint);
        }
    }

}
