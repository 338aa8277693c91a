/*
 * A Gallery that will not scroll or fling while the adapter has no more items than fit on one
 * screen, and that absorbs a NullPointerException thrown by the base touch handling.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery{

	private static final int TOUCH_OFFSET = 0;
	
	public int itemCountPerScreen=1;//默认为1，该值为每屏显示的item数量
	public CustomGallery(Context context) {
		super(context);
	}
	
	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float f1 = event.getX();
		float f2 = event.getY();
		// TOUCH_OFFSET is 0, so TOUCH_OFFSET/2 is 0 and x is passed on unchanged.
		event.setLocation(f1 + TOUCH_OFFSET/2, f2);
		return super.dispatchTouchEvent(event);
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: with itemCountPerScreen 3 and 3 items, 3 > 3 is false, so the gesture counts as
		// handled and nothing moves; with 4 items the base fling runs.
		if(this.getAdapter().getCount()>itemCountPerScreen){
			setCallbackDuringFling(true);
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(this.getAdapter().getCount()>itemCountPerScreen){
			setCallbackDuringFling(true);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// A NullPointerException from the base handler is printed and the event still counts
			// as consumed.
			return super.onTouchEvent(event);
		} catch(NullPointerException npe) {
			npe.printStackTrace();
		}
		
		return true;
	}
	

	public void setItemCntScreen(int itemCnt){
		itemCountPerScreen=itemCnt;
	}

}
