/*
 * Image button that turns a long press into a stream of repeat events. performLongClick records
 * the start time, resets the count and posts the repeater. A touch up or a center/enter key up
 * removes any pending repeater and, if a press was active, reports one last event with count -1.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * A button that will repeatedly call a 'listener' method
 * as long as the button is pressed.
 */
public class RepeatingImageButton extends ImageButton {

    /**
     * Nonzero only while a long press is active; 0 means no press is in progress.
     */
    private long pressStartTime;

    private int repeatCount;

    private RepeatListener repeatListener;

    long repeatIntervalMs = 500;

    private Runnable repeater = new RepeatingPressRunnable(this);

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);
    }

    /**
     * Reports the milliseconds elapsed since the press began and the repeat index, counting 0, 1,
     * 2 and so on; the final call passes -1 and does not advance the count.
     */
    final void notifyRepeat(boolean isEnd) {
        final long now = SystemClock.elapsedRealtime();
        if (repeatListener != null) {
            repeatListener.onRepeat(this, now - pressStartTime, isEnd ? -1 : repeatCount++);
        }
    }

    public void setRepeatListener(RepeatListener listener, long intervalMs) {
        repeatListener = listener;
        repeatIntervalMs = intervalMs;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Center and enter presses are always reported as handled, whatever the base class
                // returns.
                super.onKeyDown(keyCode, event);
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                removeCallbacks(repeater);
                if (pressStartTime != 0) {
                    notifyRepeat(true);
                    pressStartTime = 0;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(repeater);
            if (pressStartTime != 0) {
                notifyRepeat(true);
                pressStartTime = 0;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        // super is not called, so an OnLongClickListener set on this view does not run; returning
        // true marks the long click as handled.
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeater);
        return true;
    }
}
