/*
 * ViewPager whose swiping stays off until setPagingEnabled(true), since pagingEnabled starts
 * false. While it is off, the pager neither intercepts nor handles touches, so events reach its
 * child views and pages change only through code.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class PagingViewPager extends ViewPager {

	private boolean pagingEnabled = false;
	
	public PagingViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pagingEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pagingEnabled) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}
	
	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

}
