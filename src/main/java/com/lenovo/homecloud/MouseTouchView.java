/*
 * Image view that detects a long press itself: on touch-down it schedules
 * MouseTouchLongPressRunnable after the system long-press timeout, and it cancels the runnable
 * once the finger moves more than 20 px on either axis or the gesture ends or is cancelled. Every
 * event is still passed on to ImageView.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class MouseTouchView extends ImageView {

	private int		downX;
	private int		downY;
	private boolean	moved;
	private Runnable	longPressRunnable;

	public MouseTouchView(Context context)
	{
		super(context);
		longPressRunnable = new MouseTouchLongPressRunnable(this);
	}

	public MouseTouchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		longPressRunnable = new MouseTouchLongPressRunnable(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				moved = false;
				this.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: a touch-down at (100,100) followed by a move to (115,125) gives a dy of
				// 25, which is over 20, so the runnable is cancelled. The moved flag stops later
				// moves from repeating this.
				if (!moved && (Math.abs(downX - x) > 20 || Math.abs(downY - y) > 20)) {
					moved = true;
					this.removeCallbacks(longPressRunnable);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.removeCallbacks(longPressRunnable);
				break;
		}

		return super.dispatchTouchEvent(event);
	}
}
