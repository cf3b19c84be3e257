/*
 * Keeps a single float, the marker's fraction of the width. Touches, the release animation and
 * setInitialIndex all write it through setMarkerFraction, and onDraw turns it into pixels. On
 * release the fraction is rounded to an index, animated there with ObjectAnimator and reported.
 */
package com.eltaria.screen.incoming.view.rangeslider;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Four positions on a line, one per flash mode, with the marker filled on the current one. A touch
 * or drag takes the marker along; on release it slides to the nearest position and the listener
 * is told that position's index.
 */
public class RangeSliderView extends View {
    private static final int COUNT = 4;

    /**
     * One paint serves both the outlines and the filled marker; onDraw switches its style before
     * each part.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSlideListener onSlideListener;
    /**
     * The marker's centre as a fraction of the width; position i sits at (2i + 1) / (2 * COUNT).
     */
    private float markerFraction = fractionOf(0);

    public RangeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2E7D32);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public void setInitialIndex(int index) {
        // Jumps without animation and does not call the listener.
        setMarkerFraction(fractionOf(index));
    }

    /**
     * Driven by the slide animation.
     */
    @AnimateMethod
    public void setMarkerFraction(float markerFraction) {
        // The release animation finds this setter by name through its "markerFraction" property,
        // so renaming it breaks that animation.
        this.markerFraction = markerFraction;
        invalidate();
    }

    private static float fractionOf(int index) {
        // With COUNT 4: index 0 gives 0.125, 1 gives 0.375, 2 gives 0.625 and 3 gives 0.875.
        return (2 * index + 1) / (2f * COUNT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped to the first and last positions: width 400 and x 20 give 0.05, which is kept as
        // 0.125.
        float fraction = Math.max(fractionOf(0), Math.min(fractionOf(COUNT - 1), event.getX() / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setMarkerFraction(fraction);
                return true;
            case MotionEvent.ACTION_UP:
                // The inverse of fractionOf, rounded. Fraction 0.4 gives 1.6 − 0.5 = 1.1, so index
                // 1; the midpoint 0.25 gives 0.5, which Math.round takes to 1.
                int index = Math.round(fraction * COUNT - 0.5f);
                ObjectAnimator.ofFloat(this, "markerFraction", fraction, fractionOf(index)).start();
                if (onSlideListener != null) {
                    // The listener hears the index at once, before the animation ends.
                    onSlideListener.onSlide(index);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // 0.6 of the smaller of half the height and a quarter of one slot: width 400 and height 40
        // give min(20, 25) × 0.6 = 12.
        float radius = Math.min(y, getWidth() / (4f * COUNT)) * 0.6f;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(fractionOf(0) * getWidth(), y, fractionOf(COUNT - 1) * getWidth(), y, paint);
        for (int i = 0; i < COUNT; i++) {
            canvas.drawCircle(fractionOf(i) * getWidth(), y, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(markerFraction * getWidth(), y, radius, paint);
    }

    public interface OnSlideListener {
        void onSlide(int index);
    }
}
