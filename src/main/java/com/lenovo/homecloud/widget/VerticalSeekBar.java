/*
 * Turns a stock SeekBar on its side: sizes reach the superclass with width and height swapped, and
 * drawing is rotated a quarter turn, so its left-to-right track shows bottom to top. Touches are
 * handled here, not by the superclass, and the superclass's change callback reaches the upright
 * listener with the tracking flag as fromUser.
 */
package com.lenovo.homecloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0 and the top is the maximum, and a finger sets the
 * progress along the height. Its listener is told of every change, with fromUser true only while
 * a finger moves the bar.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener changeListener;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so a setProgress call from code
     * outside a gesture reports fromUser false.
     */
    private boolean tracking;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (changeListener != null) {
                    changeListener.onProgressChanged(VerticalSeekBar.this, progress, tracking);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Places the thumb again for the turned canvas.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out its track along its width, so it gets the height: a 40 by 300
        // view is laid out as 300 wide and 40 tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After rotate(-90) and this shift, a point (x, y) lands at (y, height - x): x = 0 at the
        // bottom, x = height at the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consumed when disabled, or before layout, when the height would be a zero divisor
        // below.
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            tracking = true;
            setPressed(true);
            if (changeListener != null) {
                changeListener.onStartTrackingTouch(this);
            }
            setProgressFromTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            setProgressFromTouch(event);
            break;
        case MotionEvent.ACTION_UP:
            setProgressFromTouch(event);
            // fall through
        case MotionEvent.ACTION_CANCEL:
            // Cleared only after the ACTION_UP position is set, so that last change still reports
            // fromUser true.
            tracking = false;
            setPressed(false);
            if (changeListener != null) {
                changeListener.onStopTrackingTouch(this);
            }
            break;
        }
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        // Example: height 200 and y = 50 give 0.75 from the bottom, and with max 100 the progress
        // is 75. A finger above the top or below the bottom is clamped to max or 0.
        float fromBottom = 1f - event.getY() / getHeight();
        setProgress(Math.round(getMax() * Math.max(0f, Math.min(1f, fromBottom))));
    }

    /**
     * As SeekBar.OnSeekBarChangeListener, for the upright bar.
     */
    public interface OnSeekBarChangeListener {

        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }
}
